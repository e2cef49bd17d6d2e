/*
 * Adapts a list of Bank entries to ListView rows showing the bank name and an icon chosen by exact
 * match on that name. Row views are reused through a ViewHolder kept in each view's tag.
 * updateListView replaces the list and refreshes it. setCarType replaces it without a refresh, so
 * a caller using it must notify the adapter itself.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Bank;

import java.util.ArrayList;

public class BankAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Bank> list = null;

	public BankAdapter(Context mContext, ArrayList<Bank> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(ArrayList<Bank> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setCarType(ArrayList<Bank> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be set before the view asks for rows, because size is called without a
		// null check.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_bank_item, null);
			holder.bank_icon = (ImageView) convertView.findViewById(R.id.bank_icon);
			holder.tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is shown as stored; only the icon depends on matching it below.
		holder.tv_bank.setText(list.get(position).getBankName());

		// Switching on a null name throws. A name missing from these cases shows no icon.
		switch (list.get(position).getBankName()) {
		// Matching is exact on the whole string, so extra spaces or a shortened form of a name
		// fall through to the default branch.
		case "工商银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.gong);
			break;
		case "中国银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.guo);
			break;
		case "邮储银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.you);
			break;
		case "光大银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.guan);
			break;
		case "华夏银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.hua);
			break;
		case "浦发银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.pu);
			break;
		case "民生银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.min);
			break;
		case "广发银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.guang);
			break;
		case "兴业银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.xing);
			break;
		case "上海银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.shang);
			break;
		case "平安银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.ping);
			break;
		case "中信银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.zhong);
			break;
		case "交通银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.jiao);
			break;
		case "北京银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.bei);
			break;
		case "南京银行":
			holder.bank_icon.setBackgroundResource(R.mipmap.nan);
			break;
		default:
			// Resource 0 removes any background. This matters on a recycled row that still shows
			// the previous bank's icon.
			holder.bank_icon.setBackgroundResource(0);
			break;
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView bank_icon;
		TextView tv_bank;
	}
}
