/* Stand-in for MPAndroidChart's YAxis: a plain stand-in (renderer), not the vendor's code. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
