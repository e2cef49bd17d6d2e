/* Stand-in for MPAndroidChart's axis base: a plain stand-in (renderer), not the vendor's code.
 * Keeps the axis settings it is given. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected float axisMinimum;
    protected float axisMaximum;
    protected float granularity = 1f;
    protected ValueFormatter valueFormatter;
    protected int labelCount = 6;
    protected boolean centerAxisLabels;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /**
     * This gives 0 until setAxisMaximum is called, unlike MPAndroidChart, which gives the maximum
     * it computed from the chart data.
     */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }
}
