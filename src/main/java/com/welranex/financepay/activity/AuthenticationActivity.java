/*
 * Runs the real-name check screen, where the user enters a name and an ID number and adds photos
 * of the front and back of an ID card, then submits them as a multipart POST. Tapping a photo
 * records which side is being set, checks camera and then storage permission, and offers camera or
 * gallery. The chosen image goes to SimpleCropViewActivity, and the cropped file comes back to
 * setImageToView. Shared preferences hold the state the steps pass along: the side flag, the
 * camera URI, the cropped paths under "sfA"/"sfB" and the certify state. When the saved state is
 * "2", the screen first loads the earlier submission and its rejection reason.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.utils.PathUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;
import com.welranex.view.RoundImageView;
import com.welranex.view.UpLoadImgDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthenticationActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code for the camera permission. The storage permission uses the literal 6, and
     * onRequestPermissionsResult tells the two apart by these values.
     */
    protected static final int REQUEST_CAMERA_ACCESS_PERMISSION = 201;
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them to run
     * camera, gallery and crop in sequence.
     */
    public static final int RESULT_CAMERA_ACTIVITY = 1;
    public static final int RESULT_GALLERY_ACTIVITY = 2;
    public static final int RESULE_ZOOM_PICTRUE = 101;
    private UpLoadImgDialog upLoadImgDialog;
    /**
     * Output location handed to the camera. It is kept so the photo can still be found when the
     * camera returns no data Intent, with a copy kept in preferences as a further fallback.
     */
    private Uri cameraUri = null;
    private RoundImageView shenfenzhenga;
    private RoundImageView shenfenzhengb;
    private EditText text_uesername;
    private EditText text_shenfenzhenghao;
    /**
     * Side being edited: false means the front view shenfenzhenga and true means the back view
     * shenfenzhengb. It is mirrored into preferences under "shenfenzheng", and startCamera and
     * setImageToView read that stored copy.
     */
    private boolean shenfenzheng = false;
    /**
     * Preference keys holding the absolute paths of the cropped front and back images; submission
     * reads the photos from these keys.
     */
    private String ID_FRONT_KEY = "sfA";
    private String ID_BACK_KEY = "sfB";
    private TextView text_bohuiliyou;
    private Button butn_shenfenzheng;
    private MessageDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_authentication);
        setTitle("实名认证");
        showBackImage(true);
        initView();
    }

    /**
     * Binds the views and shows any photos already picked, using the paths stored under the two
     * keys, so earlier picks survive until they are cleared on success or destroy.
     */
    public void initView() {
        text_uesername = (EditText) findViewById(R.id.text_uesername);  //输入用户真实姓名
        text_uesername.clearFocus();

        text_shenfenzhenghao = (EditText) findViewById(R.id.text_shenfenzhenghao);   //输入身份证号
        text_shenfenzhenghao.clearFocus();  //清除焦点

        shenfenzhenga = (RoundImageView) findViewById(R.id.shenfenzhenga);   //身份证图片A
        shenfenzhenga.setOnClickListener(this);
        shenfenzhengb = (RoundImageView) findViewById(R.id.shenfenzhengb);     //身份证图片B
        shenfenzhengb.setOnClickListener(this);
        butn_shenfenzheng = (Button) findViewById(R.id.butn_shenfenzheng);    //提交按钮
        butn_shenfenzheng.setOnClickListener(this);
        text_bohuiliyou = (TextView) findViewById(R.id.text_bohuiliyou);   //失败理由

        //读取本地sfA,sfB
        if (!TextUtils.isEmpty(PreferencesUtils.getInstance(this).get(ID_FRONT_KEY))) {
            // Both caches are turned off so the image is decoded from the stored file every time;
            // banner_default is shown if loading fails.
            Glide.with(this)
                    .load(PreferencesUtils.getInstance(this).get(ID_FRONT_KEY))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.mipmap.banner_default))
                    .into(shenfenzhenga);
        }
        if (!TextUtils.isEmpty(PreferencesUtils.getInstance(this).get(ID_BACK_KEY))) {

            Glide.with(this)
                    .load(PreferencesUtils.getInstance(this).get(ID_BACK_KEY))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.mipmap.banner_default))
                    .into(shenfenzhengb);

        }
        // onClick hides both cursors when a photo or the submit button is tapped, and touching a
        // field shows its cursor again.
        text_uesername.setOnTouchListener(new View.OnTouchListener() {   //触摸监听输入，false，不拦截事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                text_uesername.setCursorVisible(true);
                return false;
            }
        });
        text_shenfenzhenghao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                text_shenfenzhenghao.setCursorVisible(true);
                return false;
            }
        });   //读取认证状态，认证失败从新获取
        // The no-argument httpAuthen only fills the form from the server and changes no stored
        // state.
        if ("2".equals(PreferencesUtils.getInstance(this).get("uCertifyState"))) {
            httpAuthen();
        }
    }

    @Override
    public void onClick(View v) {
        // The two photo cases differ only in the side flag they set before starting the permission
        // chain.
        switch (v.getId()) {
            case R.id.shenfenzhenga:
                text_uesername.setCursorVisible(false);
                text_shenfenzhenghao.setCursorVisible(false);
                shenfenzheng = false;
                // The flag is persisted because startCamera and setImageToView read the side from
                // preferences rather than from the field.
                PreferencesUtils.getInstance(this).put("shenfenzheng", shenfenzheng);
                checkCameraPermission();   //检测权限
                break;
            case R.id.shenfenzhengb:
                text_uesername.setCursorVisible(false);
                text_shenfenzhenghao.setCursorVisible(false);
                shenfenzheng = true;
                PreferencesUtils.getInstance(this).put("shenfenzheng", shenfenzheng);
                checkCameraPermission();  //检测是否有权限
                break;

            case R.id.butn_shenfenzheng:
                text_uesername.setCursorVisible(false);                          //点击后不显示光标
                text_shenfenzhenghao.setCursorVisible(false);

                // Checks run in order: name present, ID number present, then the FileUtil.IsIDcard
                // format check. The first failure shows its toast, and nothing is sent.
                if (TextUtils.isEmpty(text_uesername.getText().toString().trim())) {
                    showToast("请输入姓名");
                } else if (TextUtils.isEmpty(text_shenfenzhenghao.getText().toString().trim())) {
                    showToast("请输入身份证号");
                } else if (!FileUtil.IsIDcard(text_shenfenzhenghao.getText().toString().trim())) {
                    showToast("请输入正确的身份证号");
                } else {
                    // Photos are required only in state "3". In any other state the request is
                    // sent even with no stored paths, and httpAuthen then sends empty strings for
                    // the images.
                    if ("3".equals(PreferencesUtils.getInstance(this).get("uCertifyState"))) {
                        if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get(ID_FRONT_KEY))) {
                            showToast("请添加身份证正面照");
                        } else if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get(ID_BACK_KEY))) {
                            showToast("请添加身份证反面照");
                        } else {
                            // Disabled to stop repeat submits while the request runs. onFinish, or
                            // a missing image file in httpAuthen, enables it again.
                            butn_shenfenzheng.setEnabled(false);
                            httpAuthen(text_uesername.getText().toString().trim(), text_shenfenzhenghao.getText().toString().trim(),
                                    PreferencesUtils.getInstance(this).get(ID_FRONT_KEY),
                                    PreferencesUtils.getInstance(this).get(ID_BACK_KEY));
                        }
                    } else {
                        butn_shenfenzheng.setEnabled(false);
                        httpAuthen(text_uesername.getText().toString().trim(), text_shenfenzhenghao.getText().toString().trim(),
                                PreferencesUtils.getInstance(this).get(ID_FRONT_KEY),
                                PreferencesUtils.getInstance(this).get(ID_BACK_KEY));
                    }
                }
                break;
        }
    }

    /**
     * First step of the chain camera, then storage, then picker dialog. Below API 23 (M), no
     * runtime check is needed and it goes straight on.
     */
    private void checkCameraPermission() {    //检测是否能访问摄像头权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            checkWriteStoragePermission();
        }
    }

    private void checkWriteStoragePermission() {    //是否可以访问本地存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 6 identifies the storage request in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
        } else {
            showImageDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {    //如果拒绝了，给出提示
        // A grant resumes the chain. After a camera grant, storage is checked. After a storage
        // grant, camera is checked again, and that check now passes through to storage and the
        // dialog. An empty grantResults, as from an interrupted request, does nothing.
        if (requestCode == REQUEST_CAMERA_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWriteStoragePermission();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast("应用权限被禁止，请到设置中去修改");
            }
        } else if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast("应用权限被禁止，请到设置中去修改");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog is created once and then reused on every later tap.
     */
    private void showImageDialog() {   //弹出dialog
        if (upLoadImgDialog == null) {
            upLoadImgDialog = new UpLoadImgDialog(AuthenticationActivity.this, new ImageListener());
        }
        upLoadImgDialog.show();
    }

    /**
     * Receives clicks from the dialog's camera and gallery items and dismisses the dialog before
     * leaving the screen.
     */
    class ImageListener implements View.OnClickListener {    //dialog监听
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_camera:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    startCamera();
                    break;
                case R.id.tv_dialog_gallery:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    // The picked image comes back as a URI under RESULT_GALLERY_ACTIVITY and is
                    // resolved to a file path in onActivityResult.
                    Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_GALLERY_ACTIVITY);

                    break;
            }
        }
    }

    private void startCamera() {
        // The target file is named from the current time with pattern yyyyMMdd_HHmmss plus ".jpg",
        // inside the "/jsonb" folder from PathUtil.
        File rootFile = new File(PathUtil.getFilepath("/jsonb"), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        Intent intent;
        // Android 7.0 (API 24) and later reject file URIs passed to another app. So a MediaStore
        // row whose "_data" column is the file path is inserted, and its content URI is given to
        // the camera instead.
        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("_data", rootFile.getAbsolutePath());
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = Uri.fromFile(rootFile);
        }

        // The URI is stored as text under a key for the current side, so onActivityResult can
        // rebuild it when cameraUri is null.
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this, PreferencesUtils.shareName);
        if (preferencesUtils.get("shenfenzheng", false)) {
            preferencesUtils.put("shenfenzhengburi", cameraUri + "");
        } else {
            preferencesUtils.put("shenfezhengauri", cameraUri + "");
        }

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // With EXTRA_OUTPUT the camera writes the full image to cameraUri, and it may return no
        // data Intent, which is why onActivityResult has fallbacks.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, RESULT_CAMERA_ACTIVITY);
    }

    /**
     * Builds the multipart form: uCode, realName and idCard, plus posImg and backImg as files. An
     * empty path sends an empty string. If a file cannot be attached, the button is re-enabled, a
     * toast is shown and no request is sent.
     */
    private void httpAuthen(String uerName, String shenfezhenghao, String frontImagePath, String backImagePath) {    //提交数据
        RequestParams requestParams = new RequestParams();
        requestParams.put("uCode", getCode());
        requestParams.put("realName", uerName);
        requestParams.put("idCard", shenfezhenghao);
        if (!TextUtils.isEmpty(frontImagePath)) {
            try {
                requestParams.put("posImg", new File(frontImagePath));
            } catch (Exception e) {
                e.printStackTrace();
                butn_shenfenzheng.setEnabled(true);
                showToast("图片未找到");
                return;
            }

        } else {
            requestParams.put("posImg", "");
        }

        if (!TextUtils.isEmpty(backImagePath)) {
            try {
                requestParams.put("backImg", new File(backImagePath));
            } catch (Exception e) {
                e.printStackTrace();
                butn_shenfenzheng.setEnabled(true);
                showToast("图片未找到");
                return;
            }

        } else {
            requestParams.put("backImg", "");
        }

        Log.d("posImg", frontImagePath);
        Log.d("backImg", backImagePath);

        // A 10000 ms timeout is set, and the loading dialog is shown before posting; the handler
        // callbacks below hide it again.
        HttpUtil.setTimeout(10000);
        showLoadingDialog(this, "");
        HttpUtil.post("https://m.payserver.example/zpay/certifyRealName/free/certify.htm", requestParams, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                PreferencesUtils.getInstance(AuthenticationActivity.this).put(AuthenticationActivity.this.ID_FRONT_KEY, "");
                PreferencesUtils.getInstance(AuthenticationActivity.this).put(AuthenticationActivity.this.ID_BACK_KEY, "");
                PreferencesUtils.getInstance(AuthenticationActivity.this).put("uCertifyState", "0");

                finalizeLoadingDialog();
                showMessage("确定", "您的信息我们将在1-5个工作日内为您审核,请耐心等待");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
                butn_shenfenzheng.setEnabled(true);
            }

            @Override
            public void onFailuerShowMsg(String errorMsg) {
                super.onFailuerShowMsg(errorMsg);
                if ("重复登录".equals(errorMsg)) {
                    AuthenticationActivity.this.setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errorMsg)) {
                    AuthenticationActivity.this.setNull("您的账户已被冻结");
                } else {
                    showToast(errorMsg);
                }
                finalizeLoadingDialog();
            }
        });
    }

    /**
     * Loads the earlier submission with only uCode. Unlike the submit overload, it shows no
     * loading dialog and leaves the button alone.
     */
    private void httpAuthen() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uCode", getCode());

        HttpUtil.post("http://m.payserver.example/zpay/certifyRealName/free/queryCetify.htm", requestParams, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The reply must hold a "value" object with backImg, positiveImg, realName,
                // idCard, authDesc and verifyTimeStr as strings. The image fields are relative
                // paths appended to the server base.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response);
                JsonObject value = jsonObject.get("value").getAsJsonObject();

                Glide.with(AuthenticationActivity.this)
                        .load("http://m.payserver.example/zpay/" + value.get("backImg").getAsString())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.mipmap.default_head_image))
                        .into(shenfenzhengb);
                // Remote images are only displayed and are not written to the sfA/sfB keys, so
                // they are not what a later submit sends.
                Glide.with(AuthenticationActivity.this)
                        .load("http://m.payserver.example/zpay/" + value.get("positiveImg").getAsString())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.mipmap.default_head_image))
                        .into(shenfenzhenga);

                text_uesername.setText(value.get("realName").getAsString());
                text_shenfenzhenghao.setText(value.get("idCard").getAsString());

                // With authDesc "X" and verifyTimeStr "T", the label reads "驳回理由:X" on one line
                // and "T" on the next.
                String s = "驳回理由:" + value.get("authDesc").getAsString() + "\n" + value.get("verifyTimeStr").getAsString();
                text_bohuiliyou.setText(s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String errorMsg) {
                super.onFailuerShowMsg(errorMsg);
                if ("重复登录".equals(errorMsg)) {
                    AuthenticationActivity.this.setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errorMsg)) {
                    AuthenticationActivity.this.setNull("您的账户已被冻结");
                } else {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Shows a one-button dialog whose button closes this activity.
     */
    private void showMessage(String mBtnString, String message) {
        loginDialog = new MessageDialog(AuthenticationActivity.this, message, mBtnString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case RESULT_CAMERA_ACTIVITY:
                    // The camera photo URI is chosen in this order: the URI in the returned
                    // Intent, then cameraUri, then the preference copy for the current side.
                    // PathUtil.getPath turns it into the file path the crop screen expects.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else if (cameraUri != null) {
                        uri = cameraUri;
                    } else {
                        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
                        if (preferencesUtils.get("shenfenzheng", false)) {
                            String localPic = preferencesUtils.get("shenfenzhengburi");
                            uri = Uri.parse(localPic);
                        } else {
                            String localPic = preferencesUtils.get("shenfezhengauri");
                            uri = Uri.parse(localPic);
                        }
                    }
                    Intent intent = new Intent(this, SimpleCropViewActivity.class);
                    intent.putExtra("path", PathUtil.getPath(this, uri));
                    startActivityForResult(intent, RESULE_ZOOM_PICTRUE);
                    break;
                case RESULT_GALLERY_ACTIVITY:       //相册
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        // A URI with an authority is a content URI and is resolved through the
                        // DATA column. A URI without one is treated as a file URI, and its path is
                        // used directly.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            //返回null则代表选择为未知
                            if (cursor == null) {
                                showToast("图片未找到");
                                return;
                            }
                            // An empty cursor or a missing DATA column means no usable file path,
                            // so the user is told and nothing is cropped.
                            if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                                cursor.close();
                                showToast("图片未找到");
                                return;
                            }
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            Intent intent2 = new Intent(this, SimpleCropViewActivity.class);
                            intent2.putExtra("path", path);
                            startActivityForResult(intent2, RESULE_ZOOM_PICTRUE);

                        } else {
                            Intent intent2 = new Intent(this, SimpleCropViewActivity.class);
                            intent2.putExtra("path", uri.getPath());
                            startActivityForResult(intent2, RESULE_ZOOM_PICTRUE);
                        }
                    } else {
                        showToast("图片未找到");
                    }
                    break;
                case RESULE_ZOOM_PICTRUE:
                    // The crop screen returns the cropped file under "filepath". The side passed
                    // along is not used, because setImageToView reads the stored flag instead.
                    if (data != null) {
                        String filepath = data.getStringExtra("filepath");
                        setImageToView(filepath, shenfenzheng);
                    }
                    break;
            }
        }
    }

    /**
     * Decodes the cropped file at the view's current size. The absolute path is stored under the
     * side's key only after decoding succeeds, so on an exception the earlier path is kept and a
     * toast is shown.
     */
    private void setImageToView(String postImg, boolean shenfenzheng) {
        if (postImg != null) {
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(AuthenticationActivity.this);
            if (preferencesUtils.get("shenfenzheng", false)) {
                try {
                    Bitmap photo = FileUtil.createBitmap(postImg, shenfenzhengb.getWidth(),
                            shenfenzhengb.getHeight());
                    preferencesUtils.put(ID_BACK_KEY, new File(postImg).getAbsolutePath());
                    shenfenzhengb.setImageBitmap(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片转换错误");
                }
            } else {
                try {
                    Bitmap photo = FileUtil.createBitmap(postImg, shenfenzhenga.getWidth(),
                            shenfenzhenga.getHeight());
                    preferencesUtils.put(ID_FRONT_KEY, new File(postImg).getAbsolutePath());
                    shenfenzhenga.setImageBitmap(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片转换错误");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferencesUtils.getInstance(this).put(ID_FRONT_KEY, "");
        PreferencesUtils.getInstance(this).put(ID_BACK_KEY, "");
    }
}
