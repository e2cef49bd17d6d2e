/*
 * Lists Message records in a ListView, reusing rows through a ViewHolder kept in each view's tag.
 * For each row, the message's detail is read as JSON into a CardInfo. Its entry station, exit
 * station and car number fill the row's three text views.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.CardInfo;
import com.welranex.financepay.entity.Message;

import java.util.List;

public class InfoAdapter extends BaseAdapter {

    private List<Message> list = null;
    private Context mContext;


    public InfoAdapter(Context mContext, List<Message> list) {
        this.mContext = mContext;
        this.list = list;
    }
    public void updateListView(List<Message> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying the ListView; use updateListView when the rows must
     * redraw.
     */
    public void setCarType(List<Message> list) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_queryinfo,null);
            // 初始化实体Holder
            holder.tv_enterStation = view.findViewById(R.id.tv_enterStation);
            holder.tv_outStation = view.findViewById(R.id.tv_outStation);
            holder.carnum = view.findViewById(R.id.carnum);
            holder.ll_zaici = view.findViewById(R.id.ll_zaici);
            view.setTag(holder);
        } else {
            // 取出保存的ViewHolder
            holder = (ViewHolder) view.getTag();
        }
        // 设置数据
        try {
            // The regex removes every "//" pair before parsing. If the detail is null or the JSON
            // fails to parse, the row's station and car fields are cleared.
            String info= list.get(position).getDetail().toString().replaceAll("/\\/","");
            Gson gson=new Gson();
            // Gson fills the CardInfo fields whose names match the JSON keys. Absent fields stay
            // null, and a TextView shows a null string as empty text.
            CardInfo cardInfo = gson.fromJson(info, CardInfo.class);
            holder.tv_enterStation.setText(cardInfo.getEnterStationName());
            holder.tv_outStation.setText(cardInfo.getOutStationName());
            holder.carnum.setText(cardInfo.getCarNo());

        }catch (Exception ex){
            holder.tv_enterStation.setText("");
            holder.tv_outStation.setText("");
            holder.carnum.setText("");
        }

        return view;
    }

    static final class ViewHolder {

        TextView tv_enterStation, tv_outStation, carnum;
        LinearLayout ll_zaici;
    }
}
