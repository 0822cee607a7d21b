package com.bravidor.speedtestmaster.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimOperator {

    public static SimOperator getInstance() {
        return SingletonPatternHolder.INSTANCE;
    }

    private static class SingletonPatternHolder {
        private static final SimOperator INSTANCE = new SimOperator();
    }

    // Reads a system property through the getprop command
    private String getSystemProperty(String propName) {
        BufferedReader input = null;
        InputStream is = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            is = p.getInputStream();
            input = new BufferedReader(new InputStreamReader(is), 1024);
            return input.readLine();
        } catch (Exception e) {
            LogUtil.d("tag", "Unable to read system property " + propName + "e: " + e);
            return null;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(input);
            if (p != null) {
                p.destroy();
            }
        }
    }

    private List<String> parseValues(String names) {
        if (TextUtils.isEmpty(names)) {
            return Collections.emptyList();
        }
        return Arrays.asList(names.split(","));
    }

    public String getNetOperatorName() {
        String operator = SpeedTestApplication.getInstance().getString(R.string.wifi_cell_service_default);

        TelephonyManager manager = (TelephonyManager) SpeedTestApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return operator;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || manager.getPhoneCount() < 2) {
            operator = manager.getNetworkOperatorName();
        } else {
            // Dual SIM: match the active SIM operator against the comma-separated property lists
            try {
                String gsmOperators = getSystemProperty("gsm.operator.numeric");
                String gsmSimOperators = getSystemProperty("gsm.sim.operator.numeric");
                List<String> formatOperators = parseValues(gsmOperators);
                List<String> formatSimOperators = parseValues(gsmSimOperators);

                String gsmNames = getSystemProperty("gsm.operator.alpha");
                if (TextUtils.isEmpty(gsmNames)) {
                    gsmNames = getSystemProperty("gsm.sim.operator.alpha");
                }
                List<String> formatNames = parseValues(gsmNames);

                String simCardId = manager.getSimOperator();
                int index = -1;
                final int length = Math.min(formatOperators.size(), formatSimOperators.size());
                for (int i = 0; i < length; i++) {
                    if (formatOperators.get(i).equals(simCardId)
                            || formatSimOperators.get(i).equals(simCardId)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    operator = formatNames.get(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return operator;
    }
}
