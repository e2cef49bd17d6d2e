/*
 * Adds a fixed pixel gap below every RecyclerView item by setting only the bottom offset. The
 * paint is set up in the constructor.
 */
package com.welranex.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private int px;// recycleview之间的间隔
    private Paint paint;

    public LinearItemDecoration(int px) {
        this.px = px;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, including the last, gets px at the bottom, while left, top and right stay
        // zero. With px 10, items end up 10 px apart.
        outRect.set(0,0,0,px);// 设置recycleview之间的间隔
    }
}
