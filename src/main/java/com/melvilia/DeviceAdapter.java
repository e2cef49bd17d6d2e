/*
 * A ListView adapter that shows one row per BeaconClass with its minor, its major and its list of
 * readings in three TextViews. setDatas swaps in a new list and triggers a redraw. getView reuses
 * recycled rows through a ViewHolder kept as each row's tag, so findViewById runs only when a row
 * is first inflated.
 */
package com.melvilia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BeaconClass> bleDeviceList;

    public DeviceAdapter(Context context, ArrayList<BeaconClass> bleDeviceList) {
        this.context = context;
        this.bleDeviceList = bleDeviceList;
    }

    /**
     * Stores the given list as it is and tells the ListView to redraw all rows.
     */
    public void setDatas(ArrayList<BeaconClass> bleDeviceList) {
        this.bleDeviceList = bleDeviceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public BeaconClass getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (position>=bleDeviceList.size()){
            return null;
        }
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag; a new row is inflated and gets
        // a fresh holder with its three TextViews looked up once.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.adapter_device, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.major = (TextView) convertView.findViewById(R.id.major);
            viewHolder.minor = (TextView) convertView.findViewById(R.id.minor);
            viewHolder.rssilist = (TextView) convertView.findViewById(R.id.rssilist);
        }
        // Prefixing "" turns the int into text; setText with a bare int would be read as a string
        // resource id.
        viewHolder.minor.setText("" + bleDeviceList.get(position).getMinor());
        viewHolder.major.setText("" + bleDeviceList.get(position).getMajor());
        viewHolder.rssilist.setText("" + bleDeviceList.get(position).getIntlist().toString());
        return convertView;
    }

    class ViewHolder {
        TextView major;
        TextView minor;
        TextView rssilist;
    }
}
