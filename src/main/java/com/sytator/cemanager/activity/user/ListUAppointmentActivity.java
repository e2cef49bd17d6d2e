/*
 * Lists the logged-in user's appointment records page by page and lets the user pick one to book
 * again. BaseRefreshListActivity drives paging through getCall and binds rows with the adapter
 * from getOneAdapter. afterViewSetup shows the refresh spinner and requests page 0. Confirming a
 * repeat booking returns the record's start code, end code and car number to the caller as a
 * RESULT_OK result and closes the screen, so the caller must start this activity for a result to
 * receive them.
 */
package com.sytator.cemanager.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseRefreshListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.dialog.ConfirmDialog;
import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class ListUAppointmentActivity extends BaseRefreshListActivity<AccessRecord> {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_appointment_list;
    }

    @Override
    protected String getToolbarTitle() {
        return "预约记录";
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
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected Call<Resp<List<AccessRecord>>> getCall(int page) {
        // Asks for 10 records per page for the logged-in user; page comes from the base class, and
        // afterViewSetup starts it at 0.
        return RetrofitManager.yqService().sharePageAccessRecordByUserCode(getUserCode(), page, 10);
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new VH0Binder());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(_context);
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
        // The spinner is turned on by hand before the first fetch, so the first load shows the
        // same indicator as a pull-to-refresh.
        fetchData(0);
    }

    class VH0Binder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int viewType, Object object) {
            // Accepts every AccessRecord whatever the viewType, so this binder handles all rows.
            return object instanceof AccessRecord;
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_appointment_record) {
                @Override
                protected void bindDataCasted(int position, AccessRecord accessRecord) {
                    setTvText(R.id.tv_person_name, accessRecord.beginParkName);
                    setTvText(R.id.tv_end_name, accessRecord.endParkName);
                    // Each bind replaces the previous listener, so a recycled row always books
                    // again the record it currently shows.
                    getView(R.id.tv_add_appointment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ConfirmDialog(ListUAppointmentActivity.this._context)
                                    .setMessage("确认再次预约吗吗？")
                                    .setOnConfirmClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.putExtra("startCode", accessRecord.beginParkCode);
                                            intent.putExtra("endCode", accessRecord.endParkCode);
                                            intent.putExtra("carNo", accessRecord.trafficCarNo);
                                            // The result is set before finish so that it is
                                            // delivered when this activity closes.
                                            ListUAppointmentActivity.this.setResult(Activity.RESULT_OK, intent);
                                            ListUAppointmentActivity.this.finish();
                                        }
                                    }).show();
                        }
                    });
                }
            };
        }
    }

}
