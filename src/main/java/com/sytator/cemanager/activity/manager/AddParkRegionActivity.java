/*
 * Shows a four-row form for a new park region, reads back each row's text, checks it and posts it
 * with the park code through the remote service. The head list from getHeadObjectList feeds the
 * adapter, whose binder mirrors typed text into each Data0 item; submitData then reads rows by
 * position, preferring the on-screen field over the stored value. Row positions double as the ET_
 * constants, which map to params[1] to params[4], while params[0] holds the park code. On a
 * successful response the activity returns RESULT_OK and finishes, so the caller can reload.
 */
package com.sytator.cemanager.activity.manager;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.data.EditTextType;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddParkRegionActivity extends BaseListActivity implements View.OnClickListener{
    private Button _btnSubmit;

    /**
     * Row positions in the head list; submitData switches on the adapter position against these,
     * so the order in getHeadObjectList must match them.
     */
    private final static int ET_AREA_NAME = 0;
    private final static int ET_AREA_ADDRESS = 1;
    private final static int ET_NAME = 2;
    private final static int ET_MOBIL = 3;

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
        return new OneItemDecoration(_context);
    }

    @Override
    protected List<?> getHeadObjectList() {
        List<Object> list = new ArrayList<>();
        // Adding at index 0, 1, 2, 3 in turn is plain appending, so each ET_ constant equals its
        // row's position; only the phone row gets EditTextType.MOBILE.
        list.add(ET_AREA_NAME, new Data0("区域名称"));
        list.add(ET_AREA_ADDRESS, new Data0("区域地址"));
        list.add(ET_NAME, new Data0("联系人"));
        list.add(ET_MOBIL, new Data0("联系电话", EditTextType.MOBILE));
        return list;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_park_region;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {
        _btnSubmit = findViewById(R.id.btn_submit);
        _btnSubmit.setOnClickListener(this);
    }

    /**
     * Slot 0 holds the park code and slots 1 to 4 the four rows in ET_ order; each submit rewrites
     * slot 0 and then the rows in turn.
     */
    private String[] params = new String[5];

    private void submitData() {
        params[0] = getParkCode();

        for (int i = 0; i < _oneAdapter.getItemCount(); i++) {
            // The title comes from Data0.toString, which is the row label, and is used in the
            // empty-field message.
            String title = _oneAdapter.getItem(i).toString();
            // Reads the row bound to this adapter position when it is laid out, else the value
            // kept in its data item.
            View view = _recyclerView.getLayoutManager().findViewByPosition(i);
            TextView tv = null;
            EditText et = null;
            if (view != null) {
                tv = view.findViewById(R.id.tv_content);
                et = view.findViewById(R.id.et_content);
            }
            // The stored value is the fallback for rows scrolled off screen; Data0.value starts as
            // an empty string, so trim never sees null.
            String content = ((Data0) _oneAdapter.getItem(i)).value.trim();

            if (tv != null) content = tv.getText().toString().trim();
            // An EditText wins over a TextView when a row has both.
            if (et != null) content = et.getText().toString().trim();

            switch (i) {
                case ET_AREA_NAME:
                    params[1] = content;
                    break;
                case ET_AREA_ADDRESS:
                    params[2] = content;
                    break;
                case ET_NAME:
                    params[3] = content;
                    break;
                case ET_MOBIL:
                    params[4] = content;
                    // The length check runs before the empty check, so an empty phone field shows
                    // the 11-digit message: "" has length 0, not 11.
                    if (content.length() != 11) {
                        showToast("手机号应为11位");
                        return;
                    }
                    break;
                default:
                    break;
            }

            // Rows are checked in order and the first empty one stops the submit, so the request
            // is only sent after all rows pass.
            if (TextUtils.isEmpty(content)) {
                showToast(title + "不能为空");
                return;
            }
        }

        // Each callback path calls dismissLoading, so the loading view shown here is cleared on
        // success, on a null body and on network failure.
        showLoading();
        RetrofitManager.yqService().managerAddParkRegion(
                params[0], params[1], params[2], params[3], params[4]).enqueue(new Callback<Resp<String>>() {
            @Override
            public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                dismissLoading();
                // Retrofit gives a null body for non-2xx responses, which falls to the generic
                // failure toast below.
                Resp<String> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    if (resp.success()) {
                        // RESULT_OK lets ListParkRegionActivity reload its list; a response
                        // without success shows the server message and keeps the form open.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else showToast("请求失败");
            }

            @Override
            public void onFailure(Call<Resp<String>> call, Throwable t) {
                dismissLoading();
                showToast("网络错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitData();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "区域信息录入";
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    /**
     * Binds every Data0 row to item_tv_et, showing the title, using content as the hint and
     * applying type to the input field.
     */
    class VH0Binder implements OneBinder<Data0>{

        @Override
        public boolean isSameViewType(int position, Object data) {
            return data instanceof Data0;
        }

        @Override
        public OneViewHolder<Data0> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Data0>(parent, R.layout.item_tv_et) {
                @Override
                protected void bindDataCasted(int position, Data0 d) {
                    setTvText(R.id.tv_title, d.title);
                    setEtHint(R.id.et_content, d.content);
                    setEtType(R.id.et_content, d.type);
                    EditText et = itemView.findViewById(R.id.et_content);
                    Object old = et.getTag(R.id.et_content);
                    // A recycled row still carries the watcher of the item it showed before;
                    // removing it first stops setText below from writing this item's text into
                    // that older Data0.
                    if (old instanceof TextWatcher) et.removeTextChangedListener((TextWatcher) old);
                    // Text is set before the new watcher is attached, so binding itself does not
                    // fire afterTextChanged.
                    et.setText(d.value);
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            d.value = s.toString();
                        }
                    };
                    et.addTextChangedListener(watcher);
                    // Kept as a tag under the et_content id so the next bind of this view can find
                    // and remove it.
                    et.setTag(R.id.et_content, watcher);
                }
            };
        }
    }

    /**
     * One form row: label, hint built as 请输入 plus the label, input type, and the typed value kept
     * in sync by the binder's watcher.
     */
    class Data0 {
        String title;
        String content;
        EditTextType type;
        String value = "";

        Data0(String title) {
            this.title = title;
            this.content = "请输入" + title;
            this.type = EditTextType.DEFAULT;
        }

        public Data0(String title, EditTextType type) {
            this.title = title;
            this.content = "请输入" + title;
            this.type = type;
        }

        @NonNull
        @Override
        public String toString() {
            return this.title;
        }
    }
}
