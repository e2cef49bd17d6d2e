/*
 * Shows a paged list of system messages for the signed-in user, sorted by send time with the
 * greatest first, and opens each one in AgreementActivity. initViews reads tokenId, init wires the
 * list, footer and listeners, and autoRefresh leads to onRefresh, which resets pageNumber to 1 and
 * calls httpSystemMessage. Scrolling to the bottom triggers onLoadMore, which raises pageNumber
 * unless end is set. The three fields pageNumber, end and list are shared between these paths and
 * the response handler. Two specific failure messages from the server show a dialog that clears
 * all preferences and returns to LoginActivity.
 */
package com.welranex.financepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.adapter.SystemMessageAdapter;
import com.welranex.financepay.entity.SystemMessage;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnouncementFramgent extends BaseFramgent implements OnRefreshListener, OnLoadMoreListener {

    private View view;
    private RemindDialog loginDialog;
    //swipe带有下拉刷新与上拉刷新的控件
    private SwipeToLoadLayout swipeToLoadLayout;
    //消息列表
    private SwipeMenuListView messageReceivedView;
    /**
     * The adapter is built with this list. It is changed in place with clear and addAll, followed
     * by notifyDataSetChanged, and never reassigned.
     */
    private List<SystemMessage> list = new ArrayList<>();
    /**
     * Holds only the page most recently parsed, before it is appended to list.
     */
    private List<SystemMessage> systemMessage = new ArrayList<>();
    private SystemMessageAdapter adapter;
    private RelativeLayout rr_messageempty;
    private View mFooterparent;
    /**
     * Set once a page comes back empty. It then blocks further page increments and load-more, and
     * a first-page response resets it.
     */
    private Boolean end = false;
    /**
     * Made visible only when a page after the first returns no rows. It is hidden again on any
     * page-1 response or a non-empty later page.
     */
    private View foot;
    //页数
    private int pageNumber = 1;
    /**
     * Read once in initViews and sent with every request, so a newer token in preferences is not
     * picked up until the view is rebuilt.
     */
    private String tokenId = "";


    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_messagelist, container, false);
        //token
        tokenId = PreferencesUtils.getInstance(getActivity()).get("tokenId");
        init();
        autoRefresh();
        return view;
    }

    private void init() {
        rr_messageempty = (RelativeLayout) view.findViewById(R.id.rr_messageempty);
        messageReceivedView = (SwipeMenuListView) view.findViewById(R.id.swipe_target);
        adapter = new SystemMessageAdapter(getActivity(), list, "MessageSystem");
        messageReceivedView.setAdapter(adapter);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);//刷新
        swipeToLoadLayout.setOnLoadMoreListener(this);//加载
        mFooterparent = LayoutInflater.from(getActivity()).inflate(R.layout.footer, null);
        foot = (View) mFooterparent.findViewById(R.id.footer);
        // The footer counts as an extra row, so getCount and click positions can reach
        // list.size(). The bounds check in the click handler relies on this.
        messageReceivedView.addFooterView(mFooterparent);
        foot.setVisibility(View.GONE);
        messageReceivedView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !ViewCompat.canScrollVertically(view, 1)) {
                        // At the end of the data, load-more is switched off instead of started, so
                        // no further requests go out.
                        if (!end) {
                            swipeToLoadLayout.setLoadingMore(true);
                        } else {
                            swipeToLoadLayout.setLoadingMore(false);
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        messageReceivedView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                // Position list.size() is the footer row. Ignoring it keeps list.get(i) in range.
                if (i >= list.size()) {
                    return;
                }
                // Content that starts with http: or https: is opened directly as the page URL. Any
                // other content gets a page URL built from the message id and the stored uCode.
                if (list.get(i).getContent().startsWith("http:") || list.get(i).getContent().startsWith("https:")) {
                    Intent intent = new Intent(getActivity(), AgreementActivity.class);
                    intent.putExtra("URL", list.get(i).getContent());
                    intent.putExtra("name", "系统消息");
                    startActivity(intent);
                } else {
                    String url = "http://m.payapp.example/zpay/info/free/sysmsg.htm?id=" + list.get(i).getId() + "&uCode=" + PreferencesUtils.getInstance(getActivity()).get("uCode");
                    Intent intent = new Intent(getActivity(), AgreementActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("name", "系统消息");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        // Each onVisible call starts a fresh refresh, so page 1 is reloaded whenever this hook
        // runs.
        super.onVisible();
        autoRefresh();
    }

    @Override
    protected void startThread() {
        // Only logs; this fragment starts no background work here.
        Log.d("startThread", "startThread");
    }

    @Override
    public void onLoadMore() {
        // Waits 3000 ms before fetching. The null check drops the work if the fragment was
        // detached in the meantime.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // Once end is set the page number stays where it is. Repeated load-more then only
                // clears the indicator, for example staying on page 3 after page 3 came back
                // empty.
                if (!end) {
                    pageNumber = pageNumber + 1;
                    httpSystemMessage();
                }
                swipeToLoadLayout.setLoadingMore(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        // With no stored uCode no request is sent. The indicator has to be cleared here, because
        // no onFinish will follow.
        if (!"".equals(PreferencesUtils.getInstance(getActivity()).get("uCode"))) {
            pageNumber = 1;//重置
            httpSystemMessage();
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    private void autoRefresh() {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }


    private void httpSystemMessage() {
        // Captured when the request is built, the same moment pageNumber goes into the params. The
        // handler therefore branches on the page this request asked for, even if a refresh or
        // load-more changes pageNumber before the response arrives.
        final int requestPage = pageNumber;
        RequestParams params = new RequestParams();
        params.put("uCode", PreferencesUtils.getInstance(getActivity()).get("uCode"));
        params.put("pageNumber", pageNumber);
        params.put("tokenId", tokenId);
        params.put("platform", "android");
        HttpUtil.post("https://m.payapp.example/zpay/mobile/free/systemMessages.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    Gson gson = new Gson();
                    JsonObject json = (JsonObject) new JsonParser().parse(response);
                    JsonArray list_result = json.getAsJsonArray("value");
                    // A page-1 response replaces the whole list, while later pages are appended.
                    // For example, page 1 with 10 rows, page 2 with 5 and an empty page 3 leave 15
                    // rows, end true and the footer shown.
                    if (1 == requestPage) {
                        end = false;
                        foot.setVisibility(View.GONE);
                        // An empty first page clears the list, marks the end, and shows the
                        // empty-state view.
                        if (list_result.size() == 0) {//数据为空
                            end = true;
                            list.clear();
                            adapter.notifyDataSetChanged();
                            rr_messageempty.setVisibility(View.VISIBLE);
                        } else {
                            rr_messageempty.setVisibility(View.GONE);
                            list.clear();
                            systemMessage = gson.fromJson(list_result, new TypeToken<List<SystemMessage>>() {
                            }.getType());
                            // The whole list is sorted after the page is added, so rows from a
                            // later page can end up between earlier rows.
                            if (systemMessage != null && systemMessage.size() > 0) {
                                list.addAll(systemMessage);
                            }
                            //数组列表标准排序
                            Collections.sort(list, new SiteComparator());
                            //adapter更新列表
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty later page leaves the list as it is and only marks the end and
                        // shows the footer.
                        if (list_result.size() == 0) {
                            end = true;
                            foot.setVisibility(View.VISIBLE);
                        } else {
                            foot.setVisibility(View.GONE);
                            systemMessage = gson.fromJson(list_result, new TypeToken<List<SystemMessage>>() {
                            }.getType());
                            if (systemMessage != null && systemMessage.size() > 0) {
                                list.addAll(systemMessage);
                            }
                            //数组列表标准排序
                            Collections.sort(list, new SiteComparator());
                            //adapter更新列表
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    // Any parsing or cast error, such as a response with no value array, is
                    // printed and leaves the list unchanged. onFinish still clears the indicators.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after the request ends, so both indicators stop whichever handler ran
                // before.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // These two server messages open the sign-out dialogs in showMsg, and every other
                // message is shown as a toast.
                if ("重复登录".equals(msg)) {
                    showMsg("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    showMsg("您的账户已被冻结");

                } else {
                    try {
                        // Any exception from showing the toast, such as when the fragment has no
                        // activity, is swallowed.
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }

                }
                // The empty-state view is shown after any failure, even when the list already
                // holds rows.
                rr_messageempty.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * onFailuerShowMsg calls this only with the two messages that have branches here. The dialog
     * built in the matching branch is shown at the end.
     */
    private void showMsg(String msg) {
        if ("重复登录".equals(msg)) {
            // The single button clears every stored preference and starts LoginActivity in a new,
            // cleared task. It then finishes the current activity.
            loginDialog = new RemindDialog(getActivity(), "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 清空所有数据
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the back stack, so Back cannot
                    // return to screens that relied on the cleared preferences.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }, 1);
        } else if ("您的账户已被冻结".equals(msg)) {
            // Both listeners do the same thing: dismiss the dialog, clear preferences, and open
            // LoginActivity with the message in the DJTS extra.
            loginDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginDialog.dismiss();
                    // 清空所有数据
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginDialog.dismiss();
                    // 清空所有数据
                    PreferencesUtils.getInstance(getActivity()).clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("DJTS", "您的账户已被冻结");
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
        loginDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void invisible() {

    }

    @Override
    protected void setDefaultFragmentTitle(String first) {

    }

    /**
     * Compares arg1 to arg0, which reverses the natural order of getSendTime. If B's time compares
     * greater than A's, compare(A, B) is positive, so B is placed before A.
     */
    class SiteComparator implements Comparator<SystemMessage> {
        @Override
        public int compare(SystemMessage arg0, SystemMessage arg1) {
            //时间降序
            return arg1.getSendTime().compareTo(arg0.getSendTime());
        }
    }

}
