/* Stand-in for MPAndroidChart's BarDataSet: a plain stand-in (renderer), not the vendor's code. A
 * labelled list of bars with a colour. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private List<BarEntry> values;
    private final String label;
    private int color;

    public BarDataSet(List<BarEntry> yVals, String label) {
        values = yVals;
        this.label = label;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
