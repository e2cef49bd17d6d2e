/*
 * Shows a payment QR code over the lock screen, with switches for payment and speech settings. Its
 * logic lives in BLLLockImpl, created with this activity as its IUILock. The activity forwards
 * refresh taps and switch changes to it, and offers display methods it can call: background
 * wallpaper, QR image, fade-in and wake lock. A bright-screen wake lock is taken in onResume and
 * released in onPause.
 */
package com.welranex.financepay.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.welranex.financepay.R;
import com.welranex.financepay.impl.BLLLockImpl;
import com.welranex.financepay.protocol.IBLLLock;
import com.welranex.financepay.protocol.IUILock;

public class LockActivity extends AppCompatActivity implements View.OnClickListener, IUILock, CompoundButton.OnCheckedChangeListener {

    private PowerManager.WakeLock wakeLock;
    private RelativeLayout root;
    private SwitchCompat sc_pay;
    private IBLLLock iBLLLock;
    private ImageView iv_qrCode;
    private SwitchCompat sc_speech;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity appear above the keyguard and switch the screen on
        // when it starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_lock);
        initView();
        Log.d("lock_","onCreate");
    }

    private void initView() {
        root =  findViewById(R.id.root);
        iv_qrCode =  findViewById(R.id.iv_qrCode);
        findViewById(R.id.fab_refresh).setOnClickListener(this);
        findViewById(R.id.fab_finish).setOnClickListener(this);
        sc_pay =  findViewById(R.id.sc_pay);
        sc_speech =  findViewById(R.id.sc_speech);
        sc_pay.setOnCheckedChangeListener(this);
        sc_speech.setOnCheckedChangeListener(this);

        onCreated();
    }

    /**
     * Runs from both onCreate and onNewIntent, building a fresh BLLLockImpl each time, so a
     * relaunch through a new intent also fades in and re-syncs the switches.
     */
    private void onCreated() {
        iBLLLock = new BLLLockImpl(this);
        animateToShow();
        // Listeners are already attached, so if the stored state differs from the switch,
        // setChecked fires onCheckedChanged and saves that same value back.
        sc_pay.setChecked(iBLLLock.isPayEnable());
        sc_speech.setChecked(iBLLLock.isSpeechEnable());
    }

    /**
     * Back is ignored, so the screen is left through the finish button rather than the back key.
     */
    @Override
    public void onBackPressed() {
        // 锁屏界面屏蔽返回键
    }

    @Override
    protected void onResume() {
        super.onResume();

        wakeUpPower();
        Log.d("lock_","onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        releasePower();
        Log.d("lock_","onPause");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onCreated();
        Log.d("lock_","onNewIntent");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_refresh:
                iBLLLock.requestPayCode();
                break;
            case R.id.fab_finish:
                finish();
                break;
        }
    }

    @Override
    public void wakeUpPower() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        // Not reference-counted, so one release ends it even after repeated acquires; the
        // 60-second timeout lets the screen dim after a minute even while the activity stays open.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(60 * 1000);
    }

    @Override
    public void releasePower() {

        // The null check covers a pause with no lock held, and clearing the field lets the next
        // onResume create a new lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void setBlurWallpaper(Bitmap bitmap) {
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        root.setBackgroundDrawable(bd);
    }

    @Override
    public void loadRrCodeImage(Bitmap bitmap) {
        iv_qrCode.setImageBitmap(bitmap);
    }

    @Override
    public void animateToShow() {
        // Fades the root from fully transparent to opaque over 1234 ms.
        ObjectAnimator scale = ObjectAnimator.ofFloat(root, "alpha", 0f, 1f);
        scale.setDuration(1234);
        scale.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sc_pay:
                iBLLLock.savePayState(isChecked);
                break;
            case R.id.sc_speech:
                iBLLLock.saveSpeechState(isChecked);
                break;
        }
    }

    @Override
    public Context getContext() {
        // Hands the activity itself to the logic layer as its Context.
        return this;
    }
}
