/*
 * Shows the chosen upload media as RecyclerView cells: image and video entries plus an "add" slot,
 * with each cell's kind taken straight from ChooseUploadParam.getType(). The adapter keeps the
 * list handed to its constructor and changes it in place, so the caller's list and getParams() see
 * every change. addItem puts new media in front of the trailing add slot and caps the list at 9
 * entries. A long press calls removeItem, which puts the add slot back when needed. A tap on any
 * cell reports its position, kind and entry to the OnItemClickListener.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.ChooseUploadParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传视频图片适配器
 */

public class UploadVideoImageAdapter extends RecyclerView.Adapter<UploadVideoImageAdapter.BaseViewHolder> {
    private final static String TAG = UploadVideoImageAdapter.class.getSimpleName();
    /**
     * These values must match what ChooseUploadParam.getType() returns, since getItemViewType
     * passes that value through unchanged.
     */
    public final static int TYPE_ADD = 0;//添加
    public final static int TYPE_VIDEO = 1;//视频
    public final static int TYPE_IMG = 2;//图片

    private Context context;
    /**
     * 类型  0：添加图标  1：视频图标  2：图片图标
     */
    private ArrayList<ChooseUploadParam> params;

    /**
     * Returns the adapter's own list, add slot included; editing it directly skips the notify
     * calls, so the RecyclerView will not redraw.
     */
    public ArrayList<ChooseUploadParam> getParams() {
        return params;
    }

    private OnItemClickListener onItemClickListener;

