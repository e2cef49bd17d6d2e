/*
 * Lists special services by title in a RecyclerView and passes row taps, with the row position, to
 * a listener set through setOnItemClickListener. setDatas swaps the whole list and redraws it.
 * Each position reports view type TYPE1, so every row is built from the special_service_item
 * layout and bound through OHolder.
 */
package com.cynofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Special;

import java.util.ArrayList;
import java.util.List;

public class SpecialServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Special> datas = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClicklistener = null;
    private final static int TYPE1 = 1;

    public SpecialServiceAdapter(List<Special> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    public void setDatas(List<Special> datas) {
        // The list reference is stored without copying, and notifyDataSetChanged redraws every
        // row, not only the changed ones.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives TYPE1 for each position, so this branch inflates the row;
        // attachToRoot is false because RecyclerView attaches the row itself.
        if (viewType == TYPE1) {
            return new OHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.special_service_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE1) {
            OHolder hViewHolder = (OHolder) holder;
            // Only the title is shown; the row has no detail field.
            hViewHolder.text_service_name.setText(datas.get(position).getTitle().toString());
            // Replacing the listener on each bind keeps a recycled holder's click tied to the
            // position it now shows.
            hViewHolder.rl_present.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener, either never set or cleared, makes taps do nothing.
                    if (onItemClicklistener != null) {
                        onItemClicklistener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE1;
    }

    //内部类，继承RecyclerView.ViewHolder
    public class OHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once when the holder is created and reused on every later bind.
         */
        RelativeLayout rl_present;
        TextView text_service_name;

        public OHolder(View itemView) {
            super(itemView);
            text_service_name=itemView.findViewById(R.id.text_service_name);
            rl_present = itemView.findViewById(R.id.rl_present);
        }
    }
}
