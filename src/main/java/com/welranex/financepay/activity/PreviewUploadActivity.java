/*
 * Previews picked media in a pager and lets the user tick items into a selection, which is
 * returned to the caller. The intent supplies all the items, the items already selected, the start
 * index and a cap on how many may be selected. Ticking the checkbox goes through checkCbValid,
 * which enforces the cap and allows at most one video; items are compared by path. The send button
 * returns the selection with RESULT_OK, or RESULT_CANCELED if it is empty, and the navigation icon
 * returns it with code 299.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.GalleryPagerAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.view.HackyProblematicViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择图片之后，弹出的预览页面。
 */

public class PreviewUploadActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        GalleryPagerAdapter.OnVideoItemClickListener {

    private static final String TAG = "preview";

    private Toolbar toolbar;
    private TextView toolbar_titless;
    private HackyProblematicViewPager vp_gallery;
    private AppCompatCheckBox cb;
    private Button btn_send;
    private RelativeLayout rl_bottom;
    /**
     * Defaults to 3 when not passed. It caps the selection and appears in the button label.
     */
    private int maxLeftCount;
    /**
     * datas holds every item shown in the pager; selectingParams is the running selection, seeded
     * from the "select" extra and returned on exit.
     */
    private ArrayList<ChooseUploadParam> datas;
    private GalleryPagerAdapter adapter;
    private ArrayList<ChooseUploadParam> selectingParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        initView();
        initHeader();
        initData();
        setNotFullScreen();
    }

    /**
     * 初始化页面header
     */
    private void initHeader() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this);

    }

    /**
     * 初始化view
     */
    private void initView() {
        toolbar_titless=(TextView)findViewById(R.id.toolbar_titless);
        toolbar_titless.setText("预览");
        toolbar = (Toolbar) findViewById(R.id.tb);
        toolbar.setTitle("");
        vp_gallery = (HackyProblematicViewPager) findViewById(R.id.vp_gallery);
        vp_gallery.addOnPageChangeListener(this);

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        cb = (AppCompatCheckBox) findViewById(R.id.cb);
        cb.setOnClickListener(this);
        btn_send = (Button) findViewById(R.id.btn_preview_send);
        btn_send.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        maxLeftCount = intent.getIntExtra("maxLeftCount", 3);
        int initPosition = intent.getIntExtra("initPosition", 0);
        datas = intent.getParcelableArrayListExtra("data");
        selectingParams = intent.getParcelableArrayListExtra("select");

        adapter = new GalleryPagerAdapter(this, datas);
        adapter.setOnVideoItemClickListener(this);
        vp_gallery.setAdapter(adapter);
        vp_gallery.setCurrentItem(initPosition);

        toolbar_titless.setText(initPosition + 1 + "/" + datas.size());
        // The checkbox shows whether an item with the same path is already in the selection.
        cb.setChecked(isSelected(datas.get(initPosition)));

        setText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_preview_send:
                send();
                break;
            case R.id.cb:
                checkCbValid();
                break;
            // Only the toolbar navigation icon reaches this branch, since the checkbox and send
            // button have their own cases; the current selection goes back with result code 299 in
            // the launching intent.
            default:
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("data", selectingParams);
                setResult(299, intent);
                finish();
                break;
        }
    }

    /**
     * 检查cb中的对勾是否有效。cb有效
     */
    private void checkCbValid() {
        int currentItem = vp_gallery.getCurrentItem();
        ChooseUploadParam param = datas.get(currentItem);
        // The click arrives after the checkbox has already toggled, so isChecked is the new state
        // and toggle undoes it.
        if (cb.isChecked()) {
            // Cap check, e.g. with maxLeftCount 3 and 3 items already selected, the new tick is
            // undone and nothing is added.
            if (selectingParams.size() >= maxLeftCount) {
                cb.toggle();
                Toast.makeText(this, "最多只能选择" + maxLeftCount + "个！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The item is added before the video check because over2Video counts the videos in the
            // list itself.
            selectingParams.add(param);

            if (param.getType() == 1 && over2Video()) {
                // Removes the object that was just added, for the case where it made the video
                // count 2.
                selectingParams.remove(param);
                cb.toggle();
                Toast.makeText(this, "只允许上传一个视频！", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            // Unticking removes every entry with the same path, not just one object.
            removeParam(param);
        }
        setText();
    }

    private void removeParam(ChooseUploadParam param) {
        Iterator<ChooseUploadParam> iterator = selectingParams.iterator();
        for (; iterator.hasNext(); ) {
            ChooseUploadParam next = iterator.next();
            if (param.getPath().equals(next.getPath())) {
                iterator.remove();
            }
        }
    }

    /**
     * 点击发送按钮后，返回预览界面中选中了的数据，
     * 有选中时resultCode=-1，否则为0。
     */
    private void send() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra("data", selectingParams);
        // 0 and -1 are the values of RESULT_CANCELED and RESULT_OK.
        if (selectingParams.size() == 0) {
            setResult(0, result);
        } else {
            setResult(-1, result);
        }
        finish();
    }

    private void playVideo(String url) {
        Log.d(TAG, "要播放的视频地址：" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(url);
        // The file path is wrapped in a content URI from the app's FileProvider authority, and the
        // read grant lets the chosen player open it.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.welranex.financepay.provider", file), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ArrayList<ChooseUploadParam> params = adapter.getParams();
        toolbar_titless.setText(position + 1 + "/" + params.size());
        // setChecked does not fire the click listener, so syncing the box on a page change does
        // not run checkCbValid.
        cb.setChecked(isSelected(params.get(position)));
    }

    /**
     * 判断当前item是否已经被选中过了
     *
     * @param param
     * @return
     */
    private boolean isSelected(ChooseUploadParam param) {
        for (ChooseUploadParam temp : selectingParams) {
            if (param.getPath().equals(temp.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置全屏。
     */
    private void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar.setVisibility(View.GONE);
        // The bottom bar with the checkbox and send button is hidden as well.
        rl_bottom.setVisibility(View.GONE);
    }

    /**
     * 取消全屏模式。
     */
    private void setNotFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.VISIBLE);
    }


    @Override
    public void onVideoItemClick(String path) {
        //播放视频
        playVideo(path);
    }

    /**
     * 底部发送按钮的重新设置。
     */
    private void setText() {
        // The label counts selected items over the cap, e.g. 2 of 3 gives "添加(2/3)"; with nothing
        // selected the button is hidden.
        String text = "添加(" + selectingParams.size() + "/" + maxLeftCount + ")";
        if (selectingParams.size() == 0) {
            btn_send.setVisibility(View.GONE);
        } else {
            btn_send.setVisibility(View.VISIBLE);
            btn_send.setEnabled(true);
        }
        btn_send.setText(text);
    }

    public boolean over2Video() {
        int count = 0;
        for (ChooseUploadParam param : selectingParams) {
            if (param.getType() == 1) {
                count++;
            }
        }
        // True only for two or more videos, so a single video passes.
        return count > 1 ? true : false;
    }
}
