/*
 * Shows a list of vehicles as plate rows, where each row gets a status icon, a plate background, a
 * plate text color and an optional vehicle-type badge. getView inflates a row once, caches its
 * views in a ViewHolder stored as the view tag, and rebinds every field on each call, because
 * Android hands back recycled rows that still show an earlier vehicle. The bind state picks the
 * status icon and whether the use area is shown. The plate color picks the background, the text
 * color and the badge style. Taps on the verify area go to the qualification listener along with
 * the row position.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.HighSpeedCar;

import java.util.ArrayList;

public class NoCardPassAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter reads this list directly and does not copy it, so the count and contents always
     * follow the caller's list.
     */
    private ArrayList<HighSpeedCar> list = null;
    /**
     * Holds only the holder of the row bound most recently; getView replaces it on every call, so
     * it must not be read outside getView.
     */
    private ViewHolder viewHolder = null;
    private OnDeteleItemClickListener mOnDeteleItemClickListener = null;
    private OnQualificationClickListener mOnQualificationClickListener = null;
    public NoCardPassAdapter(Context context, ArrayList<HighSpeedCar> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Rows are matched by position, so the list must not change between the count the ListView
     * read and this call.
     */
    public View getView(final int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_nocardpass_item, null);
            viewHolder.carNOTv = (TextView) convertView
                    .findViewById(R.id.tv_carNo);
            // The layout's own text color is saved before any bind changes it, so a row reused
            // from a colored plate can go back to the default color in the fallback branch below.
            viewHolder.defaultTextColor = viewHolder.carNOTv.getTextColors();
            viewHolder.tv_highspeed_status = (ImageView) convertView
                    .findViewById(R.id.tv_highspeed_status);
            viewHolder.rl_use = (RelativeLayout) convertView
                    .findViewById(R.id.rl_use);
            viewHolder.checkVerfyLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_verfy);
            viewHolder.ll_carcolorbackground = (ImageView) convertView
                    .findViewById(R.id.ll_carcolorbackground);
            viewHolder.rl_cloud = (RelativeLayout) convertView
                    .findViewById(R.id.rl_cloud);
            viewHolder.image_superscript = (TextView) convertView
                    .findViewById(R.id.image_superscript);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A plate such as "AB12345" is shown as "AB  12345": two spaces go in after the first two
        // characters. The plate number must therefore be non-null and at least two characters
        // long.
        StringBuilder builder = new StringBuilder(list.get(position).getCarNo());
        viewHolder.carNOTv.setText(builder.insert(2,"  ").toString());
        // Bind state codes "1" and "5" show the use area, and all other codes hide it. Every
        // branch hides the cloud area. A code outside "0" to "5" that is also not empty matches no
        // branch, so the icon and visibility stay as the recycled row last set them.
        if ("1".equals(list.get(position).getBindState())) {
            try{
                viewHolder.tv_highspeed_status
                        .setBackgroundResource(R.mipmap.approved);
            }catch(Exception e){
            }
            viewHolder.rl_use.setVisibility(View.VISIBLE);
            viewHolder.rl_cloud.setVisibility(View.GONE);
        } else if ("0".equals(list.get(position).getBindState())) {
            try{
                viewHolder.tv_highspeed_status
                        .setBackgroundResource(R.mipmap.review);
            }catch(Exception e){
            }
            viewHolder.rl_use.setVisibility(View.GONE);
            viewHolder.rl_cloud.setVisibility(View.GONE);
        } else if ("2".equals(list.get(position).getBindState())) {
            try{
                viewHolder.tv_highspeed_status
                        .setBackgroundResource(R.mipmap.blacklist);
            }catch(Exception e){
            }
            viewHolder.rl_use.setVisibility(View.GONE);
            viewHolder.rl_cloud.setVisibility(View.GONE);
        } else if ("3".equals(list.get(position).getBindState())) {
            try{
                viewHolder.tv_highspeed_status
                        .setBackgroundResource(R.mipmap.failure);
            }catch(Exception e){
            }
            viewHolder.rl_use.setVisibility(View.GONE);
            viewHolder.rl_cloud.setVisibility(View.GONE);
        } else if ("5".equals(list.get(position).getBindState())) {
            try{
                viewHolder.tv_highspeed_status
                        .setBackgroundResource(R.mipmap.rove);
            }catch(Exception e){
            }
            viewHolder.rl_use.setVisibility(View.VISIBLE);
            viewHolder.rl_cloud.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(list.get(position).getBindState())
                || "4".equals(list.get(position).getBindState())) {
            try{
            viewHolder.tv_highspeed_status
                    .setBackgroundResource(R.mipmap.rev);
            }catch(Exception e){

            }
            viewHolder.rl_use.setVisibility(View.GONE);
            viewHolder.rl_cloud.setVisibility(View.GONE);
        }
        // The listener is attached again on each bind so that the position it captures belongs to
        // the row now shown, not to the row this view held before.
        viewHolder.checkVerfyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap before any listener is registered does nothing.
                if (mOnQualificationClickListener != null) {
                    mOnQualificationClickListener.onItemClick(arg0, position);
                }
            }
        });

        // Each known plate color loads its plate image through the application context, so the
        // image request is not tied to the activity. It also turns the plate text white and shows
        // a badge in the matching style only when a vehicle-type name exists.
        if ("yellow".equals(list.get(position).getCarPlateColor())) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.yellow_car_number).into(viewHolder.ll_carcolorbackground);
            viewHolder.carNOTv.setTextColor(context.getResources().getColor(R.color.white));
            if(!TextUtils.isEmpty(list.get(position).getCarTypeName())) {
                viewHolder.image_superscript.setVisibility(View.VISIBLE);
                viewHolder.image_superscript.setBackgroundResource(R.mipmap.yellowbg);
            }else {
                viewHolder.image_superscript.setVisibility(View.GONE);
            }
        } else if ("blue"
                .equals(list.get(position).getCarPlateColor())) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.blue_car_number).into(viewHolder.ll_carcolorbackground);
            viewHolder.carNOTv.setTextColor(context.getResources().getColor(R.color.white));
            if(!TextUtils.isEmpty(list.get(position).getCarTypeName())) {
                viewHolder.image_superscript.setVisibility(View.VISIBLE);
                viewHolder.image_superscript.setBackgroundResource(R.mipmap.blue);
            }else {
                viewHolder.image_superscript.setVisibility(View.GONE);
            }
        } else if ("green".equals(list.get(position).getCarPlateColor())) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.green_car_number).into(viewHolder.ll_carcolorbackground);
            viewHolder.carNOTv.setTextColor(context.getResources().getColor(R.color.white));
            if(!TextUtils.isEmpty(list.get(position).getCarTypeName())) {
                viewHolder.image_superscript.setVisibility(View.VISIBLE);
                viewHolder.image_superscript.setBackgroundResource(R.mipmap.greenbg);
            }else {
                viewHolder.image_superscript.setVisibility(View.GONE);
            }
        } else {
            // An unknown or missing color loads a null model, which clears any plate image left on
            // the recycled view, and it restores the saved default text color. The badge is always
            // hidden in this case.
            Glide.with(context.getApplicationContext()).load((Integer) null).into(viewHolder.ll_carcolorbackground);
            viewHolder.carNOTv.setTextColor(viewHolder.defaultTextColor);
            viewHolder.image_superscript.setVisibility(View.GONE);
        }
        // The badge text is set only when a type name exists, so a hidden badge can still hold an
        // earlier row's text. This causes no harm because every branch above hides the badge when
        // the name is empty.
        if(!TextUtils.isEmpty(list.get(position).getCarTypeName())) {
            viewHolder.image_superscript.setText(list.get(position).getCarTypeName());
        }
        return convertView;
    }

    public void setOnDeteleItemClickListener(OnDeteleItemClickListener mOnDeteleItemClickListener) {
        this.mOnDeteleItemClickListener = mOnDeteleItemClickListener;
    }

    public void setOnQualificationClickListener(OnQualificationClickListener mOnQualificationClickListener) {
        this.mOnQualificationClickListener = mOnQualificationClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is used as its id, so ids are not stable when the list changes.
        return position;
    }

    public class ViewHolder {
        TextView carNOTv;
        ColorStateList defaultTextColor;
        ImageView ll_carcolorbackground;
        TextView image_superscript;
        RelativeLayout checkVerfyLayout;
        RelativeLayout rl_cloud, rl_use;
        ImageView tv_highspeed_status;
    }

    public  interface OnDeteleItemClickListener{
        void onItemClick(View view, int postion);
    }

    public interface OnQualificationClickListener {
        void onItemClick(View view, int postion);
    }

}
