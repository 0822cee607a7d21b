// Stand-in for MPAndroidChart's YAxis: only its enabled flag (the stand-in chart draws no YAxis).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
