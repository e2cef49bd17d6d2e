/*
 * Estimates the fee for a trip between an entry station and an exit station for a chosen vehicle
 * type. Each choice comes from a child screen started for a result and is written back in
 * onActivityResult under its request code. Whenever either station label changes, the shown fee
 * resets to 0元, and once both are set the server is asked whether the pair needs a crossing
 * passage; the answer in isnet decides whether the passage row is shown and required. The
 * calculate button posts all codes and shows the returned amount, and the chosen names and codes
 * are saved and restored across recreation.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.LogUtils;

public class ForecastsActivity extends BaseActivity implements View.OnClickListener {
	/** 选择入口站 */
	private static final int STARTSITE = 9527;
	/** 选择出口站 */
	private static final int ENDSITE = 9528;
	/** 选择车型 */
	private static final int CARTYPE = 9529;
	/** 选择过江通道 */
	private static final int PASSWAY = 9530;

	private RelativeLayout rl_startsite, rl_endsite, rl_passageway;
	private LinearLayout ll_passway;
	private Button butn_calcmoney;
	/** 出入口站名称 */
	private String enterStationName = "", endresult = "";
	/** 站点编号、车型及过江通道 */
	private String startcode = "", endcode = "", cartypename = "", cartype = "", IsNSNet = "",
			passwayId = "",passwayname="";
	private TextView tv_show_enterStationName, tv_show_endStationName, tv_show_passway,
			tv_show_payment1,tv_show_carNum;
	/**
	 * Set only by the isNSNet reply and false until it arrives, so before that the passage row
	 * cannot be opened and is not required.
	 */
	private Boolean isnet = false;

	private String carNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_forecast);
		setTitle("预测");
		showBackImage(true);
		initViews();


		// Restoring the station labels re-fires mTextWatcher, which runs the passage query again
		// once both are set; isnet is not saved and is rebuilt this way.
		if (savedInstanceState != null) {
			enterStationName = savedInstanceState.getString("enterStationName");
			endresult = savedInstanceState.getString("endresult");
			cartypename = savedInstanceState.getString("cartypename");
			passwayname = savedInstanceState.getString("passwayname");

			startcode = savedInstanceState.getString("startcode");
			endcode = savedInstanceState.getString("endcode");
			cartype = savedInstanceState.getString("cartype");
			passwayId = savedInstanceState.getString("passwayId");

			tv_show_enterStationName.setText(enterStationName);
			tv_show_endStationName.setText(endresult);
			tv_show_passway.setText(passwayname);
		}
	}



	public void initViews() {
		tv_show_enterStationName = (TextView) findViewById(R.id.tv_show_enterStationName);
		tv_show_endStationName = (TextView) findViewById(R.id.tv_show_endStationName);
		// Both station labels share one watcher, so a change to either resets the fee and
		// re-checks the passage.
		tv_show_endStationName.addTextChangedListener(mTextWatcher);
		tv_show_enterStationName.addTextChangedListener(mTextWatcher);
		tv_show_passway = (TextView) findViewById(R.id.tv_show_passway);
		tv_show_payment1 = (TextView) findViewById(R.id.tv_show_payment1);

		rl_passageway = (RelativeLayout) findViewById(R.id.rl_passageway);
		rl_passageway.setOnClickListener(this);
		rl_startsite = (RelativeLayout) findViewById(R.id.rl_startsite);
		rl_startsite.setOnClickListener(this);
		rl_endsite = (RelativeLayout) findViewById(R.id.rl_endsite);
		rl_endsite.setOnClickListener(this);
		findViewById(R.id.rl_cartype).setOnClickListener(this);

		butn_calcmoney = (Button) findViewById(R.id.butn_calcmoney);
		butn_calcmoney.setOnClickListener(this);

		// A non-empty type extra only changes the button label.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))){
			butn_calcmoney.setText("预测费用");
		}
		ll_passway = (LinearLayout) findViewById(R.id.ll_passway);
		tv_show_payment1.setText("0元");
		tv_show_carNum = (TextView) findViewById(R.id.tv_show_carNum);
		try {

			carNo = getIntent().getStringExtra("CarNo");
			tv_show_carNum.setText(carNo);

		} catch (Exception e){

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.rl_startsite:
				startActivityForResult(new Intent(this, StartSiteActivity.class),
						STARTSITE);
				break;
			case R.id.rl_endsite:
				startActivityForResult(new Intent(this, EndSiteActivity.class),
						ENDSITE);
				break;
			case R.id.rl_cartype:
				startActivityForResult(new Intent(this, CarTypeActivity.class),
						CARTYPE);
				break;
			case R.id.rl_passageway:
				if (TextUtils.isEmpty(tv_show_enterStationName.getText())
						|| TextUtils.isEmpty(tv_show_endStationName.getText())) {
					showToast("请先选择出入站");
					return;
				}
				if (isnet) {
					startActivityForResult(new Intent(this, PasswayActivity.class),
							PASSWAY);
				} else {
					showToast("该站点间没有过江通道");
					return;
				}

				break;
			case R.id.butn_calcmoney:
				// 查询
				if (TextUtils.isEmpty(tv_show_enterStationName.getText())) {
					showToast("请选择入口站");
					return;
				}
				if (TextUtils.isEmpty(tv_show_endStationName.getText())) {
					showToast("请选择出口站");
					return;
				}
				// The vehicle type has no label on screen, so it is checked through its code
				// field.
				if (TextUtils.isEmpty(cartype)) {
					showToast("请选择车型");
					return;
				}
				// The passage is required only when isnet is true; otherwise passwayId is whatever
				// the passage query left, empty after a negative reply.
				if (isnet) {
					if (TextUtils.isEmpty(tv_show_passway.getText())) {
						showToast("请选择过江通道");
						return;
					}
					httpCalcMoney(startcode, endcode, cartype, passwayId);
				} else {
					httpCalcMoney(startcode, endcode, cartype, passwayId);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when a child screen closes without setting a result, e.g. on back; earlier
		// choices are then kept.
		if (data == null) return;
		switch (requestCode) {
			case STARTSITE:
				//选择开始站点
				enterStationName = data.getStringExtra("enterStationName");
				startcode = data.getStringExtra("enterStationCode");
				// Setting the label fires mTextWatcher, which resets the fee and re-runs the
				// passage query.
				tv_show_enterStationName.setText(enterStationName);
				break;
			case ENDSITE:
				endresult = data.getStringExtra("endStationName");
				endcode = data.getStringExtra("endStationCode");
				tv_show_endStationName.setText(endresult);
				break;
			case CARTYPE:
				// Vehicle type changes touch no label, so the shown fee is not reset by them.
				cartype = data.getStringExtra("DicValueId");
				cartypename = data.getStringExtra("DicValueLabel");
				break;
			case PASSWAY:
				passwayId = data.getStringExtra("DicValueId");
				passwayname = data.getStringExtra("DicValueLabel");
				tv_show_passway.setText(passwayname);
				break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {


		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Every label change clears the fee so an amount for the old stations is never left
			// showing.
			tv_show_payment1.setText("0元");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The passage query waits until both stations are chosen.
			if (TextUtils.isEmpty(tv_show_enterStationName.getText())
					|| TextUtils.isEmpty(tv_show_endStationName
					.getText())) {
				return;
			}
			// 查询语句
			httpIsNSNet(startcode, endcode);
		}
	};

	/**
	 * 查询两个站点之间是否有通道
	 *
	 * @param enterStation
	 * @param exitStation
	 */
	private void httpIsNSNet(String enterStation, String exitStation) {
		RequestParams params = new RequestParams();
		params.put("enterStation", enterStation);
		params.put("exitStation", exitStation);
		params.put("tokenId", "");
		HttpUtil.post("http://m.zpay.example/zpay/fc/free/isNSNet.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				LogUtils.d("站点信息~~", response);
				JsonParser jsonparser = new JsonParser();//将str转化为json对象
				JsonObject jsonObject = jsonparser.parse(response).getAsJsonObject();
				IsNSNet = jsonObject.get("value").getAsString();
				// Only S2N and N2S mean a passage is needed; any other value clears an earlier
				// passage choice so a stale id is not sent.
				if ("S2N".equals(IsNSNet) || "N2S".equals(IsNSNet)) {
					isnet = true;
					ll_passway.setVisibility(View.VISIBLE);
				} else {
					isnet = false;
					passwayId = "";
					tv_show_passway.setText("");
					ll_passway.setVisibility(View.GONE);
				}
				butn_calcmoney.setEnabled(true);
			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				LogUtils.d("查询~~", msg);
			}
		});
	}

	/**
	 * 计算费用
	 *
	 * @param enterStationCode
	 *            入口站编号
	 * @param exitStationCode
	 *            出口站编号
	 * @param vehicleClass
	 *            车型
	 * @param computeStation
	 *            过江通道
	 */
	private void httpCalcMoney(String enterStationCode, String exitStationCode,
							   String vehicleClass, String computeStation) {
		// The loading dialog is closed in onFinish, which runs after both success and failure.
		showLoadingDialog(this, "正在查询");
		RequestParams params = new RequestParams();
		params.put("enterStationCode", enterStationCode);
		params.put("exitStationCode", exitStationCode);
		params.put("vehicleClass", vehicleClass);
		params.put("computeStation", computeStation);
		// Weight, flag and rebate fields are always sent as 0.
		params.put("totalWeight", 0);
		params.put("totalLimitWeight", 0);
		params.put("flagStation", 0);
		params.put("rebateType", 0);
		params.put("tokenId", "");
		Log.d("params",""+params);

		HttpUtil.post("http://m.zpay.example/zpay/fc/free/calcMoney.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				LogUtils.d("费用预测~~", response);
				JsonParser jsonparser = new JsonParser();//将str转化为json对象
				JsonObject jsonObject = jsonparser.parse(response).getAsJsonObject();
				// The returned amount is shown as given, with 元 appended.
				String payment = jsonObject.get("value").getAsString();
				tv_show_payment1.setText(payment + "元");

			}

			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
				showToast(msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				finalizeLoadingDialog();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only names and codes are saved; fee, passage visibility and isnet are rebuilt after
		// restore.
		outState.putString("enterStationName",enterStationName);
		outState.putString("endresult",endresult);
		outState.putString("cartypename",cartypename);
		outState.putString("passwayname",passwayname);

		outState.putString("startcode",startcode);
		outState.putString("endcode",endcode);
		outState.putString("cartype",cartype);
		outState.putString("passwayId",passwayId);


		super.onSaveInstanceState(outState);
		Log.d("页面被回收后是否保存了 该页面数据 ","~~~~~~~~~~~~~~~~~~~~~~~~~");

	}
}
