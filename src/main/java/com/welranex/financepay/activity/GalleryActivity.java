/*
 * Lets the user pick local images and videos for upload and hands the picks back to the caller. On
 * create, a background thread queries the media store for images and then videos, keeps only files
 * that exist and are not empty, and writes a .jpg thumbnail for any video that lacks one. It then
 * posts success or failure to ScanHandler, which builds the three-column grid on the main thread,
 * so the adapter is created only after params is filled. Checking an item first tries to swap its
 * path for a 480-pixel-wide compressed copy, then adds it to selectingParams, capped at
 * maxLeftCount. The preview screen runs under request code 300 and either syncs the selection back
 * or ends this screen with its own result; send returns selectingParams under the "data" extra.
 */
package com.welranex.financepay.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener, UploadVideoImageAdapter.OnItemClickListener, GalleryAdapter.OnItemCheckedListener, GalleryAdapter.OnItemCblickListener{
    private static final String TAG = "gallery";
    /** ScanHandler message */
    private static final int MSG_FAILED  = 0;
    private static final int MSG_SUCCESS = 1;
    /** startActivity with result code */
    public static final int RESULT_CHOOSE=299;

    /**
     * Every scanned item, in query order (images first, then videos), filled by the scan thread
     * and then shared with the adapter and the position-based preview.
     */
    private ArrayList<ChooseUploadParam> params;
    /**
     * Items the user has checked, in checking order; a checked image's path has already been
     * swapped for its compressed copy.
     */
    private ArrayList<ChooseUploadParam> selectingParams;
    private GalleryAdapter adapter;
    private TextView tv_preview;
    private Button btn_send;
    private ScanHandler handler;
    private int maxLeftCount;//多选时，最多上传的个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initHeader();
        initView();
        initData();
    }

    /**
     * 初始化头部组件
     */
    private void initHeader() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        toolbar.setTitle("选取图片");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(this);
    }

    /**
     * 初始化UI组件
     */
    private void initView() {
        btn_send =(Button) findViewById(R.id.btn_send_gird);
        btn_send.setOnClickListener(this);

        tv_preview =(TextView)findViewById(R.id.tv_preview);
        tv_preview.setOnClickListener(this);
        tv_preview.setText("预览");
        tv_preview.setEnabled(false);
    }

    private void initData() {
        params=new ArrayList<>();
        selectingParams=new ArrayList<>();
        WeakReference weakReference=new WeakReference<>(this);
        handler=new ScanHandler(weakReference);
        // Cap on selected items, read from the caller's intent with a default of 9; setText and
        // the over-limit check in onItemCbClick both use it.
        maxLeftCount = getIntent().getIntExtra("maxLeftCount",9);
        // The scan runs off the main thread because it walks every media row and may write video
        // thumbnails; the handler made above must already exist, since run() posts to it when
        // done.
        new Thread(new ScanRunnable()).start();//遍历信息
    }

    /**
     * Called only from handleMessage on MSG_SUCCESS, so params is complete when the adapter is
     * handed it.
     */
    private void initGallery() {
        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.rv_gallery);
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacingInPixels = SizeUtils.dp2px(this,3);
        recyclerView.addItemDecoration(new GridItemDecoration(spacingInPixels));
        adapter=new GalleryAdapter(this,params);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemCheckedListener(this);
        adapter.setOnItemCblickListener(this);
        recyclerView.setAdapter(adapter);
    }



    @Override
    public void onItemClick(int position, int type, ChooseUploadParam bean) {//预览
        preview(position);
    }

    @Override
    public void onItemChecked(int position, ChooseUploadParam bean, boolean isChecked) {

    }

    /**
     * Adds or removes one item when its check box changes. On a check, the path is first swapped
     * for a compressed copy; an empty result, or an exception, leaves the original path. The item
     * is then added, and if that makes the list longer than maxLeftCount (for example a tenth
     * check with a cap of 9), it is removed again and the box unchecked, and the method returns
     * without relabelling.
     */
    @Override
    public void onItemCbClick(int position,ChooseUploadParam bean,AppCompatCheckBox checkBox){
        if(checkBox.isChecked()){
            try{
                String thumbPath = getThumbUploadPath(bean.getPath(),480);
                if(!TextUtils.isEmpty(thumbPath)) bean.setPath(thumbPath);
            }catch (Exception e){e.printStackTrace();}
            selectingParams.add(bean);
            if(selectingParams.size() > maxLeftCount){
                removeParam(bean);
                checkBox.toggle();
                Toast.makeText(this,"只允许上传最多9个图片！",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else removeParam(bean);
        setText();
    }

    /**
     * Removes every selected entry whose path equals the given one, not just the first, using the
     * iterator so removal during the walk is allowed.
     */
    private void removeParam(ChooseUploadParam param){
        Iterator<ChooseUploadParam> iterator=selectingParams.iterator();
        while(iterator.hasNext()){
            if(param.getPath().equals(iterator.next().getPath())){ //检查是否有相匹配的项
                iterator.remove(); // 删除元素
            }
        }
    }

    /**
     * 处理扫描信息
     *
     * @param message
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case MSG_SUCCESS:
                initGallery();
                return;
            case MSG_FAILED:
                Toast.makeText(this, "获取本地视频图片失败!", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    /**
     * The toolbar's navigation icon also sends its clicks here and matches neither id, so it falls
     * to the default branch and closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_gird:
                send();//发送
                break;
            case R.id.tv_preview:
                preview();//预览
                break;

            default:
                finish();
                break;
        }
    }

    /**
     * 完成选取，返回数据给调用者
     */
    private void send() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data",selectingParams);
        // An empty selection still attaches the empty list but reports RESULT_CANCELED, so callers
        // can tell "nothing chosen" from a real pick.
        if(selectingParams.size()==0){ //没选择
            setResult(RESULT_CANCELED, intent);
        }else{
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 进入预览
     */
    private void preview() {
        // Previews only the current selection: it is passed as both the browsable list and the
        // selected list, starting at index 0.
        Intent intent = new Intent(this,PreviewUploadActivity.class);
        intent.putParcelableArrayListExtra("data",selectingParams);
        intent.putParcelableArrayListExtra("select",selectingParams);
        intent.putExtra("maxLeftCount",maxLeftCount);
        intent.putExtra("initPosition", 0);
        startActivityForResult(intent,300);

    }

    /**
     * 进入预览
     * @param position 跳转到指定view
     */
    private void preview(int position) {
        // Previews every scanned item, opening at the tapped grid position, with the current
        // selection passed so the preview can show which are checked.
        Intent intent = new Intent(this,PreviewUploadActivity.class);
        intent.putParcelableArrayListExtra("data",params);
        intent.putParcelableArrayListExtra("select",selectingParams);
        intent.putExtra("maxLeftCount",maxLeftCount);
        intent.putExtra("initPosition", position);
        startActivityForResult(intent,300);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,data+":"+resultCode);
        // Only request 300 (both preview overloads) is handled. RESULT_CHOOSE replaces the
        // selection with the preview's list, while RESULT_OK passes the preview's result straight
        // to this screen's caller and closes; any other result code is ignored.
        switch (requestCode){//接收预览界面传来数据
            case 300:
                switch (resultCode) {
                    case RESULT_CHOOSE:
                        ArrayList<ChooseUploadParam> selected = data.getParcelableArrayListExtra("data");
                        adapter.setCbSelected(selected);
                        selectingParams.clear();
                        selectingParams.addAll(selected);
                        setText();
                        break;
                    case RESULT_OK:
                        setResult(resultCode,data);
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * 扫描本地视频/图片
     */
    class ScanRunnable implements Runnable {

        /**
         * Images are queried before videos, so images fill params first; each query is ordered by
         * the modified-date column, ascending by SQL default. The message is sent only after both
         * queries end, which is what keeps params unshared until the grid is built.
         */
        @Override
        public void run() {
            //查询外部存储器上的图片路径
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATA);
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DATA);
            Message message = handler.obtainMessage();
            if (params.size() <= 0) {
                message.what = MSG_FAILED;
            } else {
                message.what = MSG_SUCCESS;
            }
            message.sendToTarget();

        }

        /**
         * Appends one ChooseUploadParam per row whose path column is non-empty and names an
         * existing, non-empty file. Videos get type 1 and have their thumbnail made on this
         * background thread; images get type 2. A null cursor just logs and adds nothing.
         */
        private void query(Uri uri, String orderBy, String column) {
            ContentResolver cr = getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, orderBy);
            if (cursor == null) {
                Log.e(TAG, uri.getPath() + "------cursor为null");
                return;
            }
            while (cursor.moveToNext()) {
                String pa=cursor.getString(cursor.getColumnIndex(column));
                if(TextUtils.isEmpty(pa)){continue;}
                File file=new File(pa);
                if(!(file.exists()&&file.length()!=0)){continue;}
                Log.d(TAG,pa);
                ChooseUploadParam param=new ChooseUploadParam();
                if(uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)){
                    handleVideoThumbnail(pa);
                    param.setType(1);
                }else{
                    param.setType(2);
                }
                param.setPath(pa);
                params.add(param);
            }
            cursor.close();
        }


    }

    /**
     * 判断SD卡是否可用
     */
    private boolean checkSDcardValid() {
        // Reports whether external storage is mounted, showing a long toast when it is not.
        boolean result = true;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, " sd卡不可用！", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * 建立文件夹
     */
    private boolean createDir() {
        // Makes the fixed folder under the external storage root with mkdir, which creates one
        // level only; returns true if the folder already exists or was just created.
        boolean result = false;
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(basePath + "/zpay/");
        Log.d(TAG, "文件夹路径：" + file.getAbsolutePath());
        if (!file.exists()) {
            result = file.mkdir();
            if (!result) {
                Log.e(TAG, "创建文件夹失败！");
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 保存视频缩略图
     * 缩略图与视频同路径，扩展名换为 .jpg
     */
    private void saveThumbnail(String videoPath) {
        // Writes the video's mini-kind frame as a quality-100 JPEG at
        // FileUtil.thumbnailPath(videoPath); it does nothing if storage is unmounted, the folder
        // cannot be made, or no frame can be extracted.
        if (checkSDcardValid() && createDir()) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                Log.e(TAG, "要保存的缩略图为空！");
                return;
            } else {
                String path = FileUtil.thumbnailPath(videoPath);
                File file = new File(path);
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                    Log.d(TAG, "保存缩略图成功！");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes a thumbnail only when none exists yet, so a rescan reuses thumbnails written earlier.
     */
    private void handleVideoThumbnail(String pa) {
        // Expected thumbnail path: the file name's extension becomes ".jpg". For
        // example, "/a/clip.mp4" becomes "/a/clip.jpg".
        String path = FileUtil.thumbnailPath(pa);
        File file = new File(path);
        if (!file.exists()) {
            saveThumbnail(pa);
        }
    }

    private void setText() {
        // For example, 3 picks with a cap of 9 give send "发送(3/9)" and preview "预览(3)"; with zero
        // picks both controls are disabled and show their plain labels.
        String sendText="发送("+selectingParams.size()+"/"+maxLeftCount+")";
        String previewText="预览("+selectingParams.size()+")";
        if(selectingParams.size()==0){
            btn_send.setEnabled(false);
            tv_preview.setEnabled(false);
            sendText="发送";
            previewText="预览";
        }else{
            btn_send.setEnabled(true);
            tv_preview.setEnabled(true);
        }
        btn_send.setText(sendText);
        tv_preview.setText(previewText);
    }

    /**
     * 选择两个视频时，返回提示
     * @return
     */
    public boolean over2Video(){
        // Returns true when more than one selected item has type 1 (video).
        int videoCount=0;
        boolean over2Video=false;
        for(ChooseUploadParam p:selectingParams) {
            if (p.getType() == 1) videoCount++;
        }
        if(videoCount>1){
            over2Video=true;
        }
        return over2Video;
    }

    /**
     * 按比例计算，获得高质量压缩文件
     * @param path
     * @return
     */
    private String getThumbUploadPath(String path, int width) throws Exception {
        // A bounds-only decode first reads the source size without loading pixels. The target
        // height keeps the aspect ratio: a 4000×3000 photo at width 480 gives 3000*480/4000 = 360.
        // The sampled decode then loads about 500×375, which is scaled exactly to 480×360,
        // quality-compressed, and saved as a new file whose path is returned.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        Bitmap pic = BitmapFactory.decodeFile(path, op);
        int height= op.outHeight * width / op.outWidth;
        op.inSampleSize = calculateInSampleSize(op, width, height);
        op.inJustDecodeBounds = false;
        pic = BitmapFactory.decodeFile(path, op);
        pic = Bitmap.createScaledBitmap(pic,width,height, false);
        Bitmap compressedBitmap = compressImage(pic);
        //将压缩好的bitmap 转换为文件路径
        return saveMyBitmap(compressedBitmap);
    }

    /**
     * Picks a decode sample size from the ratio of source to target size, using the height ratio
     * for landscape sources and the width ratio otherwise. For 4000×3000 against 480×360, both
     * ratios round to 8, so 8 is returned; a source already within the target gives 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options op, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = op.outHeight;
        final int width = op.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 根据质量压缩图片，返回压缩后的图片
     * @param image
     * @return
     */
    private Bitmap compressImage(Bitmap image) {
        // Encodes at quality 80 first. While the result is over 100 KB by integer division (that
        // is, at least 103424 bytes), it re-encodes from 90 down in steps of 10, resetting the
        // buffer each time so only the latest encoding stays. The final bytes are decoded back
        // into a new Bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//质量压缩方法，先以80的质量压缩，把压缩后的数据存放到baos中
        int size=80;
        image.compress(Bitmap.CompressFormat.JPEG, size, baos);
        int options = 100;
        while ( baos.toByteArray().length / 1024> 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            options -= 10;//每次都减少10
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Saves the bitmap as a quality-100 JPEG named after the current time in milliseconds, inside
     * the fixed folder, and returns its absolute path. It returns an empty string when storage is
     * unmounted or the folder cannot be made, which onItemCbClick treats as "keep the original
     * path".
     */
    public String saveMyBitmap(Bitmap mBitmap) {
        if(checkSDcardValid()&&createDir()){
            String bitName = "" + System.currentTimeMillis()+".jpg";
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir=new File(basePath + "/zpay/");
            File f=new File(dir,bitName);
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG,"压缩图路径："+f.getAbsolutePath());
            return f.getAbsolutePath();
        }
        return "";
    }
    /**
     * 处理扫描消息
     */
    private static class ScanHandler extends Handler {
        private WeakReference<GalleryActivity> reference;

        public ScanHandler(WeakReference<GalleryActivity> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message message) {
            GalleryActivity activity = null;
            if (reference == null || (activity = reference.get()) == null) {
                return;
            }
            activity.handleMessage(message);
        }
    }

}
