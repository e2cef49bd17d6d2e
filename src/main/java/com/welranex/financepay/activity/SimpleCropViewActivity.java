/*
 * Lets the user crop the picture named by the path extra and returns the result to the caller.
 * onCreate decodes the file downsampled against the screen size, turns it upright from its EXIF
 * orientation and hands it to the crop view. On Done, savaBitmap writes the cropped bitmap to a
 * JPEG and reports the path through the filename field. Luban then compresses that file, and the
 * compressed file's path goes back as the filepath extra with RESULT_OK. Cancel finishes without
 * setting a result, and release recycles the decoded and rotated bitmaps.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.isseiaoki.simplecropview.CropImageView;
import com.welranex.financepay.R;
import com.welranex.utils.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SimpleCropViewActivity extends BaseActivity {

    public com.isseiaoki.simplecropview.CropImageView cropImageView;
    private Bitmap bitmap;
    private String mPath;
    /**
     * Holds the rotated copy so release can recycle it; it stays null when no rotation was needed.
     */
    private Bitmap resizedBitmap;
    public int screenWidth = 0;
    public int screenHeight = 0;
    private FrameLayout tvCrop;
    /**
     * Set by savaBitmap to the written file's path, or to an empty string when writing failed. The
     * Done handler checks it right after that call.
     */
    public String filename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simplecrop);
        mPath = getIntent().getStringExtra("path");//得到路径
        getWindowWH();//得到屏幕的宽高
        bitmap = createBitmap(mPath, screenWidth, screenHeight);
        // The angle comes from the original file's EXIF data, because the decoded bitmap carries
        // no orientation.
        int bitmapDegree = readBitmapDegree(mPath);
        //判断图片获取是否成功
        if (bitmap != null) {
            if (bitmapDegree != 0) {
                // The rotated copy replaces the unrotated bitmap in the field and is what the crop
                // view shows.
                bitmap = rotateBitmap(bitmapDegree, bitmap);
            }
        } else {
            showToast("图片获取失败");
            finish();
        }
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Free mode lets the frame take any aspect ratio, and the frame starts at three quarters
        // of the image.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);//自由裁剪
        cropImageView.setInitialFrameScale(0.75f);//初始裁剪框比例
        cropImageView.setTouchPaddingInDp(16);
        cropImageView.setImageBitmap(bitmap);
        tvCrop = (FrameLayout) findViewById(R.id.btn_done);//完成
        tvCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for the whole save-and-compress run so repeated taps cannot start a
                // second one. Every failure path below turns it back on.
                tvCrop.setEnabled(false);
                savaBitmap(cropImageView.getCroppedBitmap());

                // An empty filename is how savaBitmap signals that writing failed.
                if (TextUtils.isEmpty(filename)) {
                    showToast("sd卡路径获取失败");
                    tvCrop.setEnabled(true);
                    return;
                }

                try {
                    // Compression runs asynchronously and reports through the listener. ignoreBy
                    // sets a size in KB below which Luban leaves the file as it is.
                    Luban.with(SimpleCropViewActivity.this)
                            .load(new File(filename))
                            .ignoreBy(600)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    Log.d("filepath", file.getAbsolutePath());
                                    Intent data = new Intent();
                                    // The caller reads the compressed file's path under the
                                    // filepath key.
                                    data.putExtra("filepath", file.getAbsolutePath());
                                    setResult(RESULT_OK, data);
                                    tvCrop.setEnabled(true);
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    showToast("图片压缩失败");
                                    tvCrop.setEnabled(true);
                                }
                            }).launch();

                } catch (Exception e) {
                    // Reached only for exceptions thrown while setting up the Luban call. Errors
                    // during compression arrive in onError instead.
                    showToast("图片过大请剪裁");
                    tvCrop.setEnabled(true);
                }

            }
        });
        ((FrameLayout) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 得到屏幕的宽高
     */
    private void getWindowWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 保存图片,并记录文件路径
     */
    public void savaBitmap(Bitmap croppedBitmap) {
        FileOutputStream fos = null;
        try {
            // The file is named by the current time to the second. Two saves within one second get
            // the same name, and the second write replaces the first.
            File file = new File(PathUtil.getFilepath("/jsonb"), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            // The path is recorded before any I/O so the handlers below only have to clear it on
            // failure.
            filename = file.getAbsolutePath();
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Quality 100 keeps the crop at full JPEG quality and leaves size reduction to the
            // Luban step.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            filename = "";
        } catch (Exception e) {
            e.printStackTrace();
            filename = "";
        } finally {
            //关闭流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close also counts as a failed save.
                    filename = "";
                }
            }
        }

    }


    /**
     * 大图片文件加载
     */
    public Bitmap createBitmap(String pathName, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            double ratio;

            // Sampling applies only when both sides are at least the screen size. Otherwise ratio
            // stays 0 and the image decodes at full size with inSampleSize 1.
            if (outWidth >= reqWidth && outHeight >= reqHeight) {
                if (outWidth > outHeight) {
                    ratio = (double) outWidth / reqWidth;
                    outHeight = (int) (outHeight / ratio);
                    outWidth = reqWidth;
                } else {
                    ratio = (double) outHeight / reqHeight;
                    outWidth = (int) (outWidth / ratio);
                    outHeight = reqHeight;
                }
            } else {
                ratio = 0.0;
            }
            options = new BitmapFactory.Options();
            // Worked case: a 4000x3000 photo on a 1080x1920 screen takes the width branch. The
            // ratio 4000/1080 is about 3.7, so inSampleSize becomes 4 and the decode is roughly
            // 1000x750. Android rounds other sample sizes down to a power of two.
            options.inSampleSize = (int) ratio + 1;
            options.inJustDecodeBounds = false;
            options.outHeight = outHeight;
            options.outWidth = outWidth;
            return BitmapFactory.decodeFile(pathName, options);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, which onCreate treats as a failed load.
            return null;
        }

    }

    /**
     * 图片旋转
     */
    private Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Stored in the field as well as returned so that release can recycle it.
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return resizedBitmap;
    }

    /**
     * 读取图像方向
     */
    private int readBitmapDegree(String filename) {
        int orientation;
        int degree = 0;
        try {
            Log.d("path", filename);
            ExifInterface exifInterface = new ExifInterface(filename);
            // A missing orientation tag reads as normal and gives 0 degrees.
            orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Flip and transpose orientations also land here and produce no rotation.
                default:
                    break;
            }

        } catch (IOException e) {
            // An unreadable file also yields 0, so the image is shown as decoded.
            e.printStackTrace();
        }
        return degree;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void release() {
        // Recycles both bitmaps and clears the fields, so a repeated call skips them.
        super.release();
        if (bitmap != null) {//图片资源释放
            bitmap.recycle();
            bitmap = null;
        }
        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }


    }
}
