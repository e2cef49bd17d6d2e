/*
 * Fills a grid with Account package cells that show month and money text. Each cell is styled by
 * two things: whether its position is below the month limit set through setMonth, and whether its
 * Account is marked as selected. Cells at or past the limit are greyed out and disabled, and
 * available cells get a selected or unselected background. setMonth stores the limit and redraws;
 * the limit starts at 12.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐
 */
public class SpreadGridViewAdapter extends BaseAdapter {
  private Context context;
  private List<Account> data=new ArrayList<>();
  /**
   * Number of leading cells that stay enabled: with month 3, positions 0 to 2 are usable and
   * position 3 onward is greyed out.
   */
  private int month=12;

  public SpreadGridViewAdapter(Context context, List<Account> data) {
    this.context=context;
    this.data=data;
  }

  public void setMonth(int month) {
    this.month = month;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    // getItem always returns null and getItemId always returns 0, so callers must look up the
    // Account in their own list by position.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder =null;
    if (convertView==null){
      holder =new ViewHolder();
      convertView= LayoutInflater.from(context).inflate(R.layout.item_spread_gridview,null);
      holder.text_month= convertView.findViewById(R.id.text_month);
      holder.text_money= convertView.findViewById(R.id.text_money);
      holder.rl_bg= convertView.findViewById(R.id.rl_bg);
      convertView.setTag(holder);
    }else{
      holder= (ViewHolder) convertView.getTag();
    }
    holder.text_month.setText(data.get(position).getMonth());
    holder.text_money.setText(data.get(position).getMoney());

    // Compares the limit with the cell index: with month 12 and six cells, all six are enabled.
    if (month>position){
      //保可用
      holder.rl_bg.setEnabled(true);

      // The adapter only reads isOnclick, so changing the selection means updating the Account
      // data and then refreshing the adapter.
      if (data.get(position).isOnclick()){
        //选中
        holder.rl_bg.setBackgroundResource(R.mipmap.select_bg);
        holder.text_month.setTextColor(context.getResources().getColor(R.color.blue));
        holder.text_money.setTextColor(context.getResources().getColor(R.color.blue));

      }else{
        holder.rl_bg.setBackgroundResource(R.mipmap.noselect_bg);
        holder.text_month.setTextColor(context.getResources().getColor(R.color.black1));
        holder.text_money.setTextColor(context.getResources().getColor(R.color.black2));

      }
    }else{
      holder.rl_bg.setBackgroundResource(R.mipmap.enabled_select_bg);
      holder.text_month.setTextColor(context.getResources().getColor(R.color.grey3));
      holder.text_money.setTextColor(context.getResources().getColor(R.color.grey3));
      holder.rl_bg.setEnabled(false);

    }

    return convertView;
  }



  class ViewHolder{
    TextView text_month;
    TextView text_money;
    RelativeLayout rl_bg;
  }
}
