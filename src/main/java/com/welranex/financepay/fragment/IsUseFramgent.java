/*
 * Shows coupons queried with isUse "0" in a pull-to-refresh list. onCreateView creates the list
 * with CouponIsUseAdapter, adds a hidden empty-state footer, registers the SwipeToLoadLayout
 * listeners and starts a refresh. Both refresh and delayed load-more run httpTicket. httpTicket
 * posts the query and hands the parsed "value" array to the adapter, showing the footer when the
 * array is empty.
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
import com.welranex.financepay.adapter.CouponIsUseAdapter;
import com.welranex.financepay.entity.Coupon;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class IsUseFramgent extends Fragment implements OnRefreshListener, OnLoadMoreListener {

	private View view;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private ListView list;
	private View foot;
	private View mFooterparent;
	private CouponIsUseAdapter noUseAdapter;
	private SwipeToLoadLayout swipeToLoadLayout;
	/**
	 * Set once in onCreateView; uCode and uSortCriteria are instead read fresh on each request.
	 */
	private String tokenId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nouse, null);
		tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
		init();
		// Relies on init having assigned swipeToLoadLayout.
		autoRefresh();
		return view;
	}

	private void init(){
		list = (ListView) view.findViewById(R.id.swipe_target);
		noUseAdapter = new CouponIsUseAdapter(getActivity(), coupons);
		list.setAdapter(noUseAdapter);
		// The footer row is always present; its footer child becomes visible only for an empty
		// response.
		mFooterparent = LayoutInflater.from(getActivity()).inflate(R.layout.couponfooter, null);
		foot = mFooterparent.findViewById(R.id.footer);
		list.addFooterView(mFooterparent);
		foot.setVisibility(View.GONE);

		swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Completed refreshes keep the header visible for another 2000 ms.
		swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
	}

	@Override
	public void onRefresh() {
		httpTicket();
	}

	private void autoRefresh(){
		// Posted so setRefreshing runs after attachment; the layout's resulting onRefresh call
		// issues the first query.
		swipeToLoadLayout.post(new Runnable() {
			@Override public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	private void httpTicket(){
		RequestParams params = new RequestParams();
		// The uId parameter carries the value stored under "uCode".
		params.put("uId", PreferencesUtils.getInstance(getActivity()).get("uCode"));
		params.put("isUse", "0");
		params.put("tokenId", tokenId);
		params.put("uSortCriteria", PreferencesUtils.getInstance(getActivity()).get("uSortCriteria"));
		// No page parameter is sent; refresh and load-more both receive the full list.
		HttpUtil.post("https://m.service.example/zpay/ticket/free/queryticket.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
				JsonArray jsonArray = jsonObject.getAsJsonArray("value");
				// Replaces the field with a fresh Gson list; noUseAdapter gets it through
				// updateListView on both branches.
				coupons = new Gson().fromJson(jsonArray, new TypeToken<List<Coupon>>(){}.getType());
				if (coupons.size() > 0) {
					foot.setVisibility(View.GONE);
					noUseAdapter.updateListView(coupons);
					list.setAdapter(noUseAdapter);
				}else {
					// 0 is View.VISIBLE. An empty result shows the footer and empties the
					// adapter.
					foot.setVisibility(0);
					noUseAdapter.updateListView(coupons);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops both indicators regardless of which gesture started the request.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Re-queries after 3000 ms and clears the load-more state straight away, before the
		// response arrives.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The preference reads in httpTicket call getActivity, so a run that fires after
				// detachment returns early.
				if (getActivity() == null) {
					return;
				}
				httpTicket();
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}

}
