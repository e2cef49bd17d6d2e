/*
 * Backs a ViewPager preview of picked media: it builds one page view per item up front and hands
 * those same views to the pager. Type 1 items show a play marker, and a tap on it passes the video
 * path to the video listener; the picture is a .jpg with the video's base name. Type 2 items load
 * their own path. Taps on the picture itself go to the photo listener. LoadingViewTarget is a
 * Glide target that sets a bitmap and hides a progress bar when a load ends or fails.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.ChooseUploadParam;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private ArrayList<ChooseUploadParam> params;
    /**
     * Index i holds the page for params[i]. The list is filled only in initData, so it lines up
     * with getCount only while params keeps its size.
     */
    private List<View> views;
    private Context context;
    private OnPhotoItemClickListener onPhotoItemClickListener;
    private OnVideoItemClickListener onVideoItemClickListener;
    public GalleryPagerAdapter(Context context, ArrayList<ChooseUploadParam> params) {
        this.context = context;
        this.params = params;
        initData();
    }

    public ArrayList<ChooseUploadParam> getParams() {
        return params;
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }

    public void setOnVideoItemClickListener(OnVideoItemClickListener onVideoItemClickListener) {
        this.onVideoItemClickListener = onVideoItemClickListener;
    }

    private void initData() {
        views = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            ChooseUploadParam param = params.get(i);
            View view = View.inflate(context, R.layout.item_vp_gallery, null);
            ImageView playTag=view.findViewById(R.id.iv_playTag);
            PhotoView pv = (PhotoView) view.findViewById(R.id.pv);
            ProgressBar pb_loading=view.findViewById(R.id.pb_loading);
            // Every page's picture uses this adapter as its click listener, so the photo listener
            // cannot tell which page was tapped.
            pv.setOnClickListener(this);
            switch (param.getType()){
                case 1:
                    // 视频：显示播放标记和同名jpg预览图
                    playTag.setVisibility(View.VISIBLE);
                    String videoPath=param.getPath();
                    playTag.setOnClickListener(new MyclickListener(videoPath));
                    // For /a/clip.mp4, suffx is .mp4 and imgPath is /a/clip.jpg. For a path with
                    // no dot, substring throws.
                    String suffx=videoPath.substring(videoPath.lastIndexOf("."));
                    String imgPath=videoPath.replace(suffx,".jpg");
                    Log.d("preview",suffx+":"+imgPath);
                    try{
                        Glide.with(context.getApplicationContext())
                                .load(imgPath)
                                .into(pv);
                    }catch (Exception ex){
                    }
                    break;
                case 2:
                    playTag.setVisibility(View.GONE);
                    try {
                        Glide.with(context.getApplicationContext())
                                .load(param.getPath())
                                .into(pv);
                    } catch (Exception ex) {
                    }
                    break;
            }
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        return params.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The prebuilt view is added as it is. It must not still be attached, which destroyItem
        // ensures by removing it when the pager drops the page.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in views, so the page keeps its loaded image and is added again unchanged
        // if the pager shows it later.
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as the
        // key.
        return object == view;
    }

    @Override
    public void onClick(View view) {
        if(onPhotoItemClickListener!=null)
            onPhotoItemClickListener.onPhotoItemClick();
    }

    class MyclickListener implements View.OnClickListener{
        private String path;

        public MyclickListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View view) {
            if(onVideoItemClickListener!=null)
                onVideoItemClickListener.onVideoItemClick(path);
        }
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick();
    }

    public interface OnVideoItemClickListener {
        void onVideoItemClick(String videoPath);
    }
    class LoadingViewTarget extends ViewTarget<ImageView, Bitmap> {
        private ImageView view;
        private ProgressBar pb_loading;

        public LoadingViewTarget(ImageView view, ProgressBar progressBar) {
            super(view);
            this.view = view;
            pb_loading=progressBar;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            pb_loading.setVisibility(View.GONE);
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            view.setImageBitmap(resource);
            pb_loading.setVisibility(View.GONE);
        }
    }
}
