/*
 * Data model that Gson serializes for a report: a name plus a ReportData holding url/status items
 * with duplicates removed, together with device and extra info strings. Those strings are captured
 * when the ReportData is built. Item equality compares the url (null-safe) and the status, and
 * hashCode matches it, so the contains check in ReportData.add removes duplicates.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceReport {
    public static class Item {
        final String url;
        final int status;

        public Item(String url, int status) {
            this.url = url;
            this.status = status;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                Item other = (Item) obj;
                return status == other.status
                        && (url == null ? other.url == null : url.equals(other.url));
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal items hash alike.
            return hash(url, status);
        }

        public static int hash(Object... values) {
            return Arrays.hashCode(values);
        }
    }

    public static class ReportData {
        private List<Item> items = new ArrayList<Item>();
        /**
         * Evaluated once per ReportData, that is, when the owning ResourceReport is constructed.
         */
        public String deviceInfo = SpeedTestUtils.getDeviceInfo(App.getInstance());
        private String extra = SpeedTestUtils.getExtraInfo();

        public void add(Item item) {
            // A linear contains check. For example, adding ("u", 1) twice keeps one item, but
            // ("u", 2) is still added because the status differs.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    public String name = "";
    public ReportData data;

    public ResourceReport(String name) {
        this.name = name;
        this.data = new ReportData();
    }
}
