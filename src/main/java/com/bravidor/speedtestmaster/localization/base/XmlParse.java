/*
 * Loads the distinct text values of the string elements in a locale-specific asset XML. It returns
 * them with format placeholders and trailing colons removed. getNodeNames picks the asset path
 * from the default locale, parses it with a pull parser, and keeps the list in the shared
 * singleton, so later calls reuse it without rereading the asset. A failure to open or parse
 * leaves an empty or partial list. An empty list makes the next call read the asset again.
 */
package com.bravidor.speedtestmaster.localization.base;

import android.text.TextUtils;
import android.util.Xml;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class XmlParse {
    private static final String TAG = XmlParse.class.getSimpleName();
    private List<String> nodeNames = new ArrayList<>();
    /**
     * The %s receives either a language-country tag or en.
     */
    private String xmlName = "localization/strings_%s.xml";

    public List<String> getNodeNames() {
        String xmlName = getXmlName();
        LogUtil.d(TAG, "xmlName: " + xmlName);
        if (CollectionUtils.isEmpty(nodeNames) && !TextUtils.isEmpty(xmlName)) {
            try (InputStream inputStream = SpeedTestApplication.getInstance().getResources().getAssets().open(xmlName)) {
                nodeNames = parseXml(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nodeNames;
    }

    private String getXmlName() {
        // Only these six languages get a regional file. For Locale zh_CN the name is
        // localization/strings_zh-CN.xml, and any other language falls back to strings_en.xml. A
        // listed language with an empty country gives a name such as strings_ja-.xml.
        switch (Locale.getDefault().getLanguage()) {
            case "ar":
            case "es":
            case "ja":
            case "pt":
            case "th":
            case "zh":
                return String.format(Locale.US, xmlName,
                        Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            default:
                return String.format(Locale.US, xmlName, "en");//默认为英文
        }
    }

    private List<String> parseXml(InputStream inputStream) {
        List<String> nodeNames = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("string".equals(parser.getName())) {
                        try {
                            // nextText throws for a string element that contains child elements.
                            // The inner catch skips only that element, so parsing continues.
                            String nodeName = filterName(parser.nextText().trim());
                            // Names that are duplicates after cleaning are dropped, keeping
                            // first-seen order.
                            if (!nodeNames.contains(nodeName)) {
                                nodeNames.add(nodeName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeNames;
    }

    private String filterName(String name) {
        // Example: "Ping:" followed by a no-break space and %d loses %d. trim keeps the no-break
        // space because it is above U+0020, so the colon plus no-break-space rule below cuts two
        // characters, leaving "Ping".
        if (name.contains("%s")) {
            name = name.replaceAll("%s", "").trim();
        }
        if (name.contains("%d")) {
            name = name.replaceAll("%d", "").trim();
        }
        // This handles the full-width colon. A plain ASCII colon with no following no-break space
        // is not removed.
        if (name.endsWith("：")) {
            name = name.substring(0, name.length() - 1).trim();
        }
        if (name.endsWith(":" + '\u00a0')) {
            name = name.substring(0, name.length() - 2).trim();
        }
        if (name.endsWith(":" + "\u00a0" + '\u00a0')) {
            name = name.substring(0, name.length() - 3).trim();
        }
        return name;
    }

    public static XmlParse getInstance() {
        return SingletonPatternHolder.xmlParse;
    }

    private static class SingletonPatternHolder {
        private static final XmlParse xmlParse = new XmlParse();
    }
}
