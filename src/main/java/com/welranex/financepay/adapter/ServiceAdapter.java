/*
 * Feeds a RecyclerView with one fixed header row followed by one row per Problem, so every adapter
 * position is one ahead of its list index. getItemViewType marks position 0 as the header and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either wires the header's
 * three buttons or fills a problem row with its title, its text lines joined and an icon picked by
 * code. Clicks go to the ServiceListener given through setListener, and handlers are attached only
 * while binding, so the listener must be set before rows are bound. One StringBuilder field is
 * reused across bind calls.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Problem;
import com.welranex.financepay.protocol.ServiceListener;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private List<Problem> data;
  /**
   * Scratch buffer reused by every problem-row bind; it is cleared before each use, so its content
   * only means something within one bind call.
   */
  private StringBuilder sb;
  /**
   * Holds the text lines of the row currently being bound and is overwritten on each bind.
   */
  private List<String > tText;
  /**
   * View type of the header at position 0; TYPE2 covers every other position.
   */
  private final int TYPE1=1;
  private final int TYPE2=2;
  private ServiceListener serviceListener;
  public ServiceAdapter(Context mContext,List<Problem> data){
    this.mContext=mContext;
    this.data=data;
    sb=new StringBuilder();
  }

  // 获取最新的数据刷新到recyclerview上面
  public void setData(List<Problem> data) {
    this.data= data;
    notifyDataSetChanged();
  }

  //接口监听（回调）
  public void setListener( ServiceListener serviceListener) {
    this.serviceListener = serviceListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType comes from getItemViewType, so TYPE1 is only requested for position 0.
    if(viewType==TYPE1){
      return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.service_header,null));
    }else{
      return new ServiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_service_item, null));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    switch (getItemViewType(position)) {
      case TYPE1:
        HeaderHolder holder1= (HeaderHolder) holder;
        // The listener is checked at bind time: if it is still null when the header is bound, the
        // buttons get no click handler until the header is bound again.
        if (serviceListener != null) {
          //点击意见反馈
          holder1.ll_feed_back_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              serviceListener.feedback();
            }
          });
        }
        if (serviceListener != null) {
          //公众号
          holder1.ll_official_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              serviceListener.official();
            }
          });
        }
        if (serviceListener != null) {
          //客服电话
          holder1.ll_service_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              serviceListener.tell();
            }
          });
        }
        break;
      case TYPE2:
        ServiceHolder holder2= (ServiceHolder) holder;
        // Subtract one because position 0 is the header, so position 3 shows data.get(2).
        holder2.title.setText(data.get(position-1).gettName());

        tText=data.get(position-1).gettText();
        // Emptying the shared builder first keeps the previous row's lines out of this row.
        sb.delete(0,sb.length());
        // Each line is followed by a newline, so ["a","b"] becomes "a\nb\n", trailing newline
        // included.
        for (int i=0;i<tText.size();i++) {
          sb.append(tText.get(i)+"\n");
        }
        holder2.text.setText(sb.toString());
        // Codes "1" to "5" pick an icon; any other code clears the icon.
        if("1".equals(data.get(position-1).getCode())){
          holder2.icon_view.setBackgroundResource(R.mipmap.car_icon);
        }else if("2".equals(data.get(position-1).getCode())){
          holder2.icon_view.setBackgroundResource(R.mipmap.zhifu_icon);
        }else if("3".equals(data.get(position-1).getCode())){
          holder2.icon_view.setBackgroundResource(R.mipmap.pass_icon);
        }else if("4".equals(data.get(position-1).getCode())){
          holder2.icon_view.setBackgroundResource(R.mipmap.nopass_icon);
        }else if("5".equals(data.get(position-1).getCode())){
          holder2.icon_view.setBackgroundResource(R.mipmap.beacon_icon);
        }else{
          // Resource 0 removes any icon left on a recycled holder by an earlier row.
          holder2.icon_view.setBackgroundResource(0);
        }
        if (serviceListener != null) {
          holder2.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Reports the list index rather than the adapter position, so a tap on row 1 sends
              // 0.
              serviceListener.ItemOnClick(position-1);
            }
          });
        }
        break;
    }

  }

  @Override
  public int getItemCount() {
    // One extra slot for the header; an empty list still yields a count of 1 and shows the header.
    return data.size()+1;
  }

  @Override
  public int getItemViewType(int position) {
   if(position==0)return TYPE1;
    return TYPE2;
  }

  /**
   * Holds the three clickable sections of the header layout that onBindViewHolder wires to the
   * listener.
   */
  class HeaderHolder extends RecyclerView.ViewHolder {
    private LinearLayout ll_official_account;
    private LinearLayout ll_feed_back_;
    private LinearLayout ll_service_call;
    public HeaderHolder(View view) {
      super(view);
      ll_official_account = view.findViewById(R.id.ll_official_account);
      ll_feed_back_ = view.findViewById(R.id.ll_feed_back_);
      ll_service_call = view.findViewById(R.id.ll_service_call);
    }
  }


  class ServiceHolder extends RecyclerView.ViewHolder {
    public TextView  title;
    public TextView text;
    public ImageView icon_view;
    public ServiceHolder(View view) {
      super(view);
      title = view.findViewById(R.id.title);
      text = view.findViewById(R.id.text);
      icon_view = view.findViewById(R.id.icon_view);
    }
  }
}
