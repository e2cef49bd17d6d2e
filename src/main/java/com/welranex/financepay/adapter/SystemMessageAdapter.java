/*
 * Lists SystemMessage entries in a ListView, each row showing the title, description, send time
 * and an unread marker. getView inflates a row with a ViewHolder on first use and reads it back
 * from the view's tag after that. It then sets the marker by read state: "N" shows the unread
 * image and "Y" hides it. updateListView replaces the list and redraws.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.SystemMessage;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
  private Context mContext;
  private List<SystemMessage> list=null;
  /**
   * Kept as a field but reassigned on every getView call, so it only refers to the row currently
   * being bound.
   */
  ViewHolder viewHolder = null;

  static final class ViewHolder {
    TextView tv_messagetitle,tv_messagecontent,tv_systemmessageTime;
    ImageView tv2_read;
  }

  public SystemMessageAdapter(Context context, List<SystemMessage> items, String flag) {
    mContext = context;
    list = items;
  }

  //更新UI
  public void updateListView(List<SystemMessage> items){
    list=items;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    Object result = null;
    result = list.get(position);
    return result;
  }

  @Override
  public long getItemId(int position) {
    long result = 0;
    // The id is just the position and carries nothing from the message.
    result = position;
    return result;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View result = null;

    // With no recycled view, the row is inflated and its holder stored in the tag; otherwise the
    // holder is read back from the recycled view's tag.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      result = LayoutInflater.from(mContext).inflate(R.layout.listview_systemmessage_item, null);
      viewHolder.tv_messagetitle = (TextView) result.findViewById(R.id.tv_messagetitle);
      viewHolder.tv_messagecontent = (TextView) result.findViewById(R.id.tv_messagecontent);
      viewHolder.tv_systemmessageTime = (TextView) result.findViewById(R.id.tv_systemmessageTime);
      viewHolder.tv2_read = (ImageView) result.findViewById(R.id.tv2_read);
      result.setTag(viewHolder);

    } else {
      result = convertView;
      viewHolder = (ViewHolder) result.getTag();
    }
    viewHolder.tv_messagetitle.setText(list.get(position).getTitle());
    viewHolder.tv_messagecontent.setText(list.get(position).getDescription());
    // "N" makes the marker visible and sets the unread image on every bind; a read state other
    // than "N" or "Y" leaves the marker as it was last set on this view.
    if ("N".equals(list.get(position).getReadState()))
    {viewHolder.tv2_read.setVisibility(View.VISIBLE);
      viewHolder.tv2_read.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.noread));}
    // INVISIBLE rather than GONE keeps the marker's space in the layout.
    if ("Y".equals(list.get(position).getReadState())) {viewHolder.tv2_read.setVisibility(View.INVISIBLE);}
    viewHolder.tv_systemmessageTime.setText(list.get(position).getSendTimeStr());

    return result;
  }
}
