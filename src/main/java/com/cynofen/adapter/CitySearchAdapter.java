/*
 * Shows search results as RecyclerView rows of title and detail, coloring the part of each title
 * that matches the current search text. setDatas replaces the list and the search text together
 * and redraws, so the highlight is always computed against the text that produced that list. Each
 * position has the single view type TYPE1, so one layout is inflated and onBindViewHolder fills an
 * OHolder. Row taps go to the listener set through setOnItemClickListener, together with the bound
 * position.
 */
package com.cynofen.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Special;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Special> datas = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClicklistener = null;
    private final static int TYPE1 = 1;
    /**
     * Search term used for highlighting; only setDatas sets it, and the constructor leaves it
     * null.
     */
    private String text;

    public CitySearchAdapter(List<Special> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    public void setDatas(List<Special> datas, String text) {
        this.datas = datas;
        this.text = text;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE1) {
            // attachToRoot is false so RecyclerView adds the row itself while layout params still
            // come from parent.
            return new OHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_search_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE1) {
            OHolder hViewHolder = (OHolder) holder;
            String type = datas.get(position).getTitle().toString();
            // Splits the title around the first occurrence of text and wraps that part in a font
            // tag. For the title "City tax office" and text "tax" the result is "City <font
            // color=...>tax</font> office", which Html.fromHtml renders with the colored match.
            String typeshow=type.substring(0, type.indexOf(text)) + "<font color=\"#65a6ff\">"
                    + type.substring(type.indexOf(text), type.indexOf(text) + text.length()) + "</font>"
                    + type.substring(type.indexOf(text) + text.length(), type.length());
            hViewHolder.text_service_name.setText(Html.fromHtml(typeshow));
            hViewHolder.text_detail.setText(datas.get(position).getDetail().toString());
            // The listener is reset on each bind, so a recycled holder reports the position it was
            // last bound to.
            hViewHolder.rl_present.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // Every row returns TYPE1, so the viewType test in onCreateViewHolder always takes the
        // inflate branch.
        return TYPE1;
    }

    public class OHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_present;
        TextView text_service_name;
        TextView text_detail;

        public OHolder(View itemView) {
            super(itemView);
            // Views are found once per holder and reused on every bind.
            text_service_name = itemView.findViewById(R.id.text_service_name);
            text_detail = itemView.findViewById(R.id.text_detail);
            rl_present = itemView.findViewById(R.id.rl_present);
        }
    }
}
