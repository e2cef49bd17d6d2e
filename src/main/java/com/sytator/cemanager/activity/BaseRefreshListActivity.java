/*
 * Adds pull-to-refresh and scroll-triggered paging to the list base. A pull reloads page 1 and
 * replaces the rows after the head objects, while scrolling down near the end fetches the next
 * page of ten and appends it. Subclasses supply the Retrofit call for a page number, plus hooks
 * for the start of a refresh, work after setup, and an optional menu. A three-state flag allows
 * one load-more at a time and stops paging once a short page shows the data is exhausted.
 */
package com.sytator.cemanager.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sytator.cemanager.R;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.entity.Resp;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseRefreshListActivity<T> extends BaseListActivity {

    private enum LoadMoreState {
        DEFAULT, IS_LOADING, DISABLED;
    }

    protected SwipeRefreshLayout _refreshLayout;

    /**
     * DEFAULT allows a load-more. IS_LOADING blocks new ones until a successful response with rows
     * arrives. DISABLED stops paging until a refresh with rows resets it.
     */
    private LoadMoreState _loadMoreState = LoadMoreState.DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRefreshLayout();
        // afterViewSetup runs only once both the list and the refresh layout exist.
        afterViewSetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuId = getMenuId();
        // A menu id of 0 means the screen has no menu to inflate.
        if (menuId == 0) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(menuId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initRefreshLayout() {
        _refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The spinner starts 20 px above the top and settles 100 px down.
        _refreshLayout.setProgressViewOffset(true, -20, 100);
        _refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        _refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Mode 0 means refresh and mode 1 means load-more.
                fetchData(0);
            }
        });

        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见的ItemPosition
                int lastVisibleItem;
                // GridLayoutManager extends LinearLayoutManager, so a grid also takes this branch.
                if (_layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItem = ((LinearLayoutManager) _layoutManager).findLastVisibleItemPosition();
                } else {
                    lastVisibleItem = ((GridLayoutManager) _layoutManager).findLastVisibleItemPosition();
                }
                // 判断是否滑动到了接近最后的item，并且是向下滑动
                if (lastVisibleItem >= _layoutManager.getItemCount() - 5 && dy > 0) {
                    // 加载更多
                    if (_loadMoreState == LoadMoreState.DEFAULT) {
                        // The flag is set before the request, so further scroll events cannot
                        // start a second load.
                        _loadMoreState = LoadMoreState.IS_LOADING;
                        fetchData(1);
                    }
                }
            }
        });
    }

    protected void fetchData(final int requestMode) {
        int pageNo;
        if (requestMode == 1) {
            // The next page is worked out from the number of loaded data rows at ten per page: 2
            // head objects and 25 rows give 25 / 10 + 1 = 3. Fewer than ten rows give page 1,
            // which the refresh already covers, so no request is made.
            pageNo = (_objectList.size() - _headObjectList.size()) / 10 + 1;
            if (pageNo == 1) {
                return;
            }
        } else {
            // onRefreshStart runs only for refreshes, and before the call is built.
            onRefreshStart();
            pageNo = 1;
        }
        Call<Resp<List<T>>> call = getCall(pageNo);

        call.enqueue(new Callback<Resp<List<T>>>() {
            @Override
            public void onResponse(Call<Resp<List<T>>> call, Response<Resp<List<T>>> response) {
                // Both callbacks stop the refresh spinner, whichever mode started the call.
                if (_refreshLayout.isRefreshing()) {
                    _refreshLayout.setRefreshing(false);
                }
                Resp<List<T>> resp = response.body();
                if (resp != null) {
                    // The server message is toasted for every response body, whether it reports
                    // success or not.
                    showToast(resp.message);
                    if (resp.success()) {
                        if (resp.success() && resp.value.size() > 0) {
                            // A refresh clears the list and rebuilds it from the head objects plus
                            // page 1, and resets any paging flag left from earlier.
                            if (requestMode == 0) {
                                _loadMoreState = LoadMoreState.DEFAULT;
                                _objectList.clear();
                                if (_headObjectList != null) {
                                    _objectList.addAll(_headObjectList);
                                }
                                _objectList.addAll(resp.value);
                                _oneAdapter.setObjectList(_objectList);
                            } else {
                                _loadMoreState = LoadMoreState.DEFAULT;
                                // 此时长度小于10，则说明已经全部加载完了，可以禁用加载更多了
                                if (resp.value.size() < 10) {
                                    // A page shorter than ten rows is taken as the last one, so
                                    // paging stops here.
                                    _loadMoreState = LoadMoreState.DISABLED;
                                    showToast("已全部加载");
                                }
                                _oneAdapter.addObjectList(resp.value);
                            }
                        } else {
                            // An empty page leaves the current rows in place, so a refresh that
                            // returns no data does not clear the list.
                            showToast(requestMode == 0 ? "没有数据" : "已全部加载");
                        }
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Call<Resp<List<T>>> call, Throwable t) {
                if (_refreshLayout.isRefreshing()) {
                    _refreshLayout.setRefreshing(false);
                }
                showToast("网络错误");
            }
        });
    }

    protected abstract Call<Resp<List<T>>> getCall(int pageNo);

    @Override
    protected abstract OneAdapter getOneAdapter();

    @Override
    protected abstract RecyclerView.LayoutManager getLayoutManager();

    @Override
    protected abstract List<?> getHeadObjectList();

    protected abstract void afterViewSetup();

    protected abstract void onRefreshStart();

    protected abstract int getMenuId();
}
