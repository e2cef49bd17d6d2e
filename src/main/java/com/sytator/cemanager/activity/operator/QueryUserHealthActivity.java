/*
 * Shows one visitor's record, taken from the "userHealth" intent extra, as read-only title and
 * value rows, and lets an operator agree, refuse with a reason, or open that user's access
 * records. Agree and refuse write decision fields into the shared _userHealth object.
 * remoteUpdateAppointmentState then sends those fields together with the operator's code. On a
 * successful reply the screen returns RESULT_OK to its caller and closes. getHeadObjectList and
 * onClick both read _userHealth, which init sets from the intent.
 */
package com.sytator.cemanager.activity.operator;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseListActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.dialog.InputDialog;
import com.sytator.cemanager.custom.view.ItemPhysicalCondition;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.UserHealth;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QueryUserHealthActivity extends BaseListActivity implements View.OnClickListener {

    /**
     * Holds the visitor's record and also carries the pending decision (isEnd, audit status,
     * rejection reason) that onClick writes before the update is sent.
     */
    private UserHealth _userHealth;
    private Button _btnAgree, _btnRefuse;
    private TextView _tvMore;
    private ItemPhysicalCondition _itemPc;

    @Override
    protected OneAdapter getOneAdapter() {
        return new OneAdapter(new VH0Binder());
    }

    @Override
    protected List<?> getHeadObjectList() {
        // Builds five fixed rows (name, phone, plate, starting community, booking time), each
        // pairing a label with a field of _userHealth.
        List<Data0> list = new ArrayList<>();
        list.add(new Data0("用户名", _userHealth.userName));
        list.add(new Data0("手机号", _userHealth.userMobile));
        list.add(new Data0("车牌号", _userHealth.trafficCarNo));
        list.add(new Data0("出发社区", _userHealth.beginParkName));
        list.add(new Data0("预约时间", _userHealth.trafficCreatetime));
        return list;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_health;
    }

    @Override
    protected void init() {
        // The extra must hold a UserHealth; everything else on this screen reads its fields.
        _userHealth = (UserHealth) getIntent().getSerializableExtra("userHealth");
        initView();
    }

    private void initView() {
        _btnAgree = (Button) findViewById(R.id.btn_agree);
        _btnAgree.setOnClickListener(this);
        _btnRefuse = (Button) findViewById(R.id.btn_refuse);
        _btnRefuse.setOnClickListener(this);

        _tvMore = (TextView) findViewById(R.id.tv_more);
        _tvMore.setOnClickListener(this);

        _itemPc = (ItemPhysicalCondition) findViewById(R.id.item_pc);


    }

    /**
     * Sends trafficCode and the three decision fields as they stand on _userHealth, so onClick
     * must set them first.
     */
    private void remoteUpdateAppointmentState() {
        showLoading();
        RetrofitManager.yqService().operatorAgreeOrRefuseAppointment(_userHealth.trafficCode,
                _userHealth.isEnd,
                _userHealth.trafficAuditStatus,
                _userHealth.trafficRejectionReason,
                getUserCode()).enqueue(new Callback<Resp<String>>() {
            @Override
            public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                // The loading indicator is dismissed on both the response and the failure path.
                dismissLoading();
                // Retrofit gives a null body for non-success HTTP statuses, which is reported as a
                // generic failure.
                Resp resp = response.body();
                if (resp != null) {
                    // The server message is shown in every case, but only a successful result sets
                    // RESULT_OK and closes; otherwise the screen stays open so the operator can
                    // try again.
                    showToast(resp.message);
                    if (resp.success()) {
                        setResult(Activity.RESULT_OK);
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
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_agree) {

            // Agree sends isEnd "1" and audit status "0". Any rejection reason already on the
            // record is sent unchanged.
            _userHealth.isEnd = "1";
            _userHealth.trafficAuditStatus = "0";

            remoteUpdateAppointmentState();

        } else if (id == R.id.btn_refuse) {

            _userHealth.isEnd = "1";
            // Refuse uses audit status "1", set before the dialog opens. If the dialog is closed
            // without confirming, these values stay on the in-memory record until the next button
            // press overwrites them.
            _userHealth.trafficAuditStatus = "1";
            new InputDialog(_context)
                    .setTitle("提示")
                    .setInputHint("请输入拒绝理由")
                    .setOnConfirmClickListener(new InputDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick(View view, String reason) {
                            // An empty reason is refused with a toast and nothing is sent.
                            if (TextUtils.isEmpty(reason)) {
                                showToast("理由不能为空");
                                return;
                            }
                            _userHealth.trafficRejectionReason = reason;
                            remoteUpdateAppointmentState();
                        }
                    })
                    .show();

        } else if (id == R.id.tv_more) {
            // Opens the access record list for this visitor, passing the code under "userCode",
            // the key ListOAppointmentActivity reads.
            Intent intent = new Intent(_context, ListOAppointmentActivity.class);
            intent.putExtra("userCode", _userHealth.userCode);
            startActivity(intent);
        }
    }

    class VH0Binder implements OneBinder<Data0> {

        @Override
        public boolean isSameViewType(int position, Object o) {
            return o instanceof Data0;
        }

        @Override
        public OneViewHolder<Data0> getOneViewHolder(ViewGroup parent) {
            // Every Data0 row uses the same title plus edit-text layout.
            return new OneViewHolder<Data0>(parent, R.layout.item_tv_et) {
                @Override
                protected void bindDataCasted(int position, Data0 data) {
                    setTvText(R.id.tv_title, data.title);
                    setEtText(R.id.et_content, data.content);
                    // The edit text is disabled after its text is set, so the rows display values
                    // but cannot be edited.
                    getView(R.id.et_content).setEnabled(false);
                }
            };
        }
    }

    /**
     * One label and value pair for a header row. toString returns only the label.
     */
    class Data0 {
        String title, content;

        Data0(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "用户健康信息";
    }

    @Override
    protected boolean hasBack() {
        return true;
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
