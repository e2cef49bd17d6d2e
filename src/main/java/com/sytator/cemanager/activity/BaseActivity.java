/*
 * Base screen for the app's activities. onCreate inflates the layout a subclass names, sets an
 * optional toolbar as the action bar with its title and up arrow, then hands off to the subclass's
 * init. It also offers shared helpers: showing and hiding the soft keyboard, a loading dialog
 * built on first use and reused until dismissed, short toasts, and reads of user, appointment,
 * park, manager and work-state values kept in SPManager under fixed keys.
 */
package com.sytator.cemanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sytator.cemanager.R;
import com.sytator.cemanager.custom.dialog.CoolDialog;
import com.sytator.cemanager.repository.local.SPManager;
import com.sytator.cemanager.util.Logger;

/**
 * 基础活动类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate before any subclass hook runs, so helpers and subclasses
     * can use it from init onward.
     */
    protected Context _context;
    protected Toolbar _toolbar;

    private CoolDialog _coolDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        _context = this;

        // Toolbar setup runs before init, so a subclass can already rely on the action bar and
        // title inside init.
        initBaseView();
        init();
    }

    protected void initBaseView() {
        _toolbar = findViewById(R.id.toolbar);
        // The layout may have no toolbar view, so setSupportActionBar is skipped then; the
        // up-arrow step below also checks for a null action bar.
        if (_toolbar != null) {
            setSupportActionBar(_toolbar);
        }
        setTitle(getToolbarTitle());
        if (hasBack() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 返回当前活动视图id
     */
    protected abstract int getContentViewId();

    /**
     * 返回当前活动工具栏标题
     */
    protected abstract String getToolbarTitle();

    /**
     * 当前活动初始化工作
     */
    protected abstract void init();

    protected abstract boolean hasBack();

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home and is handled like the back
        // button; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInput(EditText editText) {
        // Focus moves to the field first because showSoftInput acts on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no view yet, and then there is no window
        // token to hide the keyboard from.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void showLoading() {
        // The dialog is built on first use and kept, so a repeat call while it is visible does
        // nothing.
        if (_coolDialog == null) {
            _coolDialog = new CoolDialog.Builder(_context).build();
        }
        if (_coolDialog.isShowing()) {
            return;
        }
        _coolDialog.show();
    }

    /**
     * Dismisses the dialog only if it is showing and, when its base context is an Activity, only
     * if that Activity is neither finishing nor destroyed. The field is cleared in every case,
     * even after a caught exception, so the next showLoading builds a new dialog.
     */
    protected void dismissLoading() {
        try {
            if (_coolDialog != null) {
                if (_coolDialog.isShowing()) {
                    Context context = _coolDialog.getContext();
                    Context realContext = ((ContextWrapper) context).getBaseContext();
                    if (realContext instanceof Activity) {
                        if (!((Activity) realContext).isFinishing() && !((Activity) realContext).isDestroyed()) {
                            _coolDialog.dismiss();
                        }
                    } else {
                        _coolDialog.dismiss();
                    }
                }
                _coolDialog = null;
            }
        } catch (Exception e) {
        } finally {
            _coolDialog = null;
        }
    }

    protected void putStringInSP(String key, String value){
        Logger.d("putStringInSP", key + ":" + value);
        SPManager.getInstance(_context).putString(key, value);
    }

    protected String getUserCode(){
        // Each getter reads one fixed key from the SPManager singleton and logs the value before
        // returning it; putStringInSP writes through the same singleton.
        String userCode = SPManager.getInstance(_context).getString("USER_CODE");
        Logger.d("getUserCode", userCode);
        return userCode;
    }
    protected String getAppointmentCode(){
        Logger.d("getAppointmentCode", SPManager.getInstance(_context).getString("USER_APPOINTMENT_CODE"));
        return SPManager.getInstance(_context).getString("USER_APPOINTMENT_CODE");
    }

    protected String getParkCode(){
        String userCode = SPManager.getInstance(_context).getString("PARK_CODE");
        Logger.d("getParkCode", userCode);
        return userCode;
    }

    public void showToast(String msg) {
        Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
    }

    protected String getManagerName(){
        String userCode = SPManager.getInstance(_context).getString("MANAGER_NAME");
        Logger.d("getManagerName", userCode);
        return userCode;
    }

    protected String getOperatorWorkState(){
        String workState = SPManager.getInstance(_context).getString("OPERATOR_WORK_STATE");
        Logger.d("getOperatorWorkState", workState);
        return workState;
    }
}
