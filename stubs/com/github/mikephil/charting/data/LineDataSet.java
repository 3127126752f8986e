// Stand-in for LineDataSet of MPAndroidChart, which no registry serves: it keeps the entries and
// the settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private final List<Entry> values;
    private final String label;
    private IValueFormatter valueFormatter;
    /**
     * Both lists start empty, whereas the library starts them with one default colour and black
     * value text.
     */
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> valueTextColors = new ArrayList<>();
    private Typeface valueTypeface;
    private float valueTextSize;
    private boolean drawValues = true;
    private int circleColor;
    private int circleHoleColor;
    private float circleRadius;
    private float circleHoleRadius;
    private float lineWidth;
    private Mode mode = Mode.LINEAR;
    private boolean drawHighlightIndicators = true;
    private float highlightLineWidth;
    private boolean drawFilled;
    private int fillAlpha;

    public LineDataSet(List<Entry> values, String label) {
        // A null list is kept as null, whereas the library substitutes an empty list.
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors = new ArrayList<>();
        for (int color : colors) this.colors.add(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        valueTextColors = colors;
    }

    public List<Integer> getValueTextColors() {
        return valueTextColors;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setLineWidth(float width) {
        // The width is stored as given, whereas the library clamps it to 0.2 to 10 and converts dp
        // to pixels.
        lineWidth = width;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }
}
