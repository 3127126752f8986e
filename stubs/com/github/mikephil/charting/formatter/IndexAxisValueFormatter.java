// Stand-in for IndexAxisValueFormatter of MPAndroidChart, which no registry serves: the label of
// an axis value is the label at its index.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.List;

public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(List<String> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Here 2.6 maps to index 3, whereas the library returns "" whenever rounding moves past
        // the truncated value.
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
