// Stand-in for MPAndroidChart's Description: only its enabled flag (the stand-in chart draws no Description).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
