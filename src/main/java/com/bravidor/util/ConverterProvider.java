package com.bravidor.util;

import android.content.Context;

import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.SpeedFormatterForBand;

/**
 * Hands out the formatters of the old screens. Speeds follow the unit the app is set to
 * (base/unit), so a unit chosen on any screen shows everywhere.
 */
public class ConverterProvider {
    /** The bandwidth of a line, in M, that a download speed needs. */
    public static final int CONVERTER_BAND = 3;

    private static final ConverterProvider INSTANCE = new ConverterProvider();

    public interface Converter {
        String convert(int bytesPerSecond);
    }

    public static ConverterProvider getInstance() {
        return INSTANCE;
    }

    public RecordFormatter getRecordFormatter() {
        return new RecordFormatter(UnitStateFactory.getUnitState().getSpeedFormatter());
    }

    public RecordFormatter getRecordFormatter(Context context) {
        return getRecordFormatter();
    }

    public RecordFormatter getSpeedFormatter() {
        return getRecordFormatter();
    }

    public RecordFormatter getFormatter() {
        return getRecordFormatter();
    }

    public Converter getConverter(int type) {
        if (type != CONVERTER_BAND) {
            throw new IllegalArgumentException("no converter of type " + type);
        }
        return new SpeedFormatterForBand()::formatSpeed;
    }
}
