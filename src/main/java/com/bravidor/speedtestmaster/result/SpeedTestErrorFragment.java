/*
 * Failure page shown after a test fails. It plays a diagnosis animation, picks an ErrorType, and
 * fills the image, title, message and solution from that type. onActivityCreated reads the failing
 * test from the arguments. It sets the type directly for a ping failure or when there is no
 * connection, and otherwise runs a background DNS lookup through checkNet(). Each route ends in
 * updateUI(), which logs an analytics event and rebinds the views, so a change to errorType shows
 * only after that call.
 */
package com.bravidor.speedtestmaster.result;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseSwipeBackFragment;
import com.bravidor.speedtestmaster.base.back.FragmentBackHandler;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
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
import java.util.List;
import java.util.Locale;

import org.xbill.DNS.Address;

public class SpeedTestErrorFragment extends BaseSwipeBackFragment implements View.OnClickListener, FragmentBackHandler {
    private static final String TAG = SpeedTestErrorFragment.class.getSimpleName();

    /**
     * Held weakly so that a view the system has dropped is re-inflated on the next onCreateView(),
     * while a live view is reused with its bound children.
     */
    private WeakReference<View> containerView;
    private ImageView back;
    private TextView title;
    private NetCheckAnimationView animationContainer;

    private ScrollViewExt scrollViewContainer;
    private ImageView errorImage;
    private TextView errorTitle;
    private TextView errorMessage;
    private TextView solution;
    private TextView solutionContent;

    private TextView testAgain;
    private RelativeLayout btnPanel;

    private LinearLayout bottomPanel;
    private LinearLayout bottomContainer;
    private TextView bottomTestAgain;

    private TestErrorSource source;
    private ErrorType errorType = ErrorType.UNKNOWN;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflation and initView() run only when there is no live cached view, which keeps the
        // findViewById results tied to the view that is returned.
        if (containerView == null || containerView.get() == null) {
            final View view = inflater.inflate(R.layout.fragment_speed_test_error, null);
            containerView = new WeakReference<View>(view);
            initView();
        }
        return attachToSwipeBack(containerView.get());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // -1 is passed when the arguments or the key are missing. A null source skips the title
        // and the diagnosis and shows the default UNKNOWN result.
        source = TestErrorSource.fromOrdinal(args != null ? args.getInt("test_error_type", -1) : -1);

        if (source == null) {
            showAnimationView();
            updateUI();
            return;
        }

        String titleString;
        // The localized title is a format string that takes the test label. If formatting throws,
        // the label and a separate suffix string are joined instead.
        try {
            titleString = String.format(Locale.US,
                    getString(R.string.test_error_title), getString(source.getLabelRes()));
        } catch (Exception e) {
            e.printStackTrace();
            titleString = getString(source.getLabelRes())
                    + getString(R.string.test_error_title_suffix);
        }


        title.setText(titleString);

        showAnimationView();

