/*
 * Shows a paged, pull-to-refresh list of access records for one user, whose code arrives in the
 * "userCode" intent extra. getCall builds the request for a given page, and VH0Binder binds each
 * AccessRecord to a row layout. afterViewSetup shows the refresh indicator and loads page 0 as the
 * first load. The base refresh list class supplies the rest of the screen wiring.
 */
package com.sytator.cemanager.activity.operator;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseRefreshListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class ListOAppointmentActivity extends BaseRefreshListActivity<AccessRecord> {
    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new VH0Binder());
    }

    @Override
    protected List<?> getHeadObjectList() {
        // No header rows are supplied, so the list holds only the fetched records.
        return null;
    }

    @Override
    protected Call<Resp<List<AccessRecord>>> getCall(int page) {
        // The user code is read from the intent on every page request, so all pages are for the
        // same user; a missing extra yields null, which is passed on as is.
        String userCode = getIntent().getStringExtra("userCode");
        // The page size is fixed at 10, and paging starts at 0, the page afterViewSetup asks for
        // first.
        return RetrofitManager.yqService().sharePageAccessRecordByUserCode(userCode, page, 10);
    }

    @Override
    protected void afterViewSetup() {
        // The indicator is switched on by hand so the first load looks like a pull-to-refresh.
        _refreshLayout.setRefreshing(true);
        fetchData(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_more_appointment;
    }

    @Override
    protected void init() {

    }

    class VH0Binder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int position, Object o) {
            // Every AccessRecord item is shown with this one holder.
            return o instanceof AccessRecord;
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_access_record_agree) {
                @Override
                protected void bindDataCasted(int position, AccessRecord accessRecord) {

                    setTvText(R.id.tv_create_time, accessRecord.trafficCreatetime);
                    setTvText(R.id.tv_person_name, accessRecord.beginParkName);
                    setTvText(R.id.tv_end_name, accessRecord.endParkName);
                    // A null or empty car number is replaced by a fixed placeholder text, so the
                    // field is never left blank.
                    setTvText(R.id.tv_tel, TextUtils.isEmpty(accessRecord.trafficCarNo) ?
                            "无车牌信息" : accessRecord.trafficCarNo);

                }
            };
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "更多通行记录";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }
}
