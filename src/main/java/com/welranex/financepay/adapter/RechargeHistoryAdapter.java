/*
 * Shows recharge records in a ListView, one row per RechargeHistory in the held list. getCount and
 * getItem read straight from that list. getView inflates a row only when no recycled view is
 * passed in, and keeps its four TextViews in a ViewHolder stored as the view's tag. Each bind
 * writes the amount and the real amount with a 元 suffix, the date string, and a label chosen from
 * the record type.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.RechargeHistory;

import java.util.ArrayList;

public class RechargeHistoryAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<RechargeHistory> list = null;

    public RechargeHistoryAdapter(Context mContext, ArrayList<RechargeHistory> list)
    {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the list reference rather than filling the old list, then notifyDataSetChanged
     * makes the ListView call getCount and getView again against the new list.
     */
    public void updateListView(ArrayList<RechargeHistory> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.list.size();
    }

    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    public long getItemId(int position)
    {
        // The row index serves as the id, so ids change when the list is replaced or reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.listview_rechargehistory_item, null);
            holder.tv_rechargeMoney = (TextView) convertView.findViewById(R.id.tv_rechargeMoney);
            holder.tv_rechargeTime = (TextView) convertView.findViewById(R.id.tv_rechargeTime);
            holder.tv_rechargelist = (TextView) convertView.findViewById(R.id.tv_rechargelist);
            holder.tv_rcRealMoneys = (TextView) convertView.findViewById(R.id.tv_rcRealMoneys);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind because a recycled convertView still holds the
        // texts of the row it showed before.
        holder.tv_rechargeMoney.setText(list.get(position).getRcMoney() + "元");
        holder.tv_rechargeTime.setText(list.get(position).getRcDateStr());
        holder.tv_rcRealMoneys.setText(list.get(position).getRcRealMoney() + "元");

        // Any type other than ALIPAY or WEIXIN clears tv_rechargelist, so a recycled row does not
        // keep the label it showed before.
        if ("ALIPAY".equals(list.get(position).getRcType()))
        {
            holder.tv_rechargelist.setText("支付宝充值");
        } else if ("WEIXIN".equals(list.get(position).getRcType()))
        {
            holder.tv_rechargelist.setText("微信充值");
        } else
        {
            holder.tv_rechargelist.setText("");
        }
        return convertView;
    }

    /**
     * Holds the looked-up TextViews so findViewById runs once per inflated row, not on every bind.
     */
    static final class ViewHolder
    {
        TextView tv_rechargeMoney;
        TextView tv_rechargeTime;
        TextView tv_rcRealMoneys;
        TextView tv_rechargelist;
    }
}
