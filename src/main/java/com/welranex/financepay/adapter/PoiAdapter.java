/*
 * Shows place search items as key, city and district rows, and filters them by key prefix through
 * Android's Filter. On the first filtering the current list is copied into mList, and that copy
 * stays the full source for every later filtering. Each published result then replaces list, which
 * is what getCount and getView read. An empty query brings back the full copy. The filter can only
 * narrow the results from that first copy; items added to the list later are not included.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * getItem returns null and getItemId returns 0 for every position, so callers must keep their own
 * reference to the items.
 */
public class PoiAdapter extends BaseAdapter implements Filterable{
    private List<PoiItem> list = null;
    private Context context;
    /**
     * Created lazily and then reused, so every filter call shares the same mList snapshot.
     */
    MyFilter myFilter;
    /**
     * Holds the query text of the last published result.
     */
    String tempKeyString;
    private List<PoiItem> mList;
    public PoiAdapter(Context context,List<PoiItem> list) {
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_poi_item, null);
            holder.tv_poikey = (TextView) convertView.findViewById(R.id.tv_poikey);
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            holder.tv_describeContents = (TextView) convertView.findViewById(R.id.tv_describeContents);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // Key, city and district must all be non-null, because toString is called on each one.
        holder.tv_poikey.setText(list.get(position).getKey().toString());
        holder.tv_city.setText(list.get(position).getCity().toString());
        holder.tv_describeContents.setText(list.get(position).getDistrict().toString());

        return convertView;
    }
    public final class viewHolder {
        TextView tv_poikey;
        TextView tv_city;
        TextView tv_describeContents;
    }
    @Override
    public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i(" constraint ", "constraint == " + constraint);
            FilterResults results = new FilterResults();
            int count;
            // The snapshot is taken only once, from whatever list holds at the first filtering.
            if (mList == null)
                mList = new ArrayList<PoiItem>(list);

            // 如果搜索框内容为空,就恢复原始数据
            if (constraint == null || constraint.length() == 0) {

                List<PoiItem> list = mList;
                count = list.size();
                results.values = list;
                results.count = count;
            } else {
                // Only the query is lower-cased, not the key, so the match depends on letter case:
                // the query "Ba" becomes "ba" and matches the key "bank" but not "Bank".
                String prefixString = constraint.toString().toLowerCase();

                List<PoiItem> value = mList;
                count = value.size();
                final List<PoiItem> newValues = new ArrayList<PoiItem>(count);
                // The result list is filled in snapshot order. Null items and items with a null
                // key are skipped, because neither can be matched.
                for (int i = 0; i < count; i++) {
                    final PoiItem pm = (PoiItem) value.get(i);
                    if (pm == null)
                        continue;
                    if (pm.getKey() == null)
                        continue;
                    // This is a prefix match only. The query "ba" does not match the key "aba".
                    if ((pm.getKey()).startsWith(prefixString) ) {
                        newValues.add(pm);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<PoiItem> valueList = (ArrayList<PoiItem>) results.values;
            String[] aa = null;
            // A null result leaves the shown list unchanged.
            if (valueList != null) {
                aa = new String[valueList.size()];
                for (int i = 0; i < valueList.size(); i++) {
                }
                    // Assumes a non-null constraint. An empty query arrives here as an empty
                    // string and restores the full snapshot.
                    tempKeyString = constraint.toString();
                list = valueList;
                notifyDataSetChanged();
            }
        }

    }
}
