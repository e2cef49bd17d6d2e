/*
 * Holds one PopupWindow sized to wrap the given view and forwards showAtLocation and dismiss to
 * it.
 */
package com.lorravo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 录音时显示的弹窗
 */
public class PopupWindowFactory {

    private PopupWindow mPop;

    public PopupWindowFactory(Context mContext, View view) {
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gravity and x and y offsets are used as PopupWindow.showAtLocation takes them, relative to
     * the parent's window.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPop.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPop.dismiss();
    }
}
