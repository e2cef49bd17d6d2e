/*
 * Reserves a fixed gap under each item in getItemOffsets and paints it in onDraw. For every
 * attached child, onDraw draws a rectangle across the RecyclerView's inner width, starting just
 * below the child's bottom margin. The rectangle shifts with the child's translationY, so the band
 * follows moving items.
 */
package com.sytator.cemanager.adapter.one;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;

/**
 * Gap of size pixels below every item, filled with one colour. The default is a 1px line in
 * colorGrayLight.
 */
public class OneItemDecoration extends RecyclerView.ItemDecoration {

    private final int _size;
    private final Paint _paint;

    /**
     * The default is a 1-pixel gap in the colorGrayLight resource.
     */
    public OneItemDecoration(Context context) {
        this(context, 1, ContextCompat.getColor(context, R.color.colorGrayLight));
    }

    public OneItemDecoration(Context context, int size, int color) {
        _size = size;
        _paint = new Paint();
        _paint.setAntiAlias(true);
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom is offset, so the last item gets a gap as well.
        outRect.set(0, 0, 0, _size);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Left and right stay inside the RecyclerView's padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a bottom of 200, a margin of 8 and a translationY of 0 give a band from
            // 208 to 209 when the size is 1.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + _size, _paint);
        }
    }
}
