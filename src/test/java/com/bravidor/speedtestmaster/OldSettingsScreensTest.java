/*
 * Starts four older screens and a bound service under Robolectric and checks what each leaves
 * behind. These are the privacy page's result codes and stored consent flags, the developer
 * fragment screen's failure title, the scroll guide's fading mark, and the reply OpenUDID_service
 * gives to a raw binder call. Preferences written by one step carry over into the next start:
 * consent stored on agreeing lets the second privacy page be closed.
 */
package com.bravidor.speedtestmaster;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.activity.PrivacyAgreementActivity;
import com.bravidor.speedtestmaster.activity.WebActivity;
import com.bravidor.speedtestmaster.developer.FragmentTestActivity;
import com.bravidor.speedtestmaster.fragment.ScrollGuideFragment;
import com.bravidor.speedtestmaster.openudid.OpenUDID_service;
import com.bravidor.speedtestmaster.result.base.TestErrorSource;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older settings and shell screens brought into the build, each started by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsScreensTest extends AppTestBase {

    @Test
    public void privacyAgreementOpensThePolicyAndRecordsTheAgreement() {
        Context app = RuntimeEnvironment.getApplication();
        PrivacyAgreementActivity page = AppDriver.start(PrivacyAgreementActivity.class, new Intent(app, PrivacyAgreementActivity.class)).get();
        // Before any agreement the close icon is gone, so the page can only be left by agreeing.
        assertEquals(View.GONE, page.findViewById(R.id.ivCancel).getVisibility());
        page.findViewById(R.id.tvAgreement).performClick();
        // Tapping the agreement text opens the policy in WebActivity.
        assertEquals(WebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.tvStartBtn).performClick();
        // Agreeing finishes the page with RESULT_OK and stores two flags: consent granted, and the
        // page not to be shown again.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(BaseSharedPreferencesUtil.getBoolean("has_grant_gdpr_to_app", false));
        // The default here is true, so reading false proves the page wrote the flag.
        assertTrue(!BaseSharedPreferencesUtil.getBoolean("show_privacy_agreement_page", true));

        // Once agreed, the page may be closed without agreeing again.
        PrivacyAgreementActivity again = AppDriver.start(PrivacyAgreementActivity.class, new Intent(app, PrivacyAgreementActivity.class)).get();
        // The close icon can now be used, and it ends the page with RESULT_CANCELED.
        again.findViewById(R.id.ivCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void fragmentTestScreenShowsTheDownloadFailurePage() throws Exception {
        FragmentTestActivity screen = AppDriver.start(FragmentTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentTestActivity.class)).get();
        // Used only as a 300 ms pause while the fragment is attached.
        AppDriver.waitFor(() -> false, 300);
        // The title view is looked up inside the container by the id from androidx.media's R
        // class.
        TextView title = screen.findViewById(R.id.container).findViewById(androidx.media.R.id.title);
        // The title must contain the DOWNLOAD error's label, so the failure page shown is the
        // download one.
        assertTrue(title.getText().toString().contains(screen.getString(TestErrorSource.DOWNLOAD.getLabelRes())));
    }

    @Test
    public void scrollGuideShowsItsAnimatedMark() throws Exception {
        // Stored false first, so that this dialog is off when the main screen starts.
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        MainActivity main = AppDriver.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        ScrollGuideFragment guide = new ScrollGuideFragment();
        guide.show(main.getSupportFragmentManager(), "guide");
        // DialogFragment builds its dialog once the transaction runs, so getDialog is polled
        // before use.
        AppDriver.waitFor(() -> guide.getDialog() != null, 1000);
        View mark = guide.getDialog().findViewById(R.id.guideIcon);
        assertTrue(guide.getDialog().isShowing());
        // The hint loop starts a second later by fading the mark out.
        assertTrue(AppDriver.waitFor(() -> mark.getAlpha() < 1f, 3000));
    }

    @Test
    public void openUdidServiceAnswersWithTheStoredId() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, unlike apply(), so the id is stored before the service is
        // bound.
        app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit().putString("openudid", "a1b2c3").commit();
        // A one-slot array lets the anonymous connection hand the binder back to the test.
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(app, OpenUDID_service.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling the main looper delivers the bind and onServiceConnected before bound[0] is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The request carries one int; setDataPosition(0) rewinds the parcel so the service reads
        // it from the start.
        data.writeInt(7);
        data.setDataPosition(0);
        try {
            // Transaction code 1 with flags 0, so the call waits for the reply; a RemoteException
            // turns into a test failure.
            bound[0].transact(1, data, reply, 0);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        // The reply is read from the start: the int sent comes back first, then the stored id.
        reply.setDataPosition(0);
        assertEquals(7, reply.readInt());
        assertEquals("a1b2c3", reply.readString());
    }
}
