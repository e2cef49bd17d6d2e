/*
 * Gives each RecyclerView item a full border on its left and right and splits the vertical
 * spacing, so neighbouring items are separated by two half borders.
 */
package com.sybetro;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LinerItemDecoration extends RecyclerView.ItemDecoration {

    private int border;

    public LinerItemDecoration(int border){
        this.border = border;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {

        // An adapter must be set on the parent before offsets are requested.
        RecyclerView.Adapter  adapter = parent.getAdapter();

        int count = adapter.getItemCount();

        int position = parent.getChildAdapterPosition(view);

        // Example with border 10: a single item gets 10 on every side; otherwise the first item
        // gets top 10 and bottom 5, middle items 5 and 5, and the last item top 5 and bottom 10,
        // so each gap is 10.
        if(count == 1) {

            outRect.set(border,border,border,border);

        }else if(position == 0){
            //首条数据
            outRect.set(border,border,border,border/2);

        }else if(position == count -1){
            //尾条数据

            outRect.set(border,border/2,border,border);
        } else {

            outRect.set(border,border/2,border,border/2);

        }

    }


}
