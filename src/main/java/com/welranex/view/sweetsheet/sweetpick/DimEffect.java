package com.welranex.view.sweetsheet.sweetpick;

import android.graphics.Color;

/**
 * Background effect of a SweetSheet: the screen behind the menu is darkened. The value is the
 * strength on a scale of 0 (none) to 10 (black); 4 darkens to 40%.
 */
public class DimEffect {

    private final float value;

    public DimEffect(float value) {
        this.value = value;
    }

    int getColor() {
        float alpha = Math.max(0f, Math.min(1f, value / 10f));
        return Color.argb((int) (alpha * 255), 0, 0, 0);
    }
}
