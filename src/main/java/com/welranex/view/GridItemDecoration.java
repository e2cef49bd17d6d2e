package com.welranex.view;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every item gets the same offset whatever its row or column, so the last column and last row also
 * carry a trailing gap.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    // offset applied to the right and bottom of every item
    private int decorationSize ;

    private final static int LOC_NROMAL = 1;
    /**
     * Position in the last row of Grid
     */
    private final static int LOC_LAST_ROW = 2;
    /**
     * Position in the last column of Grid
     */
    private final static int LOC_LAST_COLUMN = 3;
    /**
     * Position in last row and column in Grid
     */
    private final static int LOC_LAST_ROW_COLUMN = 4;

    public GridItemDecoration(int size){
        this.decorationSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);

        // Requires a GridLayoutManager; any other manager makes this cast throw a
        // ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int pos = layoutManager.getPosition(view);
        int spanCount = layoutManager.getSpanCount();
        getLines(layoutManager.getItemCount(), spanCount);
        Log.d("ItemDecoration","普通的:"+pos);
        // Left and top stay zero, so the first column and the top row have no leading gap.
        outRect.set(0,0,decorationSize,decorationSize);

    }

    private int getLoc(int pos,int spanCount,int lines){
        return 0;
    }

    /**
     * Ceiling division, e.g. 10 items over 3 spans gives 4 rows. A spanCount of 0 throws an
     * ArithmeticException.
     */
    private int getLines(int count,int spanCount){
        if(count%spanCount == 0) {
            return count/spanCount;
        }else {
            return count/spanCount+1;
        }
    }
}
