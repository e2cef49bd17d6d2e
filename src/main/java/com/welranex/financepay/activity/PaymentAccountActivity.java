/*
 * Lets the user pick one of three payment accounts and returns the choice to the calling activity.
 * The current choice arrives as the "balance" string extra, and when it matches one of the three
 * account names, that row's box is marked with the zhifuxuanzhong image. Tapping a row marks its
 * box and resets the other two to zhifu. It then puts the account name under "result" and a number
 * under "code" into the launching intent and finishes with RESULT_OK.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welranex.financepay.R;

public class PaymentAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_wxpay;
	private RelativeLayout rl_zfbpay;
	private RelativeLayout rl_balances;

	private ImageView zhifubaopay_box;
	private ImageView weixinpay_box;
	private ImageView balances_box;

	/**
	 * Account name passed in by the caller; null or an unmatched value leaves every box on its
	 * layout default.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_paymentaccount);
		setTitle("选择支付账户");
		showBackImage(true);

		account = getIntent().getStringExtra("balance");

		initview();
	}

	private void initview() {
		rl_wxpay = (RelativeLayout) findViewById(R.id.rl_winxinpay);
		rl_zfbpay = (RelativeLayout) findViewById(R.id.rl_zfbpay);
		rl_balances = (RelativeLayout) findViewById(R.id.rl_balances);

		balances_box = (ImageView) findViewById(R.id.balances_box);
		zhifubaopay_box = (ImageView) findViewById(R.id.zhifubaopay_box);
		weixinpay_box = (ImageView) findViewById(R.id.weixinpay_box);

		// The balance row is hidden, so the user can only reach the WeChat and Alipay rows; its
		// click branch is reachable only if the row is made visible again.
		rl_balances.setVisibility(View.GONE);

		rl_wxpay.setOnClickListener(this);
		rl_zfbpay.setOnClickListener(this);
		rl_balances.setOnClickListener(this);

		if ("支付宝".equals(account)) {
			zhifubaopay_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
		} else if ("微信".equals(account)) {
			weixinpay_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
		} else if ("余额".equals(account)) {
			balances_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_winxinpay:
			weixinpay_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
			balances_box.setBackgroundResource(R.mipmap.zhifu);
			zhifubaopay_box.setBackgroundResource(R.mipmap.zhifu);
			// The launching intent itself is reused as the result, so any extras the caller sent
			// travel back alongside "result" and "code"; for this row the caller reads "微信" and
			// code 3.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("result", "微信");
			bundle.putInt("code", 3);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_zfbpay:
			zhifubaopay_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
			balances_box.setBackgroundResource(R.mipmap.zhifu);
			weixinpay_box.setBackgroundResource(R.mipmap.zhifu);
			intent = getIntent();
			bundle = new Bundle();
			bundle.putString("result", "支付宝");
			bundle.putInt("code", 2);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_balances:
			balances_box.setBackgroundResource(R.mipmap.zhifuxuanzhong);
			zhifubaopay_box.setBackgroundResource(R.mipmap.zhifu);
			weixinpay_box.setBackgroundResource(R.mipmap.zhifu);
			intent = getIntent();
			bundle = new Bundle();
			bundle.putString("result", "余额");
			bundle.putInt("code", 1);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

}
