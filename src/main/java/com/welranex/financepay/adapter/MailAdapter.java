/*
 * Binds a list of Apply records to ListView rows that show the sheet count, the amount, and the
 * logistics id, name and phone. Rows are recycled through a ViewHolder kept in the view tag.
 * updateListView replaces the list and redraws it, while setCarType only replaces the list.
 */
package com.welranex.financepay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Apply;

import java.util.List;

@SuppressLint("LongLogTag")
public class MailAdapter extends BaseAdapter {

	private Context mContext;

	private List<Apply> list = null;


	public MailAdapter(Context mContext, List<Apply> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * The list is stored by reference, and notifyDataSetChanged makes the ListView query counts
	 * and views again.
	 */
	public void updateListView(List<Apply> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike updateListView, this does not notify, so the change shows only at the next redraw.
	 */
	public void setCarType(List<Apply> List) {
		this.list = List;
	}

	@Override
	public int getCount() {
		// The list must not be null here, since size() is called on it directly.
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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 取得数据 */
		ViewHolder holder;
		Apply apply = null;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder is
		// taken from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_invoicehistory_mail_item, null);
		

			holder.tv_invoice_end = (TextView) convertView
					.findViewById(R.id.tv_invoice_end);
			holder.tv_invoice_money = (TextView) convertView
					.findViewById(R.id.tv_invoice_money);
			holder.text_timesss = (TextView) convertView
					.findViewById(R.id.text_timesss);
			holder.tv_invoice_mailtype = (TextView) convertView
					.findViewById(R.id.tv_invoice_mailtype);
			holder.tv_tel = (TextView) convertView
					.findViewById(R.id.tv_tel);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
			
			apply = list.get(position);
			// The count is shown with the "张" sheet suffix and the money with the "元" suffix.
			holder.tv_invoice_end.setText(apply.getCount() +"张");
			holder.tv_invoice_money.setText(apply.getMoney()+"元" );
			// The logistics id fills the view named text_timesss.
			holder.text_timesss.setText(apply.getLogisticsId());
			holder.tv_invoice_mailtype.setText(apply.getLogisticsName());
			holder.tv_tel.setText(apply.getLogisticsMobile());
	
		return convertView;
	}

	static final class ViewHolder {
	
		TextView tv_invoice_end;
		TextView tv_invoice_money;
		TextView text_timesss;
		TextView tv_invoice_mailtype;
		TextView tv_tel;

	}
}
