/*
 * Shows a plain list of dictionary labels, one text line per row, using a cached ViewHolder to
 * reuse rows. updateListView swaps the data and refreshes the list. setCarType swaps it without a
 * refresh.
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
import com.welranex.financepay.entity.Passway;

import java.util.List;

public class PasswayAdapter extends BaseAdapter {
    private Context context;
    private List<Passway> list;
    public PasswayAdapter(Context context, List<Passway> list) {
        this.list = list;
        this.context = context;
    }
    public void updateListView(List<Passway> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * The ListView is not notified here, so callers must refresh it themselves or use
     * updateListView.
     */
    public void setCarType(List<Passway> list) {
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_cartype_item, null);
            holder.tv_cartype = (TextView) convertView.findViewById(R.id.tv_cartype);
            holder.image_heiheihei = (ImageView) convertView.findViewById(R.id.image_heiheihei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image in every row is hidden, whatever its item holds.
        holder.image_heiheihei.setVisibility(View.GONE);
        // Each row shows only the item's dictionary value label.
        holder.tv_cartype.setText(list.get(position).getDicValueLabel());
        return convertView;
    }
    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    final static class ViewHolder {
        TextView tv_cartype;
        ImageView image_heiheihei;
    }
}
