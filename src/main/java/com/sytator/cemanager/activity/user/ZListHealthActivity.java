/*
 * Lists the logged-in user's past health records in pages of 10, one row per record. The base
 * class pulls each page through getCall and binds rows with VH0Binder. afterViewSetup turns on the
 * refresh spinner and loads page 0. Each row shows the record's creation time, a state label, and
 * a summary built from its contact and travel flags.
 */
package com.sytator.cemanager.activity.user;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseRefreshListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.Health;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class ZListHealthActivity extends BaseRefreshListActivity<Health> {

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_health_list;
    }

    @Override
    protected String getToolbarTitle() {
        return "历史健康信息";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void init() {

    }

    @Override
    protected List<?> getHeadObjectList() {
        return null;
    }

    @Override
    protected Call<Resp<List<Health>>> getCall(int page) {
        return RetrofitManager.yqService().sharePageHealthByUserCode(getUserCode(), page, 10);
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new VH0Binder());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new OneItemDecoration(_context, 20, getResources().getColor(R.color.colorGrayLight));
    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    protected void afterViewSetup() {
        _refreshLayout.setRefreshing(true);
        fetchData(0);
    }

    class VH0Binder implements OneBinder<Health> {

        @Override
        public boolean isSameViewType(int viewType, Object object) {
            // Every Health object takes this row type; viewType is not checked.
            return object instanceof Health;
        }

        @Override
        public OneViewHolder<Health> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Health>(parent, R.layout.item_health) {
                @Override
                protected void bindDataCasted(int position, Health health) {
                    setTvText(R.id.tv_create_time, health.healthyCreatetime);
                    // Only state "0" reads as 健康; any other value, null included, shows 有病状.
                    setTvText(R.id.tv_health_condition, "0".equals(health.healthyTemperatureState) ? "健康" : "有病状");
                    // Each flag equal to "1" appends its phrase with no separator, so when both
                    // are set the two phrases run together. When neither is set, msg stays empty
                    // and is replaced by the fallback text.
                    String msg = "";
                    if ("1".equals(health.isContactPatient))
                        msg += "接触过确诊或疑似病人";
                    if ("1".equals(health.isLeaveLocally))
                        msg += "离开过本地";
                    if ("".equals(msg))
                        msg = "无接触病人、去外地等行为";
                    setTvText(R.id.tv_health_msg, msg);
                }
            };
        }
    }

}
