package com.bravidor.speedtestmaster;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.result.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The older screens, each started as the host would: the old main screen by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTestBase {

    @Test
    public void oldMainScreenRunsATestFromItsTestTabToItsResultAndHistory() throws Exception {
        BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false);
        SpeedTestActivity main = AppDriver.start(SpeedTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedTestActivity.class)).get();
        // The splash plays, then leaves the tabs.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.fl_splash).getVisibility() == View.GONE, 10000));
        Fragment test = main.getSupportFragmentManager().findFragmentByTag("test");
        assertTrue(AppDriver.waitFor(() -> main.getSpeedTestService() != null, 3000));
        AppDriver.waitFor(() -> false, 500);
        int saved = DbUtils.getRecordListCount();
        test.getView().findViewById(R.id.test_button).performClick();
        assertTrue(AppDriver.waitFor(() -> resultPage(main) instanceof SpeedTestResultFragment, 90000));
        AppDriver.waitFor(() -> false, 500);
        String download = ((TextView) resultPage(main).getView().findViewById(R.id.downloadDetail)).getText().toString();
        assertTrue(download, Float.parseFloat(download) > 0);
        assertTrue(AppDriver.waitFor(() -> DbUtils.getRecordListCount() == saved + 1, 3000));
        Record record = DbUtils.getRecordList(0, 10).get(0);
        assertTrue(record.getDownloadSpeed() > 0);
    }

    private static Fragment resultPage(SpeedTestActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.result_group);
    }
}
