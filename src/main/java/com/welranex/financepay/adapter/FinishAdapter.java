/*
 * Fills a ListView with completed Apply records, one row per record. Rows are reused through a
 * ViewHolder stored in each view's tag, so findViewById runs only when a row is first inflated.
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

public class FinishAdapter extends BaseAdapter {

	private List<Apply> list = null;
	private Context mContext;


	public FinishAdapter(Context mContext, List<Apply> list) {
		this.mContext = mContext;
		this.list = list;
	}
	public void updateListView(List<Apply> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the ListView keeps showing the old
	 * rows until something refreshes it; updateListView does both steps.
	 */
	public void setCarType(List<Apply> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_invoicehistory_item,null);
			// 初始化实体Holder
			holder.tv_invoice_end= view.findViewById(R.id.tv_invoice_end);
			holder.tv_invoice_moneys= view.findViewById(R.id.tv_invoice_moneys);
			holder.text_timesss= view.findViewById(R.id.text_timesss);
			holder.tv_invoice_cartype= view.findViewById(R.id.tv_invoice_cartype);
			view.setTag(holder);
		} else {
			// 取出保存的ViewHolder
			holder = (ViewHolder) view.getTag();
		}
		// 设置数据
		holder.tv_invoice_end.setText(list.get(position).getCount()+"张");
		holder.tv_invoice_moneys.setText(list.get(position).getMoney()+"元");
		holder.text_timesss.setText(list.get(position).getCompleteTimeStr());
		holder.tv_invoice_cartype.setText(list.get(position).getCreateTimeStr());
		return view;
	}

	static final class ViewHolder {

		TextView tv_invoice_end,text_timesss,tv_invoice_cartype,tv_invoice_moneys;
	}
}
