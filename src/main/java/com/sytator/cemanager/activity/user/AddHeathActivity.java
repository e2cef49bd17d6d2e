/*
 * Registers the user's health status from a physical-condition selector, two yes/no switch rows
 * and two agreement checkboxes. The list shows the two DataSwitch rows. submitData reads the
 * condition, the switch states and the checkboxes straight from the views, fills params in a fixed
 * order and sends them in one request. A successful response closes the screen with RESULT_OK.
 */
package com.sytator.cemanager.activity.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.view.ItemPhysicalCondition;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddHeathActivity extends BaseListActivity implements View.OnClickListener {

    private Button _btnSubmit;
    private ItemPhysicalCondition _itemPc;

    /**
     * Request arguments by position: user code, checked condition, first switch, second switch.
     * They are overwritten on every submit.
     */
    private String[] params = new String[4];

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_heath;
    }

    @Override
    protected String getToolbarTitle() {
        return "健康信息登记";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void init() {
        initRecyclerView();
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
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new DSBinder());
    }

    @Override
    protected List<?> getHeadObjectList() {
        List list = new ArrayList();
        // The order here decides which child index submitData reads for each switch.
        list.add(new DataSwitch("14日内是否离开过本地"));
        list.add(new DataSwitch("14日内是否接触过确诊或疑似病人"));
        return list;
    }

    private void initRecyclerView() {
        _btnSubmit = (Button) findViewById(R.id.btn_submit);
        _btnSubmit.setOnClickListener(this);
        // Only wires the submit button and the condition view; the rows themselves come from
        // getHeadObjectList.
        _itemPc = (ItemPhysicalCondition) findViewById(R.id.item_pc);
    }

    private void submitData() {
        params[0] = getUserCode();
        // The value returned by the custom condition view is passed on unchanged.
        params[1] = _itemPc.getCheckedPosition();
        SwitchCompat switchCompat0 = (SwitchCompat) _recyclerView.getChildAt(0).findViewById(R.id.switch_compat);
        // Switch states are read from the row views, because the DataSwitch items hold only
        // titles; checked maps to "1" and unchecked to "0".
        params[2] = switchCompat0.isChecked() ? "1" : "0";
        SwitchCompat switchCompat1 = (SwitchCompat) _recyclerView.getChildAt(1).findViewById(R.id.switch_compat);
        params[3] = switchCompat1.isChecked() ? "1" : "0";

        CheckBox cb_first = (CheckBox) findViewById(R.id.cb_first);
        CheckBox cb_second = (CheckBox) findViewById(R.id.cb_second);
        // Both checkboxes must be ticked. Otherwise nothing is sent, even though params was
        // already filled, and a toast asks the user to tick them.
        if (cb_first.isChecked() && cb_second.isChecked()) {
            showLoading();
            RetrofitManager.yqService().userAddHealth(params[0], params[1], params[2], params[3]).enqueue(new Callback<Resp<String>>() {
                @Override
                public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                    dismissLoading();
                    Resp _resp = response.body();

                    if (_resp != null) {
                        // When there is a body, the server's message is shown whether or not the
                        // request succeeded; only success closes the screen.
                        showToast(_resp.message);
                        if (_resp.success()) {
                        	setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        showToast("请求失败");
                    }
                }

                @Override
                public void onFailure(Call<Resp<String>> call, Throwable t) {
                    dismissLoading();
                    showToast("网络错误");
                }
            });
        } else {
            showToast("请勾选相关协议");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_submit:
                submitData();
                break;
        }
    }

    /**
     * Binds Data0 items as a read-only row: the edit field shows the content but is disabled.
     */
    class VH0Binder implements OneBinder<Data0> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            return object instanceof Data0;
        }

        @Override
        public OneViewHolder<Data0> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Data0>(parent, R.layout.item_tv_et) {

                @Override
                protected void bindDataCasted(int position, Data0 item) {
                    setTvText(R.id.tv_title, item.title);
                    setEtText(R.id.et_content, item.content);
                    getView(R.id.et_content).setEnabled(false);
                }
            };
        }
    }

    /**
     * Renders a DataSwitch as a title next to a switch; the switch state is never written back to
     * the item.
     */
    class DSBinder implements OneBinder<DataSwitch> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            return object instanceof DataSwitch;
        }

        @Override
        public OneViewHolder<DataSwitch> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<DataSwitch>(parent, R.layout.item_tv_sc) {

                @Override
                protected void bindDataCasted(int position, DataSwitch item) {
                    setTvText(R.id.tv_title, item.title);
                }
            };
        }
    }

    class DataSwitch {
        String title;

        DataSwitch(String title) {
            this.title = title;
        }
    }

    class Data0 {
        String title;
        String content;

        Data0(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
