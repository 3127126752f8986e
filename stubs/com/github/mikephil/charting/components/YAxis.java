// Stand-in for YAxis of MPAndroidChart, which no registry serves.
package com.github.mikephil.charting.components;

/**
 * None of the library's own YAxis settings exist here, such as axis dependency or inversion.
 */
public class YAxis extends AxisBase {
}
