/*
 * A check box that adds no behaviour of its own to AppCompatCheckBox.
 */
package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class HMCheckBox extends AppCompatCheckBox {

    public HMCheckBox(Context context) {
        super(context);
    }

    public HMCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HMCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This override only delegates, so click handling and listeners work exactly as in the parent
     * class.
     */
    @Override
    public boolean performClick() {

        return super.performClick();
    }
}
