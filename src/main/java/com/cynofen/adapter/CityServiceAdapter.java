/*
 * Lists provinces by name in a RecyclerView and passes row taps, with the row position, to a
 * listener set from outside. setDatas replaces the list reference and redraws every row. Each row
 * has view type TYPE1 and uses the city_service_item layout, whose views OHolder looks up once per
 * holder.
 */
package com.cynofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class CityServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Province> datas = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClicklistener = null;
    private final static int TYPE1 = 1;

    public CityServiceAdapter(List<Province> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    public void setDatas(List<Province> datas) {
        // The list is used by reference, so changes to it show up after the next notify call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is not checked here, since getItemViewType gives TYPE1 for every row;
        // attachToRoot is false so RecyclerView attaches the row itself.
        return new OHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_service_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE1) {
            OHolder hViewHolder = (OHolder) holder;
            hViewHolder.text_province_name.setText(datas.get(position).getName().toString());
            // The listener is set again on each bind, so a recycled holder reports its current
            // position, not the one it first showed.
            hViewHolder.rl_present.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is set, and again after it is cleared with
                    // null.
                    if (onItemClicklistener != null) {
                        onItemClicklistener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE1;
    }

    //内部类，继承RecyclerView.ViewHolder
    public class OHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the row's views so binding does no findViewById lookups.
         */
        RelativeLayout rl_present;
        TextView text_province_name;

        public OHolder(View itemView) {
            super(itemView);
            text_province_name=itemView.findViewById(R.id.text_province_name);
            rl_present = itemView.findViewById(R.id.rl_present);
        }
    }
}
