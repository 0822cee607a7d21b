/*
 * Shows a network failure diagnosis screen for a failed test step. onActivityCreated reads the
 * failed step from the arguments, sets the title, plays the result animation and picks an
 * ErrorType: CONNECTIVITY for a ping failure; for other steps a background DNS lookup chooses
 * between DNS and UNKNOWN when a network is connected. updateUi logs the diagnosis and fills the
 * status and solution views from the chosen ErrorType, and it runs again whenever the diagnosis
 * changes. The buttons close the page, reveal the solution text, or close the page and post a
 * delayed retry message.
 */
package com.bravidor.speedtestmaster.resultui;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseSwipeBackFragment;
import com.bravidor.speedtestmaster.base.back.FragmentBackHandler;
import com.bravidor.speedtestmaster.event.MessageDispatcher;
import com.bravidor.speedtestmaster.result.base.ErrorType;
import com.bravidor.speedtestmaster.result.base.TestErrorSource;
import com.bravidor.speedtestmaster.result.view.NetCheckAnimationView;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.view.ScrollViewExt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.List;
import java.util.Locale;

public class NetFailFragment extends BaseSwipeBackFragment implements View.OnClickListener, FragmentBackHandler {
    private static final String TAG = NetFailFragment.class.getSimpleName();

    private ScrollViewExt scrollView;
    private TextView titleView;
    private NetCheckAnimationView animationView;
    private TextView retryButton;
    private TextView solutionButton;
    private TextView solutionText;
    private TextView solutionTip;
    private TextView topRetryButton;
    private ImageView closeButton;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusSubtitle;
    /**
     * Current diagnosis. It starts as UNKNOWN and is overwritten on the main thread by
     * onActivityCreated, the DNS observer and onNetworkChanged.
     */
    private ErrorType failure = ErrorType.UNKNOWN;
    /**
     * Null when the arguments carry no usable test_error_type; in that case the title stays as
     * laid out and no DNS check runs.
     */
    private TestErrorSource errorSource;

    /**
     * Held weakly so the fragment does not keep its inflated view alive; onCreateView inflates and
     * binds again once the view has been collected.
     */
    private WeakReference<View> rootView;

