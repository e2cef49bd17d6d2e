package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

/**
 * ViewSwitcher of the province service screen's search bar: child 0 the tap-to-search row (ll),
 * child 1 the search field with its cancel (filter_edit_out, text_canel), chosen with
 * setDisplayedChild.
 */
public class CustomViewSwitch extends ViewSwitcher {

    public CustomViewSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
