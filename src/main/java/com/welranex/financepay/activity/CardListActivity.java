/*
 * Shows a fixed list of bank cards and returns the one the user taps to the activity that started
 * it. onCreate sets the layout and calls init, which fills the list through setDate before
 * building the adapter over it, so the adapter and the click handler index the same list. A tap
 * puts the chosen card's text under the key CardName on the result intent, sets RESULT_OK and
 * closes the screen.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.CardAdapter;
import com.welranex.financepay.entity.Card;

import java.util.ArrayList;
import java.util.List;

public class CardListActivity extends BaseActivity {
	private ListView cardlist;
	/**
	 * Stays null until setDate runs, so init must call setDate before the adapter is built or the
	 * adapter would receive null.
	 */
	private List<Card> list = null;
	private CardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_cardlist);
		setTitle("设置代扣");
		showBackImage(true);
		init();
	}

	private void init() {
		cardlist = (ListView) findViewById(R.id.cardlist);
		setDate();
		adapter = new CardAdapter(this, list);
		cardlist.setAdapter(adapter);
		cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reuses the launching intent as the result, so any extras it arrived with go back
				// to the caller along with CardName.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				// The row position indexes straight into list, the same list given to the adapter.
				Card card = list.get(position);
				bundle.putString("CardName", card.getCardtext());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Builds twelve hard-coded entries, each a display name plus a mipmap drawable, in on-screen
	 * order; a fresh list replaces any earlier one.
	 */
	private void setDate() {
		list = new ArrayList<Card>();
		Card mcard = null;
		mcard = new Card();
		mcard.setCardtext("交通银行");
		mcard.setPic(R.mipmap.jiao);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("兴业银行");
		mcard.setPic(R.mipmap.xing);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("华夏银行");
		mcard.setPic(R.mipmap.hua);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("招商银行");
		mcard.setPic(R.mipmap.zhao);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("中信实业银行");
		mcard.setPic(R.mipmap.zhong);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("广东发展银行");
		mcard.setPic(R.mipmap.guang);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("上海浦东发展银行");
		mcard.setPic(R.mipmap.pu);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("深圳发展银行");
		mcard.setPic(R.mipmap.shen);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("民生银行");
		mcard.setPic(R.mipmap.min);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("光大银行");
		mcard.setPic(R.mipmap.guan);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("恒丰银行");
		mcard.setPic(R.mipmap.heng);
		list.add(mcard);
		mcard = new Card();
		mcard.setCardtext("浙江商业银行");
		mcard.setPic(R.mipmap.zhe);
		list.add(mcard);
	}
}
