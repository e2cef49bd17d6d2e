/* Stand-in for MPAndroidChart's BarChart: a plain stand-in (renderer), not the vendor's code. A
 * view that keeps its data and its axis, legend and description settings; it draws nothing of
 * its own. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * Drawing follows View here, so no bars, axes or legend are rendered, unlike MPAndroidChart's
 * BarChart.
 */
public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private BarData data;
    private boolean highlightPerDragEnabled = true;
    private boolean highlightPerTapEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public BarData getBarData() {
        return data;
    }

    /**
     * This only asks for a redraw, unlike MPAndroidChart, which also recomputes axis ranges,
     * legend and offsets from the data.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With no data set, this does nothing, unlike MPAndroidChart, which throws; it also does
        // not call notifyDataSetChanged afterwards as the library does.
        if (data != null) {
            data.groupBars(fromX, groupSpace, barSpace);
        }
    }
}
