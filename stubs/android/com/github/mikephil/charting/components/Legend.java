// Stand-in for MPAndroidChart's Legend: only its enabled flag (the stand-in chart draws no Legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
