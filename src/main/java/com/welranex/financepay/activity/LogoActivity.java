/*
 * Splash screen that fades in the logo, asks for storage permission, then runs an app update check
 * through UpdateManager callbacks before moving on to the guide or main screen. When started with
 * the extra type "about", it skips the fade wait and checks for updates at once. The update
 * listener switches a bottom panel between downloading, retry and install states. setText and
 * textListener are called together, so the button's label matches its click action. The file field
 * is filled by the download-finished callbacks and read by the install calls. Each path that calls
 * finish() calls release() first, to free the manager, handler and animators.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lzy.okgo.model.Progress;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.solvefen.AppUtils;
import com.solvefen.OnUpdateListener;
import com.solvefen.UpdateManager;
import com.welranex.app.App;
import com.welranex.financepay.R;
import com.welranex.utils.SizeUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.view.MessageDialog;
import com.welranex.view.NumberProgressBar;
import com.welranex.view.RemindDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 闪屏页
 */
public class LogoActivity extends BaseActivity implements ServiceConnection {
    /**
     * Request code for the unknown-sources settings screen; when that screen returns,
     * onActivityResult installs if the permission is now allowed.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 1002;
    /**
     * Holds the activity only weakly. release() clears its queued messages and sets it to null, so
     * later uses must null-check it.
     */
    private LogoHandler handler = new LogoHandler(this);
    private ImageView image,imageleft,imageright;
    private AlphaAnimation animation;
    /**
     * APK from the last finished download. It stays null until onDownloadFinish or
     * onDownloadFinishAndMustUpdate runs, and textListener mode 0 skips installing while it is
     * null.
     */
    private File file;
    private final static int INSTALL_PACKAGES_REQUESTCODE = 1999;
    private RemindDialog msg;
    private MessageDialog messageDialog;
    private TextView versioncode,text;
    private RelativeLayout progressMarker,update;
    /**
     * Track length in pixels for the progress marker, set by getwidth() when a download starts.
     * Until then it is 0 and the marker stays at the left edge.
     */
    private int width;
    private NumberProgressBar numberBar;
    private ValueAnimator colorAnim,colorAnim1;
    /**
     * Set only by checkForUpdate(). The install and retry paths dereference it, so they rely on
     * the update check having started.
     */
    private UpdateManager man;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From the about screen the task-root check and the fade listener are skipped, so the
        // update check starts immediately instead of waiting for permissions.
        if ("about".equals(getIntent().getStringExtra("type"))){
            setContentView(R.layout.activity_logo);
            init();
            checkForUpdate();
            return;
        }
        // When another activity sits below this one in the task, the splash closes itself rather
        // than starting the flow again.
        if (!isTaskRoot()) {  // 判断该Activity是不是任务栈的源Activity
            release();
            finish();
            return;
        }
        setContentView(R.layout.activity_logo);
        init();
        // The update check waits for the end of the fade and goes through the storage permission
        // check first.
        AnimationListeners();
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("c:",""+resultCode);
        // Any result from the about screen with a non-mandatory update moves on, whatever the
        // request code.
        if ("about".equals(getIntent().getStringExtra("type")) && "no".equals(getIntent().getStringExtra("mustUpdate"))){
            startNextScreen();
        }
        // Coming back from the unknown-sources settings screen, the install is tried again if it is now allowed.
        if (requestCode==GET_UNKNOWN_APP_SOURCES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls()){
            man.installApk(this, file);
        }
    }

    /**
     * Binds views and keeps the button disabled until an update state enables it. It starts a 500
     * ms fade from 10% to full opacity. The rotation animators are only built here; they start
     * when a download begins.
     */
    private void init() {
        versioncode = (TextView) findViewById(R.id.versioncode);
        image = (ImageView) findViewById(R.id.logo);
        update = (RelativeLayout) findViewById(R.id.update);
        numberBar = (NumberProgressBar) findViewById(R.id.number_bar);
        imageleft = (ImageView) findViewById(R.id.imageleft);
        imageright = (ImageView) findViewById(R.id.imageright);
        progressMarker = (RelativeLayout) findViewById(R.id.rt);
        text = (TextView) findViewById(R.id.text);
        text.setEnabled(false);
        versioncode.setText(AppUtils.getAppVersionName(LogoActivity.this).toString());
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(500);
        image.startAnimation(animation);
        Animator();
    }
    /**
     * The mode picks the click action: 0 installs the downloaded file, 1 sends the update request
     * again, 2 restarts the download. Any other mode leaves the button doing nothing.
     */
    private void textListener(final int mode){
        text.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (mode){
                    case 0:
                        if (file != null) {
                            checkIsAndroidO();
                        }
                        break;
                    case 1:
                        man.requestUpdate(LogoActivity.this);
                        break;
                    case 2:
                        man.startDownload();
                        break;
                }
            }
        });
    }
    /**
     * 按更新状态设置按钮文字
     * @param mode 0 安装，1 请求失败，2 下载失败，3 正在升级
     */
    private void setText(int mode){
        // Modes 0 and 1 also reveal the update panel. Mode 2 relies on the panel already being
        // visible from the download, and mode 3 leaves the enabled state to the caller.
        switch (mode){
            case 0:
                update.setVisibility(View.VISIBLE);
                text.setEnabled(true);
                text.setText("立即安装");
                break;
            case 1:
                update.setVisibility(View.VISIBLE);
                text.setEnabled(true);
                text.setText("访问失败请重试");
                break;
            case 2:
                text.setEnabled(true);
                text.setText("重新下载");
                break;
            case 3:
                text.setText("正在升级");
                break;
        }
    }
    /**
     * The listener is registered before requestUpdate(), so the callbacks are in place when the
     * request reports back.
     */
    private void checkForUpdate(){
        man = UpdateManager.getManager();
        man.setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onNoNeedUpdate() {
                startNextScreen();


            }

            @Override
            public void onRequestUpdateError(String errorMessage) {
                // The retry button is set up, but startNextScreen() still moves on and finishes this
                // activity.
                setText(1);
                textListener(1);
                startNextScreen();
            }

            @Override
            public void onDownloadProgress(Progress progress) {
                try {
                    Log.d("pross", progress.fraction+"");
                    // The fraction from 0 to 1 becomes a whole percent. The cast truncates, so
                    // 0.999 shows 99, and only a fraction of exactly 1.0 reaches the install
                    // branch below.
                    numberBar.setProgress((int) (progress.fraction * 100));
                    // The marker moves fraction times width pixels. For example, width 840 and
                    // fraction 0.25 put it at 210 px.
                    ViewHelper.setTranslationX(progressMarker, progress.fraction * 100* width/100);
                    if(numberBar.getProgress() == 100){
                        stopAanimation();
                        setText(0);
                        textListener(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onDownloadError() {
                // Download failed: the spinners stop, a dialog reports the failure, and the button
                // switches to restarting the download.
                setText(2);
                stopAanimation();
                showRedownload();
                textListener(2);
            }

            @Override
            public void onDownloadStart(Progress progress) {
                update.setVisibility(View.VISIBLE);
                progressMarker.setVisibility(View.VISIBLE);
                numberBar.setVisibility(View.VISIBLE);
                // Width must be measured before the first progress callback uses it.
                getwidth();
                startAnimation();
                setText(3);
                // setText(3) leaves the enabled flag alone, so the button is disabled here to
                // block taps during the download.
                text.setEnabled(false);
            }

            @Override
            public void onDownloadFinish(File apk) {
                setText(0);
                file = apk;
                // Optional update: the user confirms in a dialog before installing, or skips to
                // the next screen.
                showinstallApk();
                textListener(0);
            }

            @Override
            public void onUpdateCancel() {
                // Cancelling from the about screen just closes it. From the splash, the flow
                // continues to the guide or main screen.
                if ("about".equals(getIntent().getStringExtra("type"))){
                    release();
                    finish();
                }else {
                    startNextScreen();
                }
            }

            @Override
            public void onDownloadFinishAndMustUpdate(File apk) {
                setText(0);
                file = apk;
                // A mandatory update installs at once, without the confirmation dialog or the
                // unknown-sources check in checkIsAndroidO().
                man.installApk(LogoActivity.this, apk);
                textListener(0);
            }

            @Override
            public void onExit() {
                if ("about".equals(getIntent().getStringExtra("type"))){
                    // From the about screen, MainActivity is started, this screen closes, and an
                    // APP_EXIT broadcast is sent through LocalBroadcastManager to receivers in
                    // this process.
                    context.startActivity(new Intent(LogoActivity.this, MainActivity.class));
                    release();
                    finish();
                    Intent intent = new Intent("APP_EXIT");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    Log.d("推出广播","退出");
                }else {
                    release();
                    finish();
                }
            }
        });
        man.requestUpdate(this);

    }
    /**
     * Both side images turn a full circle every 300 ms and repeat until cancelled. They are
     * created stopped.
     */
    private void Animator(){
        colorAnim = ObjectAnimator.ofFloat(imageleft, "rotation", 0f, 360f);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setDuration(300);
        colorAnim1 = ObjectAnimator.ofFloat(imageright, "rotation", 0f, 360f);
        colorAnim1.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim1.setDuration(300);
    }
    private void startAnimation(){
        colorAnim.start();
        colorAnim1.start();
    }
    private void stopAanimation(){
        // release() nulls the animators, so a callback that arrives after release skips
        // cancelling.
        if (colorAnim != null && colorAnim1 != null) {
            colorAnim.cancel();
            colorAnim1.cancel();
        }
    }
    private void getwidth(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The usable track is the screen width minus 80 dp in pixels. For example, on a 1080 px
        // screen where 80 dp is 240 px, the width is 840.
        width = metrics.widthPixels-SizeUtils.dp2px(LogoActivity.this,80);
        Log.d("width",""+width);

    }
    public void AnimationListeners() {
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once the fade has fully played.
                checkWriteStoragePermission();
            }

        });
    }

    //android 6.0 检查手机读写文件权限
    private void checkWriteStoragePermission() {
        // Below API 23 no runtime request is made and the update check runs directly. Otherwise
        // both storage permissions must be granted first, and request code 5 resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else {
            checkForUpdate();
        }

    }
    //android 6.0 检查手机定位权限
    private void checkLocPermission() {
        // On API 23 and above, requests both location permissions under request code 4 when either
        // is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                4);
            }
        }
    }

    /**
     * 系统权限回调
     *
     * @param resultCode
     * @param permissions
     * @param results
     */
    @Override
    public void onRequestPermissionsResult(int resultCode, @NonNull String[] permissions, @NonNull int[] results) {
        // Storage result: only the first entry decides, and READ is then checked again. A denial
        // shows a dialog whose button closes this screen.
        if (resultCode == 5) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
               checkForUpdate();
            } else {
                showMessage();
            }
        } else if (resultCode == 4) {
            // Location result: nothing further happens here, whether or not it was granted.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }else if (resultCode == INSTALL_PACKAGES_REQUESTCODE) {
            // Install permission: if granted, the saved file is installed. Otherwise the
            // unknown-sources settings screen opens, and onActivityResult retries the install on
            // return.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                man.installApk(this,file);
            }else {
                //跳转到“未知应用来源”的设置界面
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), GET_UNKNOWN_APP_SOURCES);
            }
        }else {
            super.onRequestPermissionsResult(resultCode, permissions, results);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.activity_null);
    }

    // 首次运行进入引导页，否则进入主页
    private void startNextScreen() {
        // An empty first_run value sends the user to the guide; any stored value goes to the main
        // screen.
        if (TextUtils.isEmpty(UesrPreferencesUtil.getInstance(App.getInstanceContext()).get("first_run"))) {
            startGuideActivity();
        } else {
            startMainActivity();
        }
    }

    private void startGuideActivity() {
        startActivity(new Intent(this, GuideActivity.class));
        release();
        finish();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        release();
        finish();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive.
     * Message 1 opens the guide and 2 the main screen.
     */
    private static class LogoHandler extends Handler {

        private WeakReference<LogoActivity> reference;

        public LogoHandler(LogoActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogoActivity activity = reference.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.startGuideActivity();
                    break;
                case 2:
                    activity.startMainActivity();
                    break;
            }
        }
    }

    @Override
    protected void release() {
        // The handler and animators are null-checked, so a repeated call skips them. The manager
        // and preferences release run every time.
        if (man != null) {
            man.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (colorAnim1 != null) {
            colorAnim1 = null;
        }
        if (colorAnim != null) {
            colorAnim = null;
        }
        UesrPreferencesUtil.getInstance(this).realease();
    }
    private void showMessage() {
        // The permission dialog is built once and reused on later denials. Its button releases
        // resources and closes this screen.
        if (msg == null) {
            msg = new RemindDialog(LogoActivity.this, "请开启sd卡读写权限，否则无法正常使用", "确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    release();
                    finish();
                }
            }, 1);
        }
        msg.show();
    }
    private void showinstallApk() {
        // A new dialog is built each time. Confirm goes through the API 26 install check; the
        // other button skips installing and moves on.
        msg = new RemindDialog(LogoActivity.this, "下载完成，开始安装", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkIsAndroidO();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNextScreen();
            }
        });
        msg.show();
    }
    private void checkIsAndroidO() {
        // From API 26 the app needs the unknown-sources allowance. If it is missing, the request
        // under INSTALL_PACKAGES_REQUESTCODE is answered in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 兼容Android 8.0
            if (getPackageManager().canRequestPackageInstalls()) {
                man.installApk(this, file);
            } else {
                // 请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else{
           man.installApk(this, file);
        }
    }
    private void showRedownload() {
        // Created once. Dismissing it sets the button label back to the redownload text.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(LogoActivity.this, "下载失败,请重新下载", "我知道了", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    text.setText("重新下载");
                }
            });
        }
        messageDialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be left with the back key while checks or
        // downloads run.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
