/*
 * Shows a swipeable preview of the photos and videos passed in the launching intent, starting at a
 * given index, with a position counter in the toolbar. GalleryPagerAdapter reports taps: a photo
 * tap toggles full screen, and a video tap hands the video's path to an external player. The
 * navigation button just closes the screen.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.GalleryPagerAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.view.HackyProblematicViewPager;

import java.util.ArrayList;

/**
 * 普通预览界面。
 */

public class PreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, GalleryPagerAdapter.OnPhotoItemClickListener, GalleryPagerAdapter.OnVideoItemClickListener ,View.OnClickListener {

    private static final String TAG = "preview";

    private Toolbar toolbar;
    private HackyProblematicViewPager vp_preview;
    private GalleryPagerAdapter adapter;
    /**
     * Starts false, which matches the setNotFullScreen call at the end of onCreate;
     * onPhotoItemClick flips it after each change.
     */
    private boolean isFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // initView must run first because initHeader and initData use the toolbar and the pager it
        // looks up.
        initView();
        initHeader();
        initData();
        setNotFullScreen();
    }

    /**
     * 初始化页面header
     */
    private void initHeader() {
        toolbar.setTitle("预览");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(Color.parseColor("#cc46a3ff"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.tb);

        vp_preview = (HackyProblematicViewPager) findViewById(R.id.vp_preview);
        vp_preview.addOnPageChangeListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        int initPosition = intent.getIntExtra("initPosition", 0);
        // The list comes from the "data" extra; the datas.size() call below needs it to be
        // present.
        ArrayList<ChooseUploadParam> datas = intent.getParcelableArrayListExtra("data");

        adapter = new GalleryPagerAdapter(this, datas);
        adapter.setOnPhotoItemClickListener(this);
        adapter.setOnVideoItemClickListener(this);
        vp_preview.setAdapter(adapter);
        vp_preview.setCurrentItem(initPosition);

        // Integer addition runs before string concatenation, so initPosition 2 with 10 items gives
        // "3/10".
        toolbar.setTitle(initPosition + 1 + "/" + datas.size());
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation icon is registered for clicks, so any click closes the
        // screen.
        finish();
    }

    private void playVideo(String url) {
        Log.d(TAG, "要播放的视频地址：" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ArrayList<ChooseUploadParam> params = adapter.getParams();
        // Keeps the counter 1-based, e.g. page 0 of 5 shows "1/5".
        toolbar.setTitle(position + 1 + "/" + params.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置全屏。
     */
    private void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets the fullscreen bit and lets the layout extend past the screen insets; hiding the
        // toolbar lets the pager fill the screen.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * 取消全屏模式。
     */
    private void setNotFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and leaves the other window flags as they were.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhotoItemClick() {
        if (isFullScreen) {
            setNotFullScreen();
        } else {
            setFullScreen();
        }
        isFullScreen = !isFullScreen;
    }

    @Override
    public void onVideoItemClick(String path) {
        //播放视频
        playVideo(path);
    }
}
