/*
 * Displays Station entries in a RecyclerView with the caller's row layout. An index letter appears
 * only where the first character changes from the previous row, so the list should be sorted by
 * it. Each row shows an ImageTextView avatar drawn with the station name over one of five colours
 * picked by position, plus the name as text. Clicks on the row layout reach the listener set by
 * setOnItemClickListener together with the adapter position, and setStations replaces the data and
 * refreshes.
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
import com.welranex.view.ImageTextView;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ContactsViewHolder> {
  private List<Station> stations;
  /**
   * Row layout resource; it must contain tv_index, iv_avatar, tv_name and listviewitem, because
   * the holder casts each of them.
   */
  private int layoutId;

  /**
   * Five avatar colour values that onBindViewHolder cycles through by position modulo 5.
   */
  private static final int IMAGE_COLOR_1 = -10115329;
  private static final int IMAGE_COLOR_2 = -13312;
  private static final int IMAGE_COLOR_3 = -362669;
  private static final int IMAGE_COLOR_4 = -9519585;
  private static final int IMAGE_COLOR_5 = -1354628;

  // 添加点击监听器

  private OnRecyclerViewItemClickListener mOnItemClickListener = null;


  // 添加点击监听接口
  public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
  }


  public StationAdapter(List<Station> stations,int layoutId){
    this.stations=stations;
    this.layoutId=layoutId;

  }

  public void setStations(List<Station> stations) {
    this.stations = stations;
    notifyDataSetChanged();
  }

  @Override
  public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view= LayoutInflater.from(parent.getContext()).inflate(layoutId,null);
    return   new ContactsViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ContactsViewHolder holder, int position) {
    Station Station=stations.get(position);
    // The index is hidden when the previous station has the same first character: for "B","B","C"
    // it shows on rows 0 and 2 only.
    if(position!=0&&stations.get(position-1).getFirstCharacter().
            equals(Station.getFirstCharacter())){
      holder.tvIndex.setVisibility(View.GONE);
    }else {
      holder.tvIndex.setVisibility(View.VISIBLE);
      holder.tvIndex.setText(Station.getFirstCharacter());
    }

    // For non-negative positions the remainder is always 0 to 4, so one case always matches and
    // the colours repeat every five rows; row 7 gets IMAGE_COLOR_3.
    switch (position%5) {
      case 0:
        holder.ivAvatar.setImageColor(IMAGE_COLOR_1);
        break;
      case 1:
        holder.ivAvatar.setImageColor(IMAGE_COLOR_2);
        break;
      case 2:
        holder.ivAvatar.setImageColor(IMAGE_COLOR_3);
        break;
      case 3:
        holder.ivAvatar.setImageColor(IMAGE_COLOR_4);
        break;
      case 4:
        holder.ivAvatar.setImageColor(IMAGE_COLOR_5);
        break;
    }

    holder.ivAvatar.setImageText(Station.getStationName());
    // Asks the avatar to redraw with the colour and text just set.
    holder.ivAvatar.invalidate();
    holder.tvName.setText(Station.getStationName());

  }


  @Override
  public int getItemCount() {
    return stations.size();
  }

  class ContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public RelativeLayout itemLayout;
    public TextView tvIndex;
    public ImageTextView ivAvatar;
    public TextView tvName;

   public ContactsViewHolder(View itemView) {
     super(itemView);
     tvIndex=(TextView)itemView.findViewById(R.id.tv_index);
     ivAvatar=(ImageTextView)itemView.findViewById(R.id.iv_avatar);
     tvName=(TextView)itemView.findViewById(R.id.tv_name);
     itemLayout=(RelativeLayout)itemView.findViewById(R.id.listviewitem);
      // Clicks are taken only on the RelativeLayout found by listviewitem.
      itemLayout.setOnClickListener(this);
   }

    @Override
    public void onClick(View v) {
      if (mOnItemClickListener != null) {
        // The position is read at click time and can be NO_POSITION (-1) while the layout is
        // updating.
        mOnItemClickListener.onItemClick(v, getAdapterPosition());
      }
    }
  }

  // 设置点击监听器
  public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }
}
