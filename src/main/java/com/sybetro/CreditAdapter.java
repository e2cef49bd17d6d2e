/*
 * ListView adapter used by CreditActivity, binding each card's bank name, masked number and
 * reordered expiry into rows inflated from item_credit_list. It holds the list reference it is
 * given, so the caller can change that list and notify, or swap it in through updateListView. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.sybetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;

import java.util.List;
import java.util.Locale;

/**
 * 信用卡Adapter
 */
public class CreditAdapter extends BaseAdapter {

    /**
     * Caller-owned list; getCount treats null as empty, but getItem and getView expect it
     * non-null.
     */
    private List<CreditListResponse.ValueBean> data;

    /**
     * Holds only the holder of the row bound most recently; each getView call sets it before use.
     */
    private ViewHolder viewHolder = null;
    private Context context;
    private OnDeteleItemClickListener mOnDeteleItemClickListener = null;
    private OnUpdateItemClickListener mOnUpdateItemClickListener = null;
    private OnQualificationClickListener mOnQualificationClickListener = null;

    public CreditAdapter(Context context, List<CreditListResponse.ValueBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Stores the reference rather than a copy, so later changes to the passed list show after the
     * next notify.
     */
    public void updateListView(List<CreditListResponse.ValueBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with a card across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout params from the item's root XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_credit_list, null);
            viewHolder.tv_creditNo = (TextView) convertView.findViewById(R.id.tv_creditNo);
            viewHolder.tv_validDate = (TextView) convertView.findViewById(R.id.tv_validDate);
            viewHolder.tv_credit_bank = (TextView) convertView.findViewById(R.id.tv_credit_bank);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // Any exception while formatting, such as a short card number or an expiry without two
        // parts, is caught and logged, leaving the blanked texts below.
        try {
            // Cleared first so a recycled row never keeps the previous card's number or date if
            // formatting fails.
            viewHolder.tv_creditNo.setText("");
            viewHolder.tv_validDate.setText("");

            ShadowUtils.setRoundRectShadow(convertView);
            CreditListResponse.ValueBean bean = data.get(position);
            String cardNo = bean.getCardNo();
            viewHolder.tv_credit_bank.setText(bean.getBankName());
            // Twelve asterisks followed by the characters from index 12 on; "6225881234567890"
            // gives "************7890". A number shorter than 12 characters throws here.
            String card = String.format(Locale.CHINA, "************%s", cardNo.substring(12));

            card = StringFormatter.splitFormat(card, 4, "  ");
            viewHolder.tv_creditNo.setText(card);

            String expired = StringFormatter.splitFormat(bean.getExpired(), 2, "/");
            String[] expiredList = expired.split("/");
            // Swaps the first two slash-separated pieces of the formatted expiry, so "12/25"
            // becomes "25/12"; fewer than two pieces throws into the catch.
            expired = expiredList[1] + "/" + expiredList[0];
            viewHolder.tv_validDate.setText(expired);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;

    }

    public class ViewHolder {
        public TextView tv_creditNo;
        public TextView tv_validDate;
        TextView tv_credit_bank;

    }

    public void setOnDeteleItemClickListener(OnDeteleItemClickListener listener) {
        mOnDeteleItemClickListener = listener;
    }

    public void setOnUpdateItemClickListener(OnUpdateItemClickListener listener) {
        mOnUpdateItemClickListener = listener;
    }

    public void setOnQualificationClickListener(OnQualificationClickListener listener) {
        mOnQualificationClickListener = listener;
    }

    /**
     * 删除条目点击接口
     */
    public interface OnDeteleItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 更新点击条目接口
     */
    public interface OnUpdateItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 添加资质点击接口
     */
    public interface OnQualificationClickListener {
        void onItemClick(View view, int position);
    }

}
