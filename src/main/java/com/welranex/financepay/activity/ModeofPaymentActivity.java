/*
 * Screen where the user picks a default way to pay from three options: a bound bank card, Alipay
 * withholding and WeChat withholding. On start it fetches the saved default from the server. That
 * sets the shared position field and the check marks through setCheck. It also loads the bound
 * cards into a swipeable list whose delete action unbinds a card. Tapping an option first checks
 * that channel's signing state: when the channel is ready and differs from the current default, a
 * confirm dialog posts the new default, otherwise the card-binding screen or the Alipay or WeChat
 * signing flow starts.
 */
package com.welranex.financepay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.sdk.pay.NonSecretPayment;
import com.sybetro.BindCreditActivity;
import com.sybetro.CreditAdapter;
import com.sybetro.CreditListRequest;
import com.sybetro.CreditListResponse;
import com.sybetro.DialogUtils;
import com.sybetro.HttpCallback;
import com.sybetro.HttpRunner;
import com.sybetro.UnbindCreditRequest;
import com.sybetro.UnbindCreditResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.view.RemindDialog;
import com.welranex.view.swipeMenuListView.SwipeMenu;
import com.welranex.view.swipeMenuListView.SwipeMenuCreator;
import com.welranex.view.swipeMenuListView.SwipeMenuItem;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ModeofPaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for BindCreditActivity; onActivityResult matches it before reloading the card
     * list.
     */
    private static final int REQUEST_BIND_CREDIT = 100;

    private RelativeLayout rl_zfbpay, rl_creditpay, rl_wxpay;
    private ImageView zhifubaopay_box, credit_box, weixin_box;
    private RemindDialog deleteDialog;
    private SwipeMenuListView rv_credit;
    private ProgressDialog loadingDialog;
    /**
     * Current default as set by setCheck: 0 Alipay, 1 card, 2 WeChat, -1 none or unrecognised. Tap
     * handlers compare it to skip the confirm dialog when the chosen option already is the
     * default. Several methods take a parameter with this same name that hides the field.
     */
    private int position = -1;
    /**
     * Bound cards, shared with the adapter; the card tap checks its size to choose between binding
     * and switching, and the delete dialog reads card ids from it by row.
     */
    private List<CreditListResponse.ValueBean> data;
    private CreditAdapter adapter;
    /**
     * WeChat OpenSDK handle created in onCreate; weixinSign uses it to open the signing page
     * inside WeChat.
     */
    public IWXAPI wxapi;
    //initView 完成后为 1，onResume 据此刷新默认支付方式
    public int one = 0;
    private RemindDialog UpdateDialog;

    private void showLoading() {
        showLoading("正在请求");
    }

    /**
     * An open dialog is only retitled, so repeated calls never stack a second one; dismissLoading
     * nulls the field so the next call creates a fresh dialog.
     */
    private void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setTitle(DialogUtils.getTitle(msg));
            return;
        }
        loadingDialog = DialogUtils.showProgressDialog(
                this, msg);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mode_of_payment);
        setTitle("支付方式");
        showBackImage(true);
        wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // Base-class loading dialog, closed by finalizeLoadingDialog when the default-pay request
        // finishes or the screen pauses.
        showLoadingDialog(this, "");
        // Order matters: initView creates the list and adapter that initData and onRefresh use,
        // and sets one to 1 so onResume also reloads the default.
        initView();
        initListener();
        initData();
        onRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity receives a new intent instead of being recreated, both the
        // default and the card list are reloaded.
        onRefresh();
    }

    /**
     * 初始化控件
     * */
    private void initView() {
        rv_credit = (SwipeMenuListView) findViewById(R.id.swipe_target);
        rl_creditpay = (RelativeLayout) findViewById(R.id.rl_creditpay);
        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_zfbpay = (RelativeLayout) findViewById(R.id.rl_zfbpay);
        credit_box = (ImageView) findViewById(R.id.credit_box);
        zhifubaopay_box = (ImageView) findViewById(R.id.zhifubaopay_box);
        weixin_box = (ImageView) findViewById(R.id.weixin_box);
        data = new ArrayList<>();
        adapter = new CreditAdapter(this, data);
        rv_credit.setAdapter(adapter);
        one = 1;
    }

    /**
     * 初始化监听
     * */
    private void initListener() {
        rl_creditpay.setOnClickListener(this);
        rl_zfbpay.setOnClickListener(this);
        rl_wxpay.setOnClickListener(this);
        // Both each row and its check image take taps; onClick handles each pair in one case.
        zhifubaopay_box.setOnClickListener(this);
        credit_box.setOnClickListener(this);
        weixin_box.setOnClickListener(this);
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        // Every row gets the same single swipe item, a 90dp delete button, so the clicked index
        // for it is 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(249,
                        0x3F, 0x25)));
                openItem.setWidth(SizeUtils.dp2px(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        rv_credit.setMenuCreator(creator);

        rv_credit.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // position here is the tapped list row, not the field of the same name.
                switch (index) {
                    case 0:
                        showDelete(position);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Loaded once here and replayed by refreshData each time the list contents change.
        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(this,
                        R.anim.layout_animation_fall_down);
        rv_credit.setLayoutAnimation(controller);
    }

    /**
     * 请求银行卡列表
     * */
    private void requestCreditList() {
        // On success the shared list is replaced in place, so the adapter and the card tap both
        // see the new cards. On failure the view is refreshed with a new empty list while the
        // field is left as it was.
        CreditListRequest request = new CreditListRequest();
        request.setuCode(getCode());
        new HttpRunner<>(request, CreditListResponse.class).doPost(
                "unionpay/free/queryBindCard.htm", new HttpCallback<CreditListResponse>() {

                    @Override
                    public void onSuccess(CreditListResponse creditListResponse) {
                        data.clear();
                        data.addAll(creditListResponse.getValue());
                        refreshData(data);
                    }

                    @Override
                    public void onFailed(String msg) {
                        refreshData(new ArrayList<CreditListResponse.ValueBean>());
                        // The repeated-login and frozen-account messages go to setNull; any other
                        // message is shown as a toast. Every request below handles failures the
                        // same way.
                        if ("重复登录".equals(msg)) {
                            ModeofPaymentActivity.this.setNull("重复登录");
                        } else if ("您的账户已被冻结".equals(msg)) {
                            ModeofPaymentActivity.this.setNull("您的账户已被冻结");
                        } else {
                            showToast(msg);
                        }

                    }
                });
    }

    /**
     * 生命周期
     * */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the base loading dialog when the screen leaves the foreground, for example when
        // the Alipay app or WeChat takes over.
        finalizeLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // one is 1 from initView on, so every resume after onCreate refetches the default,
        // including a return from the binding screen or another app. On first start this call and
        // the one in onRefresh both request it.
        if (one == 1) {
            httpGetDefaultPay();
        }
    }

    /**
     * 解绑
     * */
    private void unbindCredit(String id) {
        // Uses the local loading dialog, not the base one; both callbacks dismiss it, and success
        // reloads the default and the list through onRefresh.
        showLoading();
        UnbindCreditRequest request = new UnbindCreditRequest();
        request.setId(id);
        request.setuCode(getCode());
        new HttpRunner<>(request, UnbindCreditResponse.class).doPost(
                "unionpay/free/removeBind.htm", new HttpCallback<UnbindCreditResponse>() {

                    @Override
                    public void onSuccess(UnbindCreditResponse unbindCreditResponse) {
                        dismissLoading();
                        showToast("解绑成功");
                        onRefresh();
                    }

                    @Override
                    public void onFailed(String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * 刷新数据
     * */
    private void refreshData(List<CreditListResponse.ValueBean> data) {
        // Hands the list to the adapter and replays the fall-down layout animation set in
        // initData.
        adapter.updateListView(data);
        rv_credit.scheduleLayoutAnimation();
    }

    /**
     * 点击事件
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_box:
            case R.id.rl_creditpay:
                // With no bound cards the binding screen opens and the result returns under
                // REQUEST_BIND_CREDIT. Otherwise the card is offered as default unless position
                // already is 1. showUpdate takes 2 for the card, a code separate from position.
                if (data.size() <= 0) {
                    startActivityForResult(new Intent(this, BindCreditActivity.class),
                            REQUEST_BIND_CREDIT);
                } else {
                    //设置默认
                    if (position != 1) {
                        showUpdate(2);
                    }
                }
                break;
            case R.id.rl_wxpay:
            case R.id.weixin_box:
                // queryWXSign replies asynchronously, so the PAYMENT preference is seeded with "0"
                // right away, before the signing state is known, and only while it is still empty.
                queryWXSign();
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(ModeofPaymentActivity.this).get("PAYMENT"))) {
                    PreferencesUtils.getInstance(ModeofPaymentActivity.this).put("PAYMENT", "0");
                }
                break;
            case R.id.rl_zfbpay:
            case R.id.zhifubaopay_box:
                // Same flow for Alipay: alipaysign decides later between switching and signing,
                // and the preference is seeded at once.
                alipaysign();
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(ModeofPaymentActivity.this).get("PAYMENT"))) {
                    PreferencesUtils.getInstance(ModeofPaymentActivity.this).put("PAYMENT", "0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新
     * */
    public void onRefresh() {
        // Nothing is requested when getCode returns an empty string. Without a network only a
        // toast appears, and the loading dialog from onCreate stays until onPause or the onResume
        // request closes it.
        if (!"".equals(getCode())) {
            if (HttpUtil.isNetworkAvailable(this)) {
                httpGetDefaultPay();
                requestCreditList();
            } else {
                showToast("当前无网络连接");
            }
        }
    }

    //绑定银行卡返回后刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed binding leaves the list as it is; the Intent parameter here hides
        // the data field.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_BIND_CREDIT) {
            // Reloads only the card list, not the default, then opens the base loading dialog.
            requestCreditList();
            showLoadingDialog(this, "");
        }
    }

    /**
     * 显示删除银行卡弹出框
     * */
    private void showDelete(final int position) {
        // A new confirm dialog is built on each swipe. On confirm it unbinds the card at the given
        // row, reading data when the button is pressed.
        deleteDialog = new RemindDialog(this,
                "确定删除", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindCredit(data.get(position).getId());
            }
        });
        deleteDialog.show();
    }

    /**
     * 判断显示哪张图片
     */
    private void setCheck(int position) {
        // For 0, 1 or 2 exactly one image gets the selected icon and the other two the plain one;
        // -1 clears all three; any other value changes nothing.
        if (position == 0) {
            zhifubaopay_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
            credit_box.setBackgroundResource(R.mipmap.zhifu);
            weixin_box.setBackgroundResource(R.mipmap.zhifu);
        } else if (position == 1) {
            credit_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
            zhifubaopay_box.setBackgroundResource(R.mipmap.zhifu);
            weixin_box.setBackgroundResource(R.mipmap.zhifu);
        } else if (position == 2) {
            weixin_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
            zhifubaopay_box.setBackgroundResource(R.mipmap.zhifu);
            credit_box.setBackgroundResource(R.mipmap.zhifu);
        } else if (position == -1) {
            credit_box.setBackgroundResource(R.mipmap.zhifu);
            zhifubaopay_box.setBackgroundResource(R.mipmap.zhifu);
            weixin_box.setBackgroundResource(R.mipmap.zhifu);
        }
    }

    /**
     * 更改默认支付方式的Dialog
     */
    private void showUpdate(final int payType) {
        // payType uses its own codes: 0 Alipay, 2 card, 3 WeChat, each mapped to a server type
        // string. Any other code makes the confirm button do nothing. Each confirm opens the base
        // loading dialog, which httpSetDefaultPay closes on finish.
        UpdateDialog = new RemindDialog(this,
                "请确定是否更换支付方式", "更换", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 0) {
                    showLoadingDialog(ModeofPaymentActivity.this, "");
                    httpSetDefaultPay("ALIPAYDK");
                } else if (payType == 2) {
                    showLoadingDialog(ModeofPaymentActivity.this, "");
                    httpSetDefaultPay("XINYONGKA");
                } else if (payType == 3) {
                    showLoadingDialog(ModeofPaymentActivity.this, "");
                    httpSetDefaultPay("WEIXINDK");
                }
            }
        });
        UpdateDialog.show();
    }


    /**
     * 支付宝签约
     */
    private void alipaysign() {
        RequestParams param = new RequestParams();
        param.put("uCode", getCode());
        // Spaces are stripped from the stored mobile number, e.g. "138 0013 8000" becomes
        // "13800138000", before it is sent with the user code and a return URL.
        param.put("mobile", UesrPreferencesUtil.getInstance(ModeofPaymentActivity.this).get("mobile").replace(" ", ""));
        param.put("returnUrl", "credit://app.example");
        HttpUtil.post("https://m.payservice.example/zpay/sign/free/alipaySign.htm", param, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(response);
                String str = object.get("value").getAsString();
                // A value of "signed" means Alipay withholding is already set up, so only the
                // switch is offered, skipped when position already is 0. Any other value is passed
                // to the Alipay SDK as the signing payload, which needs the Alipay app installed.
                if ("signed".equals(str)) {
                    if (position != 0) {
                        showUpdate(0);
                    }
                } else {
                    if (NonSecretPayment.isPkgInstalled(ModeofPaymentActivity.this)) {
                        // onPause closes this dialog once the Alipay app comes to the foreground.
                        showLoadingDialog(ModeofPaymentActivity.this, "");
                        NonSecretPayment.pay(ModeofPaymentActivity.this, str);
                    } else {
                        showToast("暂无支付宝客户端");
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
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 微信查询签约
     */
    private void queryWXSign() {
        RequestParams param = new RequestParams();
        param.put("uCode", getCode());
        // Asks whether WeChat withholding is signed. If so the switch is offered with payType 3
        // unless position already is 2; otherwise weixinSign starts signing.
        HttpUtil.post("https://m.payservice.example/zpay/wxdk/free/queryContractApp.htm", param, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(response);
                String str = object.get("value").getAsString();
                if ("signed".equals(str)) {
                    if (position != 2) {
                        showUpdate(3);
                    }
                } else {
                    weixinSign();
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
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 微信签约
     */
    private void weixinSign() {
        RequestParams params = new RequestParams();
        // Sends the space-stripped mobile number and user code; the reply's value is used as the
        // address of the signing page.
        params.put("mobile", UesrPreferencesUtil.getInstance(ModeofPaymentActivity.this).get("mobile").replace(" ", ""));
        params.put("uCode", getCode());
        HttpUtil.post("https://m.payservice.example/zpay/wxdk/free/getMobileSign.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(response);
                String str = object.get("value").getAsString();
                // WeChat opens that address in its own web view through the OpenSDK request built
                // from it.
                OpenWebview.Req req = new OpenWebview.Req();
                req.url = str;
                wxapi.sendReq(req);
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

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * 获取默认支付方式
     */
    private void httpGetDefaultPay() {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("tokenId", gettokenId());
        // The server default decides position and the check marks; this runs from onRefresh and
        // from onResume.
        HttpUtil.post("https://m.payservice.example/zpay/mpay/free/getDefaultPayType.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(response);
                try {
                    // A JSON null value becomes an empty string first so getAsString is never
                    // called on it. Null, empty and unrecognised type strings all give -1. A reply
                    // without a value member makes get return null and throw; the catch logs it
                    // and leaves position and the check marks as they were.
                    String value = object.get("value").isJsonNull() ? "" : object.get("value").getAsString();
                    if (object.get("value").isJsonNull() || TextUtils.isEmpty(value)) {
                        position = -1;
                        setCheck(position);
                    } else {
                        String s = object.get("value").getAsString();
                        if ("ALIPAYDK".equals(s)) {
                            position = 0;
                            setCheck(position);
                        } else if ("XINYONGKA".equals(s)) {
                            position = 1;
                            setCheck(position);
                        } else if ("WEIXINDK".equals(s)) {
                            position = 2;
                            setCheck(position);
                        } else {
                            position = -1;
                            setCheck(position);
                        }
                    }
                } catch (Exception e) {
                    Log.d("HTTP", "4");
                    e.printStackTrace();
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
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the loading dialog opened in onCreate
                // closes once the default is known or the request fails.
                finalizeLoadingDialog();
            }
        });
    }

    /**
     * 设置默认支付方式
     */
    private void httpSetDefaultPay(final String defaultPayType) {
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("defaultPayType", defaultPayType);
        params.put("tokenId", gettokenId());
        HttpUtil.post("https://m.payservice.example/zpay/mpay/free/changeDefaultPayType.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Two-step mapping, type string to index, then index to position: WEIXINDK gives 0
                // then position 2, XINYONGKA gives 3 then 1, ALIPAYDK gives 4 then 0. ALIPAY and
                // USER_ACCOUNT give 1 and 2, which leave position unchanged; an unknown string
                // keeps -1, which no case matches.
                int index = -1;
                switch (defaultPayType) {
                    case "ALIPAYDK":
                        index = 4;
                        break;
                    case "ALIPAY":
                        index = 1;
                        break;
                    case "WEIXINDK":
                        index = 0;
                        break;
                    case "XINYONGKA":
                        index = 3;
                        break;
                    case "USER_ACCOUNT":
                        index = 2;
                        break;
                }

                switch (index) {
                    case 1:
                    case 2:
                        break;
                    case 3:
                        position = 1;
                        setCheck(position);
                        break;
                    case 4:
                        position = 0;
                        setCheck(position);
                        break;
                    case 0:
                        position = 2;
                        setCheck(position);
                        break;
                }

                // Seeds the PAYMENT preference with "0" only if it is still empty, as the tap
                // handlers do.
                if (TextUtils.isEmpty(PreferencesUtils.getInstance(ModeofPaymentActivity.this).get("PAYMENT"))) {
                    PreferencesUtils.getInstance(ModeofPaymentActivity.this).put("PAYMENT", "0");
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
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened by the showUpdate confirm button, whether the
                // change succeeded or failed.
                finalizeLoadingDialog();
            }
        });
    }
}
