/*
 * A RelativeLayout that watches touch events as they are dispatched. It records its own Y position
 * on press and computes the change on each move. Every event is still passed to the normal
 * RelativeLayout dispatch.
 */
package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
    public MyRelativeLayout(Context context) {
        this(context, null);
    }


    public MyRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores getY(), the view's own position within its parent, not the touch point. It is reset
     * to 0 on ACTION_UP.
     */
    float DownY; //DownY表示按下时控件的Y轴坐标

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN://按下
                DownY = getY();      //down事件时控件的Y轴坐标

                break;

            case MotionEvent.ACTION_MOVE://移动

                // Because both values come from getY(), this difference is nonzero only if the
                // layout itself moved after the press, for example through translationY.
                float moveY = getY() - DownY;     //移动时控件的Y轴坐标与按下时Y轴坐标的差
                if (moveY > 10f) {
                } else if (moveY == 10f) {
                }
                break;
            case MotionEvent.ACTION_UP://抬起

                DownY = 0;
                break;
        }

        ev.getRawY();

        // The superclass result is returned unchanged, so children and listeners receive each
        // event as usual.
        return super.dispatchTouchEvent(ev);

    }
}
