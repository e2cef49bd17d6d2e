/*
 * Shows picked media as a checkable grid. cbArray holds each position's checked flag apart from
 * the views, so recycled checkboxes and the shadow overlay can be restored on bind. Checking a box
 * updates cbArray, shows or hides the shadow and tells the checked listener. Taps on the cell and
 * taps on the box go to two different listeners. Items of type 1 are drawn from a .jpg file with
 * the video's base name, and setCbSelected rebuilds the flags from a list of selected items
 * matched by path.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.ChooseUploadParam;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private static final String TAG = "gallery";
    private Context context;
    private List<ChooseUploadParam> params;
    /**
     * Keyed by adapter position and built once from the starting list size; SparseBooleanArray.get
     * returns false for any key that is not present.
     */
    private SparseBooleanArray cbArray;
    private UploadVideoImageAdapter.OnItemClickListener onItemClickListener;
    private OnItemCheckedListener onItemCheckedListener;
    private OnItemCblickListener onItemCblickListener;
    public GalleryAdapter(Context context, List<ChooseUploadParam> params) {
        this.context = context;
        this.params = params;
        initCbArray();
    }

    private void initCbArray(){
        // append fits here because the keys go in ascending order from 0.
        cbArray=new SparseBooleanArray(params.size());
        for(int i=0;i<params.size();i++){
            cbArray.append(i,false);
        }

    }
    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_rv_gallery,null);
        GalleryViewHolder holder = new GalleryViewHolder(view);
        return holder;
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        public CheckBox cb_item;
        public ImageView iv_content;
        public View shadow;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cb_item = (CheckBox) itemView.findViewById(R.id.cb_item);
            cb_item.setOnCheckedChangeListener(this);
            // The box has both listeners: its checked change updates the state, and its click
            // reaches onItemCblickListener through onClick.
            cb_item.setOnClickListener(this);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_content);
            shadow = itemView.findViewById(R.id.shadow);
        }



        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position=getLayoutPosition();
            // Recording the flag here keeps it in step with the user's taps, so a later bind of
            // this position shows the same state.
            cbArray.put(position,isChecked);
            if(onItemCheckedListener!=null){
                onItemCheckedListener.onItemChecked(position,params.get(position),isChecked);
            }
            if(isChecked){
                shadow.setVisibility(View.VISIBLE);
            }else{
                shadow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // A tap on the box also arrives here, because the box registered this holder as its
            // click listener; the view id tells it apart from a tap on the rest of the cell.
            if(view.getId()!=R.id.cb_item){
                //条目被点击时调用
                if(onItemClickListener!=null){
                    int position=getLayoutPosition();
                    ChooseUploadParam param = params.get(position);
                    onItemClickListener.onItemClick(position,param.getType(),param);
                }
            }else {
                //复选框被点击时调用
                if(onItemCblickListener!=null){
                    int position=getLayoutPosition();
                    ChooseUploadParam param = params.get(position);
                    onItemCblickListener.onItemCbClick(position,param,(AppCompatCheckBox)view);
                }
            }
        }
    }

    public void setOnItemClickListener(UploadVideoImageAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener;
    }

    public void setOnItemCblickListener(OnItemCblickListener onItemCblickListener){
        this.onItemCblickListener = onItemCblickListener;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        ChooseUploadParam param = params.get(position);
        String thumb = param.getPath();
        // 视频显示同名的jpg缩略图
        if (param.getType() == 1) {
            String suffix = getSuffix(thumb);
            // For clip.mp4 the suffix is .mp4 and the thumbnail path becomes clip.jpg.
            // String.replace changes every occurrence of the suffix text in the path.
            thumb = thumb.replace(suffix,".jpg");
        }
        // Restores the recycled box from cbArray. If the box's current state differs, setChecked
        // calls onCheckedChanged.
        holder.cb_item.setChecked(cbArray.get(position));

        if(cbArray.get(position))
            holder.shadow.setVisibility(View.VISIBLE);
        else
            holder.shadow.setVisibility(View.GONE);
        // Caching is off, so each bind reads the file again and shows its current contents.
        Glide.with(context.getApplicationContext())
                .load(thumb)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.mipmap.banner_default)
                        .centerCrop())
                .into(holder.iv_content);
    }
    @Override
    public int getItemCount() {
        return params.size();
    }

    /**
     * Returns the text from the last dot onward, such as .mp4. For a path with no dot, lastIndexOf
     * returns -1 and substring throws.
     */
    private String getSuffix(String videoPath){
        return videoPath.substring(videoPath.lastIndexOf("."));
    }

    public boolean hasVideo(){
        for (ChooseUploadParam param:params) {
            if(param.getType()== 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Each position is checked only when its path equals the path of some selected item. For
     * example, params [a, b, c] with selected [c] gives false, false, true. Keys beyond
     * params.size() keep their old flags.
     */
    public void setCbSelected(ArrayList<ChooseUploadParam> selectedItems){
        for (int i = 0; i < params.size(); i++) {
            ChooseUploadParam param=params.get(i);
            cbArray.put(i,inParams(param,selectedItems));
        }
        notifyDataSetChanged();
    }

    /**
     * Compares by path string, not by object identity, so a selected item from another list still
     * matches; an empty selection returns false.
     */
    public boolean inParams(ChooseUploadParam param, ArrayList<ChooseUploadParam> selectedItems){
        for (ChooseUploadParam p:selectedItems) {
            if(param.getPath().equals(p.getPath())){
                return true;
            }
        }
        return false;
    }

    public interface OnItemCheckedListener{
        void onItemChecked(int position, ChooseUploadParam param, boolean isChecked);
    }

    public interface OnItemCblickListener{
        void onItemCbClick(int position, ChooseUploadParam param,AppCompatCheckBox cb);
    }
}
