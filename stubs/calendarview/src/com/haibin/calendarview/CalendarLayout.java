/* Stand-in for the haibin CalendarLayout: a small working replacement, not the vendor's code. A
 * vertical LinearLayout that holds the calendar. This stand-in has no week view to shrink to, so
 * the month view is always shown: it stays expanded, and expand() only lays it out again. */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    private boolean expanded = true;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Month view only: the layout never shrinks to a week. */
    public void setModeOnlyMonthView() {
        expand();
    }

    public boolean isExpand() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        requestLayout();
    }
}
