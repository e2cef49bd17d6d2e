/*
 * Lists the park regions for the current park code and routes onward: tapping a region opens
 * ListOperatorActivity with its parkAreaCode, and the add menu opens AddParkRegionActivity. The
 * base refresh list loads rows through getCall and a single binder that shows each region's name.
 * When the add screen returns RESULT_OK under LIST_TO_ADD_REQUEST, the list reloads from page 0.
 */
package com.sytator.cemanager.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseRefreshListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.ParkRegion;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class ListParkRegionActivity extends BaseRefreshListActivity<ParkRegion> implements
        OneClickListener{

    private final static int LIST_TO_ADD_REQUEST = 1001;

    @Override
    protected int getMenuId() {
        return R.menu.menu_manager_list_park_region;
    }

    @Override
    protected Call<Resp<List<ParkRegion>>> getCall(int page) {
        // The page argument is unused; each fetch returns all regions for getParkCode().
        return RetrofitManager.yqService().listParkRegionByParkCode(getParkCode());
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
        return null;
    }

    @Override
    protected List<?> getHeadObjectList() {
        // Registers the click listener here, so this depends on _oneAdapter already existing when
        // the base class calls this method.
        _oneAdapter.setOneClickListener(this);
        return null;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void afterViewSetup() {
        _refreshLayout.setRefreshing(true);
        fetchData(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_park_region_list;
    }

    @Override
    public void onItemClick(int position, OneViewHolder holder) {
        ParkRegion parkRegion = (ParkRegion) _oneAdapter.getItem(position);
        Intent intent = new Intent(_context, ListOperatorActivity.class);
        // ListOperatorActivity reads this key back for its fetch and its add action, so the key
        // name must match there.
        intent.putExtra("parkRegionCode", parkRegion.parkAreaCode);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_manager_add_park_region) {
            Intent intent = new Intent(_context, AddParkRegionActivity.class);
            // Started for a result so a saved region can refresh this list; the operator screen is
            // started without one.
            startActivityForResult(intent, LIST_TO_ADD_REQUEST);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; backing out of the add screen yields
        // RESULT_CANCELED and leaves the list untouched.
        if (requestCode == LIST_TO_ADD_REQUEST && resultCode == Activity.RESULT_OK) {
            _refreshLayout.setRefreshing(true);
            fetchData(0);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "区域列表";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void onRefreshStart() {

    }

    class VH0Binder implements OneBinder<ParkRegion>{

        @Override
        public boolean isSameViewType(int position, Object data) {
            return data instanceof ParkRegion;
        }

        @Override
        public OneViewHolder<ParkRegion> getOneViewHolder(ViewGroup parent) {
            // Reuses the item_picker_linkage layout and fills only its title with the region name.
            return new OneViewHolder<ParkRegion>(parent, R.layout.item_picker_linkage) {
                @Override
                protected void bindDataCasted(int position, ParkRegion d) {
                    setTvText(R.id.tv_title, d.parkAreaName);
                }
            };
        }
    }
}
