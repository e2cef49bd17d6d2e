/*
 * Shows invoice records queried with state "1" in a pull-to-refresh list. onCreateView builds the
 * list, its empty-state footer and the SwipeToLoadLayout listeners, then starts a refresh.
 * Pull-down refresh and load-more both end in httpTicket, which posts the query and replaces the
 * whole list with the response's "value" array.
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
import com.welranex.financepay.adapter.ApplyAdapter;
import com.welranex.financepay.entity.Apply;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplyFramgent extends Fragment implements OnRefreshListener, OnLoadMoreListener {

	private View view;
	private List<Apply> apply = new ArrayList<>();
	private ListView list;
	private View foot;
	private View mFooterparent;
	private ApplyAdapter applyAdapter;
	private SwipeToLoadLayout swipeToLoadLayout;
	/**
	 * Read once in onCreateView, so a token saved to preferences later is used only after the view
	 * is recreated.
	 */
	private String tokenId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_invoice, null);
		tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
		init();
		// Must come after init, because autoRefresh uses swipeToLoadLayout.
		autoRefresh();
		return view;
	}

	private void init(){
		list = (ListView) view.findViewById(R.id.swipe_target);
		applyAdapter = new ApplyAdapter(getActivity(), apply);
		list.setAdapter(applyAdapter);
		// The footer row stays attached to the list; only its inner footer view is toggled, and it
		// is shown when a response has no records.
		mFooterparent = LayoutInflater.from(getActivity()).inflate(R.layout.invoicefooter, null);
		foot = mFooterparent.findViewById(R.id.footer);
		list.addFooterView(mFooterparent);
		foot.setVisibility(View.GONE);

		swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// After each completed refresh, the refresh header stays for 2000 ms before it collapses.
		swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
	}

	@Override
	public void onRefresh() {
		httpTicket();
	}

	private void autoRefresh(){
		// Posted so the refreshing state is set after the layout is attached; the layout then
		// calls onRefresh, which sends the first request.
		swipeToLoadLayout.post(new Runnable() {
			@Override public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	private void httpTicket(){
		RequestParams params = new RequestParams();
		params.put("uCode", PreferencesUtils.getInstance(getActivity()).get("uCode"));
		params.put("state", "1");
		params.put("tokenId", tokenId);
		// No page parameter is sent, so refresh and load-more both fetch the same full list.
		HttpUtil.post("https://m.service.example/zpay/invoice/free/queryInvoice.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				apply.clear();
				JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
				JsonArray jsonArray = jsonObject.getAsJsonArray("value");
				// Replaces the field with a new Gson list, which reaches the adapter only through
				// updateListView on the non-empty branch.
				apply = new Gson().fromJson(jsonArray, new TypeToken<List<Apply>>(){}.getType());
				if (apply.size() > 0) {
					foot.setVisibility(View.GONE);
					applyAdapter.updateListView(apply);
					list.setAdapter(applyAdapter);
				}else {
					applyAdapter.notifyDataSetChanged();
					// 0 equals View.VISIBLE, so an empty array shows the footer.
					foot.setVisibility(0);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops both indicators, whichever gesture started the request.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Waits 3000 ms, repeats the same query and clears the load-more state without waiting for
		// the reply; onFinish clears it again.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpTicket();
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}

}
