/*
 * Flattens a list of recharge groups into one ListView, where the entry at each group's start is
 * shown as a title row and every other entry is JSON text rendered as a billing row. getCount,
 * getItem and getItemViewType each walk the same group list, adding up each group's getItemCount
 * to map a flat position to a group and an index inside it, so all three depend on the counts the
 * groups report. getView picks a layout by that type and parses the row's JSON with Gson. Tapping
 * a billing row opens BillingRecordActivity with that record's id.
 */
package com.cynofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynofen.BillingRecordActivity;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.SecondBridgeRecharge;
import com.welranex.financepay.entity.SecondBridgeRecharges;

import java.util.ArrayList;

public class BillingRecordHistoryAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0, getItem returns null and every position is typed
     * TYPE_ITEM.
     */
    private ArrayList<SecondBridgeRecharges> rechargeGroups = null;
    private Context mContext;
    private OnItemClickListener onItemClicklistener = null;
    /**
     * View type ids must stay between 0 and getViewTypeCount() - 1, as ListView uses them as
     * indexes into its recycle pools.
     */
    private static final int TYPE_TIME_ITEM = 0;
    private static final int TYPE_ITEM = 1;

    public BillingRecordHistoryAdapter(Context context,
            ArrayList<SecondBridgeRecharges> rechargeGroups) {
        mContext = context;
        this.rechargeGroups = rechargeGroups;
    }

    // update
    public void updateListView(ArrayList<SecondBridgeRecharges> list) {
        // Only the reference is stored, so later changes to the caller's list appear once the
        // adapter is notified again.
        rechargeGroups = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0; // use to stand number of data.
        if (rechargeGroups != null) {
            // Row total includes title rows: groups of 3 and 2 items give 5 rows.
            for (SecondBridgeRecharges c : rechargeGroups) {
                int mbase = c.getItemCount();
                count = count + mbase;
            }
        }
        return count;
    }

    public String getItem(int i) {
        if (rechargeGroups == null || i < 0 || i > getCount()) {
            return null;
        } else {
            int count = 0;
            int base = 0;
            String string_data = null;
            // count holds the start offset of the current group. With groups of 3 and 2 items and
            // i = 4, the first group gives inum 4, which is not below 3, so count becomes 3. The
            // second group then gives inum 1, and that group's item 1 is returned.
            for (SecondBridgeRecharges datas : rechargeGroups) {
                base = datas.getItemCount();
                int inum = i - count;
                if (inum < base) {
                    string_data = datas.getItem(inum);
                    break;
                } else {
                    count = count + base;
                }
            }
            return string_data;
        }
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two separate types make ListView hand back only a view of the same type, so the tag
        // casts in getView match the holder stored there.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (rechargeGroups == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        } else {
            int count = 0;
            int base = 0;
            for (SecondBridgeRecharges datas : rechargeGroups) {
                base = datas.getItemCount();
                int inum = position - count;
                // A position is a title when it falls on a group's start offset: with groups of 3
                // and 2 items, positions 0 and 3 are TYPE_TIME_ITEM and positions 1, 2 and 4 are
                // TYPE_ITEM.
                if (inum == 0) {
                    return TYPE_TIME_ITEM;
                } else {
                    count = count + base;
                }
            }
            return TYPE_ITEM;
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        int type = getItemViewType(i);
        switch (type) {
        case TYPE_TIME_ITEM:
            final TitleHolder titleHolder;
            // Views are looked up and cached in the tag only when a row is first inflated; a
            // recycled view already carries its TitleHolder.
            if (view == null) {
                titleHolder = new TitleHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_invoice_title, null);
                titleHolder.text_title = (TextView) view
                        .findViewById(R.id.invoicessss);
                view.setTag(titleHolder);
            } else {
                titleHolder = (TitleHolder) view.getTag();
            }
            String datas = getItem(i);
            // Title entries are shown as plain text, without JSON parsing.
            titleHolder.text_title.setText(datas);
            break;
        case TYPE_ITEM:
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_billing_record_history, null);
                holder.text_ends = (TextView) view.findViewById(R.id.text_ends);
                holder.text_time = (TextView) view
                        .findViewById(R.id.text_time);
                holder.text_name = (TextView) view.findViewById(R.id.xxx);

                holder.rl_item = (RelativeLayout) view
                        .findViewById(R.id.rl_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Non-title entries are JSON text; it is trimmed and mapped onto SecondBridgeRecharge,
            // with a new Gson created on each bind.
            String json = getItem(i).trim();
            Gson gson = new Gson();
            final SecondBridgeRecharge recharge = gson.fromJson(json, SecondBridgeRecharge.class);

            // The price is shown with the 元 character appended.
            holder.text_ends.setText(recharge.getPrice().toString() + "元");
            holder.text_time.setText(recharge.getCreateTimeStr().toString());
            holder.text_name.setText(recharge.getTitle().toString());

            // The listener is set again on every bind, so a recycled row opens the record it
            // currently shows.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, BillingRecordActivity.class);
                    // The record id is passed as a String extra under the key "id".
                    intent.putExtra("id",recharge.getId().toString());
                    mContext.startActivity(intent);
                }
            });
            break;
        }
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        onItemClicklistener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds one row's views in the view tag so findViewById runs only once per inflated row.
     */
    private static final class ViewHolder {
        RelativeLayout rl_item;
        TextView text_name, text_time, text_ends;
    }

    private static final class TitleHolder {
        @SuppressWarnings("unused")
        public TextView text_title;
    }
}
