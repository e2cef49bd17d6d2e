/*
 * Shows the logged-in user's recharge records as a paged list with pull-to-refresh and load-more.
 * onCreate reads the stored token, builds the list and footer, then puts the swipe layout into its
 * refreshing state so that it calls onRefresh and page 1 loads. onLoadMore asks for the next page.
 * httpGetRechargeList merges each page into the shared list that the adapter shows. The end and
 * requesting flags decide whether another request may start, and pageNumber is rolled back when a
 * later page fails.
 */
package com.welranex.financepay.activity;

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
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.RechargeHistoryAdapter;
import com.welranex.financepay.entity.RechargeHistory;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RechargeHistoryActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener {

  private View foot;
  private RelativeLayout rr_payempty;
  private SwipeToLoadLayout swipeToLoadLayout;
  private ListView payHistoryListView;
  private ArrayList<RechargeHistory> list = new ArrayList<>();
  private Boolean end = false;// true 没有数据了 ,false 有数据可以加载
  private RechargeHistoryAdapter adapter;
  /**
   * One-based page index. onLoadMore raises it before sending, onRefresh resets it to 1, and a
   * failed later page lowers it again.
   */
  private int pageNumber = 1;
  private String tokenId = "";// 令牌
  private String id;
  private View mFooterparent;
  /**
   * Blocks a second request while one is pending. It is set before each post and cleared in every
   * response callback.
   */
  private Boolean requesting = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_payhistory);
    setTitle("充值详情");
    showBackImage(true);
    tokenId = PreferencesUtils.getInstance(this).get("tokenId");
    initview();
    autoRefresh();
  }

  private void initview() {
    rr_payempty = (RelativeLayout) findViewById(R.id.rr_payempty);
    payHistoryListView = (ListView) findViewById(R.id.swipe_target);
    adapter = new RechargeHistoryAdapter(RechargeHistoryActivity.this, list);
    payHistoryListView.setAdapter(adapter);
    // The footer is inflated with no parent and added to the list. Its inner view stays hidden
    // until an empty page marks the end of the data.
    mFooterparent = LayoutInflater.from(this).inflate(R.layout.footer, null);
    foot = mFooterparent.findViewById(R.id.footer);
    payHistoryListView.addFooterView(mFooterparent);
    foot.setVisibility(View.GONE);
    swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
    swipeToLoadLayout.setOnRefreshListener(this);
    swipeToLoadLayout.setOnLoadMoreListener(this);
    payHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 0) {// 当不滚动时
          // 判断是否滚动到底部
          if (view.getLastVisiblePosition() == view.getCount() - 1 && !ViewCompat.canScrollVertically(view, 1)) {
            // Load-more is triggered only while more pages may exist. Otherwise the layout's
            // loading state is switched off, so no request starts.
            if (!end) {
              swipeToLoadLayout.setLoadingMore(true);
            } else {
              swipeToLoadLayout.setLoadingMore(false);
            }
          }
        }
      }

      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
  }

  private void httpGetRechargeList(final int pageNumber) {
    // The user code is read fresh on every request rather than cached, so a value stored after
    // onCreate is still picked up.
    id = PreferencesUtils.getInstance(RechargeHistoryActivity.this, PreferencesUtils.shareName).get("uCode");
    RequestParams params = new RequestParams();
    params.put("uCode", id);
    params.put("pageNumber", pageNumber);
    params.put("tokenId", tokenId);
    HttpUtil.post("https://m.payapp.example/zpay/mpay/free/getRechargeList.htm", params, new JsonHandler() {
      @Override
      public void onSuccess(String content) {
        super.onSuccess(content);
        // Expects the rows array under the response's value object. A response without these
        // fields throws inside this callback.
        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject().get("value").getAsJsonObject();
        JsonArray rows = jsonObject.get("rows").getAsJsonArray();
        Log.d("充值记录~~", jsonObject + "");
        // A page-1 response replaces the list rather than appending, which is what makes a refresh
        // drop old rows.
        if (1 == pageNumber) {
          list.clear();
          adapter.updateListView(list);
          foot.setVisibility(View.GONE);
        }
        // An empty page means no further data. For example, if page 4 returns no rows, end becomes
        // true and onLoadMore stops raising pageNumber.
        if (rows.size() == 0) {
          end = true;
          foot.setVisibility(View.VISIBLE);
        } else if (rows.size() > 0) {
          Gson gson = new Gson();
          ArrayList<RechargeHistory> tag = gson.fromJson(rows, new TypeToken<List<RechargeHistory>>() {
          }.getType());
          if (tag != null && tag.size() > 0) {
            // 过滤未支付的记录
            for (int i = 0; i < tag.size(); i++) {
              // Removing at i and then stepping i back keeps the loop on the element that shifted
              // into slot i. For [A(NO_PAY), B], A is removed, i goes to -1 then back to 0, and B
              // is added.
              if ("NO_PAY".equals(tag.get(i).getRcState())) {
                tag.remove(i);
                i--;
              } else {
                list.add(tag.get(i));
              }
            }
            // This runs even when every row on the page was NO_PAY, so a page that adds nothing
            // still lets loading continue.
            end = false;
            ComparatorUser comparator = new ComparatorUser();
            // The whole accumulated list is re-sorted after each page, so rows from different
            // pages end up interleaved by date.
            Collections.sort(list, comparator);
            adapter.updateListView(list);
          }
        }
        // The empty-state view depends on the filtered list, so unpaid-only results still show it.
        if (list.size() > 0) {
          rr_payempty.setVisibility(View.GONE);
        } else {
          rr_payempty.setVisibility(View.VISIBLE);
        }
        requesting = false;
      }

      @Override
      public void onFailuerShowMsg(String message) {
        super.onFailuerShowMsg(message);
        if("重复登录".equals(message)){
          setNull("重复登录");
        }else if("您的账户已被冻结".equals(message)){
          setNull("您的账户已被冻结");
        }else{
          showToast(message);
        }
        if (list.size() == 0) {
          rr_payempty.setVisibility(View.VISIBLE);
        }
        // Undoes the increment made by onLoadMore. If the request for page 3 fails, the field goes
        // back to 2, and the next load-more asks for page 3 again.
        if (pageNumber > 1) {
          RechargeHistoryActivity.this.pageNumber = pageNumber - 1;
        }
        requesting = false;
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Both spinners are stopped here because either a refresh or a load-more may have started
        // this request.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        requesting = false;
      }
    });
  }

  @Override
  public void onLoadMore() {
    // The flags are read when the delayed task runs, 3000 ms later, not when the gesture happens.
    // The loading indicator is cleared whether or not a request was sent.
    swipeToLoadLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!end && !requesting) {
          requesting = true;
          pageNumber++;
          httpGetRechargeList(pageNumber);
        }
        swipeToLoadLayout.setLoadingMore(false);
      }
    }, 3000);
  }

  @Override
  public void onRefresh() {
    // A pull during a pending request is ignored rather than queued.
    if (!requesting) {
      requesting = true;
      pageNumber = 1;
      httpGetRechargeList(pageNumber);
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
  /**
   * Raw Comparator that casts both arguments to RechargeHistory. It compares the rcDateStr strings
   * lexically with the arguments swapped, which gives descending order.
   */
  public class ComparatorUser implements Comparator {
    public int compare(Object arg0, Object arg1) {
      RechargeHistory user0 = (RechargeHistory) arg0;
      RechargeHistory user1 = (RechargeHistory) arg1;
      return user1.getRcDateStr().compareTo(user0.getRcDateStr());
    }
  }
}
