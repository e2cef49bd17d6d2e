/*
 * Shows a paged list of bills grouped by name, with pull-to-refresh and load-more from
 * SwipeToLoadLayout. A refresh loads page 1, and load-more loads page pageNumber + 1 after a
 * delay. Both go through queryRechargeList, which merges each response's groups into invslist and
 * hands that list to the adapter. Three fields are shared across the calls: requesting keeps a
 * second request from starting, end stops further paging once a page returns a null value, and
 * pageNumber records the last page that loaded successfully.
 */
package com.cynofen;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.cynofen.adapter.BillingRecordHistoryAdapter;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.financepay.entity.SecondBridgeRecharge;
import com.welranex.financepay.entity.SecondBridgeRecharges;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BillingRecordHistoryActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
	private BillingRecordHistoryAdapter adapter;
	private SwipeToLoadLayout swipeToLoadLayout;
	private ListView listView;
	private View mFooterparent;
	private View foot;
	/**
	 * 全部已加载完毕
	 */
	private Boolean end = false;
	private RelativeLayout rr_payempty;
	/**
	 * 账单记录列表数据
	 */
	private ArrayList<SecondBridgeRecharges> invslist = new ArrayList<SecondBridgeRecharges>();
	/**
	 * 当前页
	 */
	private int pageNumber=1;
	/**
	 * 下拉刷新和上拉加载标志
	 */
	private Boolean requesting=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_billing_record_history);
		setTitle("账单记录");
		showBackImage(true);
		initview();
		listener();
		// setRefreshing(true) leads to onRefresh, which loads page 1. onResume also calls
		// autoRefresh, and requesting stops a second request from starting while one is still running.
		autoRefresh();
	}
	/**
	 * 初始化view
	 */
	private void initview() {
		rr_payempty = (RelativeLayout) findViewById(R.id.rr_payempty);
		listView = (ListView) findViewById(R.id.swipe_target);
		adapter=new BillingRecordHistoryAdapter(this, invslist);
		listView.setAdapter(adapter);
		//列表底部视图
		mFooterparent = LayoutInflater.from(this).inflate(R.layout.footer,null);
		foot = mFooterparent.findViewById(R.id.footer);
		listView.addFooterView(mFooterparent);
		foot.setVisibility(View.GONE);
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
	}
	/**
	 * 监听
	 */
	private void listener() {
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Load-more fires when scrolling stops with the last list position visible and no
				// further downward scroll possible. ListView counts the footer in getCount, so the
				// footer itself must be the visible last row.
				if (i == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1
						&& !ViewCompat.canScrollVertically(absListView, 1)) {
					// Once end is set, the spinner is forced off instead of started, so no more
					// pages are asked for.
					if (!end) {
						swipeToLoadLayout.setLoadingMore(true);
					} else {
						swipeToLoadLayout.setLoadingMore(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
	}
	/**
	 * 查询账单记录列表
	 * @param pageNum
	 */
	private void queryRechargeList(final int pageNum) {
		RequestParams params = new RequestParams();
		params.put("uCode",getCode());
		params.put("pageNum", pageNum);
		params.put("tokenId",gettokenId());
		HttpUtil.post("https://pay.payapp.example/svm/tr/free/queryRechargeList.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// pageNumber changes only on success, so a failed page is asked for again
						// with the same number on the next load-more.
						pageNumber = pageNum;
						JsonObject object = new JsonParser().parse(response)
								.getAsJsonObject();
						// Page 1 clears the merged list, so a refresh replaces the data instead of
						// appending to it, and later pages can load again.
						if(1==pageNum){
							invslist.clear();
							end = false;
							foot.setVisibility(View.GONE);
							rr_payempty.setVisibility(View.GONE);
						}
						// A null value on page 1 means there are no bills, so the empty view is
						// shown. On a later page it means there is no more data, so the footer is
						// shown instead. In both cases end is set; for example, if pages 1 and 2
						// return data and page 3 returns null, the footer appears and paging
						// stops.
						if (object.get("value").isJsonNull() && 1==pageNum) {
							end = true;
							rr_payempty.setVisibility(View.VISIBLE);
							foot.setVisibility(View.GONE);
						}else if(object.get("value").isJsonNull()){
							Log.d("HTTP", "value=null");
							rr_payempty.setVisibility(View.GONE);
							foot.setVisibility(View.VISIBLE);
							end = true;
						}else{
							try {
								ArrayList<SecondBridgeRecharge> cityList=new ArrayList<SecondBridgeRecharge>();
								SecondBridgeRecharges type;
								// value is an object whose keys are group names and whose values
								// are arrays of records. org.json is used to walk the keys, and
								// Gson parses each array into SecondBridgeRecharge items.
								String string=object.get("value").getAsJsonObject().toString();
								JSONObject json= new JSONObject(string);
								Iterator it = json.keys();
								while(it.hasNext()){//遍历所有分组名及对应的记录
									String types=it.next().toString();
									JsonParser parser = new JsonParser();
									JsonArray Jarray = parser.parse(json.get(types).toString()).getAsJsonArray();
									Gson gson = new Gson();
									cityList = gson.fromJson(Jarray, new TypeToken<List<SecondBridgeRecharge>>(){}.getType());
									// A group whose name matches the last group already held is
									// appended to that group rather than added as a new one. For
									// example, if page 1 ends with group "X" of 10 records and
									// page 2 starts with "X" of 5, the list shows one group of 15.
									// Only the last held group is compared.
									if (invslist.size()>0){
										if (types.equals(invslist.get(invslist.size()-1).getmCategoryName().toString())){
											for (SecondBridgeRecharge invs:cityList){
												invslist.get(invslist.size()-1).getmCategoryItem().add(invs);
											}
										}else{
											type = new SecondBridgeRecharges();
											type.setmCategoryName(types);
											type.setmCategoryItem(cityList);
											invslist.add(type);
										}
									}else{
										type = new SecondBridgeRecharges();
										type.setmCategoryName(types);
										type.setmCategoryItem(cityList);
										invslist.add(type);
									}
								}
								requesting=false;
							} catch (Exception e) {
								e.printStackTrace();
							}
							adapter.updateListView(invslist);
						}
					}
					@Override
					public void onFailuerShowMsg(String response) {
						super.onFailuerShowMsg(response);
						if("重复登录".equals(response)){
							setNull("重复登录");
						} else if("您的账户已被冻结".equals(response)){
							setNull("您的账户已被冻结");
						}else{
							showToast(response);
						}
						// The empty view is shown on any failure, even when earlier pages are
						// already listed.
						rr_payempty.setVisibility(View.VISIBLE);
						requesting=false;
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Stops both spinners and releases requesting, so the next refresh or
						// load-more can start.
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
						requesting=false;
					}
				});
	}
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// The next page is requested after a 3000 ms delay. pageNumber advances only when a
		// page loads successfully. The load-more spinner is stopped either way.
		swipeToLoadLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// end and requesting are checked when the delayed task runs, not when it is
				// scheduled. A refresh that starts during the 3000 ms wait therefore blocks this
				// load.
				if (!end && !requesting){
					requesting=true;
					queryRechargeList(pageNumber + 1);
				}
				swipeToLoadLayout.setLoadingMore(false);
			}
		}, 3000);
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh asked for while a request is running is dropped. Otherwise paging restarts at
		// page 1.
		if (!requesting){
			requesting=true;
			pageNumber=1;
			queryRechargeList(pageNumber);
		}
	}
	/**
	 * 自动刷新
	 */
	private void autoRefresh() {
		// Posting defers setRefreshing(true) to the view's message queue, so it runs after
		// onCreate or onResume returns.
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen reloads page 1, which clears any later pages loaded before.
		autoRefresh();
	}
}
