/*
 * Maps a hardware address to a vendor name through a lookup table read from a raw resource. The
 * table is loaded on the first call that reaches it, under the instance lock, and kept in a static
 * field for later calls. The lookup key is the first three octets with the colons removed.
 */
package com.bravidor.speedtestmaster.toolbox.spy.netbios;

import android.content.Context;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 通过mac获取对应的生产厂家.
 */
public class Manufacture {

    private static Manufacture mInstance;

    public static Manufacture getInstance() {

        if (null == mInstance) {
            synchronized (Manufacture.class) {
                if (null == mInstance) {
                    mInstance = new Manufacture();
                }
            }
        }
        return mInstance;
    }

    private static Properties mManufacture = null;

    public final String getManufacture(String macaddress, Context context) {
        // 取mac前三段作为查找厂家的键
        if (TextUtils.isEmpty(macaddress) || macaddress.length() < 8) {
            return null;
        }

        synchronized (this) {
            if (null == mManufacture) {
                mManufacture = new Properties();
                InputStream is = null;
                try {
                    is = context.getResources().openRawResource(R.raw.manufacture);
                    mManufacture.load(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The empty or partly filled table stays assigned, so later calls search it
                    // without loading again.
                    return null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // For "AA:BB:CC:DD:EE:FF" the key is "AABBCC".
            String key = macaddress.substring(0, 2) + macaddress.substring(3, 5) + macaddress.substring(6, 8);
            String manufacture = mManufacture.getProperty(key);

            if (manufacture != null) {
                try {
                    // Properties.load reads bytes as ISO 8859-1, so re-encoding that way and
                    // decoding as UTF-8 recovers names stored in UTF-8.
                    manufacture = new String(manufacture.getBytes("ISO8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return manufacture;
        }
    }

}
