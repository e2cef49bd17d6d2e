/*
 * Lists Site entries in a RecyclerView using a row layout supplied by the caller. An index letter
 * is shown only on the first row of each run of equal first characters, so the list is expected to
 * be sorted by first character. Each holder sends row clicks to the
 * OnRecyclerViewItemClickListener set with setOnItemClickListener, passing the clicked view and
 * the adapter position.
 */
package com.welranex.financepay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Site;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.SiteViewHolder> {
  private List<Site> list;
  /**
   * Layout resource inflated for every row; it must contain tv_index1, tv_name1 and listviewitem1,
   * because the holder looks them up and casts them.
   */
  private int layoutId;

  // 添加点击监听器

  private OnRecyclerViewItemClickListener mOnItemClickListener = null;


  // 添加点击监听接口
  public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
  }


  public SiteAdapter(List<Site> list,int layoutId){
    this.list=list;
    this.layoutId=layoutId;
  }

  /**
   * Only swaps the list; unlike updateListView it does not notify, so the shown rows stay as they
   * are until something else triggers a refresh.
   */
  public void setSite(List<Site> list) {
    this.list = list;
  }


  //更新UI
  public void updateListView(List<Site> items){
    list=items;
    notifyDataSetChanged();
  }


  @Override
  public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view= LayoutInflater.from(parent.getContext()).inflate(layoutId,null);
    return   new SiteViewHolder(view);
  }

  @Override
  public void onBindViewHolder(SiteViewHolder holder, int position) {
    Site site=list.get(position);
    // The index is hidden when the previous row has the same first character: for "A","A","B" it
    // shows on rows 0 and 2 only.
    if(position!=0&&list.get(position-1).getFirstCharacter().
            equals(site.getFirstCharacter())){
      holder.tvIndex.setVisibility(View.GONE);
    }else {
      holder.tvIndex.setVisibility(View.VISIBLE);
      holder.tvIndex.setText(site.getFirstCharacter());
    }

    holder.tvName.setText(site.getStationName());

  }


  @Override
  public int getItemCount() {
    return list.size();
  }

  class SiteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public RelativeLayout itemLayout;
    public TextView tvIndex;
    public TextView tvName;

    public SiteViewHolder(View itemView) {
     super(itemView);
     tvIndex=(TextView)itemView.findViewById(R.id.tv_index1);
     tvName=(TextView)itemView.findViewById(R.id.tv_name1);
     itemLayout=(RelativeLayout)itemView.findViewById(R.id.listviewitem1);
      // Only the RelativeLayout is the click target, so taps are routed only where they land on
      // it.
      itemLayout.setOnClickListener(this);
   }

    @Override
    public void onClick(View v) {
      if (mOnItemClickListener != null) {
        // getAdapterPosition is read at click time, so it reflects later inserts or removals and
        // can be NO_POSITION (-1) while the layout is updating.
        mOnItemClickListener.onItemClick(v, getAdapterPosition());
      }
    }
  }

  // 设置点击监听器
  public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }
}
