/*
 * Shows payment history records, each row giving its route, time, amount and plate number, with a
 * share action. getView reuses inflated rows through a ViewHolder tag and sets every field on each
 * bind, so recycled rows keep no text from earlier records. Share taps go to the registered share
 * listener along with the row position.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.PayHistory;

import java.util.ArrayList;

public class PayHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private OnShareItemClickListener mOnShareItemClickListener = null;
    private ArrayList<PayHistory> list = null;
    public PayHistoryAdapter(Context mContext,
                             ArrayList<PayHistory> list) {
        this.mContext = mContext;
        this.list = list;
    }
    /**
     * The new list replaces the old one, and the list view redraws from it at once.
     */
    public void updateListView(ArrayList<PayHistory> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public long getItemId(int arg0) {
        return arg0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listview_payhistory_item, null);
            holder.pay_money2 =  (TextView)convertView.findViewById(R.id.pay_money2);
            holder.carnumber = (TextView) convertView.findViewById(R.id.text_carnumber);
            holder.tv_endtime2 =  (TextView)convertView.findViewById(R.id.tv_endtime2);
            holder.tv_endpoint2 =  (TextView)convertView.findViewById(R.id.tv_endpoint2);
            holder.tv_startpoint2 = (TextView) convertView.findViewById(R.id.tv_startpoint2);
            holder.arrow = (ImageView) convertView.findViewById(R.id.xxx2);
            holder.tv_share2 = (TextView) convertView.findViewById(R.id.tv_share2);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the entry and exit stations are equal, the route collapses to one station name: the
        // arrow is hidden and the end label is cleared. getEnterStation must be non-null, since
        // equals is called on it.
        if(list.get(position).getEnterStation().equals(list.get(position).getOutterStation())){
            holder.arrow.setVisibility(View.GONE);
            holder.tv_startpoint2.setText(list.get(position).getEnterStation());
            holder.tv_endpoint2.setText("");
        }else{
            holder.arrow.setVisibility(View.VISIBLE);
            holder.tv_startpoint2.setText(list.get(position).getEnterStation());
            holder.tv_endpoint2.setText(list.get(position).getOutterStation());
        }
        // An empty date clears the label, so a recycled row does not keep an earlier record's
        // time.
        if(!TextUtils.isEmpty(list.get(position).getDate())) {
            holder.tv_endtime2.setText(list.get(position).getDate());
        }else {
            holder.tv_endtime2.setText("");
        }

        // The amount is shown as it comes from the record, with a yuan sign in front and no
        // formatting. For example 12.5 shows as "￥12.5".
        holder.pay_money2.setText("￥" + list.get(position).getConMoney());
        // An error while setting the plate is logged under the "HTTP" tag and skipped, so the row
        // still shows all its other fields.
        try {
            holder.carnumber.setText(list.get(position).getCarNo());
        } catch (Exception e) {
            Log.d("HTTP","PayHistoryAdapter车牌解析异常");
        }

        // The click handler is replaced on each bind to capture the current position. A share
        // listener must already be registered when a share tap arrives, because it is called
        // without a null check.
        holder.tv_share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnShareItemClickListener.onItemClick(v, position);
            }
        });
        return convertView;

    }

    static final class ViewHolder {
        ImageView arrow;
        TextView pay_money2,carnumber,tv_endtime2,tv_endpoint2,tv_startpoint2,tv_share2;

    }
    public void setOnShareItemClickListener(OnShareItemClickListener mOnShareItemClickListener) {
        this.mOnShareItemClickListener = mOnShareItemClickListener;
    }
    public interface OnShareItemClickListener {
        public abstract void onItemClick(View view, int postion);

    }
}
