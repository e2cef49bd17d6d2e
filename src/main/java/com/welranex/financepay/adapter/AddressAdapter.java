/*
 * Adapts a list of Address entries to ListView rows, recycling row views through a ViewHolder kept
 * in each view's tag. Each row shows the name, a masked mobile number and a tidied
 * area-plus-address string. The default address is marked with a check image and blue text.
 * Tapping a row's edit area is reported to an optional OnUpdateClickListener with that row's
 * position. updateListView replaces the list and refreshes; setCarType replaces it without a
 * refresh.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context mContext;
	private List<Address> list = null;
	private OnUpdateClickListener mOnUpdateClickListener = null;

	public AddressAdapter(Context mContext, List<Address> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<Address> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the data without calling notifyDataSetChanged, so the caller must trigger a refresh
	 * itself.
	 */
	public void setCarType(List<Address> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_address_item, null);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.text_tel = (TextView) convertView.findViewById(R.id.text_tel);
			holder.text_address = (TextView) convertView
					.findViewById(R.id.text_address);
			holder.update_address = (RelativeLayout) convertView
					.findViewById(R.id.update_address);
			holder.image_gou = (ImageView) convertView
					.findViewById(R.id.image_gou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_name.setText(list.get(position).getName());
		// Keeps characters 0–2 and 7–10 and replaces the rest with stars, so "12345678901" shows
		// as "123****8901". A number shorter than 11 characters makes substring throw.
		holder.text_tel.setText(list.get(position).getMobile().substring(0, 3)
				+ "****"
				+ list.get(position).getMobile().substring(7, 11));
		// The first matching rule wins. An area containing 市辖区 has it removed, and one containing
		// "市 县" has it collapsed to 市. In every case the street address is appended after the
		// area.
		if (list.get(position).getArea().contains("市辖区")) {
			holder.text_address.setText(list.get(position).getArea()
					.replace("市辖区", "") + list.get(position).getAddress());
		} else if (list.get(position).getArea().contains("市 县")) {
			holder.text_address.setText(list.get(position).getArea()
					.replace("市 县", "市") + list.get(position).getAddress());
		} else {
			holder.text_address.setText(list.get(position).getArea()
					+ list.get(position).getAddress());
		}

		// Both branches set the image and all three colours because a recycled row may still carry
		// the other state.
		if ("Y".equals(list.get(position).getIsDefault())) {
			holder.image_gou.setVisibility(View.VISIBLE);
			holder.text_name.setTextColor(mContext.getResources().getColor(
					R.color.blue));
			holder.text_tel.setTextColor(mContext.getResources().getColor(
					R.color.blue));
			holder.text_address.setTextColor(mContext.getResources().getColor(
					R.color.blue));

		} else {
			holder.image_gou.setVisibility(View.GONE);
			holder.text_name.setTextColor(mContext.getResources().getColor(
					R.color.black1));
			holder.text_tel.setTextColor(mContext.getResources().getColor(
					R.color.black1));
			holder.text_address.setTextColor(mContext.getResources().getColor(
					R.color.black1));
		}

		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the one it was first inflated for.
		holder.update_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUpdateClickListener != null) {
					mOnUpdateClickListener.onItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	public void setOnUpdateClickListener(OnUpdateClickListener l) {
		this.mOnUpdateClickListener = l;
	}

	public static interface OnUpdateClickListener {
		public void onItemClick(View view, int position);
	}

	static final class ViewHolder {
		TextView text_name, text_tel, text_address;
		RelativeLayout update_address;
		ImageView image_gou;
	}
}
