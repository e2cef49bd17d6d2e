/*
 * Shows a list of Trailer records as single text rows from listview_trailer_item, each row
 * displaying the record's call name. updateListView replaces the list and tells the ListView to
 * redraw. setCarType only swaps the reference and relies on some later refresh.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Trailer;

import java.util.List;

/**
 * 车辆型号管理的适配器
 *
 *
 */
public class Trailerdapter extends BaseAdapter {
    private List<Trailer> list = null;
    private Context mContext;

    public Trailerdapter(Context mContext, List<Trailer> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<Trailer> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCarType(List<Trailer> list) {
        // No notifyDataSetChanged here, so visible rows change only when the ListView next asks
        // the adapter for data.
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must not be null by the time the ListView asks for a
        // count.
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches the text view only when no recycled view is supplied; otherwise
        // reuses the holder from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = (View) LayoutInflater.from(mContext).inflate(
                    R.layout.listview_trailer_item, null);
            viewHolder.speed_trailer = (TextView) view.findViewById(R.id.speed_trailer);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.speed_trailer.setText(list.get(i).getCallName());
        return view;
    }


    final static class ViewHolder {
        TextView speed_trailer;
    }

}