        // Ping failures are classed as connectivity errors without probing. Other tests run the
        // DNS probe only while the device reports a network; without one the result stays UNKNOWN.
        if (TestErrorSource.PING.ordinal() == source.ordinal()) {
            errorType = ErrorType.CONNECTIVITY;
            updateUI();
        } else {
            if (AppUtil.isNetworkConnected(getContext())) {
                checkNet();
            } else {
                errorType = ErrorType.UNKNOWN;
                updateUI();
            }
        }
    }

    /**
     * Binds every child view once per inflation and routes the four clickable views to onClick().
     */
    private void initView() {
        final View view = containerView.get();
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        animationContainer = view.findViewById(R.id.animationContainer);

        scrollViewContainer = view.findViewById(R.id.scrollViewContainer);
        errorImage = view.findViewById(R.id.error_image);
        errorTitle = view.findViewById(R.id.error_title);
        errorMessage = view.findViewById(R.id.error_message);
        solution = view.findViewById(R.id.solution);
        solutionContent = view.findViewById(R.id.solution_content);

        testAgain = view.findViewById(R.id.test_again);
        btnPanel = view.findViewById(R.id.btn_panel);

        bottomPanel = view.findViewById(R.id.bottom_panel);
        bottomContainer = view.findViewById(R.id.bottomContainer);
        bottomTestAgain = view.findViewById(R.id.bottom_test_again);

        back.setOnClickListener(this);
        solution.setOnClickListener(this);
        testAgain.setOnClickListener(this);
        bottomTestAgain.setOnClickListener(this);
    }

    /**
     * 显示动画
     */
    private void showAnimationView() {
        // When the animation ends or is cancelled it hides itself and reveals the result content.
        animationContainer.showResult(source, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationContainer.setVisibility(View.GONE);
                scrollViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationContainer.setVisibility(View.GONE);
                scrollViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Runs checkDNS() on a new thread and delivers the result on the main thread, where views may
     * be touched. The observer is registered in disposables alongside the other subscriptions.
     */
    private void checkNet() {
        DisposableObserver<Boolean> subscriber = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isDNSError) {
                // Connectivity is checked again on delivery because it may have dropped during the
                // lookup. Only a connected device with a failed lookup is classed as DNS.
                if (AppUtil.isNetworkConnected(getContext())) {
                    errorType = isDNSError ? ErrorType.DNS : ErrorType.UNKNOWN;
                } else {
                    errorType = ErrorType.UNKNOWN;
                }
                updateUI();
            }

            @Override
            public void onError(Throwable e) {
                // The fragment may have been detached by the time an error arrives, so the UI is
                // updated only while it is added.
                if (isAdded()) {
                    errorType = ErrorType.UNKNOWN;
                    updateUI();
                }
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create((ObservableEmitter<Boolean> sub) -> {
            try {
                sub.onNext(checkDNS());
            } catch (Exception e) {
                if (!sub.isDisposed()) {
                    sub.onError(e);
                }
            }
            sub.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber);
    }

    /**
     * Returns true when a DNS problem is suspected, meaning the lookup of a fixed host
     * (overridable by a system property) threw or returned null. A resolved address returns false.
     */
    private boolean checkDNS() {
        try {
            if (Address.getByName(System.getProperty("host.bing.com", "bing.com")) != null) {
                LogUtil.d(TAG, "DNS Normal");
            } else {
                return true;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "DNS Abnormal");
            e.printStackTrace();
            return true;
        }
        return false;
    }

    private void updateUI() {
        Bundle options = new Bundle();
        // The event is logged on every refresh, so a diagnosis followed by a lost network logs it
        // twice.
        options.putString("ErrorType", getErrorType().getValue());
        AppUtil.logEvent("Page_AutoDiagnose_Succ", options);

        errorImage.setImageResource(getErrorType().getImageResId());
        errorTitle.setText(getErrorType().getTitleResId());
        errorMessage.setText(getErrorType().getMessageResId());
        solutionContent.setText(getErrorType().getSolutionResId());
    }

    private ErrorType getErrorType() {
        return errorType != null ? errorType : ErrorType.UNKNOWN;
    }

    @Override
    public void onClick(View view) {
        Bundle options = new Bundle();
        options.putString("ErrorType", getErrorType().getValue());
        // Each branch logs its own analytics event, tagged with the current error type, before
        // acting.
        switch (view.getId()) {
            case R.id.back:
                AppUtil.logEvent("Page_AutoDiagnose_Disappear", options);
                this.finish();
                break;
            case R.id.bottom_test_again:
            case R.id.test_again:
                AppUtil.logEvent("Page_AutoDiagnose_Click_TestAgain", options);
                // The page is popped first, and then a delayed notification with no payload is
                // posted 500 ms later.
                finish();
                NotificationCenter.getInstance().postNotificationDelayed(
                        100004, null, 500);
                break;
            case R.id.solution:
                AppUtil.logEvent("Page_AutoDiagnose_Click_Solution", options);
                // Swaps the inline button panel for the bottom panel, whose own test-again button
                // leads to the same retest path.
                btnPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        Bundle options = new Bundle();
        options.putString("ErrorType", getErrorType().getValue());
        AppUtil.logEvent("Page_AutoDiagnose_Disappear", options);
        this.finish();
        return true;
    }

    private void finish() {
        // Pops only while attached to a fragment manager. Any Throwable from the immediate pop,
        // such as one raised after state has been saved, is logged and swallowed.
        if (getFragmentManager() != null && isAdded()) {
            try {
                getFragmentManager().popBackStackImmediate();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected List<AdScene> getAdSceneTypes() {
        return null;
    }

    @Override
    protected void onNetworkChanged(NetworkState network) {
        // Losing the network shows the base dialog and resets the result to UNKNOWN. Regaining it
        // only dismisses the dialog and does not rerun the diagnosis.
        switch (network) {
            case NETWORK_NONE:
                showNetworkErrorDialog();
                errorType = ErrorType.UNKNOWN;
                updateUI();
                break;
            case NETWORK_MOBILE:
            case NETWORK_WIFI:
                dismissDialog();
                break;
        }
    }

    @Override
    protected void logEvent() {
        Bundle options = new Bundle();
        options.putString("Page", "FailPage");
        AppUtil.logEvent("Test_Fail_NoNetAlert_Show", options);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the diagnosis animation when the page leaves the screen. The null check covers a
        // stop that happens before the views were bound.
        if (animationContainer != null) {
            animationContainer.cancelAnimation();
        }
    }
}
