package com.sytator.cemanager.custom.provider;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded-rectangle outline over the whole view with the given corner radius in pixels. A radius
 * of at least half the side makes a square view round. Takes effect with setClipToOutline(true).
 */
public class CustomOutlineProvider extends ViewOutlineProvider {

    private final float _radius;

    public CustomOutlineProvider(float radius) {
        _radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), _radius);
    }
}
