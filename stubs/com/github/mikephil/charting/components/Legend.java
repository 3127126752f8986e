// Stand-in for Legend of MPAndroidChart, which no registry serves.
package com.github.mikephil.charting.components;

/**
 * Only the base settings are kept, none of the library's legend options such as form or alignment.
 */
public class Legend extends ComponentBase {
}
