/*
 * Shows a list of CarType entries, one row per entry with its label text and a selected or
 * unselected icon picked by the entry's check flag. Rows are recycled through a static ViewHolder
 * kept in the view tag. updateListView replaces the list and refreshes. setCarType replaces it
 * without notifying, so the screen stays stale until something else triggers a refresh.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.CarType;

import java.util.List;

public class CarTypeAdapter extends BaseAdapter {

	private Context mContext;
	// 数据集合
	private List<CarType> list = null;

	public CarTypeAdapter(Context context, List<CarType> lists) {
		this.mContext = context;
		this.list = lists;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param lists
	 */
	public void updateListView(List<CarType> lists){
		this.list = lists;
		notifyDataSetChanged();
	}
	public void setCarType(List<CarType> list) {
		this.list = list;
	}
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its child views, and recycled rows reuse the holder
		// from the tag so the lookups are not repeated.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_cartype_item, null);
			viewHolder.tv_cartype = (TextView) view.findViewById(R.id.tv_cartype);
			viewHolder.image_heiheihei = (ImageView) view.findViewById(R.id.image_heiheihei);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tv_cartype.setText(list.get(position).getDicValueLabel());
		// Both branches load an icon, so a recycled row never keeps the previous row's selection
		// image.
		if(list.get(position).getCheck()){
			Glide.with(mContext.getApplicationContext()).load(R.mipmap.iscartype).into(viewHolder.image_heiheihei);//选中
		}else{
			Glide.with(mContext.getApplicationContext()).load(R.mipmap.nocartype).into(viewHolder.image_heiheihei);//未选中
		}
		return view;
	}

	final static class ViewHolder {
		/** CarType */
		TextView tv_cartype;
		ImageView image_heiheihei;
	}
}
