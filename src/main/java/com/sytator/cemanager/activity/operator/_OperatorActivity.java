/*
 * The operator home screen: a header row with work-state toggles and today's counters, above a
 * paged list of access records whose paging is driven by the base class. After the views are set
 * up, the operator is fetched by user code. Its park code, park area code and work state are saved
 * to shared preferences, and the header is styled. Only then is the list loaded, so the list
 * request is built after the park code has been stored. Pull-to-refresh reloads the header
 * counters, the header buttons submit work state "0" or "1", and a successful scan reruns the
 * whole setup.
 */
package com.sytator.cemanager.activity.operator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseAppBarActivity;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.Operator;
import com.sytator.cemanager.entity.RegionStatistics;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class _OperatorActivity extends BaseAppBarActivity<AccessRecord> implements View.OnClickListener {

    /**
     * Shares the value 1001 with SCAN_REQUEST. They do not clash, because permission results
     * arrive in onRequestPermissionsResult and scan results arrive in onActivityResult.
     */
    private static final int MAIN_CAMERA_PERMISSION_REQUEST_CODE = 1001;  //主相机权限申请码
    // 请求二维码扫描请求码
    private static final int SCAN_REQUEST = 1001;

    private ImageView _ivScan;

    private Operator _operator;

    @Override
    protected int getMenuId() {
        return R.menu.menu_operator;
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return "操作员";
    }

    @Override
    protected Call<Resp<List<AccessRecord>>> getCall(int page) {
        // The base class supplies the page index; the page size is fixed at 10 records.
        return RetrofitManager.yqService().sharePageAccessRecordByParkCode(getParkCode(), page, 10);
    }

    @Override
    protected OneAdapter getOneAdapter() {
        // SHeadBinder claims String items, which the header placeholder is; record rows go to the
        // other binders.
        return new OneAdapter(new SHeadBinder(), new ARNormalBinder(), new ARAgreeBinder(), new ARRefuseBinder(), new ARCancelBinder());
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
        // A single empty string adds one header row at the top of the list. Only its String type
        // matters, because that is what selects SHeadBinder.
        return Arrays.asList("");
    }

    @Override
    protected void afterViewSetup() {
        //获取主页数据
        RetrofitManager.yqService().operatorByUserCode(getUserCode())
                .enqueue(new Callback<Resp<Operator>>() {
                    @Override
                    public void onResponse(@NonNull Call<Resp<Operator>> call, @NonNull Response<Resp<Operator>> response) {
                        Resp<Operator> resp = response.body();
                        // A null body (for example an error response with no parsable body) gets
                        // the generic failure toast.
                        if (resp != null) {
                            // The server message is shown whether or not the call succeeded.
                            showToast(resp.message);
                            if (resp.success()) {
                                // The fetched operator is kept so the password menu can pass its
                                // mobile number on.
                                _operator = resp.value;

                                putStringInSP("PARK_CODE", _operator.parkCode);  //保存停车场编号
                                putStringInSP("PARK_AREA_CODE", _operator.parkAreaCode);  //保存停车区编号
                                // Work state "0" is on duty (上班) and "1" is off duty (下班),
                                // matching the values onClick submits.
                                putStringInSP("OPERATOR_WORK_STATE", _operator.parkAreaUserWorkState);  //保存工作状态

                                //初始化布局
                                setViewByWorkState(_operator.parkAreaUserWorkState);

                                //待id更新完成后，再获取访客列表数据
                                _refreshLayout.setRefreshing(true);
                                // This is the base class's paged fetch for page 0, not the private
                                // no-argument fetchData() below, which only loads header counters.
                                fetchData(0);
                            }
                        } else {
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Resp<Operator>> call, @NonNull Throwable t) {
                        showToast("网络错误");
                    }
                });
    }

    @Override
    protected void onRefreshStart() {
        // Calls the no-argument overload, which reloads today's statistics into the header.
        fetchData();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_operator;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {
        _ivScan = findViewById(R.id.iv_scan);

        _ivScan.setOnClickListener(this);
    }

    private void setViewByWorkState(String state) {
        // The header is the first attached child only while position 0 is on screen; otherwise
        // the first child is a record row and the look is left unchanged.
        View view = _recyclerView.getChildAt(0);
        TextView tvWork = view.findViewById(R.id.tv_work);
        TextView tvNotWork = view.findViewById(R.id.tv_not_work);
        if (tvWork == null || tvNotWork == null) {
            return;
        }

        // Only "0" gets the on-duty look; every other value, including "1", gets the off-duty
        // look.
        if (state.equals("0")) {
            tvWork.setText("上班中");
            tvNotWork.setText("下班");
            tvWork.setTextColor(getResources().getColor(R.color.colorWhite));
            tvNotWork.setTextColor(getResources().getColor(R.color.colorGray));
            tvWork.setBackgroundResource(R.drawable.ripple_rect30_primary);
            tvNotWork.setBackgroundResource(R.drawable.ripple_rect30_gray);
        } else {
            tvWork.setText("上班");
            tvNotWork.setText("已下班");
            tvWork.setTextColor(getResources().getColor(R.color.colorGray));
            tvNotWork.setTextColor(getResources().getColor(R.color.colorWhite));
            tvWork.setBackgroundResource(R.drawable.ripple_rect30_gray);
            tvNotWork.setBackgroundResource(R.drawable.ripple_rect30_primary);
        }
    }

    /**
     * Preferences and header styling change only after the server confirms the update, so a failed
     * call leaves the displayed state unchanged.
     */
    private void submitData(String state) {
        RetrofitManager.yqService().operatorUpdateWorkState(getUserCode(), state)
                .enqueue(new Callback<Resp<String>>() {
                    @Override
                    public void onResponse(@NonNull Call<Resp<String>> call, @NonNull Response<Resp<String>> response) {
                        Resp<String> resp = response.body();
                        if (resp != null) {
                            showToast(resp.message);
                            if (resp.success()) {
                                putStringInSP("OPERATOR_WORK_STATE", state);  //保存工作状态

                                //初始化布局
                                setViewByWorkState(state);
                            }
                        } else {
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Resp<String>> call, @NonNull Throwable t) {
                        showToast("网络错误");
                    }
                });
    }

    private void fetchData() {
        // Formats today's date in the device's default time zone with zero-padded month and day.
        // The statistics are requested for that day only.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  //年-月-日
        // Every path through the callback calls dismissLoading, so the indicator is cleared on
        // both success and failure.
        showLoading();
        RetrofitManager.yqService().operatorQueryStatisticsByUserCode(getUserCode(), format.format(new Date()))
                .enqueue(new Callback<Resp<RegionStatistics>>() {
                    @Override
                    public void onResponse(@NonNull Call<Resp<RegionStatistics>> call, @NonNull Response<Resp<RegionStatistics>> response) {
                        dismissLoading();
                        Resp<RegionStatistics> resp = response.body();
                        if (resp != null) {
                            showToast(resp.message);
                            if (resp.success()) {
                                View view = _recyclerView.getChildAt(0);
                                TextView tvAgree = view.findViewById(R.id.tv_agree);
                                TextView tvRefuse = view.findViewById(R.id.tv_refuse);
                                TextView tvAll = view.findViewById(R.id.tv_all);
                                // Returns quietly when the header is not the first attached child,
                                // for instance when it has been scrolled off screen.
                                if (tvAgree == null || tvRefuse == null || tvAll == null) {
                                    return;
                                }
                                tvAgree.setText(resp.value.agree);
                                tvRefuse.setText(resp.value.refuse);
                                tvAll.setText(resp.value.dayAll);
                            }
                        } else {
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Resp<RegionStatistics>> call, @NonNull Throwable t) {
                        dismissLoading();
                        showToast("网络错误");
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The menu item does nothing until the operator has loaded, because the mobile number
        // comes from _operator. The super call still runs for every item.
        if (item.getItemId() == R.id.action_operator_password && _operator != null) {
            Intent intent = new Intent(_context, _PwdOperatorActivity.class);
            intent.putExtra("mobile", _operator.parkAreaUserMobile);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    class SHeadBinder implements OneBinder<String> {

        @Override
        public boolean isSameViewType(int position, Object item) {
            return item instanceof String;
        }

        @Override
        public OneViewHolder<String> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<String>(parent, R.layout.item_head_operator) {
                @Override
                protected void bindDataCasted(int i, String data) {
                    // Binding only wires the clicks to this activity. Text and colours come from
                    // setViewByWorkState, which finds the header through the RecyclerView.
                    getView(R.id.tv_work).setOnClickListener(_OperatorActivity.this);
                    getView(R.id.tv_not_work).setOnClickListener(_OperatorActivity.this);
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_scan) {
            // The state is compared as "0".equals(...), so a missing stored state counts as off
            // duty and blocks scanning.
            if (!"0".equals(getOperatorWorkState())) {
                showToast("上班状态才能扫码");
                return;
            }
            if (hasCameraPermission()) {
                startActivityForResult(new Intent(_context, ZXingScanActivity.class), SCAN_REQUEST);
            } else {
                requestCameraPermission();
            }
        } else if (id == R.id.tv_work) {  //上班
            submitData("0");
        } else if (id == R.id.tv_not_work) {  //下班
            submitData("1");
        }
    }

    /**
     * 判断有无相机权限
     */
    private boolean hasCameraPermission() {
        // Below API 23 permissions are granted at install time, so they count as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // On older APIs nothing is requested; hasCameraPermission already returns true there, so
        // this branch is not reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    MAIN_CAMERA_PERMISSION_REQUEST_CODE);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
            //扫码成功后刷新数据
            afterViewSetup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MAIN_CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, which a cancelled permission dialog produces, is treated the
            // same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(_OperatorActivity.this, ZXingScanActivity.class), SCAN_REQUEST);
            } else {
                Toast.makeText(this, "您拒绝了权限请求将无法使用相机", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
