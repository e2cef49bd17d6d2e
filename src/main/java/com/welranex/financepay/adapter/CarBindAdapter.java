/*
 * Adapts a list of BindCar records to list rows. Each row shows the plate number with a gap after
 * its second character, a status icon chosen by bind state, and a badge with the plate's first
 * character whose background follows the plate colour. updateListView swaps in a new list and asks
 * the view to refresh. getCount and getItem read straight from the current list, so that list must
 * not be null. Rows are recycled through a ViewHolder stored as the row view's tag.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.BindCar;

import java.util.ArrayList;

/*
车辆绑卡适配器
 */
public class CarBindAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BindCar> mAppList;
    /**
     * The list is kept by reference, and a null list makes getCount throw on the first layout
     * pass.
     */
    public CarBindAdapter(Context context, ArrayList<BindCar> appList) {
        this.mAppList = appList;
        this.context = context;
    }
    public void updateListView(ArrayList<BindCar> appList){
        this.mAppList = appList;
        notifyDataSetChanged();
    }
    public int getCount() {
        return mAppList.size();
    }
    public Object getItem(int position) {
        return mAppList.get(position);
    }
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay tied to a record after updateListView
        // reorders or replaces the list.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row builds a ViewHolder whose constructor stores itself as the tag, so the getTag
        // read below works for both new and recycled rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listview_carbinder_item, null);
            holder = new ViewHolder(convertView);
        }
        holder = (ViewHolder) convertView.getTag();
        // Two spaces are inserted at index 2 to split the plate, so "AB1234" becomes "AB  1234". A
        // plate shorter than two characters makes insert throw.
        StringBuilder strBuilder = new StringBuilder(mAppList.get(position).getCarPlateNo());
        holder.tv_cheliang_chaxun.setText(strBuilder.insert(2,"  ").toString());
        // Bind states "1", "3", "0" and "4" each pick an icon. Any other value loads nothing, so a
        // recycled row keeps the icon it last showed.
        if("1".equals(mAppList.get(position).getBindState())){
            Glide.with(context.getApplicationContext()).load(R.mipmap.approved).into(holder.tv_cheliang_status);//通过
        }else if("3".equals(mAppList.get(position).getBindState())){
            Glide.with(context.getApplicationContext()).load(R.mipmap.failure).into(holder.tv_cheliang_status);//未通过
        }else if("0".equals(mAppList.get(position).getBindState())){
            Glide.with(context.getApplicationContext()).load(R.mipmap.review).into(holder.tv_cheliang_status);//审核中
        }else if("4".equals(mAppList.get(position).getBindState())){
            Glide.with(context.getApplicationContext()).load(R.mipmap.rev).into(holder.tv_cheliang_status);
        }

        //截取车牌第一个字符
        StringBuilder sb = new StringBuilder(mAppList.get(position).getCarPlateNo());
        // The first character is taken, so "AB1234" gives "A". Plates shorter than two characters
        // never reach this line because the insert above throws first.
        holder.text_image.setText(sb.substring(0,1));

        //判断是新能源还是小车
        if("blue".equals(mAppList.get(position).getCarPlateColor())){
            holder.text_image.setBackgroundResource(R.drawable.selector1);
        }else if("yellow".equals(mAppList.get(position).getCarPlateColor())){
            holder.text_image.setBackgroundResource(R.drawable.selector2);
        }else if("green".equals(mAppList.get(position).getCarPlateColor())){
            holder.text_image.setBackgroundResource(R.drawable.selector4);
        }
        return convertView;
    }

    /**
     * Holds the three child views of one row, and its constructor tags the row with itself so
     * getView can fetch it back.
     */
    class ViewHolder {
        TextView tv_cheliang_chaxun; //车牌号
        ImageView tv_cheliang_status;  //车牌状态
        TextView text_image;    //车头的第一个字
        public ViewHolder(View itemView) {
            tv_cheliang_chaxun = (TextView) itemView.findViewById(R.id.tv_cheliang_chaxun);
            tv_cheliang_status = (ImageView) itemView.findViewById(R.id.tv_cheliang_status);
            text_image = (TextView) itemView.findViewById(R.id.text_image);
            itemView.setTag(this);
        }
    }
}
