/*
 * Shows the community manager's home screen: one header row with three action links above a paged
 * list of access records for the user's park. afterViewSetup first loads the manager record by
 * user code and saves its park code and contact name to shared preferences. Only after that does
 * it start the first page fetch. Header taps open the edit form, the region list or the chart
 * screen, but while no manager name is stored they send the user to the add form instead. A
 * successful return from the form reloads everything.
 */
package com.sytator.cemanager.activity.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseAppBarActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.Manager;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class _ManagerActivity extends BaseAppBarActivity<AccessRecord> implements View.OnClickListener {

    /**
     * Request code for _EditManagerActivity. onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private static final int EDIT_MANAGER_REQUEST = 1004;

    /**
     * Filled from the server in afterViewSetup and passed to the edit form. It stays null until
     * that call succeeds.
     */
    private Manager _manager;

    @Override
    protected int getMenuId() {
        return R.menu.menu_manager;
    }

    @Override
    protected String getToolbarTitle() {
        return "战疫情";
    }

    @Override
    protected Call<Resp<List<AccessRecord>>> getCall(int _page) {
        // Requests pages of 10 records, filtered by the stored park code.
        return RetrofitManager.yqService().sharePageAccessRecordByParkCode(getParkCode(), _page, 10);
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new SHeadBinder(), new ARNormalBinder(), new ARAgreeBinder(), new ARRefuseBinder(), new ARCancelBinder());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(_context);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new OneItemDecoration(_context);
    }

    /**
     * Header row binder. It matches any String item, and the only String here is the single header
     * entry.
     */
    class SHeadBinder implements OneBinder<String> {

        @Override
        public boolean isSameViewType(int position, Object item) {
            return item instanceof String;
        }

        @Override
        public OneViewHolder<String> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<String>(parent, R.layout.item_head_manager_) {
                @Override
                protected void bindDataCasted(int position, String str) {
                    // All three links are handled by this activity's onClick.
                    getView(R.id.tv_manage_info).setOnClickListener(_ManagerActivity.this);
                    getView(R.id.tv_manage_region).setOnClickListener(_ManagerActivity.this);
                    getView(R.id.tv_manage_chart).setOnClickListener(_ManagerActivity.this);
                }
            };
        }
    }

    @Override
    protected List<?> getHeadObjectList() {
        // One placeholder string yields exactly one header row above the records.
        return Arrays.asList("");
    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void afterViewSetup() {
        showLoading();
        RetrofitManager.yqService().managerByUserCode(getUserCode()).enqueue(new Callback<Resp<Manager>>() {
            @Override
            public void onResponse(Call<Resp<Manager>> call, Response<Resp<Manager>> response) {
                dismissLoading();
                Resp<Manager> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    if (resp.success()) {
                        _manager = resp.value;
                        putStringInSP("PARK_CODE", _manager.parkCode);
                        putStringInSP("MANAGER_NAME", _manager.parkUserName);
                        // The first page is fetched only after PARK_CODE has been saved, because
                        // getCall filters by the park code.
                        _refreshLayout.setRefreshing(true);
                        fetchData(0);
                    }
                } else showToast("请求失败");
            }

            @Override
            public void onFailure(Call<Resp<Manager>> call, Throwable t) {
                dismissLoading();
                showToast("网络错误");
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_manager;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a stored manager name, every link opens the form with no extra, which puts it in
        // add mode.
        if (TextUtils.isEmpty(getManagerName())) {
            showToast("请先完善信息");
            startActivityForResult(new Intent(_context, _EditManagerActivity.class), EDIT_MANAGER_REQUEST);
            return;
        }

        if (id == R.id.tv_manage_info) {
            Intent intent = new Intent(_context, _EditManagerActivity.class);
            // Passing the record opens the form read-only, with the edit menu item available.
            intent.putExtra("manager", _manager);
            startActivityForResult(intent, EDIT_MANAGER_REQUEST);
        } else if (id == R.id.tv_manage_region)
            startActivity(new Intent(_context, ListParkRegionActivity.class));
        else if (id == R.id.tv_manage_chart)
            startActivity(new Intent(_context, ZChartParkActivity.class));
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_MANAGER_REQUEST && resultCode==RESULT_OK) {
            // Reloads the manager record, which in turn fetches the first page again.
            afterViewSetup();
        }
    }
}