    /**
     * Blocking lookup, run off the main thread by checkDns. It resolves the host named by the
     * system property host.bing.com, which defaults to bing.com. Any exception, such as an unknown
     * host, counts as abnormal; it returns false only when an address comes back.
     */
    private boolean isDnsAbnormal() {
        try {
            InetAddress address = InetAddress.getByName(System.getProperty("host.bing.com", "bing.com"));
            if (address != null) {
                LogUtil.d(TAG, "address:" + address);
                return false;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "DNS Abnormal");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs isDnsAbnormal on the io scheduler and delivers the result on the main thread, where the
     * observer may touch views. The observer is added to the inherited disposables container so
     * the lookup can be dropped along with the fragment.
     */
    private void checkDns() {
        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean abnormal) {
                // Connectivity is checked again on delivery, so if the network dropped during the
                // lookup, the failed lookup is not reported as a DNS fault.
                if (AppUtil.isNetworkConnected(getContext())) {
                    failure = abnormal ? ErrorType.DNS : ErrorType.UNKNOWN;
                } else {
                    failure = ErrorType.UNKNOWN;
                }
                updateUi();
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    failure = ErrorType.UNKNOWN;
                    updateUi();
                }
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                emitter.onNext(isDnsAbnormal());
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
            // If onError has already been sent, the emitter ignores this onComplete because the
            // stream has ended.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Pops the fragment manager's back stack at once, and returns early when the fragment is
     * detached and no manager is available. An immediate pop throws if the state has already been
     * saved, so exceptions are printed rather than rethrown.
     */
    private void dismissSelf() {
        if (getFragmentManager() == null || !isAdded()) {
            return;
        }
        try {
            getFragmentManager().popBackStackImmediate();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Null-safe read of failure, so updateUi and the event bundles always get a value.
     */
    private ErrorType getFailure() {
        return failure != null ? failure : ErrorType.UNKNOWN;
    }

    /**
     * Requires rootView to hold the view just inflated; onCreateView calls it right after
     * inflating. It binds every view field and sends the four buttons to onClick.
     */
    private void bindViews() {
        View rootView = this.rootView.get();
        closeButton = rootView.findViewById(R.id.btn_close);
        titleView = rootView.findViewById(R.id.title);
        animationView = rootView.findViewById(R.id.network_check_animation);
        scrollView = rootView.findViewById(R.id.sv_detail);
        statusIcon = rootView.findViewById(R.id.status_icon);
        statusTitle = rootView.findViewById(R.id.status_title);
        statusSubtitle = rootView.findViewById(R.id.status_subtitle);
        solutionButton = rootView.findViewById(R.id.button_solution);
        solutionText = rootView.findViewById(R.id.tv_solution);
        solutionTip = rootView.findViewById(R.id.tv_solution_tip);
        topRetryButton = rootView.findViewById(R.id.button_retry_top);
        retryButton = rootView.findViewById(R.id.button_retry);
        // set click listeners
        closeButton.setOnClickListener(this);
        solutionButton.setOnClickListener(this);
        topRetryButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * Plays the result animation for errorSource, which may be null. When the animation ends or is
     * cancelled, it is hidden and the detail scroll view is shown, so either outcome leads to the
     * details.
     */
    private void startAnimation() {
        animationView.showResult(errorSource, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The detail scroll view becomes visible when the result animation ends.
                animationView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation also reveals the detail scroll view.
                animationView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Each call logs Page_AutoDiagnose_Succ with the current ErrorType value, including the
     * refreshes from the DNS observer and onNetworkChanged. It then sets the icon, title, subtitle
     * and solution tip from that ErrorType's resources. The views must already be bound.
     */
    private void updateUi() {
        Bundle bundle = new Bundle();
        bundle.putString("ErrorType", getFailure().getValue());
        AppUtil.logEvent("Page_AutoDiagnose_Succ", bundle);
        statusIcon.setImageResource(getFailure().getImageResId());
        statusTitle.setText(getFailure().getTitleResId());
        statusSubtitle.setText(getFailure().getMessageResId());
        solutionTip.setText(getFailure().getSolutionResId());
    }

    @Override
    protected List<AdScene> getAdSceneTypes() {
        // No ad scene list is supplied for this page.
        return null;
    }

    @Override
    protected void logEvent() {
        // Reports that the fail page was shown, tagged Page=FailPage.
        Bundle param = new Bundle();
        param.putString("Page", "FailPage");
        AppUtil.logEvent("Test_Fail_NoNetAlert_Show", param);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // -1 stands for missing arguments or a missing key and goes to fromOrdinal like any other
        // value. A null result shows the animation and the default UNKNOWN diagnosis without
        // setting a title.
        int type = bundle == null ? -1 : bundle.getInt("test_error_type", -1);
        errorSource = TestErrorSource.fromOrdinal(type);
        if (errorSource == null) {
            startAnimation();
            updateUi();
            return;
        }
        String title = "";
        try {
            // test_fail_format takes the step label as its single argument. If formatting throws,
            // the title falls back to the label followed by test_fail.
            title = String.format(Locale.US, getString(R.string.test_fail_format), getString(errorSource.getLabelRes()));
        } catch (Exception e) {
            e.printStackTrace();
            title = getString(errorSource.getLabelRes()) + getString(R.string.test_fail);
        }
        titleView.setText(title);
        startAnimation();
        // A ping failure is reported as a connectivity problem without a DNS check. Other steps
        // check DNS only while a network is connected, because offline every lookup would fail.
        if (TestErrorSource.PING.ordinal() == errorSource.ordinal()) {
            // ping 失败
            failure = ErrorType.CONNECTIVITY;
            updateUi();
        } else {
            if (AppUtil.isNetworkConnected(getContext())) {
                checkDns();
            } else {
                // 网络连接不正常
                failure = ErrorType.UNKNOWN;
                updateUi();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press: it logs the disappear event with the current diagnosis, pops
        // the page and returns true in every case.
        Bundle bundle = new Bundle();
        bundle.putString("ErrorType", getFailure().getValue());
        AppUtil.logEvent("Page_AutoDiagnose_Disappear", bundle);
        dismissSelf();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The same ErrorType bundle is sent with whichever event the clicked button logs.
        Bundle bundle = new Bundle();
        bundle.putString("ErrorType", getFailure().getValue());
        switch (v.getId()) {
            case R.id.btn_close:
                AppUtil.logEvent("Page_AutoDiagnose_Disappear", bundle);
                dismissSelf();
                break;
            case R.id.button_solution:
                AppUtil.logEvent("Page_AutoDiagnose_Click_Solution", bundle);
                // The solution button and top retry button are replaced by the solution text, the
                // tip and the bottom retry button; nothing on this page brings the first pair
                // back.
                solutionButton.setVisibility(View.GONE);
                topRetryButton.setVisibility(View.GONE);
                solutionText.setVisibility(View.VISIBLE);
                solutionTip.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                break;
            case R.id.button_retry:
            case R.id.button_retry_top:
                AppUtil.logEvent("Page_AutoDiagnose_Click_TestAgain", bundle);
                dismissSelf();
                // Retry closes the page first, then posts message 100004 through MessageDispatcher
                // with a 500 ms delay and no payload.
                MessageDispatcher.getInstance().sendMessageDelayed(100004, null, 500L);
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the earlier view while it is still reachable, so returning from the back stack
        // keeps the bound fields and the visibility state. Inflating with a null parent means the
        // layout root's params are not resolved against container.
        if (rootView == null || rootView.get() == null) {
            View root = inflater.inflate(R.layout.fragment_net_fail, null);
            rootView = new WeakReference<>(root);
            bindViews();
        }
        return rootView.get();
    }

    @Override
    protected void onNetworkChanged(NetworkState state) {
        // Losing the network shows the inherited error dialog and resets the diagnosis to UNKNOWN.
        // Regaining Wi-Fi or mobile data only closes the dialog and does not rerun the DNS check,
        // so the UNKNOWN diagnosis stays; other states are ignored.
        switch (state) {
            case NETWORK_NONE:
                showNetworkErrorDialog();
                failure = ErrorType.UNKNOWN;
                updateUi();
                break;
            case NETWORK_WIFI:
            case NETWORK_MOBILE:
                dismissDialog();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop that happens before onCreateView has bound the views.
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }
}
