/*
 * Shows a reservation's trip details and a payment QR code, and lets the user cancel the
 * reservation. initViews reads the stations, appointment id and status from the host activity's
 * intent, registers a local broadcast receiver, then queries the account's cloud-payable vehicle.
 * If that vehicle qualifies, a second request fetches the pay-code string, and calculateView
 * renders it as a QR bitmap with an embedded logo. The status label's text is shared state: the
 * intent, the broadcast receiver and onClick all read or write it. Server failures for a duplicate
 * login or a frozen account open a dialog that wipes preferences and restarts at LoginActivity.
 */
package com.welranex.financepay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.zxing.QRCode;
import com.zxing.QRCodeUtils;

import java.io.ByteArrayOutputStream;

public class ZXingFramgent extends BaseFramgent implements View.OnClickListener{

	// TAG
	private String TAG = "ZXingFramgent";

	// View
	private View view;

	// 进站出站站点
	private TextView tv_enterStation, tv_outStation;

	// 车牌
	private TextView carnum;

	// 提示信息
	private TextView tv_inv;

	// 二维码
	private ImageView image_nocardpayabar;

	/**
	 * Holds the most recent QR image, but it is recycled right after its PNG bytes are handed to
	 * Glide, so it is not usable afterwards.
	 */
	private Bitmap bitmap;

	/**
	 * Static, so every instance shares it; it is overwritten from the image view's measured width
	 * each time a code is drawn.
	 */
	private static int width;

	/**
	 * Filled from the "appointmentId" intent extra and used as the first part of the id sent by
	 * Cancellation.
	 */
	private String appointmentId = "";

	// 车牌
	private String carNo = "";

	//车牌颜色
	private String carPlateColor = "";

	//取消预约
	private Button butn_cancel;

	//当前状态
	private TextView state;

	/**
	 * Action of the local broadcast that moves the status label to the in-trip text.
	 */
	public static final String enter = "com.welranex.enter.message";
	private EnterReceiver receiver;

