/*
 * Shows the user's temporary cars in a pull-to-refresh list and lets them pick one as the current
 * car, cancel the current car, or go on to the binding screens. Each resume starts an automatic
 * refresh that posts the list request; on success the shared list field is refilled and the
 * adapter notified, and the click handlers read cars from that same list by position. Picking a
 * car passes through a server check (reservation query, SMS code check or none) and ends in
 * httpUpdateCar, which stores isExistUseCar as "Y", returns CARNO and CARCOLOR as the result and
 * closes the screen. Most request failures follow one pattern: a few known server messages go to
 * setNull and any other message becomes a toast. The customer-service dialog places a phone call,
 * asking for CALL_PHONE at runtime on API 23 and above.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.UpdateUseCarStateAdapter;
import com.welranex.financepay.entity.HighSpeedCar;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;
import com.welranex.view.RemindDialog;
import com.welranex.view.SendCodeDialog;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用上牌--当前车辆绑定
 */
public class UseCarActivity extends BaseActivity implements OnRefreshListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private SwipeMenuListView listView;
    private UpdateUseCarStateAdapter adapter;
    private Button use_cancel;
    /**
     * Backing data shared with the adapter and every click handler; the positions the handlers
     * receive index into this list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<HighSpeedCar> list = new ArrayList<>();
    private RelativeLayout rr_highempty;
    private LinearLayout ll_highdate, ll_unuse;
    /**
     * Created by showsendcode; TimeCount writes to its send button, so the countdown assumes this
     * dialog already exists.
     */
    private SendCodeDialog sendCodeDialog;
    private TimeCount time;
    private MessageDialog messagedialog;
    private RemindDialog TelDialog;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * tell this request from others.
     */
    private final int REQUEST_CALL_PHONE = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_usecard);
        setTitle("当前车辆");
        showBackImage(true);
        // Runs after the content layout is set so that the findViewById lookups inside it can find
        // the views.
        initViews();
    }

    /**
     * 初始化页面
     */
    public void initViews() {
        use_cancel = (Button) findViewById(R.id.use_cancel);
        rr_highempty = (RelativeLayout) findViewById(R.id.rr_apphighempty);
        ll_highdate = (LinearLayout) findViewById(R.id.ll_apphighdate);
        ll_unuse = (LinearLayout) findViewById(R.id.ll_unuse);
        listView = (SwipeMenuListView) findViewById(R.id.swipe_target);
        // With isExistUseCar stored as "N" the cancel area is hidden; otherwise it is made visible
        // only when no carNo is stored, and left at its layout default when one is.
        if ("N".equals(PreferencesUtils.getInstance(this)
                .get("isExistUseCar"))) {
            ll_unuse.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(PreferencesUtils.getInstance(this).get(
                    "carNo"))) {
                ll_unuse.setVisibility(View.VISIBLE);
            }
        }
        // The adapter receives the same list instance, so later clear and addAll calls on list are
        // what it displays after notifyDataSetChanged.
        adapter = new UpdateUseCarStateAdapter(this, list);
        listView.setAdapter(adapter);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // The layout calls onRefresh through this listener when a refresh starts, whether by
        // pulling down or through autoRefresh.
        swipeToLoadLayout.setOnRefreshListener(this);

        // Routes by bindState: "5" and "2" open the customer-service dialog with different texts,
        // an empty or null bindState opens NewBinderActivity for this car, and any other value
        // asks the server through httpCarState using the car's bind code and isCloud flag.
        adapter.setOnQualificationClickListener(new UpdateUseCarStateAdapter.OnQualificationClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Stops any running refresh or load-more indicator before leaving for a dialog or
                // another screen.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if ("5".equals(list.get(position).getBindState())) {
                    showTell("当前车辆已经被他人申请认证,如有疑问请联系客服");
                } else if ("2".equals(list.get(position).getBindState())) {
                    showTell("当前车辆已经被列入黑名单,如有疑问请联系客服");
                } else if (TextUtils.isEmpty(list.get(position).getBindState())) {
                    Intent intent = new Intent(UseCarActivity.this, NewBinderActivity.class);
                    intent.putExtra("carNo", list.get(position).getCarNo());
                    intent.putExtra("plateColor", list.get(position).getCarPlateColor());
                    startActivity(intent);
                } else {
                    httpCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(), list.get(position).getBindCode(), list.get(position).getIsCloud());
                }
            }
        });

        // bindState "1" with IN_USE closes the screen as is, "1" with NO_USE checks for a
        // reservation before updating, "5" with IN_USE updates directly and "5" with NO_USE needs
        // an SMS code first; a "1" or "5" car whose state is neither value does nothing, and any
        // other bindState shows a message dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                if ("1".equals(list.get(position).getBindState())) {
                    if ("IN_USE".equals(list.get(position).getState())) {
                        // Closes without calling setResult, so the caller gets the default
                        // RESULT_CANCELED and no CARNO or CARCOLOR extras.
                        finish();
                    } else if ("NO_USE".equals(list.get(position).getState())) {
                        httpQueryCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(), position);
                    }
                } else if ("5".equals(list.get(position).getBindState())) {
                    if ("IN_USE".equals(list.get(position).getState())) {
                        httpUpdateCar(position);
                    } else if ("NO_USE".equals(list.get(position).getState())) {
                        showsendcode(position);
                    }
                } else {
                    showMessage("确定", "只能选择已认证或被认证车辆");
                }
            }
        });
        // Both calls only attach listeners; nothing is sent until the user taps.
        addClick();
        Unuse();
    }

    /**
     * Wires the cancel button straight to httpUnuse, with no confirmation step in between.
     */
    private void Unuse() {
        use_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpUnuse();

            }
        });
    }

    private void showMessage(String title, String contents) {
        messagedialog = new MessageDialog(this, contents, title);
        messagedialog.show();
    }

    /**
     * The second listener asks for an SMS code for this car; the first reads the typed code, keeps
     * the dialog open with a toast when it is empty, and otherwise dismisses the dialog and checks
     * the code for the same list position.
     */
    private void showsendcode(final int position) {
        sendCodeDialog = new SendCodeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = sendCodeDialog._code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast("验证码不能为空");
                } else {
                    sendCodeDialog.dismiss();
                    httpCode(position, code);
                }
            }
        }, new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                httpHighspeedCode(position);
            }
        });
        sendCodeDialog.show();
    }

    /**
     * 将车辆设为当前使用
     */
    private void httpUpdateCar(final int position) {
        // The loading dialog is closed in every callback below; onFinish covers both outcomes.
        showLoadingDialog(UseCarActivity.this, "");
        String id = list.get(position).getId();
        String isCloud = list.get(position).getIsCloud();
        // The server receives the row id rather than the plate, plus the IN_USE state and the
        // car's isCloud flag.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("uCode", getCode());
        params.put("state", "IN_USE");
        params.put("tokenId", gettokenId());
        params.put("isCloud", isCloud);
        Log.d("RequestParams", id+"|"+getCode()+"|IN_USE|"+isCloud);
        HttpUtil.post("http://m.carpay.example/zpay/tempCar/free/updateCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                finalizeLoadingDialog();
                // Records that a car is now in use; initViews reads this flag the next time the
                // screen is created to decide whether the cancel area is shown.
                PreferencesUtils.getInstance(UseCarActivity.this)
                        .put("isExistUseCar", "Y");
                // Reuses the launching intent as the result, so the caller gets back its own
                // extras along with CARNO and CARCOLOR for the chosen row.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("CARNO", list.get(position).getCarNo());
                bundle.putString("CARCOLOR", list.get(position).getCarPlateColor());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                // Four known server messages are handed to setNull with the same text; any other
                // message becomes a toast.
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else if ("该车辆已被预约，暂时不能使用".equals(msg)) {
                    setNull("该车辆已被预约，暂时不能使用");
                } else if ("该车辆已被预约，暂时不能取消".equals(msg)) {
                    setNull("该车辆已被预约，暂时不能取消");
                } else {
                    showToast(msg);
                }
                finalizeLoadingDialog();
            }
        });
    }

    /**
     * 取消使用
     */
    private void httpUnuse() {
        // Sends only the user code; no loading dialog is shown for this request.
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        HttpUtil.post("http://m.carpay.example/zpay/tempCar/free/cancleUse.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                PreferencesUtils.getInstance(UseCarActivity.this)
                        .put("isExistUseCar", "N");
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else if ("该车辆已被预约，暂时不能使用".equals(msg)) {
                    setNull("该车辆已被预约，暂时不能使用");
                } else if ("该车辆已被预约，暂时不能取消".equals(msg)) {
                    setNull("该车辆已被预约，暂时不能取消");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 获取当前车辆列表
     */
    private void httpTempCarList() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        // Sets a 5000 ms timeout on HttpUtil before posting the list request.
        HttpUtil.setTimeout(5000);
        HttpUtil.post("http://m.carpay.example/zpay/tempCar/free/list.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Expects a JSON object whose "value" member is an array; Gson maps each element
                // to a HighSpeedCar using the TypeToken's list type.
                JsonObject addObject = new JsonParser().parse(result).getAsJsonObject();
                JsonArray jsonArray_ok = addObject.get("value").getAsJsonArray();
                Gson gson_ok = new Gson();
                ArrayList<HighSpeedCar> list_ok = (ArrayList<HighSpeedCar>) gson_ok.fromJson(jsonArray_ok, new TypeToken<List<HighSpeedCar>>() {
                }.getType());
                ll_highdate.setVisibility(View.VISIBLE);
                // Clearing and refilling keeps the adapter's reference to the same list, so
                // notifyDataSetChanged is enough to redraw.
                list.clear();
                if (list_ok.size() >= 0) {
                    list.addAll(list_ok);
                    adapter.notifyDataSetChanged();
                }
                // The empty placeholder follows the final count; for example, a response with an
                // empty array leaves the data area visible and also shows rr_highempty.
                if (list.size() > 0) {
                    rr_highempty.setVisibility(View.GONE);
                } else {
                    rr_highempty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
                // On failure the data area is hidden and the empty placeholder shown, whatever the
                // list held before.
                ll_highdate.setVisibility(View.GONE);
                rr_highempty.setVisibility(View.VISIBLE);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator once the request has ended, whether it succeeded or
                // failed.
                swipeToLoadLayout.setRefreshing(false);
            }

        });
    }

    /**
     * 查询车辆绑定状态
     */
    private void httpCarState(String carNo, String plateColor, final String bindCode, final String isCloud) {
        // A successful reply only allows the next screen; which screen opens depends on bindCode
        // and on the type extra this activity was launched with.
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("plateColor", plateColor);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.carpay.example/zpay/mobile/free/isBinded.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Without a bind code the user goes to NewBinderActivity; when this screen was
                // opened with type "NoCard", the name, idnumber and a NoCards marker are passed on
                // too.
                if (TextUtils.isEmpty(bindCode)) {
                    Intent intent = new Intent(UseCarActivity.this, NewBinderActivity.class);
                    intent.putExtra("carNo", carNo);
                    intent.putExtra("plateColor", plateColor);
                    if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                        intent.putExtra("type", "NoCard");
                        intent.putExtra("name", getIntent().getStringExtra("name"));
                        intent.putExtra("idnumber", getIntent().getStringExtra("idnumber"));
                        intent.putExtra("NoCards", "isBinded");
                    }
                    startActivity(intent);
                } else {
                    // With a bind code, BinderItemActivity opens with highSpeedCode; a "NoCard"
                    // launch type takes priority over isCloud "Y", which sets type to "isCould"
                    // exactly as spelled.
                    if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                        Intent intent = new Intent(UseCarActivity.this, BinderItemActivity.class);
                        intent.putExtra("highSpeedCode", bindCode);
                        intent.putExtra("type", "NoCard");
                        intent.putExtra("name", getIntent().getStringExtra("name"));
                        intent.putExtra("idnumber", getIntent().getStringExtra("idnumber"));
                        startActivity(intent);
                    } else if ("Y".equals(isCloud)) {
                        Intent intent = new Intent(UseCarActivity.this, BinderItemActivity.class);
                        intent.putExtra("highSpeedCode", bindCode);
                        intent.putExtra("type", "isCould");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(UseCarActivity.this, BinderItemActivity.class);
                        intent.putExtra("highSpeedCode", bindCode);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else if ("当前车辆已经被申请认证".equals(msg)) {
                    showTell("当前车辆已经被他人申请认证,如有疑问请联系客服");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 显示联系客服的拨号对话框
     */
    private void showTell(String contents) {
        // Builds a RemindDialog whose dial button starts the call flow through checkTelPermission,
        // and stores it in TelDialog before showing it.
        if (contents.equals("当前车辆已经被他人申请认证,如有疑问请联系客服"))
            TelDialog = new RemindDialog(UseCarActivity.this, contents, "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkTelPermission();
                }
            });
        else
            TelDialog = new RemindDialog(UseCarActivity.this, contents, "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkTelPermission();
                }
            });

        TelDialog.show();
    }

    /**
     * 调用系统拨打电话功能
     */
    private void checkTelPermission() {
        // From API 23, CALL_PHONE must be granted at runtime; on older versions the call is placed
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(UseCarActivity.this, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                //拨打客服电话
                Intent in = new Intent(Intent.ACTION_CALL);
                in.setData(Uri.parse("tel:021-55500000"));
                startActivity(in);
            }
            //没有获取到拨打电话的权限
            else {
                //申请拨打电话权限
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }
        } else {
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:021-55500000"));
            startActivity(in);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's call request is handled here; any other request code goes to the
        // superclass.
        if (requestCode == REQUEST_CALL_PHONE) {
            //请求被取消时结果为空
            if (grantResults.length == 0) {
                return;
            }
            //同意拨打电话权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks the grant once more right before placing the call and returns without
                // calling if it is not granted.
                int checkCallPhonePermission = ActivityCompat.checkSelfPermission(UseCarActivity.this, Manifest.permission.CALL_PHONE);
                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED)
                    return;
                //拨打客服电话
                Intent in = new Intent(Intent.ACTION_CALL);
                in.setData(Uri.parse("tel:021-55500000"));
                startActivity(in);
            }
            //拒绝拨打电话权限
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial only shows a toast; the call is not retried until the user taps dial
                // again.
                Toast.makeText(UseCarActivity.this, "应用权限被禁止，请到设置中去修改", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 下拉刷新列表
     */
    @Override
    public void onRefresh() {
        // An empty user code means not logged in, so no request is sent and the indicator is
        // stopped; a null code is not equal to "" and would be treated as logged in.
        if (!"".equals(getCode())) {//判断是否登录
            // Without a network the refresh ends at once with a toast, leaving the current list
            // unchanged.
            if (!HttpUtil.isNetworkAvailable(this)) {
                showToast("当前无网络连接");
                swipeToLoadLayout.setRefreshing(false);
                return;
            }
            httpTempCarList();
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    private void autoRefresh() {
        // Posting defers the call until the UI thread has handled its queued work, such as the
        // layout's first pass.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list after returning from the binding screens, so
        // changes made there show up.
        autoRefresh();
    }


    /**
     * 发送验证码
     */
    private void httpHighspeedCode(int position) {
        // Here uCode carries the listed car's userCode and the logged-in user's code goes in
        // userCode; a successful send starts the resend countdown.
        RequestParams params = new RequestParams();
        params.put("verCodeType", "currentCar");
        params.put("uCode", list.get(position).getUserCode());
        params.put("userCode", getCode());
        params.put("carNo", list.get(position).getCarNo());
        params.put("carColor", list.get(position).getCarPlateColor());

        HttpUtil.post("http://m.carpay.example/zpay/mobile/free/sendCurrentCarSms.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                showToast("验证码发送成功");
                yanzheng();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                showToast(msg);
            }
        });
    }


    /**
     * 发送短信验证码倒计时
     */
    private void yanzheng() {
        // Counts down 30000 ms in 1000 ms steps; each call replaces the time field with a new
        // timer.
        time = new TimeCount(30000, 1000);
        time.start();
    }


    /**
     * 验证验证码
     */
    private void httpCode(final int position, String code) {
        // Checks the code for the same car, with the logged-in user sent as applyCode; only a
        // successful check goes on to httpUpdateCar for that position.
        RequestParams params = new RequestParams();
        params.put("uCode", list.get(position).getUserCode());
        params.put("verCode", code);
        params.put("carNo", list.get(position).getCarNo());
        params.put("carColor", list.get(position).getCarPlateColor());
        params.put("verCodeType", "currentCar");
        params.put("applyCode", getCode());
        HttpUtil.post("http://m.carpay.example/zpay/mobile/free/checkCurrentCarSms.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                httpUpdateCar(position);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 倒计时
     *
     */
    public class TimeCount extends CountDownTimer {
        /**
         * Locks the dialog's send button during the countdown and shows whole seconds left; for
         * example, 12500 ms left shows 12 followed by the seconds suffix, and when the timer ends
         * the label and clickability come back.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeDialog.sendcode.setText("发送");
            sendCodeDialog.sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeDialog.sendcode.setClickable(false);
            sendCodeDialog.sendcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Registers the binder button through OnClickbinder; an empty stored uCode counts as logged
     * out and goes to setNull, otherwise the indicators are stopped and NewBinderActivity opens
     * without any car extras.
     */
    private void addClick() {
        OnClickbinder(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(PreferencesUtils.getInstance(context).get("uCode"))) {
                    setNull("请先登录账号");
                } else {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    Intent newBinderActivity = new Intent(UseCarActivity.this, NewBinderActivity.class);
                    startActivity(newBinderActivity);
                }
            }
        });
    }

    /**
     * 查询当前车辆是否被预约 成功量用该车 失败 不可用
     */
    private void httpQueryCarState(String carNo, String carColor, final int position) {
        // A successful reply is taken to mean the car is free to use and moves on to
        // httpUpdateCar; this endpoint takes the plate color as carColor where isBinded uses
        // plateColor.
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("carColor", carColor);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.carpay.example/zpay/useinfo/free/isSubscribeCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                httpUpdateCar(position);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String msg) {
                super.onFailuerShowMsg(msg);
                if ("重复登录".equals(msg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(msg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(msg);
                }
            }
        });
    }
}
