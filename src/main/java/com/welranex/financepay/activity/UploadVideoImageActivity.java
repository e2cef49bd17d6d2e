package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.UploadVideoImageAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.financepay.entity.ImgParam;
import com.welranex.financepay.entity.UploadParam;
import com.welranex.financepay.entity.VideoParam;
import com.welranex.http.HttpCallback;
import com.welranex.http.HttpHelper;
import com.welranex.http.HttpUrlUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.GridItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片视频路况上报：ReportRoadActivity 传入当前位置 address 和 addressPoint，
 * 用户填写内容、从 GalleryActivity 选择图片或视频，上传成功后带 RESULT_OK 返回
 */
public class UploadVideoImageActivity extends BaseActivity implements UploadVideoImageAdapter.OnItemClickListener {
    private static final String TAG = "UploadVideoImage";
    /**
     * 相册选择，同时用作读写权限申请
     */
    private static final int REQUEST_GALLERY = 300;
    /**
     * 图片视频最多9个
     */
    private static final int MAX_COUNT = 9;

    private TextView tv_report_address;
    private EditText et_report_content;
    private RecyclerView rv_upload;
    private Button btn_upload;
    private ArrayList<ChooseUploadParam> params;
    private UploadVideoImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_upload_video_image);
        setTitle("路况上报");
        showBackImage(true);
        initView();
    }

    private void initView() {
        tv_report_address = (TextView) findViewById(R.id.tv_report_address);
        tv_report_address.setText(getIntent().getStringExtra("address"));
        et_report_content = (EditText) findViewById(R.id.et_report_content);
        rv_upload = (RecyclerView) findViewById(R.id.rv_upload);
        rv_upload.setLayoutManager(new GridLayoutManager(this, 3));
        rv_upload.setItemAnimator(new DefaultItemAnimator());
        rv_upload.addItemDecoration(new GridItemDecoration(getResources().getDimensionPixelSize(R.dimen.itemDecoration)));
        // 列表最后一项始终是添加按钮
        params = new ArrayList<>();
        ChooseUploadParam addParam = new ChooseUploadParam();
        addParam.setType(UploadVideoImageAdapter.TYPE_ADD);
        params.add(addParam);
        adapter = new UploadVideoImageAdapter(this, params);
        adapter.setOnItemClickListener(this);
        rv_upload.setAdapter(adapter);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String content = et_report_content.getText().toString().trim();
                if (TextUtils.isEmpty(content) && adapter.getVideoImgCount() == 0) {
                    showToast("请输入路况内容或添加图片视频");
                    return;
                }
                upload(content);
            }
        });
    }

    @Override
    public void onItemClick(int pos, int viewType, ChooseUploadParam param) {
        // 点添加按钮选择图片视频，长按图片视频删除
        if (viewType == UploadVideoImageAdapter.TYPE_ADD) {
            checkWriteStoragePermission();
        }
    }

    private void checkWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY);
        } else {
            chooseFromGallery();
        }
    }

    private void chooseFromGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // 还可以选择的数量
        intent.putExtra("maxLeftCount", MAX_COUNT - adapter.getVideoImgCount());
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_GALLERY) {
            if (grantResults.length == 0) return;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("请开启sd卡读写权限，否则无法正常使用");
            } else {
                chooseFromGallery();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GALLERY || resultCode != RESULT_OK || data == null) {
            return;
        }
        // 图片在 GalleryActivity 选中时已压缩，视频为原文件
        List<ChooseUploadParam> rawParams = data.getParcelableArrayListExtra("data");
        if (rawParams == null || rawParams.size() == 0) {
            Log.e(TAG, "Intent返回数据为空:" + data);
            return;
        }
        adapter.addItems(rawParams);
    }

    private void upload(String content) {
        showLoadingDialog(this, "正在上传");
        btn_upload.setEnabled(false);
        UploadParam param = new UploadParam();
        param.setSendUser(PreferencesUtils.getInstance(this).get("uMobile"));
        param.setContent(content);
        param.setAddress(getIntent().getStringExtra("address"));
        param.setAddressPoint(getIntent().getStringExtra("addressPoint"));
        param.setTokenId(gettokenId());
        List<ImgParam> imgParams = new ArrayList<>();
        for (ChooseUploadParam uploadParam : adapter.getVideoImgParams()) {
            String path = uploadParam.getPath();
            if (uploadParam.getType() == UploadVideoImageAdapter.TYPE_IMG) {
                ImgParam imgParam = new ImgParam();
                imgParam.setPath(path);
                imgParams.add(imgParam);
            } else if (uploadParam.getType() == UploadVideoImageAdapter.TYPE_VIDEO) {
                VideoParam videoParam = new VideoParam();
                videoParam.setPath(path);
                // 缩略图与视频同名，扩展名为 .jpg
                videoParam.setThumbnailPath(path.substring(0, path.lastIndexOf(".")) + ".jpg");
                videoParam.setVideoSize(String.valueOf(new File(path).length()));
                param.setVideoParam(videoParam);
            }
        }
        param.setImgParams(imgParams);
        HttpHelper.getInstance().upload(HttpUrlUtil.INTERFACE_ID_ADDHIGHWAY, param, new UploadListener());
    }

    class UploadListener extends HttpCallback {
        @Override
        public void onSuccess(String result) {
            finalizeLoadingDialog();
            btn_upload.setEnabled(true);
            try {
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                if ("error".equals(json.get("code").getAsString())) {
                    String message = json.get("message").getAsString();
                    if ("重复登录".equals(message)) {
                        setNull("重复登录");
                    } else if ("您的账户已被冻结".equals(message)) {
                        setNull("您的账户已被冻结");
                    } else {
                        showToast(message);
                    }
                } else {
                    showToast("上传成功");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("上传失败");
            }
        }

        @Override
        public void onFailed() {
            finalizeLoadingDialog();
            btn_upload.setEnabled(true);
            showToast("上传失败");
        }
    }
}
