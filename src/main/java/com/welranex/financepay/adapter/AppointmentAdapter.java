/*
 * Adapts a list of HighSpeedCar entries to plate rows in a ListView. Each car number is shown with
 * a gap after its first two characters, over a background image picked from the plate colour. Row
 * views are reused through a holder kept in each view's tag. The text view's original colour is
 * saved at inflation so rows with an unknown plate colour can return to it.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.HighSpeedCar;

import java.util.ArrayList;

public class AppointmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HighSpeedCar> list = null;
	/**
	 * Shared by every getView call and reassigned at the start of each, so it refers only to the
	 * row currently being bound.
	 */
	private ViewHolder viewHolder = null;

	public AppointmentAdapter(Context context, ArrayList<HighSpeedCar> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(ArrayList<HighSpeedCar> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView still index it directly.
		if (list != null) {
			return list.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_appointment_item, null);
			viewHolder.tv_appcarNo = (TextView) convertView.findViewById(R.id.tv_appcarNo);
			viewHolder.ll_appcolorbackground = (ImageView) convertView.findViewById(R.id.ll_appcolorbackground);
			// Captured before any colour is applied, so it keeps the layout's own colour even
			// after the row is recycled and recoloured.
			viewHolder.defaultTextColor = viewHolder.tv_appcarNo.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StringBuilder stringBuilder = new StringBuilder(list.get(position).getCarNo());
		// Two spaces go after the second character, so "AB12345" shows as "AB  12345". A number
		// shorter than two characters makes insert throw.
		viewHolder.tv_appcarNo.setText(stringBuilder.insert(2, "  ").toString());

		// Only yellow, blue and green are handled. Any other value clears the image and restores
		// the text colour.
		if ("yellow".equals(list.get(position).getCarPlateColor())) {
			// Using the application context ties the image request to the app's lifetime rather
			// than to the hosting screen.
			Glide.with(context.getApplicationContext()).load(R.mipmap.yellow_car_number).into(viewHolder.ll_appcolorbackground);
			viewHolder.tv_appcarNo.setTextColor(context.getResources().getColor(R.color.white));
		} else if ("blue".equals(list.get(position).getCarPlateColor())) {
			Glide.with(context.getApplicationContext()).load(R.mipmap.blue_car_number).into(viewHolder.ll_appcolorbackground);
			viewHolder.tv_appcarNo.setTextColor(context.getResources().getColor(R.color.white));
		} else if ("green".equals(list.get(position).getCarPlateColor())) {
			Glide.with(context.getApplicationContext()).load(R.mipmap.green_car_number).into(viewHolder.ll_appcolorbackground);
			viewHolder.tv_appcarNo.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			Glide.with(context.getApplicationContext()).clear(viewHolder.ll_appcolorbackground);
			viewHolder.tv_appcarNo.setTextColor(viewHolder.defaultTextColor);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tv_appcarNo;
		ImageView ll_appcolorbackground;
		ColorStateList defaultTextColor;
	}
}
