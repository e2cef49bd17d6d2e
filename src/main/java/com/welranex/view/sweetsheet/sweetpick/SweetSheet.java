/*
 * Shows a menu overlay inside a given parent. show builds a full-size layer with a tap-to-close
 * background and the delegate's list at the bottom, then adds it to the parent; dismiss removes
 * it. The layer field doubles as the shown flag that toggle and isShow read. The menu list,
 * delegate, effect and listener are read when show runs, so they must be set first; show uses the
 * delegate without a null check.
 */
package com.welranex.view.sweetsheet.sweetpick;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welranex.view.sweetsheet.entity.MenuEntity;

import java.util.List;

/**
 * Menu that slides up over a given parent view: the parent is darkened by the background effect,
 * the delegate's list of menu titles sits at its bottom. A click on a title goes to
 * OnMenuItemClickListener; when it returns true the sheet closes. A tap on the darkened part
 * closes it too.
 */
public class SweetSheet {

    public interface OnMenuItemClickListener {
        boolean onItemClick(int position, MenuEntity menuEntity);
    }

    private final ViewGroup parent;
    private List<MenuEntity> menuList;
    private RecyclerViewDelegate delegate;
    private DimEffect effect;
    private OnMenuItemClickListener onMenuItemClickListener;
    private FrameLayout sheetView;

    public SweetSheet(ViewGroup parent) {
        this.parent = parent;
    }

    public void setMenuList(List<MenuEntity> menuList) {
        this.menuList = menuList;
    }

    public void setDelegate(RecyclerViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setBackgroundEffect(DimEffect effect) {
        this.effect = effect;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public boolean isShow() {
        return sheetView != null;
    }

    public void toggle() {
        if (isShow()) {
            dismiss();
        } else {
            show();
        }
    }

    public void dismiss() {
        if (sheetView != null) {
            // Does nothing when hidden, so the background tap, the delegate's drag and an item
            // click can each call it.
            parent.removeView(sheetView);
            sheetView = null;
        }
    }

    private void show() {
        // A new layer is built each time; nothing from an earlier show is reused.
        sheetView = new FrameLayout(parent.getContext());
        View background = new View(parent.getContext());
        // Without an effect the background stays transparent but still closes the sheet on a tap.
        if (effect != null) {
            background.setBackgroundColor(effect.getColor());
        }
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheetView.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View menuView = delegate.createView(parent.getContext(), menuList, this);
        // Added after the background, so it is drawn above it and gets touches on its own area
        // first.
        sheetView.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        parent.addView(sheetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void onItemClick(int position, MenuEntity menuEntity) {
        // The sheet closes only when the listener returns true; with no listener, clicks leave it
        // open.
        if (onMenuItemClickListener != null && onMenuItemClickListener.onItemClick(position, menuEntity)) {
            dismiss();
        }
    }
}
