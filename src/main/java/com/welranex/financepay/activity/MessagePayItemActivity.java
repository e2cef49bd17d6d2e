/*
 * Shows the vehicle-binding details behind a notification and marks that notification as read.
 * onCreate loads the stored tokenId and uCode and then calls init. init finds the views, works out
 * bindCode and messageid from the intent extras, sends a read-state request when a message id is
 * present, and then always calls httpInquiry. The reply to that query fills the plate number,
 * three photos, the plate colour (set through setPlateColor) and any rejection reason.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RoundImageView;

/**
 * 消息通知车辆绑定
 */
public class MessagePayItemActivity extends BaseActivity {
	/**
	 * Log tag used for the bind code sent by httpInquiry.
	 */
	private String TAG="MessagePayItemActivity";
	// 车辆号牌
	private TextView tv_carNo3;
	
	// 车头照
	private RoundImageView image_binderCar3;
	// 行驶证正面
	private RoundImageView image_binderPaper3;
	// 行驶证反面
	private RoundImageView image_binderPaperfb3;
	/**
	 * Its background image is swapped by setPlateColor to match the plate colour.
	 */
	private ImageView image_carnumber;
	/**
	 * Label whose first two characters are tinted in init.
	 */
	private TextView tv_carColor;
	//审核原因
	private TextView tv_authDescs;
	//审核时间
	private TextView tv_authTimes;
	//审核原因
	private LinearLayout ll_authss;
	/**
	 * These three boxes act as one choice: setPlateColor checks exactly one of them for codes 1 to
	 * 3.
	 */
	private CheckBox tv_yellow3;
	private CheckBox tv_blue3;
	private CheckBox tv_green3;
	/**
	 * Filled from the BindCode or JPush extra, and left empty for busiCode.
	 */
	private String messageid="";
	private String tokenId="";
	private String uCode="";
	/**
	 * Id sent to getAuthCar; it stays null if none of the BindCode, busiCode or JPush extras is
	 * set.
	 */
	private String bindCode;

