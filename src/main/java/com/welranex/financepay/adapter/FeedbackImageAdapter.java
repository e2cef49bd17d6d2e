/*
 * Shows the images picked for a feedback upload in a RecyclerView, as a row of image items
 * followed by one add item. addItem puts a new image in front of the add item, or lets the third
 * image take the add item's slot. removeItem deletes an image and appends an add item when the
 * last item is no longer one. Both methods change the same params list the caller passed in or set
 * through updateListView, so that list changes along with the adapter. Taps on a cell go to the
 * registered OnItemClickListener with the cell's fixed view type, and the delete icon on an image
 * removes that image.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.ChooseUploadParam;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FeedbackImageAdapter extends RecyclerView.Adapter<FeedbackImageAdapter.BaseViewHolder> {
    private static final String TAG = "FeedbackImageAdapter";
    private Context context;
    private ArrayList<ChooseUploadParam> params;
    /**
     * These values are compared against ChooseUploadParam.getType(). getItemViewType returns that
     * type unchanged, so they also serve as the RecyclerView view types.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMG = 2;
    private OnItemClickListener onItemClickListener;

    public FeedbackImageAdapter(Context context, ArrayList<ChooseUploadParam> params) {
        this.context = context;
        this.params = params;

    }

    /**
     * Replaces the list reference, not its contents, so later addItem and removeItem calls change
     * the new list; a full refresh follows.
     */
    public void updateListView(ArrayList<ChooseUploadParam> params) {
        this.params = params;
        notifyDataSetChanged();
    }

    public ArrayList<ChooseUploadParam> getParams() {
        return params;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_ADD:
                view = View.inflate(context, R.layout.item_add, null);
                holder = new AddItemViewHolder(view);
                break;
            case TYPE_IMG:
                view = View.inflate(context, R.layout.item_img, null);
                holder = new ImgItemViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // Add items need no binding, because their click listener is set once in the holder's
        // constructor.
        ChooseUploadParam param = params.get(position);

        if (getItemViewType(position) == TYPE_IMG) {
            ImgItemViewHolder imgHolder = (ImgItemViewHolder) holder;
            String imgPath = param.getPath();

            // The EXIF orientation decides which load runs: 0 loads with a cross-fade, and any other
            // angle loads without one. Both skip the disk and memory caches, so every bind decodes the
            // file again.
            int degreeResult = readBitmapDegree(imgPath);
            if(degreeResult == 0)
            {
                try {
                    Glide.with(context.getApplicationContext())
                            .load(imgPath)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .error(R.mipmap.banner_default)
                                    .transform(new FeedbackImageAdapter.RotateTransformation(context)))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgHolder.iv_img);
                    Log.i("0度","000000000000");
                }catch (Exception ex){}

            }
            if(degreeResult != 0)
            {
                try{
                    Glide.with(context.getApplicationContext())
                            .load(imgPath)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .error(R.mipmap.banner_default)
                                    .transform(new FeedbackImageAdapter.RotateTransformation(context)))
                            .into(imgHolder.iv_img);
                    Log.i("0度","90909090909090");
                }catch (Exception ex){}
            }
        }

    }



    /**
     * Turns the file's EXIF orientation tag into a clockwise angle: ROTATE_90 gives 90, ROTATE_180
     * gives 180 and ROTATE_270 gives 270. Every other value, a missing tag (read as NORMAL) or an
     * unreadable file gives 0.
     */
    private int readBitmapDegree(String path) {
        int digree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return digree;
    }
    @Override
    public int getItemCount() {
        return params.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type comes straight from its data item, so each item's type decides which
        // holder onCreateViewHolder builds.
        return params.get(position).getType();
    }


    class BaseViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class AddItemViewHolder extends BaseViewHolder {

        public AddItemViewHolder(View itemView) {
            super(itemView);
            // The whole add cell reports its taps as TYPE_ADD; it has no separate delete control.
            itemView.setOnClickListener(new FeedbackImageAdapter.MyItemClickListener(TYPE_ADD, this));
        }


    }

    class ImgItemViewHolder extends BaseViewHolder implements View.OnClickListener {
        public ImageView iv_img;
        public ImageView image_delete;

        public ImgItemViewHolder(View itemView) {
            super(itemView);
            // A tap on the image cell reports TYPE_IMG, while the delete icon is handled by this
            // holder's own onClick.
            itemView.setOnClickListener(new FeedbackImageAdapter.MyItemClickListener(TYPE_IMG, this));
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            image_delete = (ImageView) itemView.findViewById(R.id.image_delete);
            image_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d("onClick :", "" + getLayoutPosition());
            // getLayoutPosition returns -1 (RecyclerView.NO_POSITION) while the row is not laid
            // out, for example during a removal animation, so such taps are dropped.
            if (getLayoutPosition() >= 0) {
                removeItem(getLayoutPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Removes the image at position and keeps one add item at the end. With [img, img, img],
     * removing position 1 leaves [img, img]; its last item is not TYPE_ADD, so an add item is
     * appended and the list becomes [img, img, add]. If an add item was already last, nothing is
     * appended.
     */
    private void removeItem(int position) {
        Log.d("removeItem", "" + params.size());
        params.remove(position);
        notifyItemRemoved(position);
        if (params.get(getItemCount() - 1).getType() != TYPE_ADD) {
            ChooseUploadParam param = new ChooseUploadParam();
            param.setType(TYPE_ADD);
            params.add(param);
            notifyItemInserted(params.size() - 1);
        }
    }

    /**
     * Expects the add item to be last. With fewer than three rows, the image goes in front of it:
     * [img, add] becomes [img, img, add]. With three or more rows, the add slot itself is
     * overwritten: [img, img, add] becomes [img, img, img], which caps the list at three images.
     * Items of any other type are ignored.
     */
    public void addItem(ChooseUploadParam param) {
        if (param.getType() == TYPE_IMG) {
            int position = getItemCount() - 1; // 添加按钮位置
            if (getItemCount() >= 3) {  //已经选择了3张，替换最后一个（类型为添加）
                params.set(position, param);
                notifyItemChanged(position);
            } else {                        //未添加3张，向后添加
                params.add(position, param);
                notifyItemInserted(position);
            }
        }
    }

    public void addItems(List<ChooseUploadParam> list) {
        for (ChooseUploadParam param : list) {
            readBitmapDegree(param.getPath());
            addItem(param);
        }
    }

    /**
     * Counts only TYPE_IMG rows and leaves out the trailing add item: [img, img, add] gives 2.
     */
    public int getImgCount() {
        int count = 0;
        for (ChooseUploadParam param : params) {
            if (param.getType() ==TYPE_IMG)
                count++;
        }
        return count;
    }

    class MyItemClickListener implements View.OnClickListener {
        private int viewType;
        private BaseViewHolder holder;

        public MyItemClickListener(int viewType, BaseViewHolder holder) {
            this.viewType = viewType;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored at bind, so it stays correct
            // after inserts and removals shift the rows.
            int position = holder.getLayoutPosition();
            if (onItemClickListener != null) {
                if (position >= 0)
                    onItemClickListener.onItemClick(position,viewType,params.get(position));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int type, ChooseUploadParam param);
    }

    /**
     * Copies the decoded bitmap through a Matrix rotated by rotateRotationAngle. Nothing in this
     * class changes that angle from 0f, so the copy keeps the source orientation.
     */
    public class RotateTransformation extends BitmapTransformation {
        private float rotateRotationAngle = 0f;

        public RotateTransformation(Context context) {
            super();
        }
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                   int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }
        /**
         * Builds a text key from the angle, which is "rotate0.0" with the default value.
         */
        public String getId() {
            return "rotate" + rotateRotationAngle;
        }
    }
}
