/* Stand-in for MPAndroidChart's ValueFormatter: a plain stand-in (renderer), not the vendor's code.
 * Kept on the axis or data it is given to; nothing here draws labels. */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
