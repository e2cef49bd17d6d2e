/*
 * Lets the user pick local images and returns them to the caller. A worker thread reads the media
 * store into params, then posts a message through a handler that holds the activity weakly; on the
 * main thread, success builds the three-column grid over that same list. Ticking grid checkboxes
 * grows selectingParams up to maxLeftCount, and each change refreshes the bottom bar through
 * setText. The send button hands the selection back as the "data" extra, while preview opens
 * PreviewUploadActivity, whose result either closes this screen or replaces the selection.
 */
package com.welranex.financepay.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.GalleryAdapter;
import com.welranex.financepay.adapter.UploadVideoImageAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.utils.FileUtil;
import com.welranex.utils.SizeUtils;
import com.welranex.view.GridItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选取本地图片界面
 */
public class PhotoActivity extends AppCompatActivity implements View.OnClickListener,
        UploadVideoImageAdapter.OnItemClickListener, GalleryAdapter.OnItemCblickListener {

    private static final String TAG = "photoActivity";
    /**
     * Codes the scan thread sends; MSG_FAILED also covers a query that worked but found no usable
     * image.
     */
    private static final int MSG_FAILED = 0;
    private static final int MSG_SUCCESS = 1;
    //预览回调
    public static final int REQUEST_PHONE = 0x12b;

    private Button btn_send;//发送
    private RelativeLayout rl_bottom;//下方布局
    private TextView toolbar_titles; // 标题
    private TextView tv_preview;   //预览按钮


    /**
     * Read from the intent extra, with 3 when it is absent; selectingParams may never hold more
     * than this.
     */
    private int maxLeftCount;         //最多还可以上传多少张图片

    /**
     * Every image found by the scan, filled on the worker thread before the adapter exists; the
     * adapter is then given this very list.
     */
    private ArrayList<ChooseUploadParam> params;
    /**
     * Items in the order they were checked; removal matches on path, not on object identity.
     */
    private ArrayList<ChooseUploadParam> selectingParams;
    private GalleryAdapter adapter;

    /**
     * Built on the main thread, so the scan thread's message is handled on the main looper, where
     * touching views is allowed.
     */
    private ScanHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initHeader();
        initView();
        initData();
    }

    /**
     * 加载头部
     */
    private void initHeader() {
        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation click reaches onClick's default branch, which finishes the activity.
        toolbar.setNavigationOnClickListener(this);
    }

    private void initView() {
        rl_bottom = findViewById(R.id.rl_bottom);
        toolbar_titles = findViewById(R.id.toolbar_titles);
        toolbar_titles.setText("选取图片");
        btn_send = findViewById(R.id.btn_send_gird);
        // The send button stays hidden and preview stays disabled until setText sees a non-empty
        // selection.
        btn_send.setVisibility(View.GONE);
        btn_send.setOnClickListener(this);
        tv_preview = findViewById(R.id.tv_preview);
        tv_preview.setOnClickListener(this);
        tv_preview.setText("预览");
        tv_preview.setEnabled(false);
    }


    private void initData() {
        params = new ArrayList<>();
        selectingParams = new ArrayList<>();

        handler = new ScanHandler(new WeakReference<>(this));
        maxLeftCount = getIntent().getIntExtra("maxLeftCount", 3);  //最多还可以支持上传多少张图片
        // The scan iterates the whole media store and checks each file on disk, so it runs off the
        // main thread.
        new Thread(new ScanRunnable()).start();
    }


    private void initGallery() {
        RecyclerView gridView = findViewById(R.id.rv_gallery);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridView.setItemAnimator(new DefaultItemAnimator());
        // Converts 3dp to pixels for the spacing between grid cells.
        int alpha = SizeUtils.dp2px(this, 3);
        gridView.addItemDecoration(new GridItemDecoration(alpha));
        adapter = new GalleryAdapter(this, params);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemCblickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemCbClick(int originalPosition, ChooseUploadParam uploadParam, AppCompatCheckBox appCompatCheckBox) {
        //超出可选数量时撤销选中并提示
        if (appCompatCheckBox.isChecked()) {
            selectingParams.add(uploadParam);
            if (selectingParams.size() > maxLeftCount) {
                // Matches by path, so this drops the entry just added along with any other entry
                // for the same file.
                removeParam(uploadParam);
                appCompatCheckBox.toggle();
                Toast.makeText(this, "最多只允许上传3张图片", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            removeParam(uploadParam);
        }
        setText();
    }

    /**
     * Deletes every entry whose path equals the given one; removing through the iterator avoids a
     * ConcurrentModificationException during the loop.
     */
    private void removeParam(ChooseUploadParam paramsRec) {
        for (Iterator<ChooseUploadParam> iterator = selectingParams.iterator(); iterator.hasNext(); ) {
            ChooseUploadParam uploadParam = iterator.next();
            if (paramsRec.getPath().equals(uploadParam.getPath())) {
                iterator.remove();
            }
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FAILED:
                Toast.makeText(PhotoActivity.this, "获取本地图片失败!", Toast.LENGTH_SHORT).show();
                break;
            case MSG_SUCCESS:
                // The adapter is created only here, so it exists only after a scan that found at
                // least one image.
                initGallery();//更新UI
                break;
        }
    }

    @Override
    public void onItemClick(int originalPosition, int position, ChooseUploadParam uploadParam) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A view without a listed id is the toolbar's navigation button.
            case R.id.btn_send_gird:
                send();
                break;
            case R.id.tv_preview:
                //预览事件
                preview();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 发送
     */
    private void send() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("data", selectingParams);
        // With nothing selected the result code is 0, the same value as RESULT_CANCELED, but the
        // empty list is still attached.
        if (selectingParams.size() == 0) {
            setResult(0, data);
        } else {
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * 预览已选图片
     */
    private void preview() {
        Intent intent = new Intent(this, PreviewUploadActivity.class);
        // The same list goes in as both "data" and "select", so the preview shows only the chosen
        // images, all marked selected.
        intent.putParcelableArrayListExtra("data", selectingParams);
        intent.putParcelableArrayListExtra("select", selectingParams);
        intent.putExtra("maxLeftCount", maxLeftCount);
        //从第一张开始预览
        intent.putExtra("initPosition", 0);
        startActivityForResult(intent, REQUEST_PHONE);
    }


    private void preview(int position) {
        Intent intent = new Intent(this, FeedbackPreviewActivity.class);
        intent.putParcelableArrayListExtra("data", params);
        intent.putParcelableArrayListExtra("select", selectingParams);
        intent.putExtra("maxLeftCount", maxLeftCount);
        intent.putExtra("initPosition", position);
        startActivityForResult(intent, REQUEST_PHONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, data + ":" + (resultCode == Activity.RESULT_OK));
        // An OK result from the preview is forwarded to this screen's caller unchanged, and this
        // screen closes.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
        // A result code equal to REQUEST_PHONE carries an edited selection in "data"; the
        // checkboxes and selectingParams are replaced with it, and clear plus addAll keep the same
        // list object.
        if (resultCode == REQUEST_PHONE) {
            ArrayList<ChooseUploadParam> params = data.getParcelableArrayListExtra("data");
            adapter.setCbSelected(params);
            selectingParams.clear();
            selectingParams.addAll(params);
            setText();
        }
    }

    private boolean checkSDcardValid() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, " sd卡不可用！", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean createDir() {
        // A folder named zpay at the root of external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zpay/";//设置sd卡app路径
        File f = new File(path);
        Log.d(TAG, "文件夹路径：" + f.getAbsolutePath());
        // mkdir runs only when the folder is absent, and it creates just this last level, under
        // the storage root.
        if (!f.exists() && !f.mkdir()) {
            Log.e(TAG, "创建文件夹失败！");
            return false;
        }
        return true;
    }

    /**
     * Writes a JPEG frame of the video to the path FileUtil derives from its url, but only if
     * external storage is mounted, the folder exists and a frame could be extracted.
     */
    private void saveThumbnail(String url) {
        boolean sdcardValid = checkSDcardValid();
        if (!sdcardValid) {
            return;
        }
        boolean dir = createDir();
        if (!dir) {
            return;
        }
        // Kind 1 is MediaStore.Images.Thumbnails.MINI_KIND; the result is null when no frame can
        // be read.
        Bitmap b = ThumbnailUtils.createVideoThumbnail(url, 1);
        if (b == null) {
            Log.e(TAG, "要保存的缩略图为空！");
            return;
        }
        String name = FileUtil.thumbnailPath(url);
        File file = new File(name);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Log.d(TAG, "保存缩略图成功！");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleVideoThumbnail(String url) {
        // The file name's extension becomes ".jpg", e.g. "/DCIM/v.mp4" → "/DCIM/v.jpg". A name
        // without an extension gets ".jpg" appended.
        String name = FileUtil.thumbnailPath(url);
        File file = new File(name);
        // An existing thumbnail file is reused, so later scans skip decoding the video again.
        if (!file.exists()) {
            saveThumbnail(url);
        }
    }

    private void setText() {
        // With 2 selected and a limit of 3 this gives "添加(2/3)" and "预览(2)"; an empty selection
        // hides the bar and resets both labels.
        String sendText = "添加(" + (selectingParams.size()) + "/" + maxLeftCount + ")";
        String previewText = "预览(" + (selectingParams.size()) + ")";
        if (selectingParams.size() == 0) {
            rl_bottom.setVisibility(View.GONE);
            btn_send.setEnabled(false);
            btn_send.setVisibility(View.GONE);
            tv_preview.setEnabled(false);
            sendText = "添加";
            previewText = "预览";
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
            btn_send.setVisibility(View.VISIBLE);
            btn_send.setEnabled(true);
            tv_preview.setEnabled(true);
        }
        btn_send.setText(sendText);
        tv_preview.setText(previewText);
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a closed
     * activity alive; such a message is dropped.
     */
    private static class ScanHandler extends Handler {
        private WeakReference<PhotoActivity> reference;

        public ScanHandler(WeakReference<PhotoActivity> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (reference == null) return;
            PhotoActivity photoActivity = reference.get();
            if (photoActivity == null) return;
            photoActivity.handleMessage(msg);
        }
    }

    class ScanRunnable implements Runnable {

        @Override
        public void run() {
            // Orders by modification date, ascending because no direction is given, and takes the
            // file path from the DATA column.
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATA);
            Message msg = handler.obtainMessage();
            // Any image found counts as success; an empty list is reported as a failure.
            if (params.size() > 0) {
                msg.what = MSG_SUCCESS;
            } else {
                msg.what = MSG_FAILED;
            }
            msg.sendToTarget();
        }

        private void query(Uri uri, String orderBy, String dataKey) {
            // A null projection returns all columns.
            Cursor cursor = getContentResolver().query(uri,
                    null, null, null, orderBy);
            if (cursor == null) {
                Log.e(TAG, uri.getPath() + "------cursor为null");
                // A null cursor leaves params empty, so run reports MSG_FAILED.
                return;
            }
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(dataKey));
                if (TextUtils.isEmpty(data)) continue;
                File file = new File(data);
                // Skips rows whose file is missing or empty on disk.
                if (!file.exists() || file.length() == 0) continue;
                Log.d(TAG, data);
                ChooseUploadParam param = new ChooseUploadParam();
                // Video rows get type 1 and a saved thumbnail first; all other rows get type 2.
                if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                    handleVideoThumbnail(data);
                    param.setType(1);
                } else {
                    param.setType(2);
                }
                param.setPath(data);
                params.add(param);
            }
            cursor.close();
        }
    }
}
