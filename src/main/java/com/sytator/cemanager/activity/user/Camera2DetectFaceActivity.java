/*
 * Shows a live camera preview with face detection and returns a captured photo to the caller.
 * Camera2HelperFace drives the preview on the texture view and reports detections through
 * onFaceDetect, which toggles canTakePic. The capture button asks the helper for a picture only
 * while a face was last reported. The resulting bitmap arrives in getBitmap, is saved as a JPEG,
 * and its path goes back to the caller in the "resultImage" extra.
 */
package com.sytator.cemanager.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.custom.widget.face.AutoFitTextureView;
import com.sytator.cemanager.custom.widget.face.FaceView;
import com.sytator.cemanager.util.Camera2HelperFace;
import com.sytator.cemanager.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * camera2识别人脸
 */
public class Camera2DetectFaceActivity extends BaseActivity implements Camera2HelperFace.OnFaceDetectListener {

    private ImageView _ivTakePic;
    private AutoFitTextureView _textureView;
    private FaceView _faceView;
    private Camera2HelperFace _camera2HelperFace;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_camera2_detect_face;
    }

    @Override
    protected String getToolbarTitle() {
        return "人脸检测";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void init() {
        initView();
        initHelper();
    }

    private void initView() {
        _textureView = (AutoFitTextureView) findViewById(R.id.texture_view);
        _faceView = (FaceView) findViewById(R.id.face_view);
        _ivTakePic = (ImageView) findViewById(R.id.iv_take_pic);
        _ivTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canTakePic) {
                    _camera2HelperFace.takePic();
                } else {
                    showToast("无法检测到人脸");
                }
            }
        });
    }

    private void initHelper() {
        _camera2HelperFace = new Camera2HelperFace(this, _textureView);
        _camera2HelperFace.setFaceDetectListener(this);
    }

    /**
     * Reflects only the latest detection callback. It starts false, so capture is refused until a
     * face has been seen.
     */
    private boolean canTakePic = false;

    @Override
    public void onFaceDetect(Face[] faces, List<RectF> list) {
        // A null or empty rectangle list means no face was found in the latest frame.
        if (list == null || list.size() == 0) {
            canTakePic = false;
        } else {
            canTakePic = true;
        }
    }

    //获取照片回调
    @Override
    public void getBitmap(Bitmap bitmap) {
        Logger.d("识别成功");
        Intent intent = new Intent();

        String path1 = save2Album(bitmap);
        // The bitmap is recycled right after saving, so it must not be used afterwards.
        bitmap.recycle();

        Logger.d("path1 = " + path1);
        intent.putExtra("resultImage", path1);
        // RESULT_CANCELED means saving failed, and the path extra is then null.
        setResult(path1 != null ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    private String save2Album(Bitmap bitmap) {
        // Fixed file name in the app's external pictures directory, so each capture overwrites the
        // previous one.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "face.jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 10 out of 100 keeps the file small at a heavy loss of detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            // An IOException is printed and no path is returned.
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released after the activity's own teardown.
        _camera2HelperFace.onDestroy();
    }
}
