// Stand-in for Value of Google Fit, which no registry serves: one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private float floatValue;
    private int intValue;

    public void setFloat(float value) {
        floatValue = value;
    }

    public void setInt(int value) {
        intValue = value;
    }

    /**
     * Google Fit throws if the format isn't float.
     */
    public float asFloat() {
        return floatValue;
    }

    public int asInt() {
        return intValue;
    }
}
