/*
 * Pins down the rules the older screens depend on, mostly as tables of input and expected output.
 * Speed levels and the recommendation order are checked at the edges where they change. The
 * formatters are checked before and after the speed unit is switched through the settings
 * dispatcher. Records are round-tripped through a Parcel and through the store, and the rating
 * prompt state is stepped by counting completed tests. All calls share the application context.
 */
package com.bravidor.speedtestmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Parcel;

import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.bean.RecordStore;
import com.bravidor.speedtest.gui.activity.setting.MeterStyleProvider;
import com.bravidor.speedtest.gui.activity.settings.ActionDispatcher;
import com.bravidor.speedtest.gui.activity.settings.ImperialSpeedUnit;
import com.bravidor.speedtestmaster.base.unit.UnitMBs;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatterForMbps;
import com.bravidor.util.ConverterProvider;
import com.bravidor.util.RecordFormatter;
import com.bravidor.util.SessionHelper;
import com.bravidor.wifianalysis.RecommendStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * The rules the oldest app version's screens rest on: speed levels, the formatters that follow the
 * app's unit, its records, and when it asks for a rating.
 */
@RunWith(RobolectricTestRunner.class)
public class OldestRulesTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a record whose id equals its time, so ids and times sort the same way and a record
     * can later be found by its time value.
     */
    private static Record record(float download, float upload, long time) {
        Record record = new Record();
        record.setTime(new Date(time));
        record.setId(time);
        record.setDownloadSpeed(download);
        record.setUploadSpeed(upload);
        return record;
    }

    @Test
    public void speedLevelsAndTheCategoryTheResultPageLeadsWith() {
        RecordFormatter formatter = new RecordFormatter(new SpeedFormatterForMbps());
        // Each value sits on one side of a level change: 65535 is level 1 and 65536 level 2,
        // 262143 level 2 and 262144 level 3, 1310719 level 4 and 1310720 level 5, and anything
        // from 2621440 up is level 6. getSpeedLevel and getLevel must agree on every entry.
        int[] speeds = {0, 65535, 65536, 262143, 262144, 524288, 1310719, 1310720, 2621440, Integer.MAX_VALUE};
        int[] levels = {1, 1, 2, 2, 3, 4, 4, 5, 6, 6};
        for (int i = 0; i < speeds.length; i++) {
            assertEquals("speed " + speeds[i], levels[i], formatter.getSpeedLevel(speeds[i]));
            assertEquals(levels[i], formatter.getLevel(speeds[i]));
        }
        // The order falls as the level rises: level 1 gives 4, level 4 gives 1, and levels 5 and 6
        // both give 0, that is, five minus the level and never below zero.
        int[] orders = {4, 4, 3, 3, 2, 1, 1, 0, 0, 0};
        for (int i = 0; i < speeds.length; i++) {
            assertEquals("speed " + speeds[i], orders[i], RecommendStateStore.getRecommendOrder(context, record(speeds[i], 0, 1)));
        }
        Record unmeasured = new Record();
        unmeasured.setDownloadSpeed(null);
        // A record with no download speed ranks like the slowest level.
        assertEquals(4, RecommendStateStore.getRecommendOrder(context, unmeasured));
    }

    @Test
    public void formattersFollowTheAppUnit() {
        RecordFormatter formatter = ConverterProvider.getInstance().getRecordFormatter(context);
        // 1310720 bytes per second is 10485760 bits, which divided by 1048576 gives 10.00 in the
        // default Mbps unit.
        assertEquals("10.00Mbps", formatter.formatSpeed(1310720));
        assertEquals("0Mbps", formatter.formatSpeed((Float) null));
        assertEquals("0", formatter.getSpeedMap(-1).get("data"));
        assertEquals("2.0M", ConverterProvider.getInstance().getConverter(3).convert(262144));
        // Converter 3 turns 262144 into "2.0M", while id 1 has no converter and is rejected with
        // an exception.
        assertThrows(IllegalArgumentException.class, () -> ConverterProvider.getInstance().getConverter(1));

        // Switching to the imperial unit changes what every later formatter returns: 2048 becomes
        // "2.00kB/s" and the stored meter type becomes 1. Saving UnitMBs then sets the type to 2,
        // so 1048576 prints as "1.00MB/s". Two different MeterStyleProvider classes are used, one
        // per package, so the second is written with its full name.
        new ActionDispatcher(context).dispatch(new ImperialSpeedUnit());
        assertEquals("2.00kB/s", ConverterProvider.getInstance().getRecordFormatter().formatSpeed(2048));
        assertEquals("2.00kB/s", MeterStyleProvider.getStyle(context).format(2048));
        assertEquals(1, com.bravidor.speedtest.gui.activity.settings.MeterStyleProvider.load(context).getType());
        new UnitMBs().saveState();
        assertEquals(2, com.bravidor.speedtest.gui.activity.settings.MeterStyleProvider.load(context).getType());
        assertEquals("1.00MB/s", new MeterStyleProvider().getSpeedUnit().format(1048576));
    }

    @Test
    public void recordsKeepTheirFieldsThroughParcelAndStore() {
        // These values show the store's rounding: the half byte and the 0.4 ms are dropped and the
        // negative upload comes back as 0, while the Parcel copy keeps them as given.
        Record record = record(1310720.5f, -1f, 1000);
        record.setLatency(25.4f);
        record.setNetType((short) 2);
        record.setAddress("Home");
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(record.toString(), Record.CREATOR.createFromParcel(parcel).toString());

        int before = RecordStore.loadRecords(context).size();
        RecordStore.save(record);
        record.setRank(420);
        // Saving the same id again replaces the row, so three saves add only two records, and the
        // later rank of 420 is the one kept.
        RecordStore.save(record);
        RecordStore.save(record(1f, 1f, 2000));
        List<Record> saved = RecordStore.loadRecords(context);
        assertEquals(before + 2, saved.size());
        int newer = -1;
        int older = -1;
        for (int i = 0; i < saved.size(); i++) {
            newer = saved.get(i).getId() == 2000L ? i : newer;
            older = saved.get(i).getId() == 1000L ? i : older;
        }
        // The newer record is listed directly before the older one.
        assertEquals(newer + 1, older);
        Record back = saved.get(older);
        assertEquals(record.getId(), back.getId());
        assertEquals(420, back.getRank().intValue());
        assertEquals(1310720f, back.getDownloadSpeed(), 0f);
        assertEquals(0f, back.getUploadSpeed(), 0f);
        assertEquals(25f, back.getLatency(), 0f);
        assertEquals(2, back.getNetType().intValue());
        assertEquals("Home", back.getAddress());
    }

    @Test
    public void ratingIsAskedAfterThreeTestsUntilAnswered() {
        for (int i = 0; i < 2; i++) {
            SessionHelper.markCompleted(context);
        }
        assertEquals(SessionHelper.STATE_COUNTING, SessionHelper.getState(context));
        SessionHelper.markCompleted(context);
        assertEquals(SessionHelper.STATE_ASK, SessionHelper.getState(context));
        // Resetting the state to counting restarts the count, so two more completions do not ask
        // again; once the state is answered, no number of completions changes it.
        SessionHelper.setState(context, SessionHelper.STATE_COUNTING);
        for (int i = 0; i < 2; i++) {
            SessionHelper.markCompleted(context);
        }
        assertEquals(SessionHelper.STATE_COUNTING, SessionHelper.getState(context));
        SessionHelper.setState(context, SessionHelper.STATE_ANSWERED);
        for (int i = 0; i < 3; i++) {
            SessionHelper.markCompleted(context);
        }
        assertEquals(SessionHelper.STATE_ANSWERED, SessionHelper.getState(context));
    }
}
