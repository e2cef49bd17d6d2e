/* Stand-in for MPAndroidChart's chart component base: a plain stand-in (renderer), not the
 * vendor's code. Keeps the settings it is given. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
