// Stand-in for XAxis of MPAndroidChart, which no registry serves.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition position = XAxisPosition.TOP;

    public enum XAxisPosition {
        /**
         * The library's TOP_INSIDE and BOTTOM_INSIDE are missing here.
         */
        TOP, BOTTOM, BOTH_SIDED
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
