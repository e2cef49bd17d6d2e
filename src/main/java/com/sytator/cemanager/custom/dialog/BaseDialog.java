package com.sytator.cemanager.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment base. Subclasses build _rootView in onCreateView; _activity is the hosting
 * activity, set on attach, before onCreateView runs.
 */
public abstract class BaseDialog extends DialogFragment {

    protected View _rootView;
    protected Activity _activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _activity = getActivity();
    }

    /**
     * The dialog spans the screen's width.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }
}
