/*
 * A RadioButton that shifts its drawing so the left compound drawable, its padding and the text
 * are centred as one block across the view's width.
 */
package com.welranex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableLeftCenterRadioButton extends RadioButton {

    public DrawableLeftCenterRadioButton(Context context){
        super(context);
    }



    public DrawableLeftCenterRadioButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DrawableLeftCenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    // centres the left drawable together with the text
    @Override
    protected void onDraw(Canvas canvas) {
        // Only the left drawable is measured; without one, the button draws as usual.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Shifts the canvas by half the free width. For example, a 300px view with 100px
                // of text, a 40px drawable and 10px of padding has a 150px body, so everything
                // moves 75px right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
