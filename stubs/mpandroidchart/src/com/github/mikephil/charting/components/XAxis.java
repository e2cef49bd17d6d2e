/* Stand-in for MPAndroidChart's XAxis: a plain stand-in (renderer), not the vendor's code. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
