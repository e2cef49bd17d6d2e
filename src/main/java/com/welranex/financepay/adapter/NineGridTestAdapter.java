/*
 * Lists feedback entries in a ListView. Each row shows the time, the idea text cut to ten
 * characters plus "...", and a state label that is visible only when the deal state is "1". The
 * list starts unset and is supplied by setList, which redraws; a null list counts as zero rows.
 */
package com.welranex.financepay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.entity.Feedback;

import java.util.List;

@SuppressLint("LongLogTag")
public class NineGridTestAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	private Context mContext;
	private List<Feedback> list;	

	/**
	 * No list is set yet, so getCount returns 0 until setList is called.
	 */
	public NineGridTestAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setList(List<Feedback> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getListSize(list);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	private class ViewHolder {
		/**
		 * These fields are assigned by getView after the holder is constructed.
		 */
		TextView  tv_feedback_time, tv_feedbackshow, tv_feedback_state;

		public ViewHolder(View view) {

		}
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A recycled view without a tag is also replaced with a freshly inflated row.
		if (view == null || view.getTag() == null) {
			// Passing the parent with false applies the parent's layout params without attaching
			// the row; ListView attaches it itself.
			view = inflater.inflate(R.layout.item_bbs_nine_grid, viewGroup, false);
			holder = new ViewHolder(view);
            holder.tv_feedback_time = (TextView) view.findViewById(R.id.tv_feedback_time);
            holder.tv_feedbackshow = (TextView) view.findViewById(R.id.tv_feedbackshow);
            holder.tv_feedback_state = (TextView) view.findViewById(R.id.tv_feedback_state);
            view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A 12-character idea shows its first 10 characters plus "...", while a 10-character idea
		// is shown whole.
		if(list.get(position).getIdea().length()>10){
			holder.tv_feedbackshow.setText(list.get(position).getIdea().substring(0, 10)+"...");
		}else{
			holder.tv_feedbackshow.setText(list.get(position).getIdea());
		}

        holder.tv_feedback_time.setText(list.get(position).getIdeaTimeStr());
        // Calling equals on the literal means a null state simply hides the label.
        if("1".equals(list.get(position).getDealState())){
            holder.tv_feedback_state.setVisibility(View.VISIBLE);
        }else{
			holder.tv_feedback_state.setVisibility(View.GONE);
        }

		return view;
	}

	
	private int getListSize(List<Feedback> list) {
		// A null or empty list gives 0; otherwise the list's size is returned.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}
}
