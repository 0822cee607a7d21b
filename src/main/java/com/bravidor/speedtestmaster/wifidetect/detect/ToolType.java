/*
 * Five tool entry kinds, each paired with a fixed display label that getLabel returns.
 */
package com.bravidor.speedtestmaster.wifidetect.detect;

public enum ToolType {
    TOOLS("Tools"),
    REFRESH("Refresh"),
    ICON("Icon"),
    PULL("Pull"),
    NOTIFICATION("Notification");

    private String label;

    ToolType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
