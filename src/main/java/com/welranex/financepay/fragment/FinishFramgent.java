/*
 * Shows invoice records queried with state "4" through FinishAdapter in a pull-to-refresh list.
 * onCreateView wires the list, a hidden empty-state footer and the SwipeToLoadLayout listeners,
 * then starts a refresh. Refresh and load-more both run httpTicket, which replaces the list with
 * the response's "value" array and toggles the footer by result size.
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
import com.welranex.financepay.adapter.FinishAdapter;
import com.welranex.financepay.entity.Apply;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FinishFramgent extends Fragment implements OnRefreshListener, OnLoadMoreListener {

	private View view;
	private List<Apply> apply = new ArrayList<>();
	private ListView list;
	private View foot;
	private View mFooterparent;
	private FinishAdapter finishAdapter;
	private SwipeToLoadLayout swipeToLoadLayout;
	/**
	 * Taken from preferences once per onCreateView; the user code, by contrast, is read on each
	 * request.
	 */
	private String tokenId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_invoice, null);
		tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
		init();
		// Depends on init having assigned swipeToLoadLayout.
		autoRefresh();
		return view;
	}

	private void init(){
		list = (ListView) view.findViewById(R.id.swipe_target);
		finishAdapter = new FinishAdapter(getActivity(), apply);
		list.setAdapter(finishAdapter);
		// Only the inner footer view is hidden or shown; the row holding it stays added to the
		// list.
		mFooterparent = LayoutInflater.from(getActivity()).inflate(R.layout.invoicefooter, null);
		foot = mFooterparent.findViewById(R.id.footer);
		list.addFooterView(mFooterparent);
		foot.setVisibility(View.GONE);

		swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Holds the refresh header for 2000 ms after each completed refresh.
		swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
	}

	@Override
	public void onRefresh() {
		httpTicket();
	}

	private void autoRefresh(){
		// Posted so the refreshing state is applied once the layout is attached; the layout
		// reports it through onRefresh, which sends the first query.
		swipeToLoadLayout.post(new Runnable() {
			@Override public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	private void httpTicket(){
		RequestParams params = new RequestParams();
		params.put("uCode", PreferencesUtils.getInstance(getActivity()).get("uCode"));
		params.put("state", "4");
		params.put("tokenId", tokenId);
		// Sends no page parameter, so every call returns the same full list.
		HttpUtil.post("https://m.service.example/zpay/invoice/free/queryInvoice.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				apply.clear();
				JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
				JsonArray jsonArray = jsonObject.getAsJsonArray("value");
				// Gson builds a new list here; it reaches finishAdapter only through
				// updateListView when the list is non-empty.
				apply = new Gson().fromJson(jsonArray, new TypeToken<List<Apply>>(){}.getType());
				if (apply.size() > 0) {
					foot.setVisibility(View.GONE);
					finishAdapter.updateListView(apply);
					list.setAdapter(finishAdapter);
				}else {
					finishAdapter.notifyDataSetChanged();
					// A value of 0 is View.VISIBLE, so the empty-state footer appears.
					foot.setVisibility(0);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Ends both the refresh and the load-more indicators.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Waits 3000 ms, reruns the same query and resets the load-more state at once; onFinish
		// resets it again when the reply ends.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpTicket();
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}

}
