/*
 * Fills coupon rows from a list of Coupon entries, and each row shows a spend threshold line, an
 * expiry line, the product name and the product amount. Rows are recycled through a ViewHolder
 * stored as the view's tag. updateListView replaces the list and refreshes the view. setCarType
 * replaces the list without a refresh, so callers that use it must notify on their own.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context mContext;
    // 数据集合
    private List<Coupon> list = null;

    public CouponAdapter(Context context, List<Coupon> lists) {
        this.mContext = context;
        this.list = lists;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param lists
     */
    public void updateListView(List<Coupon> lists) {
        this.list = lists;
        notifyDataSetChanged();
    }

    public void setCarType(List<Coupon> list) {
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        // Child views are looked up once, when a row is first inflated from listview_coupon_item,
        // and recycled rows take the holder from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_coupon_item, null);
            viewHolder.tv_manjian = (TextView) view.findViewById(R.id.tv_manjian);
            viewHolder.tv_youxiaoqi = (TextView) view.findViewById(R.id.tv_youxiaoqi);
            viewHolder.youhuijuanjine = (TextView) view.findViewById(R.id.youhuijuanjine);
            viewHolder.text_detai = (TextView) view.findViewById(R.id.text_detai);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The threshold text is built around getAccessLimit, so a limit of 100 gives "满100元可用". A
        // null limit is printed as "null" by string concatenation.
        viewHolder.tv_manjian.setText("满" + list.get(position).getAccessLimit() +"元可用");
        viewHolder.tv_youxiaoqi.setText("有效期至: " + list.get(position).getProductExpiredTime());
        viewHolder.text_detai.setText(list.get(position).getProductName());
        // The amount is shown as given, with no unit or formatting added.
        viewHolder.youhuijuanjine.setText(list.get(position).getProductMoney());
        return view;
    }

    final static class ViewHolder {
        TextView tv_manjian;
        TextView tv_youxiaoqi;
        TextView youhuijuanjine;
        TextView text_detai;
    }
}
