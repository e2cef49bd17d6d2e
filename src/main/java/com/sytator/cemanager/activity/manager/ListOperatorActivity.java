/*
 * Lists the operators of one park region, whose code arrives in the "parkRegionCode" intent extra,
 * and opens QueryOperatorActivity to add or edit one. The base refresh list runs getCall and fills
 * the adapter, whose three binders pick a row layout from each operator's account and work state
 * strings. Adding passes the region code and editing passes the clicked Operator; either way a
 * RESULT_OK return reloads from page 0.
 */
package com.sytator.cemanager.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseRefreshListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.Operator;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class ListOperatorActivity extends BaseRefreshListActivity<Operator> implements
        OneClickListener {

    private static final int ADD_OR_EDIT_OPERATOR_REQUEST = 1001;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_operator_list;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_manager_list_operator;
    }

    @Override
    protected Call<Resp<List<Operator>>> getCall(int page) {
        // The page argument is ignored; every call fetches the full list for the region code from
        // the launching intent.
        String parkCode = getIntent().getStringExtra("parkRegionCode");
        return RetrofitManager.yqService().listOperatorByParkRegionCode(parkCode);
    }

    @Override
    protected OneAdapter getOneAdapter() {
        // Binders are tested per row and their conditions don't overlap: account "0" with work "1"
        // matches only OActiveOffBinder, and account "1" matches only OInActiveBinder whatever the
        // work state.
        return new OneAdapter(
                new OActiveOnBinder(), //激活未离线
                new OActiveOffBinder(), //激活离线
                new OInActiveBinder() //未激活
        );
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
        // Registers the click listener here, so this relies on _oneAdapter already being set when
        // the base class calls this method.
        _oneAdapter.setOneClickListener(this);
        return null;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void afterViewSetup() {
        // Shows the refresh spinner and loads page 0 on first display; init does nothing in this
        // screen.
        _refreshLayout.setRefreshing(true);
        fetchData(0);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_manager_add_operator) {
            String parkRegionCode = getIntent().getStringExtra("parkRegionCode");
            Intent intent = new Intent(_context, QueryOperatorActivity.class);
            intent.putExtra("parkRegionCode", parkRegionCode);
            // Add and edit share one request code, and onActivityResult does not check it.
            startActivityForResult(intent, ADD_OR_EDIT_OPERATOR_REQUEST);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, OneViewHolder holder) {
        // Reads the item from _objectList at the clicked position, while the region list reads
        // from the adapter.
        Operator operator = (Operator) _objectList.get(position);
        Intent intent = new Intent(_context, QueryOperatorActivity.class);
        // The Operator goes as a Parcelable or Serializable extra, and no region code is sent on
        // this path.
        intent.putExtra("operator", operator);
        startActivityForResult(intent, ADD_OR_EDIT_OPERATOR_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child finishing with RESULT_OK triggers a full reload; other results leave the list
        // as it is.
        if (resultCode == Activity.RESULT_OK) {
            _refreshLayout.setRefreshing(true);
            fetchData(0);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "操作员列表";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void onRefreshStart() {

    }

    //激活未离线
    class OActiveOnBinder implements OneBinder<Operator> {

        @Override
        public boolean isSameViewType(int position, Object data) {
            if (data instanceof Operator) {
                Operator op = (Operator) data;
                return "0".equals(op.parkAreaUserAccountState) && "0".equals(op.parkAreaUserWorkState);
            }
            return false;
        }

        @Override
        public OneViewHolder<Operator> getOneViewHolder(ViewGroup parent) {
            return new OVHolder(parent, R.layout.item_list_operator_active_on);
        }
    }

    //激活离线
    class OActiveOffBinder implements OneBinder<Operator> {

        @Override
        public boolean isSameViewType(int position, Object data) {
            if (data instanceof Operator) {
                Operator op = (Operator) data;
                return "0".equals(op.parkAreaUserAccountState) && "1".equals(op.parkAreaUserWorkState);
            }
            return false;
        }

        @Override
        public OneViewHolder<Operator> getOneViewHolder(ViewGroup parent) {
            return new OVHolder(parent, R.layout.item_list_operator_active_off);
        }
    }

    //未激活
    class OInActiveBinder implements OneBinder<Operator> {

        @Override
        public boolean isSameViewType(int position, Object data) {
            if (data instanceof Operator) {
                Operator op = (Operator) data;
                return "1".equals(op.parkAreaUserAccountState);
            }
            return false;
        }

        @Override
        public OneViewHolder<Operator> getOneViewHolder(ViewGroup parent) {
            return new OVHolder(parent, R.layout.item_list_operator_inactive);
        }
    }

    /**
     * One holder serves all three layouts and sets only the operator name, so the layout alone
     * shows the state.
     */
    class OVHolder extends OneViewHolder<Operator> {

        protected OVHolder(@NonNull ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
        }

        @Override
        protected void bindDataCasted(int position, Operator d) {
            setTvText(R.id.tv_title, d.parkAreaUserName);
        }
    }
}
