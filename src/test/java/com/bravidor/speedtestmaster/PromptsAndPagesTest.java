/*
 * Exercises the rating prompt, the feedback form it leads to, the consent dialog's policy links
 * and the About screen's data statement, each reached through an intent the app itself starts.
 * Started intents are taken from Robolectric shadows and launched through AppDriver, so the checks
 * follow the same chain of screens a user would. The backend stub collects what the feedback form
 * sends, as one map of fields per response.
 */
package com.bravidor.speedtestmaster;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravidor.speedtestmaster.activity.AboutActivity;
import com.bravidor.speedtestmaster.activity.FeedbackActivity;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.activity.WebActivity;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.bean.Rating;
import com.bravidor.speedtestmaster.policy.PolicyWebActivity;
import com.bravidor.speedtestmaster.ratedialog.RateDialog;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt, the feedback form and the policy and data-statement pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsAndPagesTest extends AppTestBase {

    /**
     * Clearing the consent flag before start keeps the consent dialog from being the latest dialog
     * ahead of the rating prompt.
     */
    private MainActivity startMain() {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        return AppDriver.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    /** The prompt a closed result page asks for once the free premium tests are done. */
    private static RateDialog ratingPrompt() throws Exception {
        // Posting a Rating to the shared repository is what makes the main screen show the prompt.
        // The wait polls for up to two seconds, and the cast fails if a RateDialog never appears.
        UIRepository.INSTANCE.getRating().postValue(new Rating(true));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RateDialog, 2000);
        return (RateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fewStarsLeadToFeedbackThatTheBackendStoresAndFiveStarsToTheMarket() throws Exception {
        BackendStub backend = AppDriver.backend();
        MainActivity main = startMain();
        // Three stars lead to the in-app feedback form rather than the market; five stars, at the
        // end of the test, open the market page.
        ratingPrompt().findViewById(R.id.star3).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        FeedbackActivity form = AppDriver.start(FeedbackActivity.class, feedback).get();
        TextView submit = form.findViewById(R.id.btn_submit);
        // Counting first makes the later check independent of any responses already held by the
        // backend.
        int before = backend.formResponses.size();
        // An empty text is refused: the button stays off and nothing is sent.
        assertFalse(submit.isEnabled());
        // Clicking the disabled button is part of the check: the count below must grow by one, not
        // two.
        submit.performClick();
        ((EditText) form.findViewById(R.id.content)).setText("Slow in the evening");
        ((EditText) form.findViewById(R.id.contact)).setText("me@example.org");
        assertTrue(submit.isEnabled());
        ((EditText) form.findViewById(R.id.content)).setText("");
        assertFalse(submit.isEnabled());
        ((EditText) form.findViewById(R.id.content)).setText("Slow in the evening");
        submit.performClick();
        // The form finishes itself once the response is sent, and the response is checked only
        // after that.
        assertTrue(AppDriver.waitFor(form::isFinishing, 5000));
        assertEquals(before + 1, backend.formResponses.size());
        Map<String, String> sent = backend.formResponses.get(before);
        // Each field is sent under its own entry key. The rating travels as the string form of the
        // star count, here "3".
        assertEquals("Slow in the evening", sent.get("entry.2134155964"));
        assertEquals("me@example.org", sent.get("entry.135373135"));
        assertEquals("3", sent.get("entry.772103393"));

        // A fresh prompt is posted for the second rating. The market intent's data names the app's
        // own package.
        ratingPrompt().findViewById(R.id.ivStar5).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
    }

    @Test
    public void consentLinksOpenThePolicyPagesAndAboutOpensTheDataStatement() throws Exception {
        // With the flag set, the consent dialog opens on start and is the latest dialog.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", true);
        MainActivity main = AppDriver.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView description = consent.findViewById(R.id.tv_desc);
        Spanned text = (Spanned) description.getText();
        // The description must carry exactly two clickable spans, tried in text order against the
        // pages array. Each click starts one PolicyWebActivity, which is launched by hand so the
        // URL its web view loaded can be read.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"/terms_of_service_cn.html", "/privacy_policy_cn.html"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(description);
            PolicyWebActivity page = AppDriver.start(PolicyWebActivity.class, shadowOf(main).getNextStartedActivity()).get();
            // The web view is the first child of the container with this id.
            WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(2131296383)).getChildAt(0);
            // The host comes from a system property, so the expected URL follows the configured
            // base address.
            assertEquals(System.getProperty("host.policy.example") + pages[i], shadowOf(web).getLastLoadedUrl());
        }

        AboutActivity about = AppDriver.start(AboutActivity.class, new Intent(main, AboutActivity.class)).get();
        // The version text only has to end with the version name, so any prefix before it is
        // allowed.
        assertTrue(((TextView) about.findViewById(R.id.app_version_name)).getText().toString().endsWith("5.8.0"));
        about.findViewById(R.id.data_statement).performClick();
        WebActivity statement = AppDriver.start(WebActivity.class, shadowOf(about).getNextStartedActivity()).get();
        // The statement page loads exactly the URL in WebActivity's static webPath.
        assertEquals(WebActivity.webPath, shadowOf((WebView) statement.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
