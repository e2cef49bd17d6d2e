/*
 * Shows a pull-to-refresh list of records fetched from a remote invoice query. On view creation it
 * reads a stored token, wires the list, adapter and a hidden footer, then turns refreshing on,
 * which the layout reports back through onRefresh. Refresh and load-more both end in the same POST
 * request, which replaces the list contents with the response's "value" array and shows the footer
 * only when that array is empty. The request's finish callback stops both indicators.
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
import com.welranex.financepay.adapter.MailAdapter;
import com.welranex.financepay.entity.Apply;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MailFramgent extends Fragment implements OnRefreshListener, OnLoadMoreListener{

	private View view;
	private ListView list;
	private View mFooterparent;
	private View foot;
	/**
	 * Handed to the adapter at construction; each successful response clears it and then reassigns
	 * the field to a newly parsed list.
	 */
	private List<Apply> apply = new ArrayList<>();
	private MailAdapter mailAdapter;
	private SwipeToLoadLayout swipeToLoadLayout;
	private String tokenId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_invoice, null);
        // Read once per view creation, so later requests reuse this token, while uCode is read
        // again on each request.
        tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
		init();
		autoRefresh();
		return view;
	}

	private void init() {
		list = (ListView) view.findViewById(R.id.swipe_target);
		mailAdapter = new MailAdapter(getActivity(), apply);
		list.setAdapter(mailAdapter);
		mFooterparent = LayoutInflater.from(getActivity()).inflate(
				R.layout.invoicefooter, null);
		foot = mFooterparent.findViewById(R.id.footer);
		list.addFooterView(mFooterparent);
		// The footer starts hidden and becomes visible only after a response with no records.
		foot.setVisibility(View.GONE);
		
		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
	}
	
	@Override
	public void onRefresh() {
		httpTicket();
	}

	private void autoRefresh() {
		// Posting defers setRefreshing to a later turn of the UI thread, after the view is
		// attached; turning refreshing on is what starts the first request through onRefresh.
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	private void httpTicket() {
		RequestParams connd = new RequestParams();
		connd.put("uCode", PreferencesUtils.getInstance(getActivity()).get("uCode"));
		connd.put("state", "3");
		connd.put("tokenId",tokenId);
		HttpUtil.post("http://m.invoice-service.example/zpay/invoice/free/queryInvoice.htm", connd, new JsonHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				apply.clear();
				JsonParser parser = new JsonParser();
				JsonObject object = parser.parse(content).getAsJsonObject();
				// A missing or non-array "value" becomes an empty array, so Gson yields an empty
				// list and the else branch shows the footer; for example {"value":null} gives zero
				// items.
				JsonArray array = object.get("value") != null && object.get("value").isJsonArray()
						? object.getAsJsonArray("value") : new JsonArray();
				Gson gson = new Gson();
				apply = gson.fromJson(array,
						new TypeToken<List<Apply>>() {
						}.getType());
				if (apply.size() > 0) {
					foot.setVisibility(View.GONE);
					mailAdapter.updateListView(apply);
					list.setAdapter(mailAdapter);
				} else {
					mailAdapter.notifyDataSetChanged();
					foot.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so both indicators are cleared whichever listener
				// started the request.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the 3000 ms delay the fragment may be detached, and getActivity() then
				// returns null; the request is skipped because it reads preferences through the
				// activity.
				if (getActivity() == null) {
					return;
				}
				httpTicket();
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}

}
