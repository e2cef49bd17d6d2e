/*
 * Lets the user pick one of their vehicles from a list loaded from the server. Depending on the
 * caller's "type" extra ("NoCard" or "Forecast"), the chosen car is either returned to the caller
 * with RESULT_OK or the user is sent on to a binding screen. The list is fetched on every resume
 * through the swipe-refresh callback and kept in one ArrayList that the adapter shares, so it is
 * refilled in place. A car whose bind state is "5" must pass a server check, then an SMS code that
 * the server verifies, before it is returned. Failed requests follow one pattern: the
 * duplicate-login and frozen-account messages go to setNull, one binding message opens a dial
 * dialog, and other messages become toasts.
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
import android.view.View;
import android.widget.AdapterView;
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
import com.welranex.financepay.adapter.NoCardPassAdapter;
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

//选择车辆列表页
public class NoCardPassActivity extends BaseActivity implements OnRefreshListener {
    private LinearLayout ll_highdate;
    private NoCardPassAdapter adapter;
    private RelativeLayout rr_highempty;
    private SwipeToLoadLayout swipeToLoadLayout;
    private SwipeMenuListView listView;

    /**
     * Shared with the adapter, which is built on this same instance in initViews. Click positions
     * and the index carried through the SMS flow all index into it.
     */
    private ArrayList<HighSpeedCar> list = new ArrayList<>();
    /**
     * Replaced on each showsendcode call. The countdown timer and the result paths read whichever
     * dialog this field currently holds.
     */
    private SendCodeDialog sendCodeDialog;
    private MessageDialog messagedialog;
    /**
     * Countdown for the resend button. It is cancelled before a new code dialog is built and in
     * onDestroy, so ticks never keep writing into a replaced or destroyed dialog.
     */
    private TimeCount time;
    private RemindDialog TelDialog;
    /**
     * Request code that onRequestPermissionsResult matches to tell the call-permission answer
     * apart from other requests, which it passes to super.
     */
    private final int REQUEST_CALL_PHONE = 900;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_addnocardpass);
        setTitle("选择车辆");
        showBackImage(true);
        initViews();
    }

    public void initViews() {
        rr_highempty = (RelativeLayout) findViewById(R.id.rr_apphighempty);
        ll_highdate = (LinearLayout)findViewById(R.id.ll_apphighdate);
        listView = (SwipeMenuListView) findViewById(R.id.swipe_target);
        adapter = new NoCardPassAdapter(this, list);
        listView.setAdapter(adapter);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Button inside a row. Bind states "5" and "2" only open the dial dialog, with an
        // already-applied or a blacklisted message. Every other state checks the car with the
        // server, which then routes to a binding screen.
        adapter.setOnQualificationClickListener(new NoCardPassAdapter.OnQualificationClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stops any pull-refresh or load-more in progress before reacting to the tap.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if ("5".equals(list.get(position).getBindState())) {
                    showTell("当前车辆已经被他人申请认证,如有疑问请联系客服");
                } else if ("2".equals(list.get(position).getBindState())) {
                    showTell("当前车辆已经被列入黑名单,如有疑问请联系客服");
                } else {
                    httpCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(), list.get(position).getBindCode(), list.get(position).getIsCloud());
                }
            }
        });
        // Row tap, whose behaviour depends on the caller's "type" extra. With any other value, or
        // none, the tap does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                    // The car the caller already holds (its "carNo" extra) is returned straight
                    // away, whatever its bind state.
                    if (list.get(position).getCarNo().equals(getIntent().getStringExtra("carNo"))) {
                        // The caller's own intent is reused as the result, so its original extras
                        // go back along with CarNo and CarPlateColor.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("CarNo", list.get(position).getCarNo());
                        bundle.putString("CarPlateColor", list.get(position).getCarPlateColor());
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("1".equals(list.get(position).getBindState()) || "0".equals(list.get(position).getBindState())) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("CarNo", list.get(position).getCarNo());
                        bundle.putString("CarPlateColor", list.get(position).getCarPlateColor());
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("5".equals(list.get(position).getBindState())) {
                        // A state-"5" car is not returned directly. The server check and then the
                        // SMS code dialog must succeed first, and httpCode returns the car.
                        httpQueryCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(),position);
                    } else {
                        // Other states go through the binding check, which opens a binding screen
                        // instead of returning.
                        httpCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(),list.get(position).getBindCode(), list.get(position).getIsCloud());
                    }
                }
                // Forecast mode also returns the row id and car type, four extras in all, matching
                // what httpCode returns.
                if ("Forecast".equals(getIntent().getStringExtra("type"))) {
                    if (list.get(position).getCarNo().equals(getIntent().getStringExtra("carNo"))) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("CarNo", list.get(position).getCarNo());
                        bundle.putString("CarPlateColor", list.get(position).getCarPlateColor());
                        bundle.putString("id", list.get(position).getId());
                        bundle.putString("CarType", list.get(position).getCarType());
                        intent.putExtras(bundle);
                        // Closes a code dialog left open from an earlier state-"5" attempt before
                        // the activity finishes.
                        if (sendCodeDialog != null && sendCodeDialog.isShowing()) {
                            sendCodeDialog.dismiss();
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("1".equals(list.get(position).getBindState())) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("CarNo", list.get(position).getCarNo());
                        bundle.putString("CarPlateColor", list.get(position).getCarPlateColor());
                        bundle.putString("id", list.get(position).getId());
                        bundle.putString("CarType", list.get(position).getCarType());
                        intent.putExtras(bundle);
                        if (sendCodeDialog != null && sendCodeDialog.isShowing()) {
                            sendCodeDialog.dismiss();
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("5".equals(list.get(position).getBindState())) {
                        httpQueryCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(),position);
                    } else {
                        // Any other state is refused with a dialog saying that only certified
                        // vehicles, or those under certification, can be picked.
                        showMessage("确定", "只能选择已认证或被认证车辆");
                    }
                }
            }
        });
        addClick();
    }

    /**
     * The arguments reach MessageDialog in swapped order: the second parameter, which holds the
     * message at the only call site, goes first.
     */
    private void showMessage(String ntext, String edit) {
        messagedialog = new MessageDialog(this, edit, ntext);
        messagedialog.show();
    }

    /**
     * Opens the SMS-code dialog for the row at index. Its confirm button verifies the typed code
     * through httpCode, and its double-tap-guarded send button asks the server to text a code. A
     * running countdown is cancelled first because it writes into whatever dialog the field holds,
     * and that dialog is about to be replaced.
     */
    private void showsendcode(final int index) {
        if (time != null) {
            time.cancel();
        }
        sendCodeDialog = new SendCodeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _ed = sendCodeDialog._code.getText().toString();
                // An empty code is rejected locally and no request is sent.
                if (TextUtils.isEmpty(_ed)) {
                    showToast("验证码不能为空");
                } else {
                    httpCode(index,_ed);
                }
            }
        }, new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                httpHighspeedCode(index);
            }
        });
        sendCodeDialog.show();
    }

    /**
     * Loads the vehicle list and is reached only from onRefresh. The uCode and tokenId come from
     * the base activity's login state.
     */
    private void httpTempCarList() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.setTimeout(5000);
        HttpUtil.post("https://pay.example/zpay/tempCar/free/list.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
                // Expects a body object whose "value" member is an array of vehicles, which Gson
                // maps onto HighSpeedCar.
                JsonArray arr = jsonObject.get("value").getAsJsonArray();
                ArrayList<HighSpeedCar> data = new Gson().fromJson(arr, new TypeToken<List<HighSpeedCar>>() {
                }.getType());
                ll_highdate.setVisibility(View.VISIBLE);
                // The shared list is cleared and refilled rather than replaced, so the adapter
                // keeps seeing the same instance.
                list.clear();
                if (data.size() >= 0) {
                    list.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                // An empty result shows the placeholder. For example, a "value" of [] leaves
                // list.size() at 0 and makes rr_highempty visible.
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
                // Whatever the message, the data area is hidden and the placeholder shown, as if
                // the list were empty.
                ll_highdate.setVisibility(View.GONE);
                rr_highempty.setVisibility(View.VISIBLE);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator here as well as in the failure branch.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Asks the server about a car's binding and, on success, opens a screen chosen from the row's
     * bindCode and isCloud and the caller's type. A null or empty bindCode leads to
     * NewBinderActivity to start a binding. Otherwise BinderItemActivity opens with the code as
     * "highSpeedCode".
     */
    private void httpCarState(final String carNo, final String plateColor, final String bindCode, final String isCloud) {
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("plateColor", plateColor);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://pay.example/zpay/mobile/free/isBinded.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (TextUtils.isEmpty(bindCode)) {
                    Intent intent = new Intent(NoCardPassActivity.this, NewBinderActivity.class);
                    intent.putExtra("carNo", carNo);
                    intent.putExtra("plateColor", plateColor);
                    // In NoCard mode the caller's name and idnumber are forwarded, and NoCards is
                    // set to "isBinded", which tells this path apart from the add button's "add".
                    if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                        intent.putExtra("type", "NoCard");
                        intent.putExtra("name", getIntent().getStringExtra("name"));
                        intent.putExtra("idnumber", getIntent().getStringExtra("idnumber"));
                        intent.putExtra("NoCards", "isBinded");
                    }
                    startActivity(intent);
                } else {
                    if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                        Intent intent = new Intent(NoCardPassActivity.this, BinderItemActivity.class);
                        intent.putExtra("highSpeedCode", bindCode);
                        intent.putExtra("type", "NoCard");
                        intent.putExtra("name", getIntent().getStringExtra("name"));
                        intent.putExtra("idnumber", getIntent().getStringExtra("idnumber"));
                        startActivity(intent);
                    } else {
                        // Outside NoCard mode, a cloud car (isCloud "Y") is marked with type
                        // "isCould". Any other isCloud value opens the screen with no type extra.
                        if ("Y".equals(isCloud)) {
                            Intent intent = new Intent(NoCardPassActivity.this, BinderItemActivity.class);
                            intent.putExtra("highSpeedCode", bindCode);
                            intent.putExtra("type", "isCould");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(NoCardPassActivity.this, BinderItemActivity.class);
                            intent.putExtra("highSpeedCode", bindCode);
                            startActivity(intent);
                        }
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
     * Shows a reminder with the given text and a "拨打" (dial) button that goes through
     * checkTelPermission.
     */
    private void showTell(String msg) {
        if (msg.equals("当前车辆已经被他人申请认证,如有疑问请联系客服")) {
            TelDialog = new RemindDialog(this, msg, "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkTelPermission();
                }
            });
        } else {
            TelDialog = new RemindDialog(this, msg, "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkTelPermission();
                }
            });
        }
        TelDialog.show();
    }

    /**
     * Places a call directly with ACTION_CALL, which needs CALL_PHONE. From API 23 the runtime
     * grant is checked and, if missing, requested, and the call then continues in
     * onRequestPermissionsResult. Below 23 the install-time permission is relied on.
     */
    private void checkTelPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);//自定义的code
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "000-00000000");
                intent.setData(data);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "000-00000000");
            intent.setData(data);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE) {
            // Android may deliver empty results when the permission request is interrupted, and
            // nothing happens then.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checked again just before ACTION_CALL, so the call is made only while the
                // permission is actually held.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "000-00000000");
                intent.setData(data);
                startActivity(intent);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial only produces a toast pointing the user to settings, and the dialog is
                // not reopened.
                Toast.makeText(this, "应用权限被禁止，请到设置中去修改", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRefresh() {
        if (!"".equals(getCode())) {
            if (!HttpUtil.isNetworkAvailable(this)) {
                showToast("当前无网络连接");
                swipeToLoadLayout.setRefreshing(false);
            } else {
                httpTempCarList();
            }
        } else {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    private void autoRefresh() {
        // Refreshing is set through post, which queues the change on the layout's UI message queue
        // instead of applying it inside onResume. Turning refreshing on is what leads to onRefresh
        // and the list reload.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    //每次回到页面时自动刷新
    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from a binding screen reloads the list.
        autoRefresh();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick reaches the dialog after the activity is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    //获取验证码
    private void httpHighspeedCode(final int index) {
        // Requests an SMS code with verCodeType "cloud", using the row's user code as the mobile
        // number. The countdown starts only after the server reports success, so a failed send
        // leaves the send button usable.
        RequestParams params = new RequestParams();
        params.put("verCodeType", "cloud");
        params.put("mobile", list.get(index).getUserCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://pay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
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

    private void yanzheng() {
        // 30000 ms in total, ticking every 1000 ms, so the button counts down from about 30
        // seconds.
        time = new TimeCount(30000, 1000);
        time.start();
    }

    /**
     * Countdown that drives the send button of the current code dialog. While running, the button
     * is disabled and shows the seconds left; at the end it is re-enabled and labelled "发送"
     * (send).
     */
    public class TimeCount extends CountDownTimer {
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
            // Shows whole seconds by integer division: 12500 ms left displays "12秒".
            sendCodeDialog.sendcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Verifies the typed code with the server, sending the row's user code as uCode and the code
     * as msg. On success the row's car is returned to the caller with RESULT_OK.
     */
    private void httpCode(final int index,String code) {
        RequestParams params = new RequestParams();
        params.put("uCode", list.get(index).getUserCode());
        params.put("msg", code);
        HttpUtil.post("https://pay.example/zpay/tempCar/free/checkMsg.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // Both branches return the same four extras and dismiss the code dialog first.
                if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("CarNo", list.get(index).getCarNo());
                    bundle.putString("CarPlateColor", list.get(index).getCarPlateColor());
                    bundle.putString("id", list.get(index).getId());
                    bundle.putString("CarType", list.get(index).getCarType());
                    intent.putExtras(bundle);
                    if (sendCodeDialog != null && sendCodeDialog.isShowing()) {
                        sendCodeDialog.dismiss();
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("CarNo", list.get(index).getCarNo());
                    bundle.putString("CarPlateColor", list.get(index).getCarPlateColor());
                    bundle.putString("id", list.get(index).getId());
                    bundle.putString("CarType", list.get(index).getCarType());
                    intent.putExtras(bundle);
                    if (sendCodeDialog != null && sendCodeDialog.isShowing()) {
                        sendCodeDialog.dismiss();
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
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

    //已登录时添加车辆
    private void addClick() {
        // OnClickbinder is the base-activity hook for the add-vehicle control, and this handler
        // first requires a stored uCode.
        OnClickbinder(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored uCode means no login, so setNull is called and nothing opens.
                if ("".equals(PreferencesUtils.getInstance(context).get("uCode"))) {
                    setNull("请先登录账号");
                    return;
                }
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // The two type checks run independently, and each opens NewBinderActivity with its
                // own type. NoCard also adds the caller's name, idnumber and NoCards "add". Other
                // types open nothing.
                if ("Forecast".equals(getIntent().getStringExtra("type"))) {
                    Intent intent = new Intent(NoCardPassActivity.this, NewBinderActivity.class);
                    intent.putExtra("type", "Forecast");
                    startActivity(intent);
                }
                if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                    Intent intent = new Intent(NoCardPassActivity.this, NewBinderActivity.class);
                    intent.putExtra("type", "NoCard");
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    intent.putExtra("idnumber", getIntent().getStringExtra("idnumber"));
                    intent.putExtra("NoCards", "add");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Server check run before the SMS step for state-"5" cars. The color is sent as "carColor"
     * here but as "plateColor" in httpCarState. On success the code dialog opens for the same
     * index; on failure only the message handling runs.
     */
    private void httpQueryCarState(String no, String color, final int index) {
        RequestParams params = new RequestParams();
        params.put("carNo", no);
        params.put("carColor", color);
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://pay.example/zpay/useinfo/free/isSubscribeCar.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                showsendcode(index);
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
