/*
 * Feeds a RecyclerView with StationG entries grouped by type. It shows a section header above the
 * first entry of each run of equal types and hides the item layout of entries whose isNoCard flag
 * is not "Y". Clicks on the item layout go to an optional listener together with the adapter
 * position. updateListView replaces the list reference and redraws everything, and the context
 * given to the constructor is not kept.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.StationG;

import java.util.ArrayList;
import java.util.List;

/*
企业员工填写站点
 */
public class EntsiteAdapter extends RecyclerView.Adapter<EntsiteAdapter.OHolder> {

    /**
     * The initial empty list is replaced in the constructor by the caller's list.
     */
    private List<StationG> datas = new ArrayList<>();

    //定义自己的点击事件
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

    }

    /**
     * Stays null until setOnItemClickListener is called, and clicks before that are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //定义回调方法
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public EntsiteAdapter(List<StationG> datainfos, Context ctx) {
        this.datas = datainfos;
    }

    //刷新数据
    public void updateListView(List<StationG> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public OHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_end_item, null);
        OHolder holder = new OHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(OHolder holder, final int position) {

        StationG info = datas.get(position);
        // A header shows at position 0 or wherever the type differs from the previous entry, so
        // types [city, city, all] get headers on rows 0 and 2 only. This assumes each type forms
        // one contiguous run, and the previous entry's getType must be non-null for equals.
        if (position == 0 || !datas.get(position - 1).getType().equals(info.getType())) {
            holder.tv_index1.setVisibility(View.VISIBLE);
            // A type other than "city" or "all" still makes the header visible, with whatever text
            // the recycled holder last had.
            if ("city".equals(datas.get(position).getType())) {
                holder.tv_index1.setText("附近站点");
            } else if ("all".equals(datas.get(position).getType())) {
                holder.tv_index1.setText("所有站点");
            }
        } else {
            holder.tv_index1.setVisibility(View.GONE);
        }
        // An entry whose item layout is hidden still takes a position, and its header can still
        // show, since only the item layout is set to GONE.
        if ("Y".equals(datas.get(position).getIsNoCard())) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.tv_name1.setText(info.getStationName());
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        //返回的是数据的多少
        return datas.size();
    }

    //得到每一项的几个控件
    public class OHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //布局控件
        public TextView tv_index1, tv_name1;
        public RelativeLayout itemLayout;

        public OHolder(View itemView) {
            super(itemView);
            tv_index1 = (TextView) itemView.findViewById(R.id.tv_index1);
            tv_name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.listviewitem1);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the position at click time rather than at bind time,
                // and it is NO_POSITION (-1) if the item has just been removed.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }
}
