/*
 * setUrlList replaces all child image views, one per address up to nine, and starts a Glide load
 * for each. onMeasure and onLayout then share cellSize to place them in rows of three square
 * cells.
 */
package com.welranex.view.nineGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in a grid of three columns, square cells with a small gap; one image alone is
 * shown at two cells' width. Images are loaded by Glide from the given addresses.
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private final int spacing;
    private List<String> urlList = new ArrayList<>();

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setUrlList(List<String> urlList) {
        // A null list clears the grid; addresses past the ninth stay in urlList but get no view.
        this.urlList = urlList == null ? new ArrayList<String>() : urlList;
        removeAllViews();
        int count = Math.min(this.urlList.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            Glide.with(getContext()).load(this.urlList.get(i)).into(imageView);
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // Inner width less two gaps, split by three; e.g. 320px, no padding, 4px gap gives
        // (320-8)/3 = 104, and a lone image gets 104*2+4 = 212.
        int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
        return getChildCount() == 1 ? cell * 2 + spacing : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            int cell = cellSize(width);
            int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(childSpec, childSpec);
            }
            // Rounds up, so 4 images give 2 rows and, in the example above, a height of 2*104+4 =
            // 212.
            int rows = (count + COLUMNS - 1) / COLUMNS;
            height += rows * cell + (rows - 1) * spacing;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // i % 3 is the column and i / 3 the row, e.g. child 4 sits in column 1 of row 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
