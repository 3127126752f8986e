// Stand-in for Description of MPAndroidChart, which no registry serves.
package com.github.mikephil.charting.components;

/**
 * This holds no text, unlike the library's description.
 */
public class Description extends ComponentBase {
}
