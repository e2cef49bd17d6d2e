/*
 * Adapts a list of Alart entries to single-text ListView rows, showing each entry's getCallName.
 * Inflated rows are reused through a ViewHolder kept in each view's tag. updateListView swaps the
 * list and refreshes; setCarType swaps it without refreshing.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Alart;

import java.util.List;

public class AlartAdapter extends BaseAdapter {
	private Context mContext;
	private List<Alart> list = null;

	public AlartAdapter(Context mContext, List<Alart> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<Alart> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setCarType(List<Alart> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row is available for reuse, so one is inflated and its text
		// view cached in the tag. Later calls read the holder back instead of searching the view
		// tree again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_alart_item, null);
			holder.speed_alart = (TextView) convertView.findViewById(R.id.speed_alart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.speed_alart.setText(list.get(position).getCallName());
		return convertView;
	}

	static final class ViewHolder {
		TextView speed_alart;
	}
}
