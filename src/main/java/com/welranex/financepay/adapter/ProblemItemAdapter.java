/*
 * Shows a list of problems in a RecyclerView, where each card has a title and a body made by
 * joining the problem's text lines. One StringBuilder is cleared and reused for each bind. That is
 * safe only because binding runs on the UI thread, one holder at a time. setData replaces the list
 * and refreshes every row.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Problem;

import java.util.List;

public class ProblemItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Problem> data;
    private List<String> tText;
    /**
     * Shared scratch buffer for joining text lines. It is valid only inside one onBindViewHolder
     * call.
     */
    private StringBuilder sb;
    public ProblemItemAdapter(Context context, List<Problem> data) {
        this.mContext = context;
        this.data = data;
        sb = new StringBuilder();
    }

    public void setData(List<Problem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder type, so the later cast to ServiceHolder always works.
        ServiceHolder holder = new ServiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_problem_item,null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        ServiceHolder holder1 = (ServiceHolder)holder;

        holder1.title.setText(data.get(position).gettName());
        // tText keeps the lines of the row bound last. It must be non-null, because its size is
        // read.
        tText = data.get(position).gettText();
        // The buffer is cleared first so the lines of the previous row do not carry over.
        sb.delete(0,sb.length());
        // Each line is followed by a newline, so the lines "a" and "b" become "a\nb\n", with a
        // trailing line break. An empty list gives an empty body.
        for (int i = 0; i < tText.size(); i++) {
            sb.append(tText.get(i) + "\n");
        }
        holder1.text.setText(sb.toString());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ServiceHolder extends RecyclerView.ViewHolder {
        public TextView title,text;

        public ServiceHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
