/*
 * Backs a RecyclerView grid of upload picks whose view type is each ChooseUploadParam's own type:
 * an add slot, a video or an image. Add and video cells pass their clicks to the registered
 * OnItemClickListener. Image cells pass clicks the same way, and a long press removes the image.
 * addItem inserts images before the trailing add slot until there are nine entries, and then the
 * add slot itself is replaced. removeItem restores a trailing add slot whenever the last entry is
 * not one.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.ChooseUploadParam;

import java.util.ArrayList;
import java.util.List;

public class NewBinderPlanTwoAdapter extends RecyclerView.Adapter<NewBinderPlanTwoAdapter.BaseViewHolder> {
    private Context context;
    private ArrayList<ChooseUploadParam> params;
    private final static String TAG = "NewBinderPlanTwoAdapter";
    /**
     * These values are both the stored entry types and the RecyclerView view types, through
     * getItemViewType.
     */
    public final static int TYPE_ADD = 0;
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_IMG = 2;
    private OnItemClickListener onItemClickListener;

    public NewBinderPlanTwoAdapter(Context context, ArrayList<ChooseUploadParam> params) {
        this.context = context;
        this.params = params;
    }

    public ArrayList<ChooseUploadParam> getParams() {
        // This returns the adapter's own list, so edits made through it bypass the notify calls.
        return params;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int type, ChooseUploadParam chooseUploadParam);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Add and video cells share the plain holder and differ only in layout; only images get
        // the holder with long-press removal.
        switch (viewType) {
            case TYPE_ADD:
            case TYPE_VIDEO:
                View view = View.inflate(context, viewType == TYPE_ADD ? R.layout.item_add : R.layout.item_video, null);
                holder = new BaseViewHolder(view);
                // The listener keeps the holder so it can read the position at click time, not the
                // position at creation.
                view.setOnClickListener(new MyItemClickListener(viewType, holder));
                break;
            case TYPE_IMG:
                View imgView = View.inflate(context, R.layout.item_img, null);
                holder = new ImgItemViewHolder(imgView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ChooseUploadParam chooseUploadParam = params.get(position);
        // Only image cells bind data; add and video cells show their layout as inflated.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_IMG:
                ImgItemViewHolder imgItemViewHolder = (ImgItemViewHolder) holder;
                String path = chooseUploadParam.getPath();
                Glide.with(context.getApplicationContext()).load(path)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.banner_default)).into(imgItemViewHolder.iv_img);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return params.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the entry's type means onCreateViewHolder receives the values 0, 1 or 2 that
        // its switch handles.
        return params.get(position).getType();
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field holds the same view as the inherited itemView.
         */
        public View itemView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class ImgItemViewHolder extends BaseViewHolder implements View.OnLongClickListener {

        public ImageView iv_img;

        public ImgItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new MyItemClickListener(TYPE_IMG, this));
            itemView.setOnLongClickListener(this);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click is delivered after it.
            removeItem(getLayoutPosition());
            return true;
        }
    }

    class MyItemClickListener implements View.OnClickListener {

        private int viewType;
        private BaseViewHolder holder;

        public MyItemClickListener(int viewType, BaseViewHolder holder) {
            super();
            this.viewType = viewType;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so it stays correct after earlier
            // inserts or removals.
            int position = holder.getLayoutPosition();
            // With no listener registered, clicks are ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, viewType, params.get(position));
            }

        }
    }

    private int correctHeight() {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin);
        int itemDecoration = context.getResources().getDimensionPixelSize(R.dimen.itemDecoration);
        // This is one cell's width in a three-column row: the screen width minus two margins and
        // two decorations, divided by 3. For example, 1080 px with a 30 px margin and a 10 px
        // decoration gives (1080-60-20)/3 = 333.
        int width = (point.x - margin * 2 - itemDecoration * 2) / 3;
        return width;
    }

    /**
     * After removal, the last entry must be an add slot, and one is appended if it is not. Only
     * the removed position and any appended slot are notified.
     */
    private void removeItem(int position) {
        params.remove(position);
        notifyItemRemoved(position);
        // keep an "add" slot at the end of the list
        ChooseUploadParam tag = params.isEmpty() ? null : params.get(getItemCount() - 1);
        // Removing one image from nine images leaves eight, so an add slot is appended to make
        // nine entries. If the last entry was already an add slot, nothing is appended.
        if (tag == null || tag.getType() != TYPE_ADD) {
            tag = new ChooseUploadParam();
            tag.setType(NewBinderPlanTwoAdapter.TYPE_ADD);
            params.add(tag);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addItem(ChooseUploadParam chooseUploadParam) {
        switch (chooseUploadParam.getType()) {
            // Video entries are not added.
            case TYPE_VIDEO:

                break;
            case TYPE_IMG:
                // The last entry is expected to be the add slot, so a new image goes just before
                // it. For example, [img, img, add] becomes [img, img, new, add].
                int position = getItemCount() - 1;
                // at the limit the new image replaces the trailing "add" slot
                if (getItemCount() >= 9) {
                    // When all nine entries are already images, the new image is dropped.
                    if (params.get(position).getType() != TYPE_ADD) {
                        break;
                    }
                    params.set(position, chooseUploadParam);
                    notifyItemChanged(position);
                } else {
                    params.add(position, chooseUploadParam);
                    notifyItemInserted(position);
                }
                break;
        }
    }

    public void addItems(List<ChooseUploadParam> chooseUploadParams) {
        // Each entry goes through addItem, so the limit applies one entry at a time. From seven
        // images plus an add slot, three more images give: the first is inserted, the second
        // replaces the add slot, and the third is dropped.
        for (ChooseUploadParam chooseUploadParam : chooseUploadParams) {
            addItem(chooseUploadParam);
        }
    }
}
