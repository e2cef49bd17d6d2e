/*
 * Shows the user's invoice records as a grouped, paged list and lets them start a new invoice
 * application. onCreate wires up the views and listeners, and both onCreate and onResume post the
 * refreshing state. onRefresh and onLoadMore then call httpGetInvoice, which merges the server's
 * keyed groups into invslist and hands the list to the adapter. The shared requesting flag keeps
 * one list request in flight at a time, and the end flag stops paging once an empty page arrives.
 * The send button first asks the server whether another application is allowed before opening
 * InvoiceSendActivity.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.InvoiceAdapter;
import com.welranex.financepay.entity.Invoice;
import com.welranex.financepay.entity.Invoices;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.RemindDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView listView;
    private RelativeLayout rr_payempty;
    private RemindDialog sendDialog;
    private RemindDialog noSendDialog;
    private InvoiceAdapter adapter;

    /**
     * Groups in display order. The adapter is built on this same list, and httpGetInvoice clears
     * it or appends to it before calling updateListView.
     */
    private ArrayList<Invoices> invslist = new ArrayList<>();

    private View mFooterparent;
    /**
     * Inner view of the inflated footer. It stays hidden except when a page after the first comes
     * back empty.
     */
    private View foot;
    /**
     * Set once the server returns an empty page. It stops onLoadMore and the scroll trigger, and
     * only a successful page-1 response clears it.
     */
    private Boolean end = false;
    /**
     * Pages start at 1. Refresh resets to 1, and a page number is kept once its request succeeds.
     */
    private int pageNumber = 1;
    private Button button_send;
    /**
     * True while a list request is pending. onRefresh and onLoadMore skip sending when it is set,
     * and the success, failure and finish callbacks all clear it.
     */
    private Boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invoice);
        setTitle("发票申请");
        showBackImage(true);
        initview();
        listener();
        //上来先请求网络
        autoRefresh();
    }

    private void initview() {
        rr_payempty = (RelativeLayout) findViewById(R.id.rr_payempty);
        listView = (ListView) findViewById(R.id.swipe_target);
        button_send = (Button) findViewById(R.id.button_send);
        adapter = new InvoiceAdapter(InvoiceActivity.this, invslist);
        listView.setAdapter(adapter);
        mFooterparent = LayoutInflater.from(this).inflate(
                R.layout.footer, null);
        foot = mFooterparent.findViewById(R.id.footer);
        // The footer counts as a list row, so getCount() in the scroll check includes it, and the
        // last visible position is the footer itself.
        listView.addFooterView(mFooterparent);
        foot.setVisibility(View.GONE);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    private void listener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load-more starts only when the list is idle, the last row is visible and the
                    // list cannot scroll further down. With end set, the indicator is forced off
                    // instead.
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        if (!ViewCompat.canScrollVertically(absListView, 1)) {
                            if (!end) {
                                swipeToLoadLayout.setLoadingMore(true);
                            } else {
                                swipeToLoadLayout.setLoadingMore(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        OnClickNoUser(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //申请记录
                startActivity(new Intent(InvoiceActivity.this, InvoiceHistoryActivity.class));
            }
        }, "申请记录");

        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying needs at least one invoice group loaded. With an empty list only a
                // toast appears and no request is sent.
                if (invslist.size()>0){
                    httpGetSends();
                }else {
                    showToast("暂无发票记录");
                }
            }
        });
    }

    /**
     * Each known message text selects its own dialog, which is created on first use and reused
     * afterwards. Any other text shows nothing.
     */
    private void showMessage(String msg) {
        if("每月最多可申请两次发票".equals(msg)){
            if (null == sendDialog) {
                sendDialog = new RemindDialog(InvoiceActivity.this, msg, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(InvoiceActivity.this, InvoiceSendActivity.class));
                    }
                }, 1);
            }
            sendDialog.show();
        }

        if("您当月的申请次数已达到上线2次".equals(msg)){
            if (null == noSendDialog) {
                noSendDialog = new RemindDialog(InvoiceActivity.this, msg, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noSendDialog.dismiss();
                    }
                }, 1);
            }
            noSendDialog.show();
        }

    }

    /**
     * Page 1 means a refresh, which replaces the list, and any larger page number appends to it.
     * The response's value object is read as a map from group name to an array of invoices.
     */
    private void httpGetInvoice(final int pageNum) {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("pageNum", pageNum);
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.payservice.example/zpay/invoice/free/getInvoice.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String code) {
                super.onSuccess(code);
                // The value object is serialized back to text, so an empty result is detected by
                // comparing it with "{}".
                String inv = new JsonParser().parse(code).getAsJsonObject().get("value").getAsJsonObject().toString();
                Log.d("HTTP", inv);
                // Set before parsing, so the page counts as loaded even if parsing below throws.
                pageNumber = pageNum;
                // A page-1 success drops the old groups and clears end before any new groups are
                // added.
                if (1 == pageNum) {
                    invslist.clear();
                    end = false;
                    foot.setVisibility(View.GONE);
                    rr_payempty.setVisibility(View.GONE);
                }
                if ("{}".equals(inv)&&1==pageNum) {//无发票记录
                    invslist.clear();
                    end = true;
                    rr_payempty.setVisibility(View.VISIBLE);
                    foot.setVisibility(View.GONE);
                }else if("{}".equals(inv)&&1!=pageNum){
                    Log.d("HTTP", "value=null");
                    rr_payempty.setVisibility(View.GONE);
                    foot.setVisibility(View.VISIBLE);
                    end = true;
                } else {
                    try {
                        ArrayList<Invoice> itemlist = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(inv);
                        // Keys are taken in the JSONObject's iteration order, and each one either
                        // starts a group or extends the last one.
                        for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                            String key = iterator.next().toString();
                            Log.d("HTTP", key);
                            Object op = jsonObject.get(key);
                            String value = op.toString();
                            JsonArray jsonArray = new JsonParser().parse(value).getAsJsonArray();
                            List<Invoice> invs = new Gson().fromJson(jsonArray,
                                    new TypeToken<List<Invoice>>() {
                                    }.getType());
                            //同年分类
                            if (invslist.size() > 0) {
                                // Only the last group is compared, which merges a group split
                                // across pages. For example, if the list ends with group A holding
                                // 3 invoices and the next page starts with A holding 2, A ends up
                                // with 5 and no new group is added.
                                if (key.equals(invslist.get(invslist.size() - 1).getmCategoryName().toString())) {
                                    for (Invoice g : invs) {
                                        invslist.get(invslist.size() - 1).getmCategoryItem().add(g);
                                    }
                                } else {
                                    Invoices categoryItem = new Invoices();
                                    categoryItem.setmCategoryName(key);
                                    categoryItem.setmCategoryItem(invs);
                                    invslist.add(categoryItem);
                                }
                            } else {
                                Invoices categoryItem = new Invoices();
                                categoryItem.setmCategoryName(key);
                                categoryItem.setmCategoryItem(invs);
                                invslist.add(categoryItem);
                            }
                        }
                        requesting = false;
                    } catch (Exception e) {
                        Log.d("HTTP", "Exception");
                    }
                }
                adapter.updateListView(invslist);
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Two account-state messages go to setNull, and any other failure text is shown as
                // a toast. The empty layout is made visible in every case.
                if ("重复登录".equals(msg)){
                    setNull("重复登录");
                }else if ("您的账户已被冻结".equals(msg)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(msg);
                }
                rr_payempty.setVisibility(View.VISIBLE);
                requesting = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure. It stops both swipe indicators, whichever
                // one started the request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                requesting = false;
            }
        });
    }

    /**
     * Checks whether the user may apply again. Success opens InvoiceSendActivity, the
     * monthly-limit failure shows the limit dialog, and the account-state failures go to setNull.
     */
    private void httpGetSends() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.payservice.example/zpay/invoice/free/checkApplyTimes.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String code) {
                super.onSuccess(code);
                startActivity(new Intent(InvoiceActivity.this, InvoiceSendActivity.class));
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)){
                    setNull("重复登录");
                }else if ("您的账户已被冻结".equals(msg)){
                    setNull("您的账户已被冻结");
                }else if ("您当月的申请次数已达到上线2次".equals(msg)){
                    //弹出提示
                    showMessage("您当月的申请次数已达到上线2次");
                }else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    @Override
    public void onLoadMore() {
        // The next page is requested after a 3000 ms delay. pageNumber only advances when that
        // request succeeds, and the indicator is turned off right after scheduling.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // end and requesting are checked when the delayed task runs, not when it is
                // scheduled. A refresh started during the 3000 ms wait therefore makes this load
                // skip.
                if (!end) {
                    if (!requesting) {
                        requesting = true;
                        httpGetInvoice(pageNumber + 1);
                    }
                }
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while another request is pending is dropped. pageNumber is reset
        // only when the refresh actually sends a request.
        if (!requesting) {
            requesting = true;
            pageNumber = 1;
            httpGetInvoice(pageNumber);
        }
    }

    private void autoRefresh() {
        // Posted so it runs after the current lifecycle callback returns. It only sets the
        // refreshing state, and the list request itself is sent from onRefresh.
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
        // Refreshing on every resume reloads page 1 after returning from InvoiceSendActivity or
        // the history screen. On first launch both onCreate and this call post, and requesting
        // drops any second onRefresh while the first request is pending.
        autoRefresh();
    }

}
