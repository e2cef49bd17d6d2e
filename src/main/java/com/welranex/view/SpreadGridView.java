/*
 * Measures a GridView at the full height of all its rows instead of a scrolling height.
 */
package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SpreadGridView extends GridView {
    public SpreadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpreadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpreadGridView(Context context) {
        super(context);
    }

    //该方法设置整个GridView铺满整个屏幕，否则只会显示一行
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, which fits a MeasureSpec size; AT_MOST with it lets
        // the grid take all the height its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
