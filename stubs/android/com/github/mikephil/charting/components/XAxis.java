// Stand-in for MPAndroidChart's XAxis: only its enabled flag (the stand-in chart draws no XAxis).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
