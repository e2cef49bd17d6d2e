/*
 * Flattens a list of Invoices groups into one ListView sequence of strings, where each group
 * supplies getItemCount() rows. The first row of each group is drawn as a title with the raw
 * string. Every other row is parsed as JSON into an Invoice and shown as a trip row. getCount,
 * getItem and getItemViewType each walk the groups and add up their counts, so a flat position
 * maps to a group and an index inside it. updateListView swaps in a new list and asks the ListView
 * to redraw.
 */
package com.welranex.financepay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.Invoice;
import com.welranex.financepay.entity.Invoices;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {
	/**
	 * These view type codes must stay 0 and 1, because ListView requires each type to fall in
	 * 0..getViewTypeCount()-1, and that count is 2.
	 */
	private static final int TYPE_TIME_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	
	private Context mContext;
	/**
	 * The list may be null; getCount then reports 0, and getItem and getItemViewType fall back to
	 * null and TYPE_ITEM.
	 */
	private ArrayList<Invoices> invslist = null;


	public InvoiceAdapter(Context context, ArrayList<Invoices> invsList) {
		mContext = context;
		invslist = invsList;
	}
	
	public void updateListView(ArrayList<Invoices> invsList) {
		// Only the reference is stored, so later changes to the caller's list show up on the next
		// redraw.
		invslist = invsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The total is the sum of the group counts; groups of 3 and 2 rows give 5.
		int count = 0;
		if(invslist != null){
			for(Invoices invs : invslist){
				count += invs.getItemCount();
			}
		}
		return count;
	}

	@SuppressLint("LongLogTag")
	@Override
	public String getItem(int position) {
		if(invslist == null || position < 0 || position > getCount()){
			return null;
		}
		// index is the flat position where the current group starts. With counts 3 and 2 and
		// position 4, the first group fails because 4-0 is not below 3, index becomes 3, and the
		// second group returns its item 1.
		int index = 0;
		for(Invoices invs : invslist){
			int itemCount = invs.getItemCount();
			if((position - index) < itemCount){
				return invs.getItem(position - index);
			}
			index += itemCount;
		}
		
		// Reached when position equals the total count, which the bounds check above lets through.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getViewTypeCount() {
        return 2;
    }
	
	@SuppressLint("LongLogTag")
	@Override
    public int getItemViewType(int position) {
        if(invslist == null || position < 0 || position > getCount()){
			return TYPE_ITEM;
		}
		// Only a group's starting offset is a title row. With counts 3 and 2, positions 0 and 3
		// are titles and all other positions are items.
		int index = 0;
		for(Invoices invs : invslist){
			int itemCount = invs.getItemCount();
			if((position - index) == 0 ){
				return TYPE_TIME_ITEM;
			}
			index += itemCount;
		}
		
		return TYPE_ITEM;
    }

	@SuppressLint({ "ViewHolder", "LongLogTag" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 取得数据 */
		ViewHolder holder;
		TitleHolder titleHolder;
        // The type is resolved first because ListView only recycles a convertView of the same
        // type, so each tag cast below matches its layout.
        int type = getItemViewType(position);
        View view = convertView;
        switch (type) {
        case TYPE_ITEM:
    		if (view == null) {
    			holder = new ViewHolder();
    			view = LayoutInflater.from(mContext).inflate(
    					R.layout.listview_invoice_item, null);
    				holder.tv_invoice_start = (TextView) view
    						.findViewById(R.id.tv_invoice_start);
    				holder.tv_invoice_end = (TextView) view
    						.findViewById(R.id.tv_invoice_end);
    				holder.tv_invoice_cartype = (TextView) view
    						.findViewById(R.id.tv_invoice_cartype);
    				holder.invoice_money = (TextView) view
    						.findViewById(R.id.invoice_money);
    				holder.text_timesss = (TextView) view
    						.findViewById(R.id.text_timesss);
    				holder.arrow=(ImageView) view.findViewById(R.id.xxx);
    				view.setTag(holder);
    			} else 
    				holder = (ViewHolder) view.getTag();
    			
    			// The item string is JSON; it is trimmed and parsed into an Invoice with Gson each
    			// time the row binds.
    			String apply= getItem(position);
    			String str=apply.trim();
    			Gson gson=new Gson();
    			 Invoice invoice=gson.fromJson(str,Invoice.class);
    			// The arrow and end station appear only when the enter station is non-empty and
    			// differs from the out station. The else branch clears them so a recycled row does
    			// not keep the previous trip's values.
    			if(!TextUtils.isEmpty(invoice.getEnterStationName().toString())&&!invoice.getEnterStationName().toString().equals(invoice.getOutStationName().toString())) {
    				holder.arrow.setVisibility(View.VISIBLE);
    				holder.tv_invoice_end.setText(invoice.getOutStationName().toString());
    				
    			}else {
    				holder.arrow.setVisibility(View.GONE);
    				holder.tv_invoice_end.setText("");
				}
    			holder.tv_invoice_start.setText(invoice.getEnterStationName().toString());
    			holder.tv_invoice_cartype.setText(invoice.getCarType().toString());
    			// The fee is shown after a yuan sign.
    			holder.invoice_money.setText("￥" + invoice.getFee().toString() );
    			holder.text_timesss.setText(invoice.getCreateTimeStr().toString());
    			break;
                case TYPE_TIME_ITEM:
            		if (view == null) {
            			titleHolder = new TitleHolder();
            			view = LayoutInflater.from(mContext).inflate(
            					R.layout.item_invoice_title, null);
            			titleHolder.invoicessss = (TextView) view
            						.findViewById(R.id.invoicessss);
            			
            				view.setTag(titleHolder);
            			} else 
            				titleHolder = (TitleHolder) view.getTag();
            			// Title rows show the group's first string as it is, without parsing.
            			String title= getItem(position);
            		    titleHolder.invoicessss.setText(title);
            			break;
        }
        return view;
	}

	
	/**
	 * Holders sit in the view tag so each inflated row runs findViewById only once.
	 */
	static final class ViewHolder {
		TextView tv_invoice_start;
		TextView tv_invoice_end;
		TextView tv_invoice_cartype;
		TextView invoice_money;
		TextView text_timesss;
		ImageView arrow;


	}
	static final class TitleHolder {
		TextView invoicessss;


	}
}
