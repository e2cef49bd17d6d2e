/*
 * Shows the signed-in user's messages in a pull-to-refresh list with a swipe-to-delete action, and
 * sends each tapped row to a screen chosen by its message type. The refresh and load-more
 * callbacks call httpUserMessage. On page 1 it replaces the shared list, and on later pages it
 * appends to it, then re-sorts the list newest first and notifies the adapter. A row tap posts a
 * read request, and only its success handler starts the matching activity. A swipe delete asks for
 * confirmation, posts the delete, then triggers a fresh reload. Repeated-login and frozen-account
 * failures go to showMsg, which clears stored preferences and restarts at the login screen.
 */
package com.welranex.financepay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.mic.etoast2.Toast;
import com.cynofen.BillingRecordActivity;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.FeedbackDetailActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MessageAuthActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.adapter.SystemMessageAdapter;
import com.welranex.financepay.entity.SystemMessage;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.welranex.view.swipeMenuListView.SwipeMenu;
import com.welranex.view.swipeMenuListView.SwipeMenuCreator;
import com.welranex.view.swipeMenuListView.SwipeMenuItem;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both swipe-layout listeners itself, so the layout calls onRefresh when a refresh
 * starts and onLoadMore when loading more starts. A refresh starts from a user pull or from
 * autoRefresh; loading more starts from a pull-up or from the scroll listener.
 */
public class MessagePayFramgent extends BaseFramgent implements OnRefreshListener, OnLoadMoreListener {
    private View view;
    private SwipeMenuListView messageReceivedView;
    /**
     * Passed to the adapter when it is built. Every response handler changes this list in place
     * and then notifies the adapter. The tap and swipe handlers index into it by row position.
     */
    private ArrayList<SystemMessage> list = new ArrayList<SystemMessage>();
    private SystemMessageAdapter adapter;
    private View mFooterparent;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Last page that came back from the server. The success handler sets it from the requested
     * page, so a load-more with no response leaves it unchanged, and the next attempt asks for the
     * same pageNumber + 1.
     */
    private int pageNumber = 1;
    /**
     * Set once a page comes back empty. It blocks further load-more requests until a page-1
     * response resets it to false.
     */
    private Boolean end = false;
    /**
     * Row inside mFooterparent that is made visible only when a later page returns no items.
     */
    private View foot;
    /**
     * Read once in initViews and reused by every request. A token stored later is not picked up
     * until the views are built again.
     */
    private String tokenId = "";
    private RemindDialog clearDialog;
    private RemindDialog loginDialog;
    private RelativeLayout rr_messageempty;

