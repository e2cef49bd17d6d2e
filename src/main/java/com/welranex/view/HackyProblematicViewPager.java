package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable image pages: a pinch on a page can hand the pager a pointer index it no
 * longer knows, which throws IllegalArgumentException; such an event is ignored instead.
 */
public class HackyProblematicViewPager extends ViewPager {

    public HackyProblematicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
