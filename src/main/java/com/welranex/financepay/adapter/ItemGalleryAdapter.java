/*
 * Shows ChooseUploadParam entries in a RecyclerView as thumbnails loaded with Glide. An entry of
 * type 1 shows a video tag and loads the thumbnail path that FileUtil derives from its path. An
 * entry of type 2 hides the tag and loads the path itself. Tapping any item opens PreviewActivity
 * with the whole list and the tapped position.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.PreviewActivity;
import com.welranex.financepay.entity.ChooseUploadParam;
import com.welranex.utils.FileUtil;

import java.util.ArrayList;

public class ItemGalleryAdapter extends RecyclerView.Adapter<ItemGalleryAdapter.ItemGalleryViewHolder> {

	private Context context;
	private ArrayList<ChooseUploadParam> params;

	public ItemGalleryAdapter(Context context, ArrayList<ChooseUploadParam> params) {
		this.context = context;
		this.params = params;
	}

	/**
	 * Only the reference is replaced, with no notify call, so the caller must notify the adapter
	 * for the change to show.
	 */
	public void setParams(ArrayList<ChooseUploadParam> params) {
		this.params = params;
	}

	@Override
	public ItemGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(context, R.layout.item_video, null);
		return new ItemGalleryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ItemGalleryViewHolder holder, int position) {
		ChooseUploadParam chooseUploadParam = params.get(position);
		String path = chooseUploadParam.getPath();
		int itemViewType = chooseUploadParam.getType();
		// Types other than 1 and 2 leave the tag's visibility unchanged, so a recycled holder
		// keeps whatever state it had before.
		switch (itemViewType) {
			case 1:
				// video: show the tag and load its thumbnail
				holder.iv_videoTag.setVisibility(View.VISIBLE);
				path = FileUtil.thumbnailPath(path);
				break;
			case 2:
				holder.iv_videoTag.setVisibility(View.GONE);
				break;
		}
		// Disk and memory caching are both off, so every bind reads the file again; a failed load
		// shows banner_default. The application context ties the request to the app rather than to
		// an activity.
		Glide.with(context.getApplicationContext()).load(path)
				.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.banner_default)).into(holder.iv_item);
	}

	@Override
	public int getItemCount() {
		return params.size();
	}

	class ItemGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView iv_item;
		public ImageView iv_videoTag;

		public ItemGalleryViewHolder(View itemView) {
			super(itemView);
			iv_item = (ImageView) itemView.findViewById(R.id.iv_video);
			iv_videoTag = (ImageView) itemView.findViewById(R.id.iv_videoTag);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getLayoutPosition is read at click time, so the position reflects the list as it is
			// laid out now.
			preview(getLayoutPosition());
		}
	}

	private void preview(int position) {
		Intent intent = new Intent(context, PreviewActivity.class);
		// The full list travels as parcelables under "data", and the tapped index goes under
		// "initPosition".
		intent.putParcelableArrayListExtra("data", params);
		intent.putExtra("initPosition", position);
		context.startActivity(intent);
	}

	private int getGalleryLines() {
		// Rows of three, rounded up: 6 entries give 2 lines and 7 give 3.
		if (params.size() % 3 == 0)
			return params.size() / 3;
		else
			return params.size() / 3 + 1;
	}
}
