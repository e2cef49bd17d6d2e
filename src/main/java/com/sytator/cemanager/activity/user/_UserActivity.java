/*
 * Shows a user's home screen: once the view is set up it loads the user by user code, and only on
 * success shows the refresh spinner and reloads the list of that user's access records in pages of
 * 10 below a single header row. On refresh it also reads the first access record to store or clear
 * the appointment code in shared preferences, and loads health data, opening the add-health screen
 * when that lookup does not succeed. Header buttons all go through onClick, which needs both _user
 * and _health to be loaded. Screens started for a result report back through onActivityResult,
 * which re-runs the matching load. Record rows can cancel an appointment through a confirm dialog
 * that calls submitData.
 */
package com.sytator.cemanager.activity.user;

import android.content.Intent;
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
import com.sytator.cemanager.custom.dialog.ConfirmDialog;
import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.Health;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.entity.User;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class _UserActivity extends BaseAppBarActivity<AccessRecord> implements View.OnClickListener {

    /**
     * Request codes for the screens started for a result; onActivityResult switches on them to
     * choose what to reload.
     */
    private static final int APPOINTMENT_ADD_REQUEST = 1001;
    private static final int USER_QUERY_REQUEST = 1002;
    private static final int QUERY_QR_CODE_REQUEST = 1003;
    private static final int ADD_HEALTH_REQUEST = 1004;

    /**
     * Stays null until userByUserCode succeeds; onClick treats null as an unfinished profile and
     * sends the user to the edit screen.
     */
    private User _user;
    /**
     * Set only by a successful fetchHealth; while null, onClick blocks every header action.
     */
    private Health _health;

    @Override
    protected Call<Resp<List<AccessRecord>>> getCall(int page) {
        // Each list page asks for 10 records for the current user code; the page number comes from
        // the base class.
        return RetrofitManager.yqService().sharePageAccessRecordByUserCode(getUserCode(), page, 10);
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected OneAdapter getOneAdapter() {
        // Each binder's isSameViewType decides which items it can draw: VH0Binder takes the String
        // header, and ARUserNormalBinder takes access records whose isEnd is "0".
        return new OneAdapter(
                new VH0Binder(),
                new ARUserNormalBinder(),
                new ARCancelBinder(),
                new ARAgreeBinder(),
                new ARRefuseBinder()
        );
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(_context);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new OneItemDecoration(_context, 20, getResources().getColor(R.color.colorGray80));
    }

    @Override
    protected List<?> getHeadObjectList() {
        // One empty string gives exactly one header item, which VH0Binder matches because it
        // accepts any String.
        return Arrays.asList("");
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return "战疫情";
    }

    @Override
    protected void init() {

    }

    @Override
    protected void afterViewSetup() {
        // The list reload is started only inside a successful user response, so records are never
        // loaded before _user is set.
        showLoading();
        RetrofitManager.yqService().userByUserCode(getUserCode()).enqueue(new Callback<Resp<User>>() {
            @Override
            public void onResponse(Call<Resp<User>> call, Response<Resp<User>> response) {
                dismissLoading();
                Resp<User> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    // On a non-success response the message is still shown but _user is left as it
                    // was.
                    if (resp.success()) {
                        _user = resp.value;

                        // Shows the spinner and reloads the list from page 0, so earlier pages are
                        // fetched again.
                        _refreshLayout.setRefreshing(true);
                        fetchData(0);
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Call<Resp<User>> call, Throwable t) {
                dismissLoading();
                showToast("网络错误");
            }
        });
    }

    @Override
    protected void onRefreshStart() {
        // The two requests run independently, and each pairs its own showLoading with
        // dismissLoading.
        fetchAppointmentCode();
        fetchHealth();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user;
    }

    private void submitData(String code) {
        // Sends the fixed value "2" with the code; on success the list reloads and the stored
        // appointment code is cleared, so a cancelled appointment no longer counts as current.
        RetrofitManager.yqService().userCancelAppointment(code, "2").enqueue(new Callback<Resp<String>>() {
            @Override
            public void onResponse(Call<Resp<String>> call, Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    if (resp.success()) {
                        _refreshLayout.setRefreshing(true);
                        fetchData(0);
                        putStringInSP("USER_APPOINTMENT_CODE", "");
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Call<Resp<String>> call, Throwable t) {
                showToast("网络错误");
            }
        });
    }

    /**
     * Sets USER_APPOINTMENT_CODE to the newest record's traffic code when its isEnd is "0", and to
     * an empty string otherwise.
     */
    private void fetchAppointmentCode() {
        showLoading();
        // A page of size 1 is enough, because only the first record decides the stored code.
        RetrofitManager.yqService().sharePageAccessRecordByUserCode(getUserCode(), 1, 1).enqueue(new Callback<Resp<List<AccessRecord>>>() {
            @Override
            public void onResponse(Call<Resp<List<AccessRecord>>> call, Response<Resp<List<AccessRecord>>> response) {
                dismissLoading();
                Resp<List<AccessRecord>> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    if (resp.success()) {
                        // A null or empty list means the user has no appointment yet.
                        if (resp.value == null || resp.value.size() <= 0) {
                            putStringInSP("USER_APPOINTMENT_CODE", "");
                            showToast("您还没有预约");
                        } else {
                            if ("0".equals(resp.value.get(0).isEnd)) {
                                putStringInSP("USER_APPOINTMENT_CODE", resp.value.get(0).trafficCode);
                            } else {
                                showToast("您还没有预约");
                                putStringInSP("USER_APPOINTMENT_CODE", "");
                            }
                        }
                    }
                } else {
                    showToast("请求失败");
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call<Resp<List<AccessRecord>>> call, Throwable t) {
                dismissLoading();
                showToast("网络错误");
            }
        });
    }

    private void fetchHealth() {
        showLoading();
        RetrofitManager.yqService().userHealth(getUserCode()).enqueue(new Callback<Resp<Health>>() {
            @Override
            public void onResponse(Call<Resp<Health>> call, Response<Resp<Health>> response) {
                dismissLoading();
                Resp<Health> resp = response.body();
                if (resp != null) {
                    showToast(resp.message);
                    // On failure AddHeathActivity is opened for a result; a RESULT_OK return calls
                    // fetchHealth again through ADD_HEALTH_REQUEST.
                    if (resp.success()) {
                        _health = resp.value;
                    } else {
                        startActivityForResult(new Intent(_context, AddHeathActivity.class), ADD_HEALTH_REQUEST);
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Call<Resp<Health>> call, Throwable t) {
                dismissLoading();
                showToast("网络错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The user is checked before health, so a missing profile wins. In both cases the view
        // that was clicked is ignored.
        if (_user == null) {
            showToast("请先完善信息");
            startActivityForResult(new Intent(_context, _EditUserActivity.class), USER_QUERY_REQUEST);
            return;
        }

        if (_health == null) {
            showToast("健康信息加载失败，请刷新重试");
            return;
        }

        // Handles the four header views that VH0Binder wires to this listener.
        int id = v.getId();
        if (id == R.id.ll_edit_user) {
            Intent intent = new Intent(_context, _EditUserActivity.class);
            if (_user != null) {
                intent.putExtra("user", _user);
            }
            startActivityForResult(intent, USER_QUERY_REQUEST);
        } else if (id == R.id.ll_add_appointment) {
            startActivityForResult(new Intent(_context, AddAppointmentActivity.class), APPOINTMENT_ADD_REQUEST);
        } else if (id == R.id.ll_query_health) {

            // The health data is passed under the "health" key. This screen is not started for a
            // result, so nothing reloads when it returns.
            Intent intent = new Intent(_context, QueryHealthActivity.class);
            intent.putExtra("health", _health);
            startActivity(intent);

        } else if (id == R.id.ll_list_child) {
            // Also started without a result, so returning from the child list triggers no reload.
            startActivity(new Intent(_context,ListChildActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled screen, leaves the data as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case APPOINTMENT_ADD_REQUEST:
                    _refreshLayout.setRefreshing(true);
                    // A new appointment changes only the record list, so only the list is
                    // reloaded.
                    fetchData(0);
                    break;
                case USER_QUERY_REQUEST:
                case QUERY_QR_CODE_REQUEST:
                    // Runs the whole user lookup again; on success that also reloads the list.
                    afterViewSetup();
                    break;
                case ADD_HEALTH_REQUEST:
                    // Only health can have changed, so the user and the list are not reloaded.
                    fetchHealth();
                    break;
            }
        }
    }

    /**
     * Draws the header row; it matches any String item.
     */
    class VH0Binder implements OneBinder<String> {

        @Override
        public boolean isSameViewType(int viewType, Object item) {
            return item instanceof String;
        }

        @Override
        public OneViewHolder<String> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<String>(parent, R.layout.item_head_user) {
                @Override
                protected void bindDataCasted(int position, String item) {
                    // The listeners are set again on every bind, and all four go to the activity's
                    // onClick.
                    getView(R.id.ll_edit_user).setOnClickListener(_UserActivity.this);

                    getView(R.id.ll_add_appointment).setOnClickListener(_UserActivity.this);

                    getView(R.id.ll_query_health).setOnClickListener(_UserActivity.this);

                    getView(R.id.ll_list_child).setOnClickListener(_UserActivity.this);
                }
            };
        }
    }

    class ARUserNormalBinder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int viewType, Object item) {
            // Only records whose isEnd is "0" get this layout with its cancel button.
            return item instanceof AccessRecord && "0".equals(((AccessRecord) item).isEnd);
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_access_record_user_normal) {
                @Override
                protected void bindDataCasted(int position, AccessRecord accessRecord) {
                    setTvText(R.id.tv_create_time, accessRecord.appointmentTime);
                    setTvText(R.id.tv_person_name, accessRecord.personName);
                    setTvText(R.id.tv_tel, accessRecord.appTel);

                    getView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On confirm, submitData cancels using the trafficCode of the record
                            // bound to this row when the listener was set.
                            new ConfirmDialog(_UserActivity.this._context).setMessage("确认取消预约吗？").setOnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitData(accessRecord.trafficCode);
                                }
                            }).show();
                        }
                    });
                }
            };
        }
    }

}
