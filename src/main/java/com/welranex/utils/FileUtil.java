package com.welranex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 输入校验、图片与目录的工具
 */
public class FileUtil {

    /** 拍照与缩略图所在的目录 */
    private static final String DIR = "/jsonb";

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 身份证号：15位数字，或17位数字加一位数字或X
     */
    public static boolean IsIDcard(String idCard) {
        return idCard != null && Pattern.matches("(^\\d{15}$)|(^\\d{17}[0-9Xx]$)", idCard);
    }

    /**
     * 车牌号：省份简称加字母，再加5位（普通）或6位（新能源）字母数字
     */
    public static boolean IsCarNo(String carNo) {
        return carNo != null && Pattern.matches(
                "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$", carNo);
    }

    /**
     * 按控件大小缩小读取图片，控件尚未测量（宽高为0）时按原图读取
     */
    public static Bitmap createBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * SD卡是否可用
     */
    /** A video's thumbnail beside it: the extension becomes ".jpg", or ".jpg" is appended. */
    public static String thumbnailPath(String videoPath) {
        int dot = videoPath.lastIndexOf('.');
        if (dot <= videoPath.lastIndexOf('/')) {
            return videoPath + ".jpg";
        }
        return videoPath.substring(0, dot) + ".jpg";
    }

    public static boolean checkSDcardValid() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建拍照目录，已存在也返回true
     */
    public static boolean createDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + DIR);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 把图片缩到不超过maxWidth宽，存为JPEG到拍照目录，返回新文件的路径
     */
    public static String getThumbUploadPath(String oldPath, int maxWidth) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(oldPath);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + oldPath);
        }
        if (bitmap.getWidth() > maxWidth) {
            int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        createDir();
        File thumb = new File(Environment.getExternalStorageDirectory() + DIR,
                "thumb_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(thumb);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return thumb.getAbsolutePath();
    }

    /**
     * 只允许输入汉字（姓名）
     */
    public static InputFilter filer() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                        sb.append(c);
                    }
                }
                return sb.length() == end - start ? null : sb.toString();
            }
        };
    }

    /**
     * 两个列表的元素是否相同
     */
    public static boolean equalList(List list1, List list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        for (Object o : list1) {
            if (Collections.frequency(list1, o) != Collections.frequency(list2, o)) {
                return false;
            }
        }
        return list1.size() == list2.size() && list1.containsAll(list2);
    }

    /**
     * 删除文件，或连同其内容删除目录
     */
    public static void deleteDir(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child.getAbsolutePath());
                }
            }
        }
        file.delete();
    }
}