	private SpannableString msp=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_messagepayitem);
		setTitle("消息通知");
		showBackImage(true);
		// Read before init because httpsetMessageRead, which init can call, sends both values.
		tokenId=PreferencesUtils.getInstance(MessagePayItemActivity.this).get("tokenId");
		uCode= PreferencesUtils.getInstance(MessagePayItemActivity.this).get("uCode");
		init();
	}

	private void init() {
		tv_carNo3=(TextView) findViewById(R.id.tv_carNo3);
		tv_yellow3=(CheckBox) findViewById(R.id.tv_yellow3);
		tv_blue3=(CheckBox) findViewById(R.id.tv_blue3);
		tv_green3=(CheckBox) findViewById(R.id.tv_green3);
		tv_authDescs=(TextView) findViewById(R.id.tv_authDescs);
		tv_authTimes=(TextView) findViewById(R.id.tv_authTimes);
		ll_authss=(LinearLayout) findViewById(R.id.ll_authss);
		//车头照
		image_binderCar3=(RoundImageView) findViewById(R.id.image_binderCar3);
		//行驶证正面
		image_binderPaper3=(RoundImageView) findViewById(R.id.image_binderPaper3);
		//行驶证反面
		image_binderPaperfb3=(RoundImageView) findViewById(R.id.image_binderPaperfb3);
		image_carnumber=(ImageView) findViewById(R.id.image_carnumber);

		
		tv_carColor=(TextView) findViewById(R.id.tv_carColor);
		// Wraps the label's current text so that characters 0 and 1 take the reddrak colour.
		msp=new SpannableString(tv_carColor.getText());
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reddrak)), 0, 2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_carColor.setText(msp);
		// The type extra picks the title, and the JPush block below repeats the same check.
		if("BIND_REJECT_MESSAGE".equals(getIntent().getStringExtra("type"))) {
			setTitle("认证驳回");
		}
		if ("BIND_PASS_MESSAGE".equals(getIntent().getStringExtra("type"))) {
			setTitle("认证通过");

		}
		// BindCode is "bindCode,messageId". For example, "A12,77" queries A12 and marks message 77
		// as read.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("BindCode"))) {
			String[] strbu=getIntent().getStringExtra("BindCode").split(",");
			bindCode=strbu[0];
			messageid=strbu[1];
			httpsetMessageRead(messageid);
		}else if(!TextUtils.isEmpty(getIntent().getStringExtra("busiCode"))) {
			bindCode=getIntent().getStringExtra("busiCode");
		}
		// JPush uses the same comma format and overrides any values taken above. Exceptions here
		// are printed, and the query below still runs.
		try {	//推送
			if(!TextUtils.isEmpty(getIntent().getStringExtra("JPush"))) {
				String mesg = getIntent().getStringExtra("JPush");
				Log.d("code", mesg);
				String[] strbu = mesg.split(",");
				bindCode = strbu[0];
				messageid = strbu[1];
				if ("BIND_REJECT_MESSAGE".equals(getIntent().getStringExtra("type"))) {
					setTitle("认证驳回");
				}
				if ("BIND_PASS_MESSAGE".equals(getIntent().getStringExtra("type"))) {
					setTitle("认证通过");

				}
				httpsetMessageRead(messageid);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs on every path, using whichever bindCode the extras set last.
		httpInquiry(bindCode);
	}
	private void httpInquiry(String code) {
			RequestParams params = new RequestParams();
			params.put("id", code);
			Log.i(TAG, code);
			HttpUtil.post("http://m.payservice.example/zpay/mobile/free/getAuthCar.htm?id=",params,  new JsonHandler() {
				@Override
				public void onSuccess(String text) {
					super.onSuccess(text);
					// The reply must contain a "value" object, and every field below is read from
					// it.
					JsonObject jobs = new JsonParser().parse(text).getAsJsonObject().get("value").getAsJsonObject();
					tv_carNo3.setText(jobs.get("carPlateNo").getAsString().toString());
					//车头照
					try {
						 // Disk and memory caching are both off, so each photo is fetched fresh. A
						 // failed load shows banner_default. Exceptions, such as a missing photo
						 // field, are swallowed so that the plate colour and reason are still set.
						 Glide.with(MessagePayItemActivity.this).load("http://m.payservice.example/zpay/" + jobs.get("carPhoto").getAsString())
								.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
								.error(R.mipmap.banner_default)).into(image_binderCar3);
						 Glide.with(MessagePayItemActivity.this).load("http://m.payservice.example/zpay/" + jobs.get("drivingLicensePhoto").getAsString())
								.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
								.error(R.mipmap.banner_default)).into(image_binderPaper3);
						 Glide.with(MessagePayItemActivity.this).load("http://m.payservice.example/zpay/" + jobs.get("drivingLicenseSubPage").getAsString())
								.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
								.error(R.mipmap.banner_default)).into(image_binderPaperfb3);

					} catch (Exception e) {

					}
					// Maps the server strings to setPlateColor codes (yellow 1, blue 2, green 3).
					// Any other value leaves the boxes as the layout set them.
					if("blue".equals(jobs.get("carPlateColor").getAsString())){
						setPlateColor(2);
					}
					if("yellow".equals(jobs.get("carPlateColor").getAsString())){
						setPlateColor(1);
					}
					if("green".equals(jobs.get("carPlateColor").getAsString())){
						setPlateColor(3);
					}
					// The rejection block is shown only when authDesc is present, not JSON null
					// and not empty. Only in that case is "date" read too.
					if(jobs.has("authDesc") && !jobs.get("authDesc").isJsonNull() && !TextUtils.isEmpty(jobs.get("authDesc").getAsString().toString())){
						ll_authss.setVisibility(View.VISIBLE);
						tv_authDescs.setText("驳回原因："+jobs.get("authDesc").getAsString().toString());
						tv_authTimes.setText(jobs.get("date").getAsString().toString());
					}
				}
				@Override
				public void onFailuerShowMsg(String msg) {
					super.onFailuerShowMsg(msg);
					showToast(msg);
				}
			});

	}


	/**
	 * 设置车牌颜色
	 *
	 * @param plateColor 车牌颜色  1 黄  2 蓝  3 绿
	 */
	private void setPlateColor(int plateColor) {
		// Values other than 1, 2 and 3 change nothing.
		switch (plateColor) {
			case 1:
				tv_yellow3.setChecked(true);
				tv_blue3.setChecked(false);
				tv_green3.setChecked(false);
				image_carnumber.setBackgroundResource(R.mipmap.caryellow);
				break;
			case 2:
				tv_yellow3.setChecked(false);
				tv_blue3.setChecked(true);
				tv_green3.setChecked(false);
				image_carnumber.setBackgroundResource(R.mipmap.carblue);
				break;
			case 3:
				tv_yellow3.setChecked(false);
				tv_blue3.setChecked(false);
				tv_green3.setChecked(true);
				image_carnumber.setBackgroundResource(R.mipmap.cargreen);
				break;
		}
	}
	//消息已读
	private void httpsetMessageRead(String code){
		// Posts the message id with the stored uCode and tokenId, and with type fixed to "U".
		RequestParams params = new RequestParams();
		params.put("id", code);
		Log.d("id", code + "");
		params.put("uCode",uCode);
		params.put("type", "U");
		params.put("tokenId", tokenId);
		// The reply is left to the base JsonHandler, and nothing on screen changes.
		HttpUtil.post("https://m.payservice.example/zpay/mobile/free/setMessageState.htm",params,  new JsonHandler() {
			@Override
			public void onSuccess(String text) {
				super.onSuccess(text);
			}
			@Override
			public void onFailuerShowMsg(String msg) {
				super.onFailuerShowMsg(msg);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the preferences helper that onCreate used.
		PreferencesUtils.getInstance(MessagePayItemActivity.this).realease();
	}
}