	/****************************************************************************************
	 * @功能: 车辆已经入站的广播
	 ****************************************************************************************/
	public class EnterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Writing this text also changes the cancel path, because onClick compares against the
			// same string and will then ask for confirmation first.
			state.setText("行程中");
		}
	}


	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_zxing, null);
		init();

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		receiver = new EnterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(enter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);


		// Runs after init so that carnum and tv_inv exist when the response callback writes to
		// them.
		httpquerycloudcars();

		return view;
	}

	private void init() {
		// 初始化View
		tv_enterStation = (TextView) view.findViewById(R.id.tv_enterStation);
		tv_outStation = (TextView) view.findViewById(R.id.tv_outStation);
		carnum = (TextView) view.findViewById(R.id.carnum);
		tv_inv = (TextView) view.findViewById(R.id.tv_inv);
		image_nocardpayabar = (ImageView) view.findViewById(R.id.image_nocardpayabar);
		butn_cancel = (Button)view.findViewById(R.id.butn_cancel);
		butn_cancel.setOnClickListener(this);
		state = (TextView)view.findViewById(R.id.state);

        // Any exception while reading extras is swallowed, leaving the labels at their layout
        // defaults. A "state" of "appointment" shows the not-entered text, "enter" shows the
        // in-trip text, and any other value keeps the default.
        try {
			tv_enterStation.setText(getActivity().getIntent().getStringExtra("enterStation"));
			tv_outStation.setText(getActivity().getIntent().getStringExtra("outStation"));
			appointmentId = getActivity().getIntent().getStringExtra("appointmentId");
			if("appointment".equals(getActivity().getIntent().getStringExtra("state"))){
				state.setText("未入站");
			}
			if("enter".equals(getActivity().getIntent().getStringExtra("state"))){
				state.setText("行程中");
			}
		}catch (Exception e){

		}
	}

	@Override
	protected void initData() {

	}


	@Override
	protected void startThread() {
		Log.d("startThread", "startThread");
	}


	/****************************************************************************************
	 * @功能: 查询所有可以使用在线支付的车辆
	 * @参数: 无
	 * @返回值: 无
	 ****************************************************************************************/
	private void httpquerycloudcars() {
		// uCode is read from the preferences instance opened with shareName.
		final PreferencesUtils preferences = PreferencesUtils.getInstance(
				getActivity(), PreferencesUtils.shareName);

		RequestParams params = new RequestParams();
		params.put("uCode", preferences.get("uCode"));

		HttpUtil.post("https://m.pay.example/zpay/tempCar/free/queryCloudCars.htm",
				params, new JsonHandler() {
					@Override
					public void onSuccess(String strJson) {
						super.onSuccess(strJson);

						// Expects "value" to be an object; only an "isCloud" of exactly "Y" fills
						// the plate fields and requests a code, so any other value leaves the
						// screen without a QR image.
						JsonObject responseJson = new JsonParser().parse(strJson)
								.getAsJsonObject();
						JsonObject dataJson = responseJson.get("value")
								.getAsJsonObject();

						String Cloud = dataJson.get("isCloud").getAsString();
						if ("Y".equals(Cloud)) {
							carNo = dataJson.get("carNo").getAsString();
							carnum.setText(carNo);
							carPlateColor = dataJson.get("carPlateColor").getAsString();
							tv_inv.setText("如果无法自动进出收费站，请扫码通行");
							httpGetPayAbar(carNo, carPlateColor);
						}
					}

					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						// Only these two exact server messages go to the dialog in showMsg; any
						// other text becomes a toast, and the try keeps an exception from Toast
						// from escaping the callback.
						if ("重复登录".equals(msg)) {
							showMsg("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							showMsg("您的账户已被冻结");
						} else {
							try {
								Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
							}catch (Exception e){}
						}
					}
				});
	}

	//获取二维码
	private void httpGetPayAbar(String plateNo, String plateColor) {
		final PreferencesUtils preferences = PreferencesUtils.getInstance(
				getActivity(), PreferencesUtils.shareName);

		// tokenId comes from the default preferences instance, while uCode comes from the
		// shareName instance.
		String tokenId = PreferencesUtils.getInstance(getActivity()).get(
				"tokenId");
		RequestParams params = new RequestParams();
		params.put("uCode", preferences.get("uCode"));
		params.put("plateNo", plateNo);
		params.put("plateColor", plateColor);
		params.put("tokenId", tokenId);

		HttpUtil.post("https://m.pay.example/zpay/mpay/free/getPayCode.htm",
				params, new JsonHandler() {
					@Override
					public void onSuccess(String strJson) {
						super.onSuccess(strJson);
						JsonObject responseJson = new JsonParser().parse(strJson)
								.getAsJsonObject();
						// Here "value" is a plain string, the QR payload, unlike the object
						// returned by queryCloudCars.
						String data = responseJson.get("value")
								.getAsString();
						calculateView(data);
					}

					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						if ("重复登录".equals(msg)) {
							showMsg("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							showMsg("您的账户已被冻结");
						} else {
							try {
								Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
							}catch (Exception e){}
						}
					}
				});
	}



	@Override
	protected void invisible() {

	}

	/*****************************************************************************************
	 * @功能: 生成二维码
	 * @参数: String qrContent  二维码内容
	 * @返回值:无
	 *****************************************************************************************/
	private void calculateView(String qrContent) {
		// 获取二维码控件的宽度
		width = image_nocardpayabar.getMeasuredWidth();

		// The width depends on the image view having been laid out; before measurement
		// getMeasuredWidth returns 0.
		try {
			// The logo bitmap is passed to createQRImage to be drawn into the code.
			Bitmap logo = QRCodeUtils.gainBitmap(getActivity(), R.mipmap.login_logo);
			// 生成二维码
			bitmap = QRCode.createQRImage(getActivity(), width, qrContent, logo);

			// The bitmap is encoded as PNG, which is lossless, and Glide loads the bytes with disk
			// and memory caching off, so each new code is decoded fresh rather than served from an
			// earlier cached image.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			byte[] bytes = outputStream.toByteArray();
			try {
				Glide.with(getActivity()).load(bytes)
						.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
								.skipMemoryCache(true))
						.into(image_nocardpayabar);
			}catch (Exception e){}

			//释放bitmap所占的内存
			bitmap.recycle();
			// Recycling here is possible because Glide works from the byte array, not from these
			// bitmaps.
			logo.recycle();
			outputStream.close();
		} catch (Exception e) {
			// Any failure is only logged; the image view keeps whatever it showed before.
			e.printStackTrace();
			Log.i(TAG, "二维码生成异常");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.butn_cancel:
				// In the in-trip state, cancelling first needs confirmation; in any other state,
				// including the layout default, the close request is sent at once.
				if("行程中".equals(state.getText().toString())) {
					showUpDate();
				}else {
					Cancellation();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the id to close: the appointment id, plus ",enterId" when that extra is non-empty.
	 * For example, "A1" and "E7" give "A1,E7". It is sent with state "close".
	 */
	private void Cancellation() {
		String id = appointmentId;
		if(!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("enterId")))
		id = id + "," +getActivity().getIntent().getStringExtra("enterId");
		String tokenId = PreferencesUtils.getInstance(getActivity()).get(
				"tokenId");
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("state", "close");
		params.put("tokenId", tokenId);

		HttpUtil.post("https://m.pay.example/zpay/useinfo/free/closeUseInfo.htm",
				params, new JsonHandler() {
					@Override
					public void onSuccess(String strJson) {
						super.onSuccess(strJson);
						try {
							Toast.makeText(getActivity(), "取消预约成功", Toast.LENGTH_LONG).show();
						}catch (Exception e){}
						// After a successful close, clears the stored plate number and colour to
						// empty strings, then finishes the host activity.
						PreferencesUtils.getInstance(getActivity()).put("carNo","");
						PreferencesUtils.getInstance(getActivity()).put("carColor","");
						getActivity().finish();
					}

					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						if ("重复登录".equals(msg)) {
							showMsg("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							showMsg("您的账户已被冻结");
						} else {
							try {
								Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
							}catch (Exception e){}
						}
					}
				});
	}

	/**************************************************************************************
	 * @功能: 其他账号登录或账号冻结
	 * @参数: String msg  其他账号登录信息或者账号冻结信息
	 * @返回值:
	 **************************************************************************************/
	private RemindDialog loginDialog = null;
	/**
	 * Builds a RemindDialog for one of the two exact messages. Both paths clear all preferences
	 * and open LoginActivity. The frozen-account path also passes "DJTS" with the message and
	 * gives two listeners that do the same thing.
	 */
	private void showMsg(String msg) {
		if ("重复登录".equals(msg)) {
			loginDialog = new RemindDialog(getActivity(), "您的账号已在另一台设备登录请重新登录", "登录", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferencesUtils.getInstance(getActivity()).clearAll();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// NEW_TASK together with CLEAR_TASK replaces the whole task, so Back cannot
					// return to screens from the cleared session.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					getActivity().finish();
				}
			}, 1);
		} else if ("您的账户已被冻结".equals(msg)) {
			loginDialog = new RemindDialog(getActivity(), "该账户已被冻结，如有疑问请拨打客服电话", "拨打", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginDialog.dismiss();
					PreferencesUtils.getInstance(getActivity()).clearAll();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("DJTS", "您的账户已被冻结");
					startActivity(intent);
					getActivity().finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginDialog.dismiss();
					PreferencesUtils.getInstance(getActivity()).clearAll();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("DJTS", "您的账户已被冻结");
					startActivity(intent);
					getActivity().finish();
				}
			});
		}
		// Called after whichever branch built the dialog.
		loginDialog.show();
	}

	@Override
	protected void setDefaultFragmentTitle(String title) {

	}

	/**************************************************************************************
	 * @功能: 确认取消预约
	 * @参数: 无
	 * @返回值: 无
	 **************************************************************************************/
	private RemindDialog message;
	private void showUpDate() {
		// The confirm button runs the same Cancellation used by the direct path.
		message = new RemindDialog(getActivity(), "取消本次预约将导致您无法使用\"预约通行\"正常出站，出站时收费站将根据规定收取卡费，是否确定取消本次预约？",
				"确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cancellation();
			}
		});
		message.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the dialog reference and unregisters the receiver registered in initViews.
		if (loginDialog != null){
			loginDialog = null;
		}
		if (receiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
