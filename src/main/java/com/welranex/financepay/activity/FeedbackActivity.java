/*
 * Lets the user write a feedback message, attach up to three pictures from the camera or the
 * gallery, and send them together. Grid tiles live in params and are shown by
 * FeedbackImageAdapter: a type-0 entry is the add-picture tile that opens UpLoadImgDialog, and
 * type-2 entries are chosen images. The camera path is checkTakePhotoPermission, then takePhoto,
 * which saves the target path in preferences under "REQUEST_PHOTO", then handlePhoto, which reads
 * it back and starts cropping; the cropped path is added under RESULE_ZOOM_PICTRUE. The gallery
 * path is checkWriteStoragePermission, then chooseFromPhone, then handlePhone, which turns each
 * picked path into a thumbnail tile. httpFeedback collects the text, the stored phone and the
 * type-2 paths into a FeedbackParam and posts it, and UploadListener resets the form on success.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.welranex.financepay.adapter.FeedbackImageAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.financepay.entity.FeedbackParam;
import com.welranex.financepay.entity.ImgParam;
import com.welranex.http.HttpCallback;
import com.welranex.http.HttpHelper;
import com.welranex.utils.FileUtil;
import com.welranex.utils.PathUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.GridItemDecoration;
import com.welranex.view.UpLoadImgDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName FeedbackActivity
 * @Description 用户反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackImageAdapter.OnItemClickListener{
    private String TAG = "FeedbackActivity";

    private RecyclerView rv_feedback;
    /**
     * Grid entries handed to the adapter at creation and again through updateListView after a
     * successful upload; the first entry is the type-0 add-picture tile.
     */
    private ArrayList<ChooseUploadParam> params;
    private FeedbackImageAdapter adapter;

    private EditText et_content;
    private Button btn_feedback;
    private UpLoadImgDialog upLoadImgDialog;

    /**
     * Each request code is used twice: REQUEST_PHOTO for both the camera permission request and
     * the camera intent, and REQUEST_PHONE for both the storage permission request and the gallery
     * picker, so onRequestPermissionsResult and onActivityResult each switch on the same values.
     */
    private static final int REQUEST_PHOTO = 100;
    public static final int REQUEST_PHONE  = 299;
    public static final int RESULE_ZOOM_PICTRUE = 101;

    /**
     * Rebuilt on every submit in httpFeedback.
     */
    private FeedbackParam uploadParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feedback);
        setTitle("用户反馈");
        showBackImage(true);
        initView();
        initData();
    }

    private void initView() {
        rv_feedback = (RecyclerView)findViewById(R.id.rv_feedback);
        // Three columns, the same number as the image limit used in chooseFromPhone.
        GridLayoutManager manager = new GridLayoutManager(this,3);
        et_content = (EditText)findViewById(R.id.et_feedcontent);
        // The watcher updates the character counter and enables the submit button once text is
        // present.
        et_content.addTextChangedListener(mTextWatcher);
        rv_feedback.setLayoutManager(manager);
        rv_feedback.setItemAnimator(new DefaultItemAnimator());

        int decorationSpace = getResources().getDimensionPixelSize(R.dimen.itemDecoration);
        rv_feedback.addItemDecoration(new GridItemDecoration(decorationSpace));
        btn_feedback = (Button)findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(this);
        // The listener given to OnClickmingxi opens the feedback history screen.
        OnClickmingxi(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 =new Intent(FeedbackActivity.this,FeedbackDetailActivity.class);
                startActivity(intent2);
            }
        });
    }

    private void initData(){
        params = new ArrayList<>();
        ChooseUploadParam uploadParam = new ChooseUploadParam();
        // 类型是添加图片
        uploadParam.setType(0);
        params.add(uploadParam);
        adapter = new FeedbackImageAdapter(this, params);
        // 设置适配器事件点击回调
        adapter.setOnItemClickListener(this);
        rv_feedback.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The submit button only sends when the trimmed text is non-empty; any other view routed
        // to this listener closes the activity through the default branch.
        switch(v.getId()){
            case R.id.btn_feedback:     // 点击用户反馈
                String content = et_content.getText().toString().trim();
                if(!TextUtils.isEmpty(content))
                httpFeedback();
                else
                showToast("意见不能为空");
                break;
            default:
                finish();
            break;
        }
    }

    /**
     * @Description 从相册中获取到图片
     */
    private void chooseFromPhone(){
        Intent intent = new Intent(this, PhotoActivity.class);
        // 计算还可以选择几张图片
        int maxLeftCount = 3 - adapter.getImgCount();
        intent.putExtra("maxLeftCount", maxLeftCount);
        startActivityForResult(intent, REQUEST_PHONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,data+":"+(resultCode == RESULT_OK));
        // Any result other than RESULT_OK, such as a cancelled camera or crop, is dropped without
        // changing the grid.
        if(resultCode != RESULT_OK){
           return;
        }
        switch(requestCode){
            case RESULE_ZOOM_PICTRUE: // 图片裁剪后图片路径
                if(data != null){
                    // The crop screen returns its output path under "filepath", which becomes a
                    // new type-2 tile.
                    String croppedpath = data.getStringExtra("filepath");
                    ChooseUploadParam uploadParam = new ChooseUploadParam();
                    try {
                            uploadParam.setType(2);
                            uploadParam.setPath(croppedpath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // item add element
                    adapter.addItem(uploadParam);
                }
                break;
            case REQUEST_PHOTO:  // 调用相机拍照获取图片路径
                // The camera case ignores data; the picture location comes from the path that
                // takePhoto stored in preferences.
                handlePhoto();
                break;
            case REQUEST_PHONE:
                handlePhone(data);
                break;
            default:
                break;
        }
    }

    private void handlePhoto(){
        // Reads back the path that takePhoto saved just before starting the camera.
        String currentPath = PreferencesUtils.getInstance(this).get("REQUEST_PHOTO");
        if(TextUtils.isEmpty(currentPath)){
            showToast("拍摄照片为空");
            return;
        }
        // An empty stored path or a file the camera did not write both end with a toast and no
        // tile added.
        File file = new File(currentPath);
        if(!file.exists()){
            showToast("拍摄照片为空");
            return;
        }
        Intent intent = new Intent(this,SimpleCropViewActivity.class);
        intent.putExtra("path",currentPath);
        // The cropped result comes back in onActivityResult under RESULE_ZOOM_PICTRUE.
        startActivityForResult(intent,RESULE_ZOOM_PICTRUE);
    }

    /**
     * @Description 处理从相册获取到的数据
     */
    private void handlePhone(Intent intent){
        if(intent == null) {
            Log.e(TAG,"从手机中获取数据失败");
            return;
        }
        // PhotoActivity returns the picked images as a parcelable list under the "data" key.
        List<ChooseUploadParam> rawParams = intent.getParcelableArrayListExtra("data");
        ArrayList<ChooseUploadParam> newParams = new ArrayList<>();
        try {
            // An empty selection is only logged; the grid stays unchanged.
            if(rawParams.size() == 0){
                Log.e(TAG,"Intent返回数据为空:"+intent);
                return;
            }else {
                for(ChooseUploadParam uploadParam:rawParams){
                    ChooseUploadParam param = new ChooseUploadParam();
                    // Each picked image is replaced by the thumbnail path that
                    // FileUtil.getThumbUploadPath returns for a size argument of 480, and the new
                    // tiles are added in one addItems call.
                    String path = FileUtil.getThumbUploadPath(uploadParam.getPath(), 480);
                    param.setType(2);
                    param.setPath(path);
                    // item add element
                    newParams.add(param);
                }
                adapter.addItems(newParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description RecyclerView Item 点击事件
     */
    @Override
    public void onItemClick(int position, int type, ChooseUploadParam uploadParam) {
        // 类型是添加图片时弹出选择框
        if (type == 0) {
            // Only the type-0 add-picture tile reacts here; tapping an image tile does nothing.
            showImageDialog();
        }
    }

    /**
     * @Description 上传反馈
     */
    private void httpFeedback(){
        // 禁用控件
        showLoadingDialog(this,"");
        // The button stays disabled while the request runs; each UploadListener callback turns it
        // back on.
        btn_feedback.setEnabled(false);
        final String phone = PreferencesUtils.getInstance(this).get("uMobile");
        final String content = et_content.getText().toString().trim();   // 反馈内容
        Log.d("content",content);
        List<ImgParam> paramList = new ArrayList<>();
        List<ChooseUploadParam> uploadParams = adapter.getParams();
        // Only type-2 entries become ImgParam objects, so the add-picture tile is never sent.
        for(ChooseUploadParam param:uploadParams){
            switch(param.getType())
            {
                case 2:  //添加多张图片
                    ImgParam uploadImg = new ImgParam();
                    uploadImg.setPath(param.getPath());
                    paramList.add(uploadImg);
                    break;
            }
        }
        uploadParam = new FeedbackParam();
        uploadParam.setIdeaTime(getDate());
        uploadParam.setIdea(content);
        uploadParam.setIdeaUser(phone);
        uploadParam.setTokenId(gettokenId());
        uploadParam.setImgParams(paramList);
        uploadParam.setIdeaType("1");
        uploadParam.setConCode("");
        if(TextUtils.isEmpty(content)){
            showToast("请输入内容");
            return;
        }

        // The reply arrives in UploadListener, which also closes the loading dialog.
        HttpHelper.getInstance().feedback("https://m.feedback.example/zpay/userIdea/free/adduserIdae.htm", uploadParam, new UploadListener());

    }

    private static String getDate() {
        // Formats the current local time as year-month-day and 24-hour hour:minute:second in the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return format.format(date);
    }

    /**
     * @Description  显示相机弹窗
     */
    private void showImageDialog(){
        // The dialog is created once and reused; ImageListener handles its camera and gallery
        // buttons.
        if(upLoadImgDialog == null){
            upLoadImgDialog = new UpLoadImgDialog(this, new ImageListener());
        }
        upLoadImgDialog.show();
    }

    /**
     * @Description  验证拍照权限
     */
    private void checkTakePhotoPermission(){
        // From API 23 on, both camera and storage must be granted; if either is missing, both are
        // requested under REQUEST_PHOTO and onRequestPermissionsResult calls takePhoto once they
        // are granted. Older versions grant them at install and go straight to the camera.
        if(Build.VERSION.SDK_INT >= 23)
        {
            int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writeStoragePermission = ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED
                    || writeStoragePermission != PackageManager.PERMISSION_GRANTED)
            {
                // 权限未开启，请求权限
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, REQUEST_PHOTO);
            }else {
                // 权限被赋予，直接调用相机
                takePhoto();
            }
        }else{
            takePhoto();
        }
    }

    /**
     * @Description 验证读写权限
     */
    private void checkWriteStoragePermission(){
        // Same pattern for the gallery, with only storage requested under REQUEST_PHONE; a grant
        // leads to chooseFromPhone.
        if(Build.VERSION.SDK_INT >= 23)
        {
            int writeStoragePermission = ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(writeStoragePermission != PackageManager.PERMISSION_GRANTED)
            {
                // 权限未开启，请求权限
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, REQUEST_PHONE);
            }else {
                // 权限被赋予，直接从相册选择
                chooseFromPhone();
            }
        }else{
            chooseFromPhone();
        }
    }

    /**
     * @Description 拍照
     */
    private void takePhoto(){
        // If the storage check or directory creation fails, nothing is launched and no message is
        // shown.
        if(FileUtil.checkSDcardValid() && FileUtil.createDir()){
            // The file name comes from a timestamp with one-second precision, for example
            // yyyyMMdd_HHmmss plus ".jpg".
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String path = PathUtil.getFilepath("/jsonb");
            File destFile = new File(path, timeStamp + ".jpg");
            Intent startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imagePath;
            if(Build.VERSION.SDK_INT >= 24){
                startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA,destFile.getAbsolutePath());
                imagePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            }else{
                startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imagePath = Uri.fromFile(destFile);
            }
            // The Uri is turned back into a file path and saved for handlePhoto, because the
            // camera result intent carries no path.
            String path1 = PathUtil.getPath(this, imagePath);
            PreferencesUtils.getInstance(this).put("REQUEST_PHOTO", path1);   // 临时存储路径
            startCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
            // EXTRA_OUTPUT makes the camera write the full-size image to imagePath instead of
            // returning a thumbnail.
            startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imagePath);
            startActivityForResult(startCameraIntent,REQUEST_PHOTO);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Result indexes follow the order of the request arrays, so for REQUEST_PHOTO index 0 is
        // camera and index 1 is storage; an empty result from an interrupted request is ignored.
        switch(requestCode){
            case REQUEST_PHOTO: // 拍照权限申请
                if(grantResults.length == 0) return;
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    showToast("相机权限被限制，请在设置中修改");
                }else{
                    if(grantResults[1] != PackageManager.PERMISSION_GRANTED){
                        showToast("请开启sd卡读写权限，否则无法正常使用");
                    }else{
                        Log.d(TAG,"请求拍照权限成功");
                        // 调用相机app
                        takePhoto();
                    }
                }
                break;
            case REQUEST_PHONE:  // 读写sd卡权限申请
                if(grantResults.length == 0) return;
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    showToast("请开启sd卡读写权限，否则无法正常使用");
                }else {
                    // 从相册中获取图片
                    chooseFromPhone();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 反馈上传回调
     */
    class UploadListener extends HttpCallback
    {

        @Override
        public void onSuccess(String t) {
            Log.i("response",""+t);
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(t).getAsJsonObject();
            String code = object.get("code").getAsString();
            String message = object.get("message").getAsString();
            if ("error".equals(code)) {
                if("重复登录".equals(message)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(message)){
                    setNull("您的账户已被冻结");
                }
            }else{
                showToast("上传成功");
                et_content.setText("");
                params.clear();
                ChooseUploadParam uploadParam = new ChooseUploadParam();
                // 类型是添加图片
                uploadParam.setType(0);
                params.add(uploadParam);
                adapter.updateListView(params);
                btn_feedback.setEnabled(false);
                Intent intent2 =new Intent(FeedbackActivity.this,FeedbackDetailActivity.class);
                startActivity(intent2);
            }
            finalizeLoadingDialog();
            btn_feedback.setEnabled(true);
        }

        /**
         * 获取网络错误信息
         * @param msg
         */
        @Override
        public void onFailuerShowMsg(String msg) {
            // The base handler receives the server or network message first; the user only sees a
            // generic upload-failed toast.
            super.onFailuerShowMsg(msg);
            showToast("上传失败");
            btn_feedback.setEnabled(true);
            finalizeLoadingDialog();
        }

        @Override
        public void onFailed() {
            showToast("上传失败，请检查网络且不能使用特殊字符");
            finalizeLoadingDialog();
            btn_feedback.setEnabled(true);
        }
    }

    /**
     * 对话框监听
     */
    class ImageListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tv_dialog_camera:
                    if(upLoadImgDialog !=null)
                    {
                        upLoadImgDialog.dismiss();
                    }
                    checkTakePhotoPermission();
                    break;
                case R.id.tv_dialog_gallery:
                    if(upLoadImgDialog != null){
                        upLoadImgDialog.dismiss();
                    }
                    checkWriteStoragePermission();
                    break;
            }
        }
    }

    // 用于可以获得文本的数量
    TextWatcher mTextWatcher = new TextWatcher() {
        private TextView view ;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each text change updates the counter as current length over 200; for example, 15
            // characters shows "15/200".
            view = (TextView) findViewById(R.id.textnumber);
            int len = s.length();
            // This only enables the button; the check that blocks empty text is in onClick.
            if (len > 0) {
                btn_feedback.setEnabled(true);
            }
            view.setText(len+ "/200");
        }
    };

    @Override
    protected void release() {
        // Drops the dialog reference and calls realease on the shared preferences helper as the
        // screen is torn down.
        super.release(); if(upLoadImgDialog !=null)
            upLoadImgDialog = null;
            PreferencesUtils.getInstance(this).realease();
    }
}
