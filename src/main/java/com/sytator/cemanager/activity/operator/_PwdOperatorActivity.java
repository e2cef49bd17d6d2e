/*
 * A password-change form shown as four list rows: the mobile number (read-only, taken from the
 * "mobile" extra), the old password, the new password and a confirmation. The rows are supplied as
 * head objects and drawn by a single binder. On submit, each row's EditText is read back through
 * the layout manager. The code checks that the rows are filled in, that the new password's length
 * is in range and that the new and confirmation entries match, then posts mobile, old and new
 * passwords. The screen closes only on success.
 */
package com.sytator.cemanager.activity.operator;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 操作员修改密码
 */
public class _PwdOperatorActivity extends BaseListActivity implements View.OnClickListener {

    /**
     * The adapter position of the new-password row; only that row gets the 6–15 length check.
     */
    private static final int ET_NEW_PASSWORD = 2;

    private Button _btnSubmit;
    /**
     * Holds the entered values by row position: 0 mobile, 1 old, 2 new, 3 confirm. It is sized 4
     * to match the rows built in getHeadObjectList.
     */
    private String[] params;

    /**
     * content is either the value to display (the mobile row) or hint text. type selects the input
     * type for editable rows.
     */
    class Data0 {
        String title;
        String content;
        EditTextType type;

        Data0(String title, String content) {
            this.title = title;
            this.content = content;
            this.type = EditTextType.DEFAULT;
        }

        Data0(String title, EditTextType type) {
            this.title = title;
            // Gives hints such as "请输入新密码" for the new-password row.
            this.content = "请输入" + title;
            this.type = type;
        }

        @NonNull
        @Override
        public String toString() {
            // submitData uses the title from here to name an empty field in its error toast.
            return title;
        }
    }
    
    public _PwdOperatorActivity() {
        params = new String[4];
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return "账号设置";
    }

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new VH0Binder());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return allRowsLayoutManager();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new OneItemDecoration(_context);
    }

    @Override
    protected List<?> getHeadObjectList() {
        List<Data0> list = new ArrayList<>();
        String mobile = getIntent().getStringExtra("mobile");
        list.add(new Data0("手机号", mobile));
        list.add(new Data0("原密码", EditTextType.PASSWORD));
        list.add(new Data0("新密码", EditTextType.PASSWORD));
        list.add(new Data0("确认密码", EditTextType.PASSWORD));
        return list;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_operator_password;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {
        _btnSubmit = findViewById(R.id.btn_submit);
        _btnSubmit.setOnClickListener(this);
    }

    private void submitData() {
        // Each row is read from the laid-out view at adapter position i.
        for (int i = 0; i < _oneAdapter.getItemCount(); i++) {
            String title = _oneAdapter.getItem(i).toString();
            String content = "";
            // A row that is not laid out yields a null view and reads as "", so it fails the empty
            // check.
            View view = _recyclerView.getLayoutManager().findViewByPosition(i);
            EditText et = view == null ? null : view.findViewById(R.id.et_content);
            if (et != null) {
                content = et.getText().toString().trim();
            }

            // This check runs before the empty check, so a blank new password shows the length
            // message. For example, "12345" (5 characters) is rejected here.
            if (i == ET_NEW_PASSWORD && (content.length() < 6 || content.length() > 15)) {
                showToast("密码应为6～15位");
                return;
            }

            // The value is stored before the empty check, but the method returns on any empty
            // value, so the request is never sent with a blank field.
            params[i] = content;
            if (TextUtils.isEmpty(content)) {
                showToast(title + "不能为空");
                return;
            }
        }

        // Compares the new and confirmation entries, which the loop has already proven non-empty.
        if (!params[2].equals(params[3])) {
            showToast("两次输入密码不一致");
            return;
        }

        showLoading();
        // The confirmation value is only checked locally and is not sent.
        RetrofitManager.yqService().operatorUpdatePassword(params[0], params[1], params[2])
                .enqueue(new Callback<Resp<String>>() {
                    @Override
                    public void onResponse(@NonNull Call<Resp<String>> call, @NonNull Response<Resp<String>> response) {
                        dismissLoading();
                        Resp<String> resp = response.body();
                        if (resp != null) {
                            showToast(resp.message);
                            if (resp.success()) {
                                // On failure the screen stays open and keeps the entered values.
                                finish();
                            }
                        } else {
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Resp<String>> call, @NonNull Throwable t) {
                        dismissLoading();
                        showToast("网络错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submitData();
        }
    }

    class VH0Binder implements OneBinder<Data0> {

        @Override
        public boolean isSameViewType(int position, Object item) {
            // As the only binder, it accepts every item.
            return true;
        }

        @Override
        public OneViewHolder<Data0> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Data0>(parent, R.layout.item_tv_et) {
                @Override
                protected void bindDataCasted(int position, Data0 data) {
                    setTvText(R.id.tv_title, data.title);
                    setEtHint(R.id.et_content, data.content);

                    // Row 0 is the mobile number: its content is shown as text, serves as the hint
                    // too, and the field is disabled. The other rows show only a hint and take
                    // their input type from type.
                    if (position == 0) {
                        setEtText(R.id.et_content, data.content);
                        getView(R.id.et_content).setEnabled(false);
                    } else {
                        setEtType(R.id.et_content, data.type);
                    }
                }
            };
        }
    }
}
