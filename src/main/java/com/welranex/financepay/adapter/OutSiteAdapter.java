/*
 * Lists stations grouped under letter headers in a RecyclerView and reports taps on a row.
 * onBindViewHolder shows a station's first-character header only where that character changes from
 * the row before, so the list has to be sorted by first character for each letter to show as one
 * group. The item layout is passed to the constructor, and the view ids it looks up must exist in
 * that layout.
 */
package com.welranex.financepay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Station;

import java.util.List;

public class OutSiteAdapter extends RecyclerView.Adapter<OutSiteAdapter.SiteViewHolder> {
    private int layoutId;
    private List<Station> list;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The list is kept by reference and is not copied.
     */
    public OutSiteAdapter(List<Station> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }
    /**
     * This replaces the data without notifying the RecyclerView, so the rows already shown stay
     * until something triggers a refresh. updateListView replaces the data and triggers the
     * refresh itself.
     */
    public void setSite(List<Station> list) {
        this.list = list;
    }
    public void updateListView(List<Station> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout width and height set on the root of
        // the item layout are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        SiteViewHolder holder = new SiteViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SiteViewHolder holder, int position) {
        Station site = list.get(position);

        // Worked example: first characters A, A, B show a header on rows 0 and 2 only. The
        // visibility is set in both branches, because a recycled holder may still have the header
        // shown or hidden from an earlier row.
        if (position == 0) {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(site.getFirstCharacter());
        } else {
            Station site1 = list.get(position - 1);
            // getFirstCharacter must be non-null for the row before this one, or this comparison
            // fails.
            if (site1.getFirstCharacter().equals(site.getFirstCharacter())) {
                holder.tvIndex.setVisibility(View.GONE);
            } else {
                holder.tvIndex.setVisibility(View.VISIBLE);
                holder.tvIndex.setText(site.getFirstCharacter());
            }
        }
        holder.tvName.setText(site.getStationName());
    }

    class SiteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvIndex;
        public TextView tvName;
        public RelativeLayout itemLayout;

        public SiteViewHolder(View itemView) {
            super(itemView);
            this.tvIndex = (TextView) itemView.findViewById(R.id.tv_index1);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name1);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.listviewitem1);
            this.itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the row's current position, not the one it had when
                // bound. It can be NO_POSITION (-1) while the adapter is being updated.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , int position);
    }
}
