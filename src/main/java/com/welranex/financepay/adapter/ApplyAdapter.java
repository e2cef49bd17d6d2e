/*
 * Adapts a list of Apply entries to history rows in a ListView, each showing a count, an amount
 * and a creation-time string. Row views are reused through a ViewHolder kept in each view's tag.
 * updateListView replaces the list and refreshes; setCarType only replaces it, without a refresh.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Apply;

import java.util.List;

public class ApplyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Apply> list = null;

	public ApplyAdapter(Context mContext, List<Apply> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<Apply> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setCarType(List<Apply> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because size is called on it without a check.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_invoicehistory_apply_item, null);
			holder.tv_invoice_end = (TextView) convertView.findViewById(R.id.tv_invoice_end);
			holder.tv_invoice_money = (TextView) convertView.findViewById(R.id.tv_invoice_money);
			holder.tv_invoice_time = (TextView) convertView.findViewById(R.id.tv_invoice_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Units are appended to the raw values, so a count of 3 shows as "3张" and a money value
		// printing as 12.5 shows as "12.5元".
		holder.tv_invoice_end.setText(list.get(position).getCount() + "张");
		holder.tv_invoice_money.setText(list.get(position).getMoney() + "元");
		holder.tv_invoice_time.setText(list.get(position).getCreateTimeStr());

		return convertView;
	}

	static final class ViewHolder {
		TextView tv_invoice_end, tv_invoice_money, tv_invoice_time;
	}
}
