/*
 * Binds a list of HighSpeedCar records to rows of listview_highspeedcar_item for a ListView, and
 * reuses row views through a ViewHolder kept in each view's tag. For each row, getView formats the
 * car number and shows the usage icon and cloud-device panel based on the state, the isCloud flag
 * and the type string set through setType. It then picks a review badge from bindState, styles the
 * plate by its colour and wires three click targets. Taps on the usage and verify areas go, with
 * the row position, to listeners registered through the setters, while the cloud panel opens a
 * NoCardDialog itself. The click handlers read the listener fields only when tapped, so a listener
 * registered after rows are shown still receives taps.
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
import com.welranex.view.NoCardDialog;

import java.util.ArrayList;

/**
 * 车辆管理的适配器
 *
 *
 */
public class TempCarAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HighSpeedCar> list = null;
    /**
     * Holds the holder of the row being bound. Every getView call overwrites it, so it only means
     * something during a single call.
     */
    private ViewHolder viewHolder = null;
    /**
     * When this is non-empty, getView hides the usage icon on every row and skips the IN_USE
     * branch. The empty default keeps the normal usage display.
     */
    private String type="";
    private OnDeteleItemClickListener mOnDeteleItemClickListener = null;
    private OnUpdateItemClickListener mOnUpdateItemClickListener = null;
    private OnQualificationClickListener mOnQualificationClickListener=null;


    /**
     * Keeps a reference to the caller's list, so later changes to that list appear once the
     * ListView rebinds.
     */
    public TempCarAdapter(Context context, ArrayList<HighSpeedCar> list) {
        this.context = context;
        this.list = list;
    }

    public void setType(String type){
        this.type=type;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView draws nothing and never calls getView.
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
        // The position doubles as the id, so an id follows the position, not the car, when the
        // list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A null view means no recycled row is available. The row is inflated, each child is
        // looked up once and the holder is stored in the tag; otherwise the holder saved in the
        // tag is reused.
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
            viewHolder.rl_highcloud=(RelativeLayout) view.findViewById(R.id.rl_highcloud);
            viewHolder.image_superscript=(TextView) view.findViewById(R.id.image_superscript);
            // Read right after inflation, before any colour is applied, so it is the layout's own
            // text colour. The unknown-plate branch restores it after a recycled row was painted
            // white.
            viewHolder.defaultTextColor = viewHolder.carNOTv.getTextColors();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Inserts two spaces after the first two characters, so AB12345 becomes AB  12345. A null
        // car number, or one shorter than two characters, throws, and the exception is only
        // printed.
        try{
            StringBuilder sb = new StringBuilder(list.get(position).getCarNo());
            viewHolder.carNOTv.setText(sb.insert(2, "  ").toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        if("NO_USE".equals(list.get(position).getState())){
            viewHolder.useCheckBox.setVisibility(View.GONE);
        }

        // The cloud panel starts hidden on every bind. The IN_USE branch and bindState 1 or 5 may
        // show it again, and the last write wins. For example, an empty type, IN_USE, isCloud Y
        // and bindState 0 leave it visible, while a non-empty type with bindState 3 leaves it
        // hidden.
        viewHolder.rl_highcloud.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(type)){
            viewHolder.useCheckBox.setVisibility(View.GONE);
        }else {
            if("IN_USE".equals(list.get(position).getState())){
                try{
                    viewHolder.useCheckBox.setVisibility(View.VISIBLE);
                    Glide.with(context.getApplicationContext()).load(R.mipmap.inuser).into(viewHolder.useCheckBox);
                }catch (Exception e){

                }
                if("Y".equals(list.get(position).getIsCloud())){
                    viewHolder.rl_highcloud.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.rl_highcloud.setVisibility(View.GONE);
                }
            }
        }

        // bindState picks the review badge. A value that is not empty and not 0 to 5 leaves the
        // badge untouched, and a null value makes the String switch throw NullPointerException.
        String bindState=list.get(position).getBindState();
        switch (bindState){
            //审核通过
            case "1":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.approved);
                }catch (Exception e){

                }
                // Approved records decide the cloud panel from isCloud alone, whatever the type
                // and state.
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
            // An empty bindState is shown with the same badge as 4.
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
            case "2":
                try{
                    viewHolder.tv_highspeed_status.setBackgroundResource(R.mipmap.blacklist);
                }catch (Exception e){

                }
                break;
        }

        // Listeners are set again on every bind, so a recycled row reports the position it shows
        // now, not the one it was created for.
        viewHolder.checkUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnUpdateItemClickListener!=null){
                    mOnUpdateItemClickListener.onItemClick(view, position);
                }
            }
        });

        //云调设备
        viewHolder.rl_highcloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The cloud panel does not go through any registered listener.
              new NoCardDialog(context).show();
            }
        });

        viewHolder.checkVerfyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnQualificationClickListener!=null){
                    mOnQualificationClickListener.onItemClick(view, position);
                }
            }
        });
        // Only yellow, blue and green are handled. Any other colour clears the plate background,
        // restores the text colour and hides the superscript.
        if("yellow".equals(list.get(position).getCarPlateColor())){
            try{
                Glide.with(context.getApplicationContext()).load(R.mipmap.yellow_car_number).into(viewHolder.ll_carcolorbackground);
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
            // Clearing cancels any pending Glide load into the plate view, so a recycled row does
            // not later show a previous row's coloured plate.
            Glide.with(context.getApplicationContext()).clear(viewHolder.ll_carcolorbackground);
            viewHolder.carNOTv.setTextColor(viewHolder.defaultTextColor);
            viewHolder.image_superscript.setVisibility(View.GONE);
        }
        // With an empty name, every branch above hides the superscript, so its text only needs
        // updating when a name exists.
        if(!TextUtils.isEmpty(list.get(position).getCarTypeName())){
            viewHolder.image_superscript.setText(list.get(position).getCarTypeName());
        }
        return view;
    }

    /**
     * Caches one row's child views and that row's original text colour, so rebinding needs no
     * findViewById calls.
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
        ColorStateList defaultTextColor;
    }

    public void setOnDeteleItemClickListener(OnDeteleItemClickListener mOnDeteleItemClickListener) {
        this.mOnDeteleItemClickListener = mOnDeteleItemClickListener;
    }

    /**
     * Receives taps on the usage area together with the row position.
     */
    public void setOnUpdateItemClickListener(OnUpdateItemClickListener mOnUpdateItemClickListener){
        this.mOnUpdateItemClickListener=mOnUpdateItemClickListener;
    }

    /**
     * Receives taps on the verify area together with the row position.
     */
    public void setOnQualificationClickListener(OnQualificationClickListener mOnQualificationClickListener){
        this.mOnQualificationClickListener=mOnQualificationClickListener;
    }
    public interface OnDeteleItemClickListener {
        public void onItemClick(View v, int position);
    }
    public interface OnUpdateItemClickListener{
        public void onItemClick(View v, int position);
    }

    public interface OnQualificationClickListener{
        public void onItemClick(View v, int position);
    }
}
