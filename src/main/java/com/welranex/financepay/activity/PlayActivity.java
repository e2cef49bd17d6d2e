/*
 * Plays the video whose path arrives in the "path" intent extra in a VideoView with a standard
 * media controller, starting as soon as the player is prepared. A button toggles the view between
 * the display's full size and the size it had at preparation. Buffering updates compare play
 * position with buffered percent to show or hide a spinner. Pausing the activity records whether
 * the video was playing, so resuming restarts only what was playing.
 */
package com.welranex.financepay.activity;

import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.welranex.financepay.R;

public class PlayActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "video";
    private VideoView vv;
    private Button btn_videoSize;
    private ProgressBar pb_loading;   //视频缓冲加载图


    /**
     * Captured in onPrepared from the layout params, so they may be layout constants such as
     * MATCH_PARENT rather than pixels; resetVideoSize restores them.
     */
    private int initVideoWidth, initVideoHeight;
    /**
     * Flipped after each button click, once the new size has been applied.
     */
    private boolean isVideoFullScreen;       //视频是否是全屏
    /**
     * Set in onPause and consumed and cleared in onResume.
     */
    private boolean wasPlayingOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_play);
        initView();
        initVideo();
    }

    private void initVideo() {
        String path = getIntent().getStringExtra("path");
        Log.d(TAG, "加载的视频url：" + path);
        // Without a path no source is set, so nothing plays.
        if (TextUtils.isEmpty(path)) return;
        //显示媒体播放控制条
        MediaController controller = new MediaController(this);
        vv.setMediaController(controller);
        vv.setOnErrorListener(this);
        vv.setOnPreparedListener(this);
        vv.setOnCompletionListener(this);
        vv.requestFocus();
        // Preparation happens asynchronously; the listeners are set first, so onPrepared is not
        // missed.
        vv.setVideoPath(path);
    }

    private void initView() {
        vv = findViewById(R.id.vv);
        btn_videoSize = findViewById(R.id.btn_maxSize);
        btn_videoSize.setOnClickListener(this);
        pb_loading = findViewById(R.id.pb_loading);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG, "竖屏辣");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(TAG, "横屏辣");
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        /*
         在onPrepared方法中，为MediaPlayer设置
         MediaPlayer.OnBufferingUpdateListener监听，用来更新视频缓冲进度。
         */
        mp.setOnBufferingUpdateListener(this);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
        // Recorded here, before any resize, so the button has a size to return to.
        initVideoWidth = lp.width;
        initVideoHeight = lp.height;
        mp.start();//开始播放
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "视频错误码：" + what);
        // Returning false leaves the error unhandled, so VideoView applies its default error
        // handling.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start and holds there, so the controller can replay from the beginning.
        mp.pause();
        mp.seekTo(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A video the user had paused stays paused when the activity returns.
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            vv.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Read before pausing, because after pause isPlaying would be false.
        wasPlayingOnPause = vv.isPlaying();
        vv.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_maxSize:
                //全屏或者还原
                if (isVideoFullScreen) {
                    resetVideoSize();
                } else {
                    //全屏
                    setVideoFullScreen();
                }
                isVideoFullScreen = !isVideoFullScreen;
                break;
        }
    }

    /**
     * 设置视频大小
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    private void setVideoSize(int videoWidth, int videoHeight) {
        // Edits the view's existing params; setting them again triggers a new layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;
        vv.setLayoutParams(lp);
    }

    /**
     * 全屏播放
     */
    private void setVideoFullScreen() {
        Point point = new Point();
        // Fills the point with the default display's size in pixels.
        getWindowManager().getDefaultDisplay().getSize(point);
        setVideoSize(point.x, point.y);
    }

    /**
     * 恢复视频大小
     */
    private void resetVideoSize() {
        setVideoSize(initVideoWidth, initVideoHeight);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        //percent为缓冲进度
        long allLong = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
        if (allLong < percent) {
            pb_loading.setVisibility(View.GONE);
        } else {
            pb_loading.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "播放进度：" + allLong + "------缓冲进度:" + percent);
    }
}
