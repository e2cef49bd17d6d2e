/*
 * Shows progress of an app update download and installs the finished APK. On create it reads a
 * saved DownloadManager id. If a previous download is found and UpdateUtils.compare accepts its
 * file, the screen is marked complete and installation starts. Otherwise it binds UpdateService
 * with a download URL built from the stored VersionUrl. Progress reaches the screen by two paths:
 * the service's onProgress callback, which gives a fraction, and a local broadcast, which gives a
 * percentage string. Both move the number bar and the marker, and at 100 they enable the install
 * text and stop the spinning images. The back key is swallowed. onDestroy unbinds the service and
 * release unregisters the receiver.
 */
package com.welranex.financepay.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.solvefen.UpdateManager;
import com.welranex.app.App;
import com.welranex.financepay.R;
import com.welranex.financepay.service.UpdateService;
import com.welranex.utils.AutoInstall;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.utils.UpdateUtils;
import com.welranex.view.NumberProgressBar;

import java.io.File;

public class DownLoadActivity extends BaseActivity implements UpdateService.OnProgressListener {
    private ImageView imageleft, imageright;
    private TextView text;
    private ValueAnimator colorAnim;
    private ValueAnimator colorAnim1;
    private UpdateManager man;
    private DownloadManager dm;
    private DownloadReceiver download;
    private RelativeLayout progressMarker;
    /**
     * The last percentage taken from a broadcast, in the range 0..100.
     */
    private float progress;
    /**
     * Travel range of the progress marker in pixels: screen width minus 80dp.
     */
    private int width;
    private NumberProgressBar numberBar;
    public static final String downloadAction = "com.welranex.activity.download";
    private long downloadId;
    private UpdateService downloadService;
    /**
     * Tracks whether the service is bound, so that unbindService, which throws if the connection
     * is not bound, is called at most once.
     */
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        compare();
    }

    private void initView() {
        man = UpdateManager.getManager();
        numberBar = (NumberProgressBar) findViewById(R.id.number_bar);
        imageleft = (ImageView) findViewById(R.id.imageleft);
        imageright = (ImageView) findViewById(R.id.imageright);
        progressMarker = (RelativeLayout) findViewById(R.id.rt);
        text = (TextView) findViewById(R.id.text);
        // Stays disabled until progress reaches 100 or an existing file is accepted; tapping it
        // then starts installation.
        text.setEnabled(false);
        getwidth();
        Animator();
        listener();
        download = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(downloadAction);
        // Registered on the local broadcast manager, so only in-app broadcasts with downloadAction
        // reach it; release undoes this.
        LocalBroadcastManager.getInstance(this).registerReceiver(download, intentFilter);
    }

    private void listener() {
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk();
            }
        });
    }

    private void installApk() {
        try {
            // Installs from a fixed file in the external storage Download folder, whatever URL was
            // downloaded.
            AutoInstall.setUrl(new File(Environment.getExternalStorageDirectory() + "/Download/jsonbao.apk").getAbsolutePath());
            AutoInstall.installApk(App.context);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("安装失败");
        }
    }

    /**
     * Both images spin a full turn every 300 ms with no end; they are cancelled only when the
     * download completes.
     */
    private void Animator() {
        colorAnim = ObjectAnimator.ofFloat(imageleft, "rotation", 0f, 360f);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setDuration(300);
        colorAnim1 = ObjectAnimator.ofFloat(imageright, "rotation", 0f, 360f);
        colorAnim1.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim1.setDuration(300);
        colorAnim.start();
        colorAnim1.start();
    }

    private void getwidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels - SizeUtils.dp2px(this, 80);
        Log.d("width", "" + width);

    }

    public void bindService() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
        Intent bindIntent = new Intent(this, UpdateService.class);
        bindIntent.putExtra("Key_Down_Url", "https://m.app.example/zpay/" + preferencesUtils.get("VersionUrl"));
        // BIND_AUTO_CREATE starts the service if it is not running. The returned flag feeds the
        // unbind guards.
        bound = bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        showToast("已添加至后台下载");
    }

    /**
     * Picks one of two paths. The fast path is a stored id whose file passes UpdateUtils.compare.
     * The other path is a fresh bound-service download.
     */
    private void compare() {
        UesrPreferencesUtil preferencesUtil = null;
        try {
            preferencesUtil = UesrPreferencesUtil.getInstance(this);
            String id = preferencesUtil.get("downloadId");
            Log.d(id, "为空");
            if (TextUtils.isEmpty(id)) {
                downloadId = -1;
                Log.d("enqueue", "-1L");

            } else {
                downloadId = Long.valueOf(id);
                Log.d("enqueue", "Long");
            }

        } catch (Exception e) {
            // A stored id that is not a number falls back to -1, the same as having no id.
            downloadId = -1;
        }
        if (downloadId == -1) {
            bindService();
        } else {
            dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = UpdateUtils.getDownloadUri(dm, App.context, downloadId);

            if (uri != null) {
                try {
                    if (UpdateUtils.compare(App.context, uri.getPath())) {
                        numberBar.setProgress(100);
                        // The marker is placed at the full width, matching a 100% bar.
                        ViewHelper.setTranslationX(progressMarker, width);
                        text.setText("立即安装");
                        text.setEnabled(true);
                        colorAnim.cancel();
                        colorAnim1.cancel();
                        installApk();
                    } else {
                        bindService();
                    }


                } catch (Exception e) {
                    // If the check throws, the UI is reset to 0% and the service download is used
                    // instead.
                    numberBar.setProgress(0);
                    text.setText("正在升级");
                    text.setEnabled(false);
                    bindService();
                }
            } else {
                bindService();
            }
        }
    }


    /**
     * At density 3.0, 80dp gives 80 * 3 + 0.5 = 240.5. The added 0.5 makes a later int cast round
     * to nearest.
     */
    public float dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("DownLoad", "onDestroy");
        // Unbinding only when bound avoids a second unbindService after onServiceDisconnected or
        // installApk(true) already did it.
        if (conn != null && bound) {

            unbindService(conn);
            bound = false;
            if (downloadService != null) {
                downloadService.release();
            }
            Log.d("downloadService", "release");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the user cannot leave this screen with the back
            // key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            UpdateService.DownloadBinder binder = (UpdateService.DownloadBinder) iBinder;
            downloadService = binder.getService();
            // Progress callbacks start only once the service is connected.
            downloadService.setOnProgressListener(DownLoadActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("downloadService", "关闭");
            // Detaches this activity from the service before dropping the binding.
            downloadService.CloseProgressListener();
            if (conn != null && bound) {
                unbindService(conn);
                bound = false;
            }

        }
    };

    @Override
    public void onProgress(float progress) {
        numberBar.setProgress((int) (progress * 100));
        // progress is a fraction here. For example, 0.5 sets the bar to 50 and moves the marker to
        // width * 0.5.
        ViewHelper.setTranslationX(progressMarker, progress * 100 * width / 100);
        if (numberBar.getProgress() == 100) {
            text.setText("立即安装");
            text.setEnabled(true);
            colorAnim.cancel();
            colorAnim1.cancel();
        }
    }

    @Override
    public void installApk(boolean action) {
        if (action) {
            downloadService.CloseProgressListener();
            if (conn != null && bound) {
                unbindService(conn);
                bound = false;
            }
        }
    }


    /**
     * Handles the percentage path: a "pross" extra such as "50" sets the bar to 50 and moves the
     * marker to 50 * width / 100.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        // 当BroadcastReceiver接收到消息时会回调此方法
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("pross", "" + intent.getStringExtra("pross"));
            try {
                // A missing or non-numeric extra throws inside the try, so the broadcast is logged
                // and ignored.
                String progressText = intent.getStringExtra("pross").toString();
                progress = Float.valueOf(progressText);
                Log.d("pross", "" + progress);
                numberBar.setProgress((int) progress);
                ViewHelper.setTranslationX(progressMarker, progress * width / 100);

                if (numberBar.getProgress() == 100) {
                    text.setText("立即安装");
                    text.setEnabled(true);
                    colorAnim.cancel();
                    colorAnim1.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void release() {
        // Nulling the field ensures a repeated release does not unregister twice.
        if (download != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(download);
            download = null;
        }
    }
}
