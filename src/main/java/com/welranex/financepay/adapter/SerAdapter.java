/*
 * Feeds a ListView with one text row per Service entry, and each row of listview_alart_item shows
 * the entry's getCallName() in speed_alart. A row view is inflated only when none is recycled, and
 * its TextView is cached in a ViewHolder tag for later binds. updateListView replaces the list and
 * redraws, while setCarType replaces it without notifying the ListView.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Service;

import java.util.List;

public class SerAdapter extends BaseAdapter
{
    private Context mContext;
    private List<Service> list = null;

    public SerAdapter(Context mContext, List<Service> list)
    {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<Service> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCarType(List<Service> list)
    {
        this.list = list;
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
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.listview_alart_item, null);
            holder.speed_alart = (TextView) convertView.findViewById(R.id.speed_alart);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is written on every bind because a recycled row still shows the previous
        // entry's text.
        holder.speed_alart.setText(list.get(position).getCallName());
        return convertView;
    }

    static final class ViewHolder
    {
        TextView speed_alart;
    }
}
