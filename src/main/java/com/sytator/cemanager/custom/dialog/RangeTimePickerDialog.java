/*
 * Passes every argument straight to TimePickerDialog, so the theme, listener, start time and
 * 24-hour flag behave exactly as they do in the platform dialog.
 */
package com.sytator.cemanager.custom.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog with the module's picker theme.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    public RangeTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                 int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }
}
