package com.bravidor.speedtestmaster.utils.speedformatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shared number formatting of the unit formatters.
 */
public abstract class SpeedFormatterBase {

    /**
     * Two decimals with a dot, e.g. 10.5 gives "10.50", so FormatterUtils.formatFloat can parse it.
     */
    protected String formatDecimalValue(double value) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        format.applyPattern("#0.00");
        return format.format(value);
    }
}
