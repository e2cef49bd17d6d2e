/*
 * Lets the user page through candidate images from the "data" extra and tick the ones to upload
 * into the "select" list, capped at maxLeftCount. Selection is matched by image path rather than
 * object identity. The toolbar title shows the current position over the total, and the bottom
 * button shows the selected count and is hidden while nothing is selected. Send returns the
 * selection in a new intent, while toolbar navigation returns it on the launching intent with
 * result code 299. Tapping a photo toggles full screen, hiding the toolbar and the bottom bar.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.GalleryPagerAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.view.HackyProblematicViewPager;

import java.util.ArrayList;
import java.util.Iterator;

public class FeedbackPreviewActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, GalleryPagerAdapter.OnPhotoItemClickListener {
    private static final String TAG = "FeedbackPreview";

    private HackyProblematicViewPager vp_gallery;
    private RelativeLayout rl_bottom;
    private AppCompatCheckBox cb;
    private Toolbar toolbar;
    private TextView toolbar_titless;
    private Button btn_send;

    private GalleryPagerAdapter adapter;
    /**
     * Starts false, which matches the non-full-screen state applied at the end of onCreate.
     */
    private boolean isFullScreen;//是否是全屏

    private ArrayList<ChooseUploadParam> selectingParams;
    /**
     * Maximum number of selected entries. It defaults to 3 when the extra is missing.
     */
    private int maxLeftCount;//最多剩余几张


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        initView();
        // Must follow initView, since it uses the toolbar found there.
        initHeader();
        initData();
        setNotFullScreen();
    }

    private void initHeader() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this);
    }

    private void initView() {
        toolbar_titless = (TextView) findViewById(R.id.toolbar_titless);
        toolbar_titless.setText("预览");

        // 初始化控件
        toolbar = findViewById(R.id.tb);
        // An empty built-in title leaves only the custom title text view visible.
        toolbar.setTitle("");
        vp_gallery = findViewById(R.id.vp_gallery);
        vp_gallery.addOnPageChangeListener(this);
        rl_bottom = findViewById(R.id.rl_bottom);
        cb = findViewById(R.id.cb);
        cb.setOnClickListener(this);
        btn_send =  findViewById(R.id.btn_preview_send);
        btn_send.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        maxLeftCount = intent.getIntExtra("maxLeftCount", 3);
        // Used directly as an index into params, so it must lie within the list's bounds.
        int initPosition = intent.getIntExtra("initPosition", 0);
        ArrayList<ChooseUploadParam> params = intent.getParcelableArrayListExtra("data");
        selectingParams = intent.getParcelableArrayListExtra("select");

        adapter = new GalleryPagerAdapter(this, params);
        adapter.setOnPhotoItemClickListener(this);
        vp_gallery.setAdapter(adapter);
        vp_gallery.setCurrentItem(initPosition);

        // The addition runs before the string concatenation. For example, position 0 of 5 images
        // shows "1/5".
        toolbar_titless.setText(initPosition + 1 + "/" + params.size());
        cb.setChecked(isSelected(params.get(initPosition)));

        setText();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb:
                checkCbValid();
                break;
            case R.id.btn_preview_send:
                send();
                break;
            // The only other view wired to this listener is the toolbar navigation, so this branch
            // handles the up button.
            default:
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("data", selectingParams);
                setResult(299, intent);
                finish();
                break;
        }
    }


    /**
     * 检查cb状态
     */
    private void checkCbValid() {
        //判断对应的图片是不是已被选择
        ArrayList<ChooseUploadParam> data = adapter.getParams();
        ChooseUploadParam param = data.get(vp_gallery.getCurrentItem());

        // isChecked already reflects the new state produced by this click.
        if (cb.isChecked()) {
            selectingParams.add(param);

            //判断此时的数量是不是已达到最大值
            if (selectingParams.size() > maxLeftCount) {
                selectingParams.remove(param);//移除
                cb.toggle();
                Toast.makeText(this, "最多只允许上传3张图片", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Removal compares paths, so an entry with the same path is removed even when it is a
            // different object.
            removeParam(param);
        }

        setText();
    }

    private void removeParam(ChooseUploadParam param) {
        Iterator<ChooseUploadParam> it = selectingParams.iterator();
        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // entry with a matching path.
        while (it.hasNext()) {
            ChooseUploadParam now = it.next();
            if (param.getPath().equals(now.getPath())) {
                it.remove();
            }
        }
    }

    /**
     * 发送
     */
    private void send() {
        //在发送时,获取图片的数据
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", selectingParams);

        // An empty selection still sends the (empty) list but reports RESULT_CANCELED.
        if (selectingParams.size() == 0) {
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Called on every page change, so the title and the checkbox always describe the visible
        // image.
        ArrayList<ChooseUploadParam> data = adapter.getParams();
        toolbar_titless.setText(pos + 1 + "/" + data.size());
        ChooseUploadParam param = data.get(pos);
        cb.setChecked(isSelected(param));
    }

    private boolean isSelected(ChooseUploadParam param) {
        for (ChooseUploadParam now : selectingParams) {
            if (param.getPath().equals(now.getPath())) {
                return true;
            }
        }
        return false;
    }

    private void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is OR-ed into the window attributes and the views are hidden.
        // setNotFullScreen below reverses each step.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
    }

    private void setNotFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPhotoItemClick() {
        if (isFullScreen) {
            setNotFullScreen();
        } else {
            setFullScreen();
        }
        // The flag is flipped after the switch, so it always records the state that was just
        // applied.
        isFullScreen = !isFullScreen;
    }

    private void setText() {
        // For example, 2 selected with a maximum of 3 gives "添加(2/3)".
        String nowNum = "添加(" + selectingParams.size() + "/" + maxLeftCount + ")";
        if (selectingParams.size() == 0) {
            btn_send.setVisibility(View.GONE);
        } else {
            btn_send.setVisibility(View.VISIBLE);
            btn_send.setEnabled(true);
        }
        btn_send.setText(nowNum);
    }

}
