/*
 * Shows the detail of one recharge bill. onCreate binds the text views first, then reads the
 * launching Intent: a non-empty "OutTradeNo" extra selects the lookup by trade number, and
 * otherwise the "id" extra is posted. Both requests fill the same views from the "value" object of
 * the JSON response, and a JSON-null value leaves the views as laid out. A failure message equal
 * to either of two fixed strings goes to setNull, and any other message is shown as a toast.
 */
package com.cynofen;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;

public class BillingRecordActivity extends BaseActivity {

	private TextView text_account;
	private TextView text_account_type;
	private TextView text_recharge_account;
	private TextView text_coupon;
	private TextView text_recharge_month;
	private TextView text_date;
	private TextView text_carnum;
	private TextView text_month_num;
	private TextView text_month_type;
	private TextView text_month_money;
	private TextView text_create_time;
	private TextView text_create_num;
	private TextView text_recharge;
	private String carNum = "";
	private int rechargeableMonth = 12;
	private String unitPrice = "";
	private String carColor = "";
	private String expMonth = "";
	private String lastMonth = "";
	private String cardNo = "";
	private String typeId = "";
	private String carId = "";
	private String cloud = "";
	private String serviceId = "";
	private int month = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_billling);
		setTitle("账单详情");
		showBackImage(true);
		// initView must run before getIntentMess, because the response handlers write to the view
		// fields, which are null until findViewById has filled them.
		initView();
		getIntentMess();
	}

	private void getIntentMess() {
		// TextUtils.isEmpty treats null and "" alike, so a missing or empty trade number both fall
		// through to the id lookup. The id extra is passed on without a check and may itself be
		// null.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("OutTradeNo"))){
			queryRechargeByTradeNo(getIntent().getStringExtra("OutTradeNo"));
		}else{
			queryRecharge(getIntent().getStringExtra("id"));
		}
	}

	private void initView() {
		text_account = (TextView) findViewById(R.id.text_account);
		text_account_type = (TextView) findViewById(R.id.text_account_type);
		text_recharge_account = (TextView) findViewById(R.id.text_recharge_account);
		text_coupon = (TextView) findViewById(R.id.text_coupon);
		text_recharge_month = (TextView) findViewById(R.id.text_recharge_month);
		text_date = (TextView) findViewById(R.id.text_date);
		text_carnum = (TextView) findViewById(R.id.text_carnum);
		text_month_num = (TextView) findViewById(R.id.text_month_num);
		text_month_type = (TextView) findViewById(R.id.text_month_type);
		text_month_money = (TextView) findViewById(R.id.text_month_money);
		text_create_time = (TextView) findViewById(R.id.text_create_time);
		text_create_num = (TextView) findViewById(R.id.text_create_num);
		text_recharge = (TextView) findViewById(R.id.text_recharge);
	}

	private void queryRecharge(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("tokenId",gettokenId());
		HttpUtil.post("https://pay.payapp.example/svm/tr/free/queryRecharge.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						JsonObject object = new JsonParser().parse(response)
								.getAsJsonObject();
						// The response is expected to carry a "value" key. Only a JSON-null value
						// skips filling the views.
						if (!object.get("value").isJsonNull()) {
							JsonObject jsonObject = object.get("value")
									.getAsJsonObject();
							// The same price feeds two views, bare and with the currency suffix;
							// for example, "50" shows as "50" and as "50元".
							text_account.setText(jsonObject.get("price")
									.getAsString());
							text_recharge_account.setText(jsonObject.get("price")
									.getAsString()+"元");
							// Only title and ticketMoney are checked for JSON null, and a null
							// leaves that view unchanged. Every other field below is read
							// unchecked, so each must be present and non-null.
							if(!jsonObject.get("title").isJsonNull()){
								text_recharge.setText(jsonObject.get("title")
										.getAsString());
							}
							if(!jsonObject.get("ticketMoney").isJsonNull()){
								text_coupon.setText(jsonObject.get("ticketMoney")
										.getAsString()+"元");
							}
							// The month count gets a unit suffix appended; for example, 3 shows as
							// "3个月".
							text_recharge_month.setText(jsonObject.get("month")
									.getAsString()+"个月");
							text_date.setText(jsonObject.get("expMonth")
									.getAsString());
							text_carnum.setText(jsonObject.get("carPlateNo")
									.getAsString());
							text_month_num.setText(jsonObject.get("cardNo")
									.getAsString());
							// The unit price is shown per month; for example, "30" becomes
							// "30元/月".
							text_month_money.setText(jsonObject.get("unitPrice")
									.getAsString()+"元/月");
							text_create_time.setText(jsonObject.get("createTimeStr")
									.getAsString());
							text_create_num.setText(
									jsonObject.get("tradeNo")
									.getAsString());
							// Only the exact method string "ALIPAY" sets the payment-type label.
							// Any other method leaves text_account_type as laid out.
							if ("ALIPAY".equals(jsonObject.get("method")
									.getAsString())) {
								text_account_type.setText("支付宝");
							}
						}
					}
					@Override
					public void onFailuerShowMsg(String response) {
						super.onFailuerShowMsg(response);
						// The two fixed messages both go to setNull with that same text. Anything
						// else is only toasted, and the views stay as they were.
						if("重复登录".equals(response)){
							setNull("重复登录");
						} else if("您的账户已被冻结".equals(response)){
							setNull("您的账户已被冻结");
						}else{
							showToast(response);
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Parses the response the same way as queryRecharge. The request is keyed by the trade number
	 * together with the user code from getCode.
	 */
	private void queryRechargeByTradeNo(String tradeNo) {
		RequestParams params = new RequestParams();
		params.put("tradeNo", tradeNo);
		params.put("uCode",getCode());
		params.put("tokenId",gettokenId());
		HttpUtil.post("https://pay.payapp.example/svm/tr/free/queryRechargeByTradeNo.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						JsonObject object = new JsonParser().parse(response)
								.getAsJsonObject();
						if (!object.get("value").isJsonNull()) {
							JsonObject jsonObject = object.get("value")
									.getAsJsonObject();
							text_account.setText(jsonObject.get("price")
									.getAsString());
							text_recharge_account.setText(jsonObject.get("price")
									.getAsString()+"元");
							if(!jsonObject.get("title").isJsonNull()){
								text_recharge.setText(jsonObject.get("title")
										.getAsString());
							}
							if(!jsonObject.get("ticketMoney").isJsonNull()){
								text_coupon.setText(jsonObject.get("ticketMoney")
										.getAsString()+"元");
							}
							text_recharge_month.setText(jsonObject.get("month")
									.getAsString()+"个月");
							text_date.setText(jsonObject.get("expMonth")
									.getAsString());
							text_carnum.setText(jsonObject.get("carPlateNo")
									.getAsString());
							text_month_num.setText(jsonObject.get("cardNo")
									.getAsString());
							text_month_money.setText(jsonObject.get("unitPrice")
									.getAsString()+"元/月");
							text_create_time.setText(jsonObject.get("createTimeStr")
									.getAsString());
							text_create_num.setText(
									jsonObject.get("tradeNo")
											.getAsString());
							if ("ALIPAY".equals(jsonObject.get("method")
									.getAsString())) {
								text_account_type.setText("支付宝");
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
					@Override
					public void onFailuerShowMsg(String response) {
						super.onFailuerShowMsg(response);
						// Only this lookup closes the loading dialog before the failure message is
						// handled.
						finalizeLoadingDialog();
						if("重复登录".equals(response)){
							setNull("重复登录");
						} else if("您的账户已被冻结".equals(response)){
							setNull("您的账户已被冻结");
						}else{
							showToast(response);
						}
					}

					@Override
					public void onFailure(String content) {
						// Here the raw failure content is shown as a toast, in addition to the
						// message-based handling above.
						super.onFailure(content);
						showToast(content);
					}
				});
	}
}
