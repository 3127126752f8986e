// Stand-in for ViewPortHandler of MPAndroidChart, which no registry serves: the stand-in chart
// lays nothing out, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
