/*
 * Shows suggestion entries, each a map read through the keys poikey, city and district, in a
 * ListView with two row layouts. A row gets one line of text when its city value is empty, or the
 * key plus city and district when it is not. getItemViewType picks the layout from the city value,
 * getView inflates or recycles the matching holder, and the last switch fills the texts. Declaring
 * two view types makes ListView hand back only recycled views of the same type, which the tag
 * casts rely on.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestAdapter extends BaseAdapter {
  private Context mContext;
  private List<Map<String, Object>> list=new ArrayList<>();
  /**
   * Must match the number of distinct values getItemViewType returns, so ListView keeps a separate
   * recycle pool for each layout.
   */
  private final int VIWE_TYPE_COUNT = 2;   //ViewType 的总数，即布局的种类
  private final int TYPE1 = 0;  //类型1，即只有一个TextView的布局
  private final int TYPE2 = 1;  //类型2，即带城市和区县的布局

  static final class THolder {
    TextView tv_poikey, tv_city,tv_describeContents;
  }

  static final class OHolder {
    TextView tv_poikeys;
  }

  public SuggestAdapter(Context context, List<Map<String, Object>> items) {
    mContext = context;
    list = items;
  }

  //更新UI
  public void updateListView(List<Map<String, Object>> items){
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
  public int getViewTypeCount() {
    return VIWE_TYPE_COUNT;
  }

  @Override
  public int getItemViewType(int position) {
    // The layout is chosen from the city string: "" gives the one-line TYPE1 row, and any
    // non-empty city gives the TYPE2 row.
    if (TextUtils.isEmpty(list.get(position).get("city").toString())) {
      return TYPE1;
    } else {
      return TYPE2;
    }
  }

  /**
   * Turns a map value into text, giving "" for null so a missing key shows as blank instead of
   * throwing.
   */
  private static String textOf(Object value) {
    return value == null ? "" : value.toString();
  }

  @Override
  public long getItemId(int position) {
    long result = 0;
    result = position;
    return result;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View result = null;
    int type = getItemViewType(position);
    THolder holder1 = null;
    OHolder holder2 = null;
    // Only the holder for this position's type is created; the other stays null, and the later
    // switch touches only the one for the same type.
    if (convertView == null) {
      switch (type) {
        case TYPE1:
          holder2 = new OHolder();
          result = LayoutInflater.from(mContext).inflate(R.layout.listview_my_item, null);
          holder2.tv_poikeys = (TextView) result.findViewById(R.id.tv_poikeys);
          result.setTag(holder2);
          break;
        case TYPE2:
          holder1 = new THolder();
          result = LayoutInflater.from(mContext).inflate(R.layout.listview_poi_item, null);
          holder1.tv_poikey = (TextView) result.findViewById(R.id.tv_poikey);
          holder1.tv_city = (TextView) result.findViewById(R.id.tv_city);
          holder1.tv_describeContents = (TextView) result.findViewById(R.id.tv_describeContents);
          result.setTag(holder1);
          break;
      }
    } else {
      result=convertView;
      // The tag cast matches the type because ListView recycles views only within the same view
      // type.
      switch (type) {
        case TYPE1:
          holder2=(OHolder) result.getTag();
          break;
        case TYPE2:
          holder1 = (THolder) result.getTag();
          break;
      }
    }

    switch (type) {
      case TYPE1:
        try {
          // This field calls toString directly, so a missing poikey throws and the empty catch
          // leaves the text as it was.
          holder2.tv_poikeys.setText(list.get(position).get("poikey").toString());
        } catch (Exception e) {

        }
        break;
      case TYPE2:
        try {
          // Every field goes through textOf, so missing keys give blank text instead of an
          // exception.
          holder1.tv_poikey.setText(textOf(list.get(position).get("poikey")));
          holder1.tv_city.setText(textOf(list.get(position).get("city")));
          holder1.tv_describeContents.setText(textOf(list.get(position).get("district")));



        } catch (Exception e) {

        }

        break;
    }
    return result;
  }
}
