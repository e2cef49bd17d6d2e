/*
 * Shows the user's invoice addresses in a swipe-to-refresh list and lets them add, edit, delete or
 * pick one as the default. Every load goes through autoRefresh, which turns on the refresh
 * indicator; the layout's refresh callback then runs httpQuery, and that query replaces
 * addresslist and pushes it into the adapter. Click positions from the adapter, the list and the
 * swipe menu all index into addresslist, so they depend on it holding the rows most recently given
 * to the adapter. Each server call passes uCode and tokenId, and the failure handlers send certain
 * messages to setNull instead of showing a toast.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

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
import com.welranex.financepay.adapter.AddressAdapter;
import com.welranex.financepay.entity.Address;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.SizeUtils;
import com.welranex.view.RemindDialog;
import com.welranex.view.swipeMenuListView.SwipeMenu;
import com.welranex.view.swipeMenuListView.SwipeMenuCreator;
import com.welranex.view.swipeMenuListView.SwipeMenuItem;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
	private Button butn_sendInvoice;
	private SwipeMenuListView list;
	/**
	 * Holds the rows currently shown; httpQuery replaces the whole list object on each successful
	 * load rather than filling it in place.
	 */
	private List<Address> addresslist = new ArrayList<Address>();
	private AddressAdapter adapter;
	private RelativeLayout rr_highempty;
	private RemindDialog deleteDialog;
	private SwipeToLoadLayout swipeToLoadLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_addresslist);
		setTitle("发票地址");
		showBackImage(true);
		initview();
		autoRefresh();
	}

	private void initview() {
		list = (SwipeMenuListView) findViewById(R.id.swipe_target);
		butn_sendInvoice = (Button) findViewById(R.id.butn_sendInvoice);
		adapter = new AddressAdapter(this, addresslist);
		list.setAdapter(adapter);
		rr_highempty = (RelativeLayout) findViewById(R.id.rr_highempty);
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Keeps the refresh header visible for 2000 ms after refreshing is turned off.
		swipeToLoadLayout.setRefreshCompleteDelayDuration(2000);
		buttonlister();
	}

	private void buttonlister() {
		butn_sendInvoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddressActivity.this, DeliveryAddressActivity.class));
			}
		});

		// The adapter's edit button opens the edit screen and passes the tapped row's fields as
		// extras; the edit screen's changes show up because onResume refreshes the list again.
		adapter.setOnUpdateClickListener(new AddressAdapter.OnUpdateClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				Intent intent = new Intent(AddressActivity.this, UpdateAddressActivity.class);
				intent.putExtra("name", addresslist.get(position).getName());
				intent.putExtra("mobile", addresslist.get(position).getMobile());
				intent.putExtra("address", addresslist.get(position).getAddress());
				intent.putExtra("area", addresslist.get(position).getArea());
				intent.putExtra("id", addresslist.get(position).getId());
				startActivity(intent);
			}
		});
		// Tapping a row makes that address the default; on success httpUpdate closes this screen.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				httpUpdate(addresslist.get(position).getId());
			}
		});

		// Every row gets a single swipe item, so index 0 in the menu click handler is always the
		// delete button.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// The 90 dp width is converted to pixels for the current screen density.
				deleteItem.setWidth(SizeUtils.dp2px(AddressActivity.this, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Any refresh or load-more still running is stopped before the delete dialog
				// opens.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
				switch (index) {
				case 0:
					showDelete(position);
					break;

				}

				return false;
			}
		});
	}

	/**
	 * Only the confirm button sends the delete; the dialog keeps the position and not the id, so
	 * the row is looked up again when the request is built.
	 */
	private void showDelete(final int position) {
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
		deleteDialog = new RemindDialog(this, "确定删除", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				httpDeleteList(position);
			}
		});
		deleteDialog.show();
	}

	/**
	 * Sends the row's id and its isDefault flag to the delete endpoint, with the loading dialog
	 * shown until onFinish closes it.
	 */
	private void httpDeleteList(final int position) {
		showLoadingDialog(this, "");
		String id = addresslist.get(position).getId();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("tokenId", gettokenId());
		params.put("uCode", getCode());
		params.put("isDefault", addresslist.get(position).getIsDefault());
		HttpUtil.post("https://m.payservice.example/zpay/address/free/delete.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// The row is removed from the local list at once, and autoRefresh then reloads the
				// full list from the server.
				addresslist.remove(position);
				autoRefresh();
				showToast("删除成功");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				finalizeLoadingDialog();
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				} else if ("您有一条虚拟卡通行的预设未完成，完成该次行程后才能删除本车相关信息".equals(msg)) {
					setNull("您有一条虚拟卡通行的预设未完成，完成该次行程后才能删除本车相关信息");
				} else {
					showToast(msg);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list reloads after the add or edit screens
		// close, as well as on first start.
		autoRefresh();
	}

	@Override
	public void onRefresh() {
		httpQuery();
	}

	/**
	 * The call is posted to the layout's queue so it runs after the view is laid out; turning
	 * refreshing on is what starts onRefresh and so httpQuery.
	 */
	private void autoRefresh() {
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// After a 3000 ms delay this reloads the whole list, since httpQuery sends no page
		// parameters, and then hides the load-more footer.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpQuery();
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}

	/**
	 * Parses the response's "value" array into Address objects with Gson and passes the new list
	 * to the adapter; onFinish stops both indicators whether the call succeeds or fails.
	 */
	private void httpQuery() {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.payservice.example/zpay/address/free/query.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				JsonParser parser = new JsonParser();
				JsonObject result = parser.parse(json).getAsJsonObject();
				JsonArray array = result.getAsJsonArray("value");
				Type type = new TypeToken<List<Address>>() {
				}.getType();
				Gson gson = new Gson();
				addresslist = gson.fromJson(array, type);
				Log.d("size", addresslist.size() + "");
				// For an empty result rr_highempty is shown and the adapter is given the empty
				// list.
				if (addresslist.size() > 0) {
					rr_highempty.setVisibility(View.GONE);
					adapter.updateListView(addresslist);
					list.setAdapter(adapter);
				} else {
					rr_highempty.setVisibility(View.VISIBLE);
					adapter.updateListView(addresslist);
				}

			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(msg);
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

	/**
	 * Always sends isDefault as "Y" for the chosen id; on success the activity finishes instead of
	 * refreshing.
	 */
	private void httpUpdate(String id) {
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("isDefault", "Y");
		params.put("id", id);
		params.put("tokenId", gettokenId());
		HttpUtil.post("https://m.payservice.example/zpay/address/free/setDefault.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				finish();
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				} else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				} else {
					showToast(msg);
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

}
