/*
 * Binds a list of Card entries to rows showing each card's text and a logo image that Glide loads
 * from the entry's pic value. Row views are recycled through a ViewHolder stored in the tag.
 * updateListView swaps the list and refreshes, while setCarType swaps it silently.
 */
package com.welranex.financepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.Card;

import java.util.List;

public class CardAdapter extends BaseAdapter {

	private Context mContext;
	// 数据集合
	private List<Card> list = null;

	public CardAdapter(Context context, List<Card> lists) {
		this.mContext = context;
		this.list = lists;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param lists
	 */
	public void updateListView(List<Card> lists) {
		this.list = lists;
		notifyDataSetChanged();
	}

	public void setCarType(List<Card> list) {
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new row inflates the layout and caches its child views in the holder, while a recycled
		// row reads the holder back from the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_card_item, null);
			viewHolder.card_text = (TextView) view.findViewById(R.id.card_text);
			viewHolder.imagelogo = (ImageView) view.findViewById(R.id.imagelogo);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.card_text.setText(list.get(position).getCardtext());
		// Glide is bound to mContext itself, not to its application context as the other adapters
		// do, so the load follows the lifetime of whatever context was passed in.
		Glide.with(mContext).load(list.get(position).getPic()).into(viewHolder.imagelogo);
		return view;
	}

	final static class ViewHolder {
		TextView card_text;
		ImageView imagelogo;
	}
}
