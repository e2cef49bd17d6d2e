/*
 * Holds the settings of one menu button. A SwipeMenuCreator writes them through the public
 * setters, and SwipeMenuLayout reads them back when it builds its buttons.
 */
package com.welranex.view.swipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, title, title colour and size (sp), width (px).
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private String title;
    private int titleColor;
    /**
     * Zero or less leaves the TextView's default text size, because SwipeMenuLayout applies only
     * positive values.
     */
    private int titleSize;
    /**
     * Serves both as the button's layout width and as a term in the menu width that bounds the
     * row's scroll; left unset it is zero.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    Drawable getBackground() {
        return background;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getWidth() {
        return width;
    }
}
