/*
 * Checks that one record shows different figures and unit labels depending on the saved unit
 * setting. assertShown saves a unit state, binds a fresh ResultViewModel to the record and reads
 * its observable fields, so the unit in force at binding time decides what is shown.
 */
package com.bravidor.speedtestmaster;

import android.content.Context;

import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.result.base.TestResultSource;
import com.bravidor.speedtestmaster.resultui.ResultViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * The unit chosen in Settings decides how a result's speeds are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultUnitsTest extends AppTestBase {

    @Test
    public void theSameSpeedsShowInMbpsMBsAndKbps() {
        Context context = RuntimeEnvironment.getApplication();
        Record record = new Record();
        record.setTime(new Date());
        // The speeds are bytes per second. In megabytes, 1310720 / 1048576 = 1.25 and 327680 /
        // 1048576 = 0.3125, shown as "0.31". Times 8 that is 10 and 2.5, shown as "10.0" and
        // "2.50", so the expected strings also fix the decimal places.
        record.setDownloadSpeed(1310720L);
        record.setUploadSpeed(327680L);

        // Unit codes 2, 3 and 1 select Mbps, MB/s and Kbps here, as the expected unit text shows.
        // The last call leaves Kbps saved.
        assertShown(context, record, 2, "10.0", "2.50", "Mbps");
        assertShown(context, record, 3, "1.25", "0.31", "MB/s");
        assertShown(context, record, 1, "1280", "320", "Kbps");
    }

    private static void assertShown(Context context, Record record, int unit, String download, String upload, String unitText) {
        // The unit is saved before the view model is built, because the unit is applied when the
        // record is bound.
        UnitStateFactory.getUnitState(unit).saveState();
        ResultViewModel viewModel = new ResultViewModel();
        viewModel.bindRecord(context, record, TestResultSource.HOME);
        assertEquals(download, viewModel.getDownloadValue().get());
        assertEquals(upload, viewModel.getUploadValue().get());
        assertEquals(unitText, viewModel.getDownloadUnit().get());
    }
}
