/*
 * Shows service points, each row giving a name, a second line read from the point's url field, and
 * a call area. getView reuses rows through a ViewHolder tag and attaches the call handler again on
 * each bind, so a tap reports the position of the row now shown to the OnCallClickListener.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Point;

import java.util.List;

public class PointsAdapter extends BaseAdapter {
    private Context mContext;
    private OnCallClickListener mOnCallClickListener = null;
    private List<Point> list = null;
    public PointsAdapter(Context mContext, List<Point> list) {
        this.mContext = mContext;
        this.list = list;
    }
    /**
     * Replaces the backing list and redraws at once. The list is not copied, so later changes to
     * it affect the shown rows.
     */
    public void updateListView(List<Point> list) {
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
        // Positions are used as ids, so ids change when items move.
        return arg0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listview_point_item, null);
            holder.tv_pointtitle =  (TextView)convertView.findViewById(R.id.tv_pointtitle);
            holder.tv_station =  (TextView)convertView.findViewById(R.id.tv_station);
            holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_pointtitle.setText(list.get(position).getName());
        // The second text line shows getUrl, not a station name.
        holder.tv_station.setText(list.get(position).getUrl());
        // The handler is attached again on each bind so it captures the current position instead
        // of the one this recycled view held before.
        holder.ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no listener registered does nothing.
                if (mOnCallClickListener != null) {
                    mOnCallClickListener.onItemClick(view, position);
                }
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        TextView tv_pointtitle, tv_station;
        LinearLayout ll_call;

    }

    public void setOnCallClickListener(OnCallClickListener mOnCallClickListener) {
        this.mOnCallClickListener = mOnCallClickListener;
    }

    public interface OnCallClickListener {
        public abstract void onItemClick(View view, int postion);

    }

}
