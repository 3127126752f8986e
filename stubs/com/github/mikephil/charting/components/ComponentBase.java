// Stand-in for ComponentBase of MPAndroidChart, which no registry serves: it keeps the settings.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean enabled = true;
    private Typeface typeface;
    private float textSize = 10f;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float size) {
        // The size is stored as given, whereas the library clamps it to 6 to 24 and converts dp to
        // pixels.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
