/*
 * Backs a ListView of Shop items, each row showing the product detail, the integer price, the
 * quantity and an image that Glide loads from a fixed base address plus the item's image name.
 * getView recycles row views through a ViewHolder kept in each view's tag. updateListView swaps in
 * a new list and asks the ListView to redraw.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.Shop;

import java.util.ArrayList;

public class ShopAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<Shop> list = null;

  /**
   * Caches the row's child views, so findViewById runs only when a row is first inflated.
   */
  static final class ViewHolder {
    TextView tv_shop_title, tv_shop_prices, tv_shop_nums;
    ImageView image_shop;
  }

  public ShopAdapter(Context context, ArrayList<Shop> items) {
    mContext = context;
    list = items;
  }

  //更新UI
  public void updateListView(ArrayList<Shop> items){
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
    // The id is just the position and carries nothing from the Shop.
    result = position;
    return result;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View result = null;
    final ViewHolder holder;
    // With no recycled view, the row is inflated and its holder stored in the tag; otherwise the
    // holder is read back from the tag, which requires every recycled view to come from this
    // adapter.
    if (convertView == null) {
      holder = new ViewHolder();
      result = LayoutInflater.from(mContext).inflate(R.layout.listview_shop_item, null);
      holder.tv_shop_title = (TextView) result.findViewById(R.id.tv_shop_title);
      holder.tv_shop_prices = (TextView) result.findViewById(R.id.tv_shop_prices);
      holder.tv_shop_nums = (TextView) result.findViewById(R.id.tv_shop_nums);
      holder.image_shop = (ImageView) result.findViewById(R.id.image_shop);
      result.setTag(holder);

    } else {
      result = convertView;
      holder = (ViewHolder) result.getTag();
    }
    holder.tv_shop_title.setText(list.get(position).getProductDetail());
    // Concatenating with "" turns the number into text; passing an int straight to setText would
    // make Android treat it as a string resource id.
    holder.tv_shop_prices.setText(""+list.get(position).getProductPriceInt());
    holder.tv_shop_nums.setText(""+list.get(position).getProductNum());
    //显示图片
    Glide.with(mContext)
            .load("http://m.images.example/zpay/"+list.get(position).getProductImg())
            .into(holder.image_shop);
    return result;
  }
}
