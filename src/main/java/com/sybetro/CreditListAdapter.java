/*
 * RecyclerView adapter that renders bound cards from item_credit_list with a masked number and
 * formatted expiry, and reports a long-pressed card's id to an optional listener. The list is held
 * by reference, and setData swaps it without notifying, so callers must follow it with a notify
 * call.
 */
package com.sybetro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;

import java.util.List;
import java.util.Locale;

public class CreditListAdapter extends RecyclerView.Adapter<CreditListAdapter.CreditViewHolder> {

    private List<CreditListResponse.ValueBean> data;
    private OnItemLongClickListener onItemLongClickListener;

    public CreditListAdapter(List<CreditListResponse.ValueBean> data) {
        this.data = data;
    }

    /**
     * Does not notify; without a notify call from the caller the rows keep showing the old data.
     */
    public void setData(List<CreditListResponse.ValueBean> data) {
        this.data = data;
    }

    public List<CreditListResponse.ValueBean> getData() {
        return data;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public CreditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_list, parent, false);
        return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditViewHolder holder, int position) {
        ShadowUtils.setRoundRectShadow(holder.itemView);
        CreditListResponse.ValueBean bean = data.get(position);
        String cardNo = bean.getCardNo();

        // Twelve asterisks followed by the characters from index 12 on; with no try block here, a
        // number shorter than 12 characters throws during binding.
        String card = String.format(Locale.CHINA, "************%s", cardNo.substring(12));

        card = StringFormatter.splitFormat(card, 4, " ");
        holder.tv_creditNo.setText(card);

        // The formatted expiry is shown as is, without the part swap CreditAdapter applies.
        String expired = StringFormatter.splitFormat(bean.getExpired(), 2, "/");
        holder.tv_validDate.setText(expired);

    }

    @Override
    public int getItemCount() {
        // No null check, so data must be set before the RecyclerView asks for a count.
        return data.size();
    }

    class CreditViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        private TextView tv_creditNo;
        private TextView tv_validDate;

        CreditViewHolder(View view) {
            super(view);
            tv_creditNo = (TextView) view.findViewById(R.id.tv_creditNo);
            tv_validDate = (TextView) view.findViewById(R.id.tv_validDate);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Looked up at press time so the id matches the row's current place in the list.
            int adapterPosition = getAdapterPosition();
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(data.get(adapterPosition).getId());
            }
            // Returns true even without a listener, so the long press is always consumed and no
            // click follows it.
            return true;
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(String code);
    }
}
