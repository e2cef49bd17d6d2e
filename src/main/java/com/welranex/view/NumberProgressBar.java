/*
 * Draws a thin bar whose orange part grows with a 0..100 progress, the percentage text riding just
 * after that part and a grey bar filling the rest. setProgress clamps the value and redraws.
 * onMeasure sets the height from the taller of text and bar, plus padding. onDraw lays out the
 * reached bar, the text and the unreached bar from left to right.
 */
package com.welranex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0 to 100) with the percentage written at the head of the reached part:
 * reached bar, "NN%" text, then the unreached bar.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private int progress;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 3 * density;
        reachedPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        unreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        textPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 130 becomes 100 and -5 becomes 0, so onDraw never
        // runs past the track.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the larger of the text's ascent-to-descent span and the bar height, so the text is
        // never cut off.
        int height = (int) (Math.max(textPaint.descent() - textPaint.ascent(), barHeight)
                + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Text width and its two gaps come off the track before scaling, so at 100 the text still
        // fits; e.g. a 300px track, 30px text and 3px gaps at 50 gives left + 264*50/100 = left +
        // 132.
        float reachedEnd = left + (right - left - textWidth - 2 * textOffset) * progress / MAX;
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        // At 0 no reached bar is drawn and the text starts at the left edge.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        // Shifts the baseline by half of ascent plus descent so the glyphs are centred on the bar.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, textStart, textY, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100 the text ends exactly at the right edge, so no grey bar is left to draw.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
