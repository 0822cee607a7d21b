/*
 * Robolectric checks of the unit formatters, the dial's scale and the needle angle mapping, each
 * reached through its getInstance singleton. The formatter test also stores the unit through
 * SettingContext and reads it back through createFormatterForSettings, tying the settings to the
 * formatter chosen.
 */
package com.bravidor.speedtestmaster;

import android.content.Context;

import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.unit.UnitKbps;
import com.bravidor.speedtestmaster.setting.unit.UnitMbps;
import com.bravidor.speedtestmaster.utils.FormatterFactory;
import com.bravidor.speedtestmaster.utils.angle.AngleForMbps;
import com.bravidor.speedtestmaster.view.dialscale.ScaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Rules the older screens rest on: their formatters' unit conversion and the dial's scale and
 * needle angles.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensRulesTest extends AppTestBase {

    @Test
    public void olderFormattersConvertBytesPerSecondToTheirUnit() {
        FormatterFactory factory = FormatterFactory.getInstance();
        // kB/s family: decimal thousands, whole numbers.
        assertEquals("0B", factory.createFormatterByType(1).formatSpeed(0));
        assertEquals("1kB", factory.createFormatterByType(1).formatSpeed(1999));
        assertEquals("3MB", factory.createFormatterByType(1).formatSpeed(2_600_000));
        // Mbps: bytes × 8 / 2^20, one decimal.
        assertEquals("1.0Mbps", factory.createFormatterByType(2).formatSpeed(131072));
        // Bandwidth: at least 1M.
        assertEquals("1M", factory.createFormatterByType(3).formatSpeed(1000));
        // 262144 × 8 / 2^20 gives 2.0; the 1000-byte case above works out near 0.008 and is shown
        // as 1M instead.
        assertEquals("2.0M", factory.createFormatterByType(3).formatSpeed(262144));

        // The settings' unit picks the formatter.
        Context app = RuntimeEnvironment.getApplication();
        // Each unit is written through a new SettingContext, and createFormatterForSettings reads
        // it back, so the two asserts get different formatters for the same factory.
        new SettingContext(app).setUnitState(new UnitKbps());
        assertEquals("1kB", factory.createFormatterForSettings(app).formatSpeed(1500));
        new SettingContext(app).setUnitState(new UnitMbps());
        assertEquals("1.0Mbps", factory.createFormatterForSettings(app).formatSpeed(131072));
    }

    @Test
    public void dialScaleAndNeedleAngleFollowTheUnit() {
        ScaleManager scales = ScaleManager.getInstance();
        // Unit state 2's scale tops out at 200, and its scale and offset arrays must be the same
        // length.
        assertEquals(200, scales.getScaleByUnitState(2).maxValue());
        assertEquals(scales.getScaleByUnitState(2).getScaleArray().length,
                scales.getScaleByUnitState(2).getOffsetArray().length);
        // With unit 1, 1500 is written as 2k; with unit 2, 12.5 is kept as is.
        assertEquals("2k", scales.getSpecialScale(1, 1500));
        assertEquals("12.5", scales.getSpecialScale(2, 12.5));

        AngleForMbps angle = AngleForMbps.getInstance();
        // Each step of 0, 1, 2, 5, 10, 30 and 50 adds 45°, and values past 50, such as 500, stay
        // at 270°.
        assertArrayEquals(new float[]{0f, 45f, 90f, 135f, 180f, 225f, 270f, 270f},
                new float[]{angle.toAngle(0), angle.toAngle(1), angle.toAngle(2), angle.toAngle(5),
                        angle.toAngle(10), angle.toAngle(30), angle.toAngle(50), angle.toAngle(500)}, 0.001f);
        // 3.5 lies halfway between 2 (90°) and 5 (135°) and gives 112.5°, so angles are
        // interpolated linearly within a step.
        assertEquals(112.5f, angle.toAngle(3.5f), 0.001f);
    }
}
