/*
 * Shows the campaign's web pages and turns a returned SnatchTicketSession into a result page.
 * onCreate loads the entry page. When request 1743 comes back with RESULT_OK, a missing session
 * gives the failure page. A session with a Record yields a SnatchTicketResult whose success rate
 * blends a fixed 0.2 with two rank-based factors. showResultPage passes that result to the page as
 * JSON once it loads, and share captures the WebView to an image and hands it to the share helper.
 */
package com.bravidor.speedtestmaster.snatch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.bean.SnatchTicketResult;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.web.WebViewActivity;
import com.bravidor.speedtestmaster.utils.BitmapUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.ShareUtil;

import java.io.File;

public class SnatchTicketWebActivity extends WebViewActivity {

    private static final String TAG = SnatchTicketWebActivity.class.getSimpleName();
    /** The campaign's pages, behind their host setting. */
    private static final String PAGES = System.getProperty("host.speedtest.ufile.ucloud.com.cn", "https://speedtest.ufile.ucloud.com.cn");

    /**
     * Random factor per rank band: up to 80 gives 0.9–1.0, below 160 gives 0.8–0.9, below 400
     * gives 0.5–0.8, below 1000 gives 0.0–0.5, and 1000 or more gives 0.
     */
    private double randomRankFactor(Integer rank) {
        if (rank <= 80) {
            return RandomUtil.getDoubleRandom(0.9, 1.0);
        }
        if (rank < 160) {
            return RandomUtil.getDoubleRandom(0.8, 0.9);
        }
        if (rank < 400) {
            return RandomUtil.getDoubleRandom(0.5, 0.8);
        }
        if (rank < 1000) {
            return RandomUtil.getDoubleRandom(0.0, 0.5);
        }
        return 0;
    }

    /**
     * Fixed lower end of the same bands, with -0.1 for rank 1000 or more; rank 1200 with no extra
     * score gives 0.2 + 0 + (-0.1)*0.4 = 0.16.
     */
    private double rankFactor(Integer rank) {
        if (rank <= 80) {
            return 0.9;
        }
        if (rank < 160) {
            return 0.8;
        }
        if (rank < 400) {
            return 0.5;
        }
        if (rank < 1000) {
            return 0.0;
        }
        return -0.1;
    }


    private void showFailurePage() {
        AppUtil.logEvent("activity_test_fail");
        String url = PAGES + "/speedtest%2Fsnatch_ticket_error.html";
        this.webView.loadUrl(url);
    }

    private void showResultPage(SnatchTicketResult result) {
        AppUtil.logEvent("activity_result_show");
        String url = PAGES + "/speedtest%2Fsnatch_ticket_result.html";
        this.webView.loadUrl(url);
        final Gson gson = new Gson();
        final String json = gson.toJson(result);
        // Replacing the client means every later page finish in this WebView calls showResult
        // again with the same JSON.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtil.d(TAG, "============>json: " + json);
                // The JSON is embedded between single quotes as the argument of the page's
                // showResult function.
                String event = "javascript:showResult('" + json + "')";
                SnatchTicketWebActivity.this.webView.loadUrl(event);
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = PAGES + "/speedtest%2Fsnatch_ticket.html";
        this.webView.loadUrl(url);
        AppUtil.logEvent("activity_page_show");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1743 with RESULT_OK is handled; a null session, or a session without a
        // Record, leaves the current page unchanged.
        if (requestCode == 1743 && resultCode == RESULT_OK) {
            if (data == null || !data.hasExtra(SnatchTicketSession.TAG)) {
                // no session returned
                showFailurePage();

            } else {
                SnatchTicketSession session = data.getParcelableExtra(SnatchTicketSession.TAG);
                SnatchTicketResult result = new SnatchTicketResult();
                if (session != null) {
                    Record record = session.getRecord();
                    if (record != null) {
                        result.setLatency(record.getLatency());
                        result.setDownloadSpeed(record.getDownloadSpeed());
                        result.setUploadSpeed(record.getUploadSpeed());
                        result.setTripNames(session.getTripNames());
                        double extraScore = session.getExtraScore();
                        double rankFactor = 0;
                        // A positive extra score, as produced by calculateScore, replaces the
                        // random band factor.
                        if (extraScore > 0) {
                            rankFactor = extraScore;
                        } else {
                            rankFactor = randomRankFactor(session.getRank());
                        }
                        // Rank 120 with no extra score: a random factor of e.g. 0.85 and a fixed
                        // factor of 0.8 give 0.2 + 0.34 + 0.32 = 0.86.
                        double successRate = 0.2 + rankFactor * 0.4 + rankFactor(session.getRank()) * 0.4;
                        result.setSuccessRate(AppUtil.formatPercentage(successRate));
                        showResultPage(result);
                    }
                }
            }
        }
    }

    @Override
    public void share() {
        AppUtil.logEvent("activity_result_share");
        // Runs 200 ms later; a failed save or any exception ends in the failure toast instead of
        // sharing.
        new Handler().postDelayed(() -> {
            try {
                Bitmap bitmap = BitmapUtil.captureWebView(webView);
                String path = getExternalFilesDir(null) + File.separator + "snatch_ticket.jpg";
                boolean ok = BitmapUtil.saveBitmap(bitmap, path, 50);
                if (ok) {
                    ShareUtil.shareWeChatMoments(this, path, "snatch_ticket.jpg");
                } else {
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                }
                // Tells the page the capture has finished, whether or not the save worked.
                runOnUiThread(() -> webView.loadUrl("javascript:onCaptureFinished()"));
            } catch (Exception e) {
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }, 200);
    }
}