    public UploadVideoImageAdapter(Context context, ArrayList<ChooseUploadParam> params) {
        this.context = context;
        this.params = params;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public UploadVideoImageAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UploadVideoImageAdapter.BaseViewHolder holder = null;
        View view = null;
        // Each view type gets its own layout and holder class, and onBindViewHolder later casts
        // the holder back to the class chosen here.
        switch (viewType) {
            case TYPE_VIDEO:
                view = View.inflate(context, R.layout.item_video, null);
                holder = new VideoItemViewHolder(view);
                break;
            case TYPE_IMG:
                view = View.inflate(context, R.layout.item_img, null);
                holder = new ImgItemViewHolder(view);
                break;
            case TYPE_ADD:
                view = View.inflate(context, R.layout.item_add, null);
                holder = new AddItemViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UploadVideoImageAdapter.BaseViewHolder holder, int position) {
        ChooseUploadParam param = params.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_VIDEO:
                VideoItemViewHolder viewHolder = (VideoItemViewHolder) holder;
                String url = param.getPath();
                // The thumbnail path is the video path with its last extension replaced, e.g.
                // "/media/clip.mp4" gives str ".mp4" and videoImg "/media/clip.jpg".
                String str = url.substring(url.lastIndexOf("."));
                String videoImg = url.replace(str, ".jpg");
                // Disk and memory caching are both off, so every bind loads the file again; a
                // failed load shows banner_default.
                Glide.with(context.getApplicationContext())
                        .load(videoImg)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                                error(R.mipmap.banner_default))
                        .into(viewHolder.iv_video);
                break;
            case TYPE_IMG:
                ImgItemViewHolder viewHolder1 = (ImgItemViewHolder) holder;
                String url1 = param.getPath();
                Glide.with(context.getApplicationContext())
                        .load(url1)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                                error(R.mipmap.banner_default))
                        .into(viewHolder1.iv_img);
                break;
            case TYPE_ADD:
                // The add slot has no path, so there is nothing to bind.
                break;
        }
    }

    @Override
    public int getItemCount() {
        return params.size();
    }

    @Override
    public int getItemViewType(int position) {
        return params.get(position).getType();
    }

    /**
     * Works out one cell's side for a three-column grid: screen width minus padding on both sides
     * and two decoration gaps, split three ways. For example, 1080 px wide with margin 30 and
     * decoration 15 gives (1080 - 60 - 30) / 3 = 330.
     */
    private int correctHeight() {
        //获取屏幕宽度
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        //获取RecyclerView Padding
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin);
        //获取RecyclerView ItemDecoration
        int itemDecoration = context.getResources().getDimensionPixelSize(R.dimen.itemDecoration);
        int itemSize = point.x - margin * 2 - itemDecoration * 2;
        return itemSize / 3;
    }

    private void removeParam(ChooseUploadParam param) {
        // Removes every entry whose path equals the given one. It removes through the iterator
        // because removing from the list inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<ChooseUploadParam> it = params.iterator();
        while (it.hasNext()) {
            ChooseUploadParam p = it.next();
            String imagePath = param.getPath();
            String path = p.getPath();
            if (imagePath.equals(path)) {
                it.remove();
            }
        }
    }

    /**
     * After removing, the list may be left with no add slot, which happens when a ninth media item
     * had replaced it. In that case a new add slot is appended: 9 media items minus one leaves 8
     * media plus a fresh add slot.
     */
    private void removeItem(int pos) {
        params.remove(pos);
        notifyItemRemoved(pos);
        //删除后最后一个元素不是add类型
        ChooseUploadParam lastParam = params.get(getItemCount() - 1);
        if (lastParam.getType() != TYPE_ADD) {
            ChooseUploadParam param = new ChooseUploadParam();
            param.setType(TYPE_ADD);
            params.add(param);
            notifyItemInserted(params.size() - 1);
        }
    }

    /**
     * 插入到最后一项之前；数量达到9时替换最后的添加项，添加项已被替换时不再添加
     */
    public void addItem(ChooseUploadParam param) {
        // Only image and video entries are handled; any other type is ignored.
        int type = param.getType();
        switch (type) {
            case TYPE_IMG:
                // The last entry is the add slot until a ninth entry has taken its place.
                int posAddImg = getItemCount() - 1;
                // The list is capped at 9 entries. Below 9, the new item goes in front of the
                // trailing add slot. At 9, it replaces the add slot, and once that is gone nothing more
                // is added. For example, 8 media items plus the add slot make 9 entries, so the next
                // image takes the add slot's place.
                if (getItemCount() >= 9) {
                    if (params.get(posAddImg).getType() != TYPE_ADD) {
                        break;
                    }
                    params.set(posAddImg, param);
                    notifyItemChanged(posAddImg);
                } else {
                    params.add(posAddImg, param);
                    notifyItemInserted(posAddImg);
                }
                break;
            case TYPE_VIDEO:
                // Only one video is allowed. A second one shows a toast and is not added.
                // Otherwise placement follows the same 9-entry rule as images.
                if (!hasVideo()){
                    int posAddVideo=getItemCount()-1;
                    if (getItemCount()>=9){
                        if (params.get(posAddVideo).getType()!=TYPE_ADD){
                            break;
                        }
                        params.set(posAddVideo,param);
                        notifyItemChanged(posAddVideo);
                    }else {
                        params.add(posAddVideo,param);
                        notifyItemInserted(posAddVideo);
                    }
                }else {
                    Toast.makeText(context,"只允许上传一个视频文件!",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Each entry goes through addItem in turn, so the cap and the single-video rule apply one by
     * one. Entries that arrive after the add slot has been replaced are skipped without notice.
     */
    public void addItems(List<ChooseUploadParam> params){
        for (ChooseUploadParam param:params){
            addItem(param);
        }
    }

    public boolean hasVideo(){
        for (ChooseUploadParam p:params){
            if (p.getType()==TYPE_VIDEO){
                return true;
            }
        }
        return false;
    }


    /**
     * 获取视频图片数量
     */
    public int getVideoImgCount(){
        // Counts only image and video entries, leaving out the add slot, so the result runs from 0
        // to 9.
        int count=0;
        for (ChooseUploadParam p:params){
            if (p.getType()==TYPE_IMG||p.getType()==TYPE_VIDEO){
                count++;
            }
        }
        return count;
    }

    public ArrayList<ChooseUploadParam> getVideoImgParams(){
        // Builds a new list holding the same entry objects in display order, without the add slot.
        ArrayList<ChooseUploadParam> list=new ArrayList<>();
        for (ChooseUploadParam p:params){
            if (p.getType()==TYPE_IMG||p.getType()==TYPE_VIDEO){
                list.add(p);
            }
        }
        return list;
    }

    /**
     * 父类ViewHolder
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Declares its own field with the same name as RecyclerView.ViewHolder.itemView and sets
         * it to the same view.
         */
        public View itemView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * 视频ViewHolder
     */
    class VideoItemViewHolder extends BaseViewHolder implements View.OnLongClickListener {
        public ImageView iv_video;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            // The listener is given a fixed view type, so taps report the cell's kind without
            // looking it up again.
            itemView.setOnClickListener(new MyItemClickListener(TYPE_VIDEO, this));
            iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the position as currently laid out, so a cell that has moved after earlier
            // inserts or removals removes the right entry.
            removeItem(getLayoutPosition());
            return true;
        }
    }

    /**
     * 图片ViewHolder
     */
    class ImgItemViewHolder extends BaseViewHolder implements View.OnLongClickListener {
        public ImageView iv_img;

        public ImgItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new MyItemClickListener(TYPE_IMG, this));
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            removeItem(getLayoutPosition());
            return true;
        }
    }

    /**
     * 添加ViewHolder
     */
    class AddItemViewHolder extends BaseViewHolder {
        public AddItemViewHolder(View itemView) {
            super(itemView);
            // The add slot gets only a click listener and no long-press, so it cannot be removed
            // by the user.
            itemView.setOnClickListener(new MyItemClickListener(TYPE_ADD, this));
        }
    }

    /**
     * 添加点击事件
     */
    class MyItemClickListener implements View.OnClickListener {
        private int viewType;
        private BaseViewHolder holder;

        public MyItemClickListener(int viewType, BaseViewHolder holder) {
            this.viewType = viewType;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored, because one holder is reused
            // for different positions as the list changes.
            int pos = holder.getLayoutPosition();
            // Taps do nothing until a listener has been set.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(pos, viewType, params.get(pos));
            }
        }
    }

    /**
     * For a tap on the add slot, param is the add-slot entry itself, whose type is TYPE_ADD.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos, int viewType, ChooseUploadParam param);
    }
}
