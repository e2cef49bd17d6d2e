/*
 * Shows the user's feedback history in a pull-to-refresh list. autoRefresh sets the
 * SwipeToLoadLayout to refreshing, which calls onRefresh, and httpFeedbackList then posts the
 * stored phone and token. The reply's "value" array is parsed into Feedback objects, sorted newest
 * first by ideaTimeStr, and handed to NineGridTestAdapter, with an empty view shown when there are
 * none. Tapping a row opens FeedbackDetailsActivity with that record's fields and remembers the
 * row in pos, so that a "result" sent back is stored into that record's userResult. Load-more
 * sends no request and only stops its spinner after three seconds.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.NineGridTestAdapter;
import com.welranex.financepay.entity.Feedback;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackDetailActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Replaced by a new list on each successful fetch; pos indexes into it.
     */
    private ArrayList<Feedback> feedback = new ArrayList<Feedback>();
    private NineGridTestAdapter adapter;
    private ListView feedbacklist;
    private static final String TAG = "FeedbackDetails";
    /**
     * Row last opened, read when FeedbackDetailsActivity returns.
     */
    private int pos = 0;
    private SwipeToLoadLayout swipeToLoadLayout;
    private static final int BACKDATA=10100;//记录请求意见反馈返回的代码
    private boolean first = false;
    private RelativeLayout rr_backdetailempty;//没有记录
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feedbackitem);
        setTitle("反馈记录");
        showBackImage(true);
        initView();
        autoRefresh();

    }

    private void initView() {
        rr_backdetailempty = (RelativeLayout) findViewById(R.id.rr_backdetailempty);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        feedbacklist = (ListView) findViewById(R.id.swipe_target);
        adapter = new NineGridTestAdapter(this);
        // When scrolling stops on the last row and the list cannot move further down, the
        // load-more indicator is cleared.
        feedbacklist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        feedbacklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                Intent intent = new Intent(FeedbackDetailActivity.this, FeedbackDetailsActivity.class);
                // Extra keys are spelled as the detail screen must read them, including
                // "deaTimeStr".
                intent.putExtra("ideaTimeStr", feedback.get(position).getIdeaTimeStr());
                intent.putExtra("idea", feedback.get(position).getIdea());
                intent.putExtra("deaTimeStr", feedback.get(position).getDeaTimeStr());
                intent.putExtra("dealMessage", feedback.get(position).getDealMessage());
                intent.putExtra("id", feedback.get(position).getId());
                intent.putExtra("dealState", feedback.get(position).getDealState());
                intent.putExtra("userResult", feedback.get(position).getUserResult());
                intent.putStringArrayListExtra("imagePath", feedback.get(position).getImagePath());

                startActivityForResult(intent, BACKDATA);

            }
        });
        first = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns that carry no intent, such as backing out without a result, change nothing;
        // resultCode is not checked.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case BACKDATA:
                //获取返回的数据,如果存在说明已经评价,否者则没有评价
                Log.d("backdata",String.valueOf(data.getStringExtra("result")));
                // Only a non-empty result overwrites the stored userResult of the row at pos.
                if(!TextUtils.isEmpty(data.getStringExtra("result")))
                feedback.get(pos).setUserResult(data.getStringExtra("result"));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        // No data is fetched here; the spinner is simply stopped after 3000 ms.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setLoadingMore(false);

            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        httpFeedbackList();
    }

    private void autoRefresh() {
        // Posted so that refreshing starts after the layout is attached.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    private void httpFeedbackList() {
        String phone = PreferencesUtils.getInstance(this).get("uMobile");
        RequestParams params = new RequestParams();
        params.put("ideaUser", phone);
        params.put("tokenId",gettokenId());
        HttpUtil.post("https://m.feedback.example/zpay/userIdea/free/queryuserIdea.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(t).getAsJsonObject();
                // The records are expected in a JSON array under "value".
                JsonArray obj = object.get("value").getAsJsonArray();
                Gson gson = new Gson();
                feedback = gson.fromJson(obj, new TypeToken<List<Feedback>>() {
                }.getType());
                ComparatorUser comparator = new ComparatorUser();
                Collections.sort(feedback, comparator);
                adapter.setList(feedback);
                // Setting the adapter again on each refresh rebinds the whole list.
                feedbacklist.setAdapter(adapter);
                if (feedback.size() > 0) {
                    rr_backdetailempty.setVisibility(View.GONE);
                } else {
                    rr_backdetailempty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Any failure shows the empty view; the two account messages call setNull, and any
                // other message is shown as a toast.
                rr_backdetailempty.setVisibility(View.VISIBLE);
                if("重复登录".equals(msg)){
                    setNull("重复登录");
                }else if("您的账户已被冻结".equals(msg)){
                    setNull("您的账户已被冻结");
                }else{
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears both refresh and load-more spinners whatever the outcome of the request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });


    }

    public class ComparatorUser implements Comparator {
        public int compare(Object arg0, Object arg1) {
            Feedback user0 = (Feedback) arg0;
            Feedback user1 = (Feedback) arg1;
            // Comparing user1 to user0 reverses the natural order, so the later time string comes
            // first. The comparison is by string, so it is chronological only when every
            // ideaTimeStr uses the same zero-padded format; for example, "…10:05" sorts before
            // "…09:30".
            int flag = user1.getIdeaTimeStr().compareTo(user0.getIdeaTimeStr());
            return flag;
        }
    }
}
