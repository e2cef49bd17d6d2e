/*
 * Binds HighSpeedCar records to the listview_highspeedcar_item row layout, and reuses row views
 * through a ViewHolder kept in each view's tag. Each getView call formats the car number, shows
 * the usage icon and cloud-device panel from state and isCloud, and sets the review badge from
 * bindState. It also styles the plate by colour and wires two click targets. Taps on the verify
 * area go, with the row position, to the listener set through setOnQualificationClickListener,
 * while the cloud panel opens a NoCardDialog itself. The holder also keeps the inflated look of
 * the plate and superscript, so rows with an unknown plate colour can be reset.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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
import com.welranex.view.NoCardDialog;

import java.util.ArrayList;

/**
 * 更换车辆使用状态的使用状态的适配器
 *
 *
 */
public class UpdateUseCarStateAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<HighSpeedCar> list = null;
    /**
     * Holds the holder of the row being bound. Every getView call overwrites it, so it only means
     * something during a single call.
     */
    private ViewHolder viewHolder = null;
    private OnQualificationClickListener mOnQualificationClickListener=null;

    /**
     * Keeps a reference to the caller's list, so later changes to that list appear once the
     * ListView rebinds.
     */
    public UpdateUseCarStateAdapter(Context context, ArrayList<HighSpeedCar> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never called.
        if (list != null) {
            return this.list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position, not the car.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A null view means nothing can be recycled. The row is inflated, its children are cached
        // and the holder is stored in the tag; otherwise the tagged holder is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = (View) LayoutInflater.from(context).inflate(
                    R.layout.listview_highspeedcar_item, null);
            viewHolder.carNOTv = (TextView) view.findViewById(R.id.tv_carNo);
            viewHolder.useCheckBox = (ImageView) view.findViewById(R.id.check_use);
            viewHolder.tv_highspeed_status=(ImageView)view.findViewById(R.id.tv_highspeed_status);
            viewHolder.checkUseLayout = (RelativeLayout) view.findViewById(R.id.rl_use);
            viewHolder.checkVerfyLayout=(RelativeLayout) view.findViewById(R.id.rl_verfy);
            viewHolder.ll_carcolorbackground=(ImageView) view.findViewById(R.id.ll_carcolorbackground);
            viewHolder.rl_highcloud=(RelativeLayout)view.findViewById(R.id.rl_highcloud);
            viewHolder.image_superscript=(TextView) view.findViewById(R.id.image_superscript);
            // Each default is read right after inflation, before binding changes anything, so it
            // reflects the layout XML. The unknown-colour branch puts all four back.
            viewHolder.defaultCarNoColors = viewHolder.carNOTv.getTextColors();
            viewHolder.defaultPlateDrawable = viewHolder.ll_carcolorbackground.getDrawable();
            viewHolder.defaultSuperscriptBg = viewHolder.image_superscript.getBackground();
            viewHolder.defaultSuperscriptVisibility = viewHolder.image_superscript.getVisibility();

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Inserts two spaces after the first two characters, so AB12345 becomes AB  12345. A null
        // or one-character car number throws, and the exception is only printed.
        try{
            StringBuilder sb = new StringBuilder(list.get(position).getCarNo());
            viewHolder.carNOTv.setText(sb.insert(2, "  ").toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // NO_USE hides the usage icon, and IN_USE loads and shows it; both set the cloud panel
        // from isCloud. Any other state leaves the icon and panel untouched here.
        if("NO_USE".equals(list.get(position).getState())){
            viewHolder.useCheckBox.setVisibility(View.GONE);
            if("Y".equals(list.get(position).getIsCloud())){
                viewHolder.rl_highcloud.setVisibility(View.VISIBLE);
            }else {
                viewHolder.rl_highcloud.setVisibility(View.GONE);
            }
        }
        if("IN_USE".equals(list.get(position).getState())){
            try{
                Glide.with(context.getApplicationContext()).load(R.mipmap.inuser).into(viewHolder.useCheckBox);
                // Sits after the Glide call inside the try, so the icon is made visible only if
                // that call returns normally.
                viewHolder.useCheckBox.setVisibility(View.VISIBLE);
            }catch (Exception e){

            }
            if("Y".equals(list.get(position).getIsCloud())){
                viewHolder.rl_highcloud.setVisibility(View.VISIBLE);
            }else {
                viewHolder.rl_highcloud.setVisibility(View.GONE);
            }
        }

        // This runs after the state checks, so for bindState 1 and 5 isCloud decides the cloud
        // panel last. A null bindState makes the String switch throw NullPointerException.
        String bindState=list.get(position).getBindState();
        switch (bindState){
            //审核通过
            case "1":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.approved);
                }catch (Exception e){

                }
                if("Y".equals(list.get(position).getIsCloud())){
                    viewHolder.rl_highcloud.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.rl_highcloud.setVisibility(View.GONE);
                }
                break;
            //审核中
            case "0":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.review);
                }catch (Exception e){

                }
                break;
            //默认未审核
            case "":
            case "4":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.rev);
                }catch (Exception e){

                }
                break;
            //审核失败
            case "3":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.failure);
                }catch (Exception e){

                }
                break;
            //失效
            case "5":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.rove);
                }catch (Exception e){

                }
                if("Y".equals(list.get(position).getIsCloud())){
                    viewHolder.rl_highcloud.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.rl_highcloud.setVisibility(View.GONE);
                }
                break;
            //黑名单
            case "2":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.blacklist);
                }catch (Exception e){

                }
                break;
        }

        //云调设备
        viewHolder.rl_highcloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NoCardDialog(context).show();
            }
        });

        // Rebound on each call, so a recycled row reports the position it now shows.
        viewHolder.checkVerfyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnQualificationClickListener!=null){
                    mOnQualificationClickListener.onItemClick(view, position);
                }
            }
        });
        // Only yellow, blue and green are handled. Any other colour restores the layout's plate
        // background, text colour and superscript background and visibility.
        if("yellow".equals(list.get(position).getCarPlateColor())){
            try{
                Glide.with(context.getApplicationContext()).load(R.mipmap .yellow_car_number).into(viewHolder.ll_carcolorbackground);
            }catch (Exception e){

            }
            // All three known plate colours use white number text.
            viewHolder.carNOTv.setTextColor(context.getResources().getColor(R.color.white));
            if(TextUtils.isEmpty(list.get(position).getCarTypeName())){
                viewHolder.image_superscript.setVisibility(View.GONE);
            }else {
                viewHolder.image_superscript.setVisibility(View.VISIBLE);
                viewHolder.image_superscript.setBackgroundResource(R.mipmap.yellowbg);
            }

        }else if("blue".equals(list.get(position).getCarPlateColor())){
            try{
                Glide.with(context.getApplicationContext()).load(R.mipmap.blue_car_number).into(viewHolder.ll_carcolorbackground);
            }catch (Exception e){

            }
            viewHolder.carNOTv.setTextColor(context.getResources().getColor(R.color.white));

            if(TextUtils.isEmpty(list.get(position).getCarTypeName())){
                viewHolder.image_superscript.setVisibility(View.GONE);
            }else {
                viewHolder.image_superscript.setVisibility(View.VISIBLE);
                viewHolder.image_superscript.setBackgroundResource(R.mipmap.blue);
            }
        }else if("green".equals(list.get(position).getCarPlateColor())){
            try{
                Glide.with(context.getApplicationContext()).load(R.mipmap.green_car_number).into(viewHolder.ll_carcolorbackground);
            }catch (Exception e){

            }
            viewHolder.carNOTv.setTextColor(context.getResources().getColor(R.color.white));
            if(TextUtils.isEmpty(list.get(position).getCarTypeName())){
                viewHolder.image_superscript.setVisibility(View.GONE);
            }else {
                viewHolder.image_superscript.setVisibility(View.VISIBLE);
                viewHolder.image_superscript.setBackgroundResource(R.mipmap.greenbg);
            }
        }else {
            // Clearing comes first, so a pending Glide load cannot later overwrite the default
            // drawable set next. The rest of the branch restores the inflated look kept in the
            // holder.
            Glide.with(context.getApplicationContext()).clear(viewHolder.ll_carcolorbackground);
            viewHolder.ll_carcolorbackground.setImageDrawable(viewHolder.defaultPlateDrawable);
            viewHolder.carNOTv.setTextColor(viewHolder.defaultCarNoColors);
            viewHolder.image_superscript.setBackgroundDrawable(viewHolder.defaultSuperscriptBg);
            viewHolder.image_superscript.setVisibility(viewHolder.defaultSuperscriptVisibility);
        }
        // The superscript text is updated only when a name exists.
        if(!TextUtils.isEmpty(list.get(position).getCarTypeName())){
            viewHolder.image_superscript.setText(list.get(position).getCarTypeName());
        }
        return view;
    }



    /**
     * Caches one row's child views and its inflated text colours, plate drawable and superscript
     * background and visibility for later resets.
     */
    public class ViewHolder {
        TextView carNOTv;
        ImageView useCheckBox;
        ImageView tv_highspeed_status;
        RelativeLayout checkUseLayout;
        RelativeLayout checkVerfyLayout;
        ImageView ll_carcolorbackground;
        RelativeLayout rl_highcloud;
        TextView image_superscript;
        ColorStateList defaultCarNoColors;
        Drawable defaultPlateDrawable;
        Drawable defaultSuperscriptBg;
        int defaultSuperscriptVisibility;
    }

    /**
     * Receives taps on the verify area, read when the tap happens, so it can be set after rows are
     * shown.
     */
    public void setOnQualificationClickListener(OnQualificationClickListener mOnQualificationClickListener){
        this.mOnQualificationClickListener=mOnQualificationClickListener;
    }

    public interface OnQualificationClickListener{
        public void onItemClick(View v, int position);
    }
}
