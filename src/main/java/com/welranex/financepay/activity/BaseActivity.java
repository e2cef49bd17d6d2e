/*
 * Provides the shared frame for the app's screens: onCreate inflates a base layout holding a
 * toolbar and an empty frame, and subclasses call setContentLayout to put their own layout in that
 * frame, then use the toolbar helpers for title, back arrow and optional buttons. Each instance
 * adds itself to the App's activity list on create and removes itself in release, which back
 * navigation and onDestroy both run. Server messages passed to setNull open dialogs that clear
 * stored login data and send the user to LoginActivity. A MainActivity instance also listens for
 * Bluetooth state changes and warns that turning Bluetooth off exits the app.
 */
package com.welranex.financepay.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welranex.app.App;
import com.welranex.financepay.R;
import com.welranex.manager.BaseActivityManager;
import com.welranex.utils.CleanLeakUtils;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.CoolDialog;
import com.welranex.view.MessageDialog;
import com.welranex.view.RemindDialog;

import java.util.Calendar;

/**
 * Subclasses must call super.onCreate before setContentLayout, setTitle or any toolbar helper,
 * since those use the views that onCreate looks up.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private TextView toolbarTitle;
    private TextView toolbar_mingxi;
    private LinearLayout butn_binder;
    private TextView tv_alldelete;
    private TextView tv_bushiyongyouhui;
    /**
     * Set to this in onCreate and set to null by release; dialogs, preferences access and
     * transition read it, so they only work before release has run.
     */
    protected Context context;
    private Toolbar toolbar;
    private FrameLayout parentLayout;
    private View contentView;
    /**
     * Built lazily by showLoadingDialog and reset to null by finalizeLoadingDialog, so each show
     * after a finalize builds a new dialog.
     */
    protected CoolDialog loadingDialog;
    private RemindDialog loginDialog;
    private RemindDialog frozenDialog;
    private RemindDialog reloginDialog;
    private MessageDialog messageDialog;
    /**
     * One Toast reused by showToast, so a new message replaces the visible one instead of queuing
     * behind it; release cancels and clears it.
     */
    protected Toast mToast;
    private App application;
    /**
     * Replaced on each exitDialog call; dismissed when Bluetooth reaches STATE_ON or in release.
     */
    private Dialog bluetoothDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_base);
        parentLayout = (FrameLayout) findViewById(R.id.ll_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so only the separate toolbarTitle view shows text,
        // which setTitle fills.
        toolbar.setTitle("");
        // Must come before showBackImage, which reads the action bar installed here.
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar_mingxi = (TextView) findViewById(R.id.toolbar_mingxi);
        butn_binder = (LinearLayout) findViewById(R.id.butn_binders);
        tv_alldelete = (TextView) findViewById(R.id.tv_alldelete);
        tv_bushiyongyouhui = (TextView) findViewById(R.id.tv_bushiyongyouhui);
        // The App instance is where addActivity, removeActivity and removeALLActivity keep the
        // activity list.
        if (application == null) {
            application = (App) getApplication();
        }
        addActivity();
        // The receiver is registered only for a MainActivity instance; see
        // registerBoradcastReceiver.
        registerBoradcastReceiver();
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity() {
        application.addActivity_(this);
    }

    /**
     * 从容器中移除当前Activity
     */
    public void removeActivity() {

        application.removeActivity_(this);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void removeALLActivity() {
        application.removeALLActivity_();
    }

    public void show_Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the class name of the top activity in the most recent task and keeps the part after
     * the last dot, e.g. com.welranex.financepay.activity.MainActivity gives MainActivity.
     */
    private String getActivityName() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        int j = runningActivity.lastIndexOf(".");
        return runningActivity.substring(j + 1, runningActivity.length());
    }

    /**
     * Inflating with a null root drops the root element's own layout_width and layout_height, so
     * explicit MATCH_PARENT params make the content fill the frame under the toolbar. If
     * parentLayout is null, because onCreate has not run, the view is inflated but never attached.
     */
    protected void setContentLayout(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutResID, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        if (parentLayout != null) {
            parentLayout.addView(contentView);
        }
    }

    /**
     * 设置ToolBar的Title
     *
     * @param title
     */
    protected void setTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Makes the toolbar's binder button visible and routes its clicks to the given listener.
     */
    protected void OnClickbinder(View.OnClickListener listener) {
        butn_binder.setVisibility(View.VISIBLE);
        butn_binder.setOnClickListener(listener);
    }

    protected void OnClickmingxi(View.OnClickListener listener) {
        toolbar_mingxi.setVisibility(View.VISIBLE);
        toolbar_mingxi.setOnClickListener(listener);
    }

    /**
     * The flag is unboxed, so it must not be null; when false the button is hidden and the
     * listener is not attached.
     */
    protected void OnClickAllDelete(View.OnClickListener listener, Boolean isOwnerCar) {
        if (isOwnerCar) {
            tv_alldelete.setVisibility(View.VISIBLE);
            tv_alldelete.setOnClickListener(listener);
        } else {
            tv_alldelete.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty str keeps the label's current text; the label is shown and wired either way.
     */
    protected void OnClickNoUser(View.OnClickListener listener, String str) {
        if (!TextUtils.isEmpty(str)) {
            tv_bushiyongyouhui.setText(str);
        }
        tv_bushiyongyouhui.setVisibility(View.VISIBLE);
        tv_bushiyongyouhui.setOnClickListener(listener);
    }

    /**
     * 是否在ToolBar显示返回的图标
     *
     * @param isShowHomeAsUpEnable true显示，false不显示
     */
    protected void showBackImage(boolean isShowHomeAsUpEnable) {
        // Relies on the action bar set in onCreate; the arrow it shows reports android.R.id.home,
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(isShowHomeAsUpEnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow goes through onBackPressed so it releases and finishes like the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, release unregisters, cancels and removes this activity
        // from the App list before finishing.
        super.onBackPressed();
        release();
        this.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, release and finish run here and false is returned; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            release();
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }

    /**
     * Activity之间的Transition效果
     *
     * @param sharedView     需要有Transition效果的View
     * @param intent         Intent对象
     * @param shareViewTName 用于Transition的View对应的名称
     */
    public void transition(View sharedView, Intent intent, String shareViewTName) {

        // Shared-element transitions need Lollipop or later, so older devices get a plain start;
        // the cast reads context, which release sets to null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedView, shareViewTName);
            startActivity(intent, options.toBundle());
        }
    }

    /**
     * Toast不重复显示
     */
    public void showToast(String msg) {
        // Any exception from building, updating or showing the toast is caught and dropped.
        try {
            if (mToast == null) {
                // A toast is created or updated only while context is an Activity.
                if (context instanceof Activity) {
                    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                }
            } else {
                if (context instanceof Activity) {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }

            }
            mToast.show();
        } catch (Exception e) {

        }
    }

    /**
     * 隐藏ToolBar
     */
    protected void hideToolBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release may already have run from back navigation; its steps check the fields they clear
        // before acting on them.
        release();
    }

    /**
     * Undoes what onCreate set up: unregisters the Bluetooth receiver from the application context
     * it was registered on, cancels the toast, dismisses the Bluetooth dialog, clears context and
     * takes this activity off the App list. Exceptions there are swallowed so the input-method and
     * preferences cleanup after the try still runs.
     */
    protected void release() {
        try {
            // Only a MainActivity registered the receiver, so only it unregisters; nulling the
            // field makes a later release skip this step.
            if (context instanceof MainActivity) {
                if (stateChangeReceiver != null) {
                    getApplication().unregisterReceiver(stateChangeReceiver);
                    stateChangeReceiver = null;
                }
            }
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
            if (bluetoothDialog != null) {
                bluetoothDialog.dismiss();
            }
            // From here on, code that reads context, such as the dialogs, preference reads and
            // transition, gets null.
            if (context != null) {
                context = null;
            }
            removeActivity();
        } catch (Exception e) {
        }
        /*内存泄露*/
        CleanLeakUtils.fixInputMethodManagerLeak(this);
        PreferencesUtils.getInstance(this).realease();
    }

    /**
     * Chooses a dialog by exact match on the message text; any other text does nothing. The
     * re-login, frozen and login dialogs are built once and reused on later calls, while the three
     * message dialogs are rebuilt on every call.
     */
    protected void setNull(String dic) {
        if ("重复登录".equals(dic)) {
            if (reloginDialog == null) {
                reloginDialog = new RemindDialog(context, "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored uCode and the rest of the preferences are wiped before going
                        // to login.
                        clearuCode();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task with the
                        // existing activities removed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // The APP_EXIT local broadcast goes out before release, because release
                        // nulls context, which getInstance reads here.
                        Intent i = new Intent("APP_EXIT");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        release();
                        finish();
                    }
                }, 1);
            }
            reloginDialog.show();

        } else if ("您的账户已被冻结".equals(dic)) {
            if (frozenDialog == null) {
                frozenDialog = new RemindDialog(context, "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener opens LoginActivity with the DJTS extra carrying the
                        // frozen message and does not clear the task.
                        clearuCode();
                        frozenDialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("DJTS", "您的账户已被冻结");
                        startActivity(intent);
                        Intent i = new Intent("APP_EXIT");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        release();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frozenDialog.dismiss();

                        clearuCode();
                        // Skips the redirect when this screen already is LoginActivity, judged by
                        // the class name taken from context.
                        if (!"LoginActivity".equals(getRunningActivityName())) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            release();
                            finish();
                            Intent i = new Intent("APP_EXIT");
                            // Uses BaseActivity.this because release, just above, has set context
                            // to null.
                            LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(i);
                        }
                    }
                });
            }
            frozenDialog.show();

        } else if ("请先登录账号".equals(dic)) {
            if (loginDialog == null) {
                loginDialog = new RemindDialog(context, dic, "登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Intent i = new Intent("APP_EXIT");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        release();
                        finish();
                    }
                });
            }
            loginDialog.show();

        } else if ("您有一条虚拟卡通行的预设未完成，完成该次行程后才能删除本车相关信息".equals(dic)) {
            messageDialog = new MessageDialog(context, "您有一条虚拟卡通行的预约未完成，完成该次行程后才能删除本车相关信息", "确定");
            messageDialog.show();
        } else if ("该车辆已被预约，暂时不能使用".equals(dic)) {
            messageDialog = new MessageDialog(context, "该车辆已被预约，暂时不能使用", "确定");
            messageDialog.show();
        } else if ("该车辆已被预约，暂时不能取消".equals(dic)) {
            messageDialog = new MessageDialog(context, "该车辆已被预约，暂时不能取消", "确定");
            messageDialog.show();
        }
    }

    /**
     * Cuts the simple class name out of context.toString() in its ClassName@hash form, e.g.
     * com.welranex.financepay.activity.LoginActivity@1a2b3c gives LoginActivity; it reads context,
     * so it must run before release.
     */
    private String getRunningActivityName() {
        String contextString = context.toString();
        return contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
    }

    /**
     * Reads the stored uCode through PreferencesUtils; needs context, so call it before release.
     */
    protected String getCode() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(context);
        String name = preferencesUtils.get("uCode");
        return name;
    }

    protected String gettokenId() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(context);
        String tokenId = preferencesUtils.get("tokenId");
        return tokenId;
    }

    private void clearuCode() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(context);
        // uCode is blanked first, then clearAll empties the rest of the stored values.
        preferencesUtils.put("uCode", "");
        preferencesUtils.clearAll();
    }


    /**
     * The dialog is built with the context of the first call and kept until finalizeLoadingDialog;
     * a call while it is showing does nothing.
     */
    protected void showLoadingDialog(Context context, String msg) {
        if (loadingDialog == null)
            loadingDialog = new CoolDialog.Builder(context).build();
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    protected void finalizeLoadingDialog() {
        try {
            if (loadingDialog != null) {

                if (loadingDialog.isShowing()) {
                    // Finds the Activity behind the dialog's context wrapper; dismiss is skipped
                    // when that Activity is finishing or destroyed, and on API levels up to
                    // JELLY_BEAN, where isDestroyed is not available.
                    ContextWrapper contextWrapper = (ContextWrapper) loadingDialog.getContext();
                    Context baseContext = contextWrapper.getBaseContext();
                    if (baseContext instanceof Activity) {
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN &&
                                !((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                    }

                }
                loadingDialog = null;
            }
        } catch (Exception e) {

        } finally {
            // The finally block clears the field even if dismissing threw, so the next
            // showLoadingDialog builds a new dialog.
            loadingDialog = null;
        }
    }

    /**
     * Drops clicks that come within 2000 ms of the last accepted one, with each listener instance
     * keeping its own time. Since lastClickTime starts at 0 the first click always passes.
     * Example: accepted at T, a click at T+1500 is dropped and does not move the timer, T+2000 is
     * also dropped because the test is strictly greater, and T+2001 passes.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 2000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }

        }

        protected abstract void onNoDoubleClick(View v);
    }

    /**
     * Created with the instance, so it exists before onCreate registers it. Turning off opens the
     * exit dialog, reaching STATE_ON dismisses it if still showing, and the other states are only
     * logged.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("蓝牙", "" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing EXTRA_STATE yields 0, which matches none of the cases.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.d("蓝牙", "蓝牙" + state);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.d("STATE_OFF", "蓝牙");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.d("STATE_TURNING_OFF", "蓝牙");
                            // The warning is raised at TURNING_OFF, before STATE_OFF arrives.
                            exitDialog();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.d("STATE_ON", "蓝牙");
                            try {
                                if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                                    bluetoothDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("Exception", "eDialog.dismiss异常");
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.d("STATE_TURNING_ON", "蓝牙");
                            break;
                    }
                    break;
            }

        }

    };

    private void registerBoradcastReceiver() {
        try {
            // Registered on the application context, so release must unregister it from that same
            // application context.
            if (context instanceof MainActivity) {
                getApplication().registerReceiver(stateChangeReceiver, makeFilter());
            }
        } catch (Exception e) {
            Log.e("stateChangeReceiver", "注册失败");
        }
    }

    /**
     * Holds only ACTION_STATE_CHANGED, the single action the receiver's outer switch handles.
     */
    private static IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Builds a new dialog on the activity BaseActivityManager reports as current, which need not
     * be this one, and shows it only while that activity is not finishing. Confirming dismisses it
     * and calls removeALLActivity on the App. Any failure, including a null current activity, is
     * logged and swallowed.
     */
    public void exitDialog() {

        try {
            Activity currentActivity = BaseActivityManager.getInstance().getCurrentActivity();
            bluetoothDialog = new RemindDialog(currentActivity, "关闭蓝牙将退出app", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bluetoothDialog.dismiss();
                    removeALLActivity();

                }
            }, 1);
            if (bluetoothDialog != null && !currentActivity.isFinishing() && currentActivity != null) {
                bluetoothDialog.show();
            }
        } catch (Exception e) {
            Log.e("Exception", "eDialog创建失败或currentActivity=null");
        }
    }

}
