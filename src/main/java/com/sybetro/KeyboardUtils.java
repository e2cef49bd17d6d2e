/*
 * Static helpers for an Activity's soft keyboard: one hides it using the window token of the
 * focused view, the other sets the window's soft input mode.
 */
package com.sybetro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 关闭软键盘
     */
    public static void  hideKeyboard(Activity activity){

        InputMethodManager managers = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(managers == null){
            return;
        }

        View focusView = activity.getCurrentFocus();

        // Without a focused view there is no window token to pass, so nothing is hidden.
        if(focusView == null){
            return;
        }

        managers.hideSoftInputFromWindow(focusView.getWindowToken(),0);
    }


    public static void setSoftInputMode(Activity activity,int switchMode){

        Window window = activity.getWindow();

        if(window != null) {
            window.setSoftInputMode(switchMode);
        }

    }



}