    @Override
    protected void invisible() {

    }


    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_messagelist, container, false);
        // Read before init and autoRefresh, so the first request already carries the token.
        tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        init();
        // Posts a refresh so the first page loads once the layout is attached.
        autoRefresh();
        return view;
    }

    /**
     * Every lookup here goes through view, so this must run after view is inflated in initViews.
     */
    private void init() {
        rr_messageempty = (RelativeLayout) view.findViewById(R.id.rr_messageempty);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        messageReceivedView = (SwipeMenuListView) view.findViewById(R.id.swipe_target);
        adapter = new SystemMessageAdapter(getActivity(), list, "MessagePay");
        messageReceivedView.setAdapter(adapter);
        mFooterparent = LayoutInflater.from(getActivity()).inflate(
                R.layout.footer, null);

        foot = mFooterparent.findViewById(R.id.footer);
        // Adding the footer makes the list view's count one more than list.size(). For example,
        // ten messages give a count of 11, with the footer at position 10. Both the scroll check
        // and the tap guard rely on this.
        messageReceivedView.addFooterView(mFooterparent);
        foot.setVisibility(View.GONE);
        //侦听底部，自动加载
        messageReceivedView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //表示停止滚动
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动到了底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount()
                        - 1 && !ViewCompat.canScrollVertically(view, +1)) {
                    // Reached when scrolling has stopped, the last visible position equals
                    // getCount() - 1 (the footer) and the list cannot scroll further down. Setting
                    // loading-more here leads to onLoadMore; once end is true it only clears the
                    // indicator.
                    if (!end) {
                        swipeToLoadLayout.setLoadingMore(true);
                    } else {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //点击处理
        messageReceivedView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long rowId) {
                        // 点击底部加载视图时不处理
                        if (position >= MessagePayFramgent.this.list.size()) {
                            // A position at or past list.size() is the footer row, for example
                            // position 10 with ten messages, so there is no message to open.
                            return;
                        }
                        String id = MessagePayFramgent.this.list.get(position).getId();
                        String busiCode = MessagePayFramgent.this.list.get(position).getBusiCode();
                        // Clears both indicators before the read request is sent.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // The target screen is opened only in this request's success handler, so a
                        // read that never succeeds opens nothing.
                        httpReadMessage(id, position, busiCode);
                    }
                });
        // 创建侧滑
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds a single red item, 90dp wide, titled with the delete label. Because it is the
            // only item, it always has index 0 in the click listener below.
            @Override
            public void create(SwipeMenu menu) {
                // 创建“删除”条目。

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // 设置条目背景颜色。
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // 设置条目宽度
                deleteItem.setWidth(dp2px(90));
                // 设置标题
                deleteItem.setTitle("删除");
                // 设置标题大小
                deleteItem.setTitleSize(18);
                // 设置标题颜色
                deleteItem.setTitleColor(Color.WHITE);
                // 添加条目0
                menu.addMenuItem(deleteItem);

            }
        };
        // 设置
        messageReceivedView.setMenuCreator(creator);
        // 条目点击事件。index代表第几个条目
        messageReceivedView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        // Index 0 is the only case because the creator adds exactly one item.
                        switch (index) {
                            case 0: // 第一个
                                swipeToLoadLayout.setRefreshing(false);
                                swipeToLoadLayout.setLoadingMore(false);
                                String id = MessagePayFramgent.this.list.get(position).getId();
                                // The prompt text also works as the action key: showDialog deletes
                                // only when its text equals this exact string, so both places must
                                // change together.
                                showDialog("删除这条信息", "确定", id);
                                break;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void initData() {
        Log.d("initData", "0");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("initData", "4");
        // When messages are already held, onResume only hands the list back to the adapter. An
        // empty list, including the first resume before any response arrives, posts autoRefresh
        // again.
        if (list.size() > 0 && list != null) {
            adapter.updateListView(list);
            Log.d("initData", "1");
        } else {
            Log.d("initData", "2");
            autoRefresh();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

    }


    @Override
    protected void startThread() {
        Log.d("startThread", "startThread");
    }

    /**
     * Converts dp to pixels with the current display metrics and truncates the float result. For
     * example, 90dp at density 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void onLoadMore() {
        // Waits 3000 ms, then asks for the page after the last one loaded, for example page 3
        // after page 2. Nothing is requested once end is true.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!end) {
                    httpUserMessage(pageNumber + 1);
                }
                // Runs right after the request is sent, not when the response arrives; onFinish in
                // the request handler clears the indicator again.
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        // If the stored uCode is empty, no request is made and the refresh indicator is simply
        // cleared. Otherwise paging restarts from page 1.
        if (!"".equals(PreferencesUtils.getInstance(getActivity())
                .get("uCode"))) {
            this.pageNumber = 1;
            httpUserMessage(pageNumber);
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    private void autoRefresh() {
        // Posting defers the call until the layout is ready. setRefreshing(true) then starts the
        // layout's refresh, which ends in onRefresh.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 获取消息列表
     */
    private void httpUserMessage(final int page) {
        // page is final so the handler knows which page this response belongs to. pageNumber
        // changes only inside the success handler.
        RequestParams params = new RequestParams();
        params.put("uCode", PreferencesUtils.getInstance(getActivity())
                .get("uCode"));
        params.put("pageNumber", page);
        params.put("tokenId", tokenId);
        HttpUtil.post("http://m.example/zpay/mobile/free/userMessages.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JsonParser parser = new JsonParser();
                    // A body that is not a JSON object throws here, a malformed body throws during
                    // parse, and a missing value array leaves dr null so that dr.size() throws.
                    // The catch below absorbs all three, and the list stays as it was.
                    JsonObject object = (JsonObject) parser.parse(content);
                    JsonArray dr = object.getAsJsonArray("value");
                    pageNumber = page;
                    // Page 1 replaces the whole list and resets end, so loading more is possible
                    // again after a refresh.
                    if (1 == pageNumber) {
                        end = false;
                        foot.setVisibility(View.GONE);
                        // An empty first page sets end, so onLoadMore asks for nothing until a
                        // page-1 response again carries items.
                        if (dr.size() == 0) {
                            end = true;
                            rr_messageempty.setVisibility(View.VISIBLE);
                            list.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            rr_messageempty.setVisibility(View.GONE);
                            list.clear();
                            Gson gson = new Gson();
                            List<SystemMessage> product = gson.fromJson(dr,
                                    new TypeToken<List<SystemMessage>>() {
                                    }.getType());
                            // Guards against Gson returning null or an empty list before addAll.
                            if (product != null && product.size() > 0) {
                                list.addAll(product);
                            }

                            // Sorts the whole list after each load, so items from a later page can
                            // land between earlier rows when their sendTime is newer.
                            Collections.sort(list, new SiteComparator());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty later page marks the end and shows the footer. onLoadMore then
                        // stops fetching, and the scroll listener only clears the indicator.
                        if (dr.size() == 0) {
                            end = true;
                            foot.setVisibility(View.VISIBLE);
                        } else {
                            foot.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            List<SystemMessage> product = gson.fromJson(dr,
                                    new TypeToken<List<SystemMessage>>() {
                                    }.getType());
                            if (product != null && product.size() > 0) {
                                list.addAll(product);
                            }

                            Collections.sort(list, new SiteComparator());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Sets the empty-view visibility from the final list size, whichever branch
                    // ran above.
                    if (list.size() > 0) {
                        rr_messageempty.setVisibility(View.GONE);
                    } else {
                        rr_messageempty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 当刷新完成时需要
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Only these two exact server texts lead to the re-login dialogs in showMsg. Any
                // other text is shown as a toast, and any exception from the toast is ignored.
                if ("重复登录".equals(msg)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    showMsg("您的账户已被冻结");
                } else {
                    try {
                        Toast.makeText(getActivity(), msg, 1).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * 删除消息
     *
     * @param noticeId
     */

    private void httpdeleteMessage(String noticeId) {
        // The row to remove is identified by noticeId, along with the user's uCode and token.
        RequestParams params = new RequestParams();
        params.put("uCode", PreferencesUtils.getInstance(getActivity())
                .get("uCode"));
        params.put("noticeId", noticeId);
        params.put("tokenId", tokenId);
        HttpUtil.post("http://m.example/zpay/mobile/free/deleteNotice.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // On success the rows are reloaded from page 1 by autoRefresh rather than removed
                // one by one, so the adapter shows the server's list afterwards.
                autoRefresh();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    showMsg("您的账户已被冻结");
                } else {
                    try {
                        Toast.makeText(getActivity(), msg, 1).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    /**
     * 已读消息
     *
     * @param id
     */
    private void httpReadMessage(String id, final int position, final String code) {
        // code carries the row's busiCode, read when the row was tapped, and the same value is
        // reused below in the realname result URL.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("uCode", PreferencesUtils.getInstance(getActivity())
                .get("uCode"));
        params.put("type", "U");
        params.put("tokenId", tokenId);
        params.put("code", code);
        HttpUtil.post("http://m.example/zpay/mobile/free/readMessage.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // The row is looked up by position when the response arrives. A type not
                    // listed here opens nothing and leaves readState as it was. A null type makes
                    // the string switch throw, and the catch below absorbs it.
                    switch (list.get(position).getType()) {
                        case "BIND_PASS_MESSAGE": //车辆绑定审核通过，
                        case "BIND_REJECT_MESSAGE"://车牌绑定审核拒绝
                            // Changes only the local object and does not notify the adapter. The
                            // row shows as read once onResume passes the list back to the adapter.
                            list.get(position).setReadState("Y");
                            //跳转入口 车辆列表
                            Intent VehicleIntent = new Intent(getActivity(), MessagePayItemActivity.class);
                            VehicleIntent.putExtra("busiCode", list.get(position).getBusiCode());
                            VehicleIntent.putExtra("type", list.get(position).getType());
                            startActivity(VehicleIntent);
                            break;
                        case "PAY_MESSAGE"://支付消息
                        case "INSUFFICIENT_BALANCE": //余额不足
                            list.get(position).setReadState("Y");
                            //跳转入口 支付页面
                            Intent PaymentIntent = new Intent(getActivity(), PaymentActivity.class);
                            // The busiCode is passed under the key conCode, together with a fixed
                            // title and the message id.
                            PaymentIntent.putExtra("conCode", list.get(position).getBusiCode());
                            PaymentIntent.putExtra("title", "通行费支付");
                            PaymentIntent.putExtra("id", list.get(position).getId());
                            startActivity(PaymentIntent);
                            break;
                        case "PAY_RESULT_MESSAGE"://支付结果
                        case "REFUND"://退款通知，
                            list.get(position).setReadState("Y");
                            //跳转入口 ：支付详情
                            Intent AgreementIntent = new Intent(getActivity(), AgreementActivity.class);
                            // The busiCode becomes the conCode query value of the detail page. The
                            // page title depends on which of the two types matched.
                            AgreementIntent.putExtra("URL", "http://m.example/m/free/n.htm?account=j&page=app_pay_detail&conCode=" + list.get(position).getBusiCode());
                            if ("REFUND".equals(list.get(position).getType())) {
                                AgreementIntent.putExtra("name", "退款通知");
                            } else if ("PAY_RESULT_MESSAGE".equals(list.get(position).getType())) {
                                AgreementIntent.putExtra("name", "通行费支付");
                            }

                            startActivity(AgreementIntent);
                            break;
                        case "REALNAME_REJECT_MESSAGE": //认证未通过，查看详情
                        case "REALNAME_PASS_MESSAGE":  //认证成功
                            list.get(position).setReadState("Y");
                            //跳转入口 认证通知
                            Intent Agreement1Intent = new Intent(getActivity(), AgreementActivity.class);
                            // The certify-result URL takes the code argument sent with the read
                            // request.
                            Agreement1Intent.putExtra("URL", "http://m.example/zpay/certifyRealName/free/certifyResult.htm?code=" + code);
                            Agreement1Intent.putExtra("name", "认证通知");
                            startActivity(Agreement1Intent);
                            break;
                        case "BANK_AUTH_PASS"://银行卡通过
                        case "BANK_AUTH_REJECT"://银行卡拒绝
                            list.get(position).setReadState("Y");
                            //跳转入口 银行卡授权页面
                            Intent bindingBankIntent = new Intent(getActivity(), MessageAuthActivity.class);
                            // Passes the message type itself, either the pass type or the reject
                            // type, as the extra value.
                            bindingBankIntent.putExtra("testUserState", list.get(position).getType());
                            startActivity(bindingBankIntent);
                            break;
                        case "UESRIDEA_RESULT_MESSAGE"://意见反馈
                            list.get(position).setReadState("Y");
                            //跳转入口 意见详情
                            Intent feedbackDetailIntent = new Intent(getActivity(), FeedbackDetailActivity.class);
                            startActivity(feedbackDetailIntent);
                            break;
                        case "MONTH_TICKET_RECHARGE_MESSAGE"://ETC卡专享服务通知
                            list.get(position).setReadState("Y");
                            //跳转入口 ETC详情
                            Intent BillingRecordIntent = new Intent(getActivity(), BillingRecordActivity.class);
                            // The busiCode is sent under the key id, not the message id.
                            BillingRecordIntent.putExtra("id", list.get(position).getBusiCode());
                            startActivity(BillingRecordIntent);
                            break;
                        case "TICKET_MESSAGE"://优惠券
                            list.get(position).setReadState("Y");
                            //跳转入口 优惠券
                            Intent couponIntent = new Intent(getActivity(), CouponActivity.class);
                            startActivity(couponIntent);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears only the refresh indicator. The tap handler already cleared loading-more
                // before this request.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Same failure handling as the list request: the two known texts go to showMsg,
                // and anything else is shown as a toast.
                if ("重复登录".equals(msg)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    showMsg("您的账户已被冻结");
                } else {
                    try {
                        Toast.makeText(getActivity(), msg, 1).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call and keeps it in clearDialog. The button deletes only when
     * text equals the delete prompt; any other text gives a button that does nothing here.
     */
    private void showDialog(final String text, String btn2, final String id) {
        clearDialog = new RemindDialog(getActivity(), text, btn2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The id is captured when the dialog is built, so the row removed is the
                        // one that was swiped.
                        if ("删除这条信息".equals(text)) {
                            httpdeleteMessage(id);
                        }
                    }
                });
        clearDialog.show();
    }

    /**
     * Every caller here passes one of the two texts checked below, so one of the branches always
     * assigns loginDialog before show is called.
     */
    private void showMsg(String msg) {
        if ("重复登录".equals(msg)) {
            loginDialog = new RemindDialog(getActivity(),
                    "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clears every stored preference, including uCode, then starts LoginActivity
                    // in a new, cleared task and finishes this activity, so no earlier screen
                    // stays on the back stack.
                    PreferencesUtils.getInstance(
                            getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }, 1);
        } else if ("您的账户已被冻结".equals(msg)) {
            loginDialog = new RemindDialog(getActivity(),
                    "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The dialog is dismissed before the preferences are cleared and login starts.
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(
                            getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The DJTS extra carries the frozen-account text to the login screen.
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                // The second listener does the same as the first, so both dialog buttons log the
                // user out to the login screen.
                @Override
                public void onClick(View arg0) {
                    loginDialog.dismiss();
                    PreferencesUtils.getInstance(
                            getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
        loginDialog.show();
    }


    /**
     * Compares o2 to o1, which reverses the natural order of sendTime, so a later send time sorts
     * first. For example, a message sent later comes before one sent earlier.
     */
    class SiteComparator implements Comparator<SystemMessage> {
        @Override
        public int compare(SystemMessage o1, SystemMessage o2) {
            // 返回逆序
            return o2.getSendTime().compareTo(o1.getSendTime());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
