/*
 * Fetches the signed-in user's coupons with isUse set to "1" and shows them in a ListView inside a
 * SwipeToLoadLayout, with a footer that appears only when the result is empty. onCreateView reads
 * the tokenId once, init wires the list, adapter, footer and listeners, and autoRefresh puts the
 * layout into its refreshing state. Pull-to-refresh and load-more both end in httpTicket, which
 * shares the coupons list, adapter and footer with the rest of the class. Its onFinish stops both
 * spinners whichever gesture started the request.
 */
package com.welranex.financepay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.CouponAdapter;
import com.welranex.financepay.entity.Coupon;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class NoUseFramgent extends Fragment implements OnRefreshListener,
		OnLoadMoreListener {
	private View view;

	private ListView list;
	private SwipeToLoadLayout swipeToLoadLayout;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private CouponAdapter adapter;

	private String tokenId = "";
	private View mFooterparent,foot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With a null parent the inflater does not apply the root's layout_* attributes; the
		// fragment host attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_nouse, null);
		// Read only here, so every later request in this fragment sends the tokenId that was
		// stored when the view was created.
		tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
		init();
		autoRefresh();
		return view;
	}

	private void init() {
		list = (ListView) view.findViewById(R.id.swipe_target);
		adapter = new CouponAdapter(getActivity(), coupons);
		list.setAdapter(adapter);
		// The footer is inflated on its own and added to the list, but its inner footer view stays
		// hidden until a fetch returns no coupons.
		mFooterparent= LayoutInflater.from(getActivity()).inflate(R.layout.couponfooter,null);
		foot=mFooterparent.findViewById(R.id.footer);
		list.addFooterView(mFooterparent);
		foot.setVisibility(View.GONE);
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
	}

	@Override
	public void onRefresh() {
		httpTicket();
	}

	private void autoRefresh() {
		// Posted so setRefreshing runs on the layout's message queue after the view hierarchy is
		// attached, not during onCreateView.
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	private void httpTicket(){
		RequestParams params = new RequestParams();
		// The server parameter uId is filled from the "uCode" preference, and isUse is fixed to
		// "1" for this list.
		params.put("uId",PreferencesUtils.getInstance(getActivity()).get("uCode"));
		params.put("isUse","1");
		params.put("tokenId",tokenId);
		String  uSortCriteria = PreferencesUtils.getInstance(getActivity()).get("uSortCriteria");
		params.put("uSortCriteria", uSortCriteria);
		HttpUtil.post("https://m.payapp.example/zpay/ticket/free/queryticket.htm", params, new JsonHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JsonObject jsonObjectResponse = new JsonParser().parse(content).getAsJsonObject();
				JsonArray value = jsonObjectResponse.getAsJsonArray("value");
				Gson gson = new Gson();
				// Replaces the field with the parsed list. On an empty result the adapter is
				// emptied too, so only the footer shows.
				coupons = gson.fromJson(value,new TypeToken<List<Coupon>>() {}.getType());
				// For example, 3 parsed coupons hide the footer and refill the adapter; 0 coupons
				// clear the adapter and show the footer in their place.
				if(coupons.size()>0){
					foot.setVisibility(View.GONE);
					adapter.updateListView(coupons);
					list.setAdapter(adapter);
				}else{
					adapter.updateListView(coupons);
					foot.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Waits 3000 ms, then sends the same full query with no page parameter, so the result
		// replaces the list instead of appending to it. A null getActivity means the fragment has
		// been detached during the wait, and the request is skipped.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				httpTicket();
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}
}
