/*
 * Shows the user's referral code, referral count and earnings, and lets the user share or copy the
 * code. onCreate fills the fixed instructions, then posts uCode to the recommend query. The
 * query's success handler fills the three labels and builds strShare, the text the share actions
 * send. The submit button opens a bottom dialog created with this activity as its click listener,
 * so the dialog's rows arrive in the same onClick.
 */
package com.welranex.financepay.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.ixsafen.ShareUtil;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.RecommendInfo;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.BaseUtils;
import com.welranex.utils.ToastUtils;
import com.welranex.view.BottomShareDialog;

public class MyRecommendActivity extends BaseActivity implements View.OnClickListener{

	private static final String D_TAG = "MyRecommendActivity";
	private TextView tvRecommendCode;
	private TextView tvRecommendCount;
	private TextView tvRecommendMoney;
	private TextView tvRecommendWay;
	private Button btnSubmit;
	/**
	 * One ShareUtil serves both share targets, registered with the matching client just before
	 * each share.
	 */
	private ShareUtil QQshare = new ShareUtil();
	private BottomShareDialog bottomShareDialog;
	/**
	 * Stays empty until the query succeeds, so a share made earlier sends empty text.
	 */
	private String strShare="";
	    // 剪贴板对象
    private ClipboardManager myClipboard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_recommend);
		setTitle("我的推广");
		// Obtained once; copy writes every code through it.
		myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		initView();
		initData();
		httpMyRecommendInfo();
	}

	void initView(){
		tvRecommendCode = (TextView)findViewById(R.id.tv_recommend_code);
		tvRecommendCount = (TextView)findViewById(R.id.tv_recommend_count);
		tvRecommendMoney = (TextView)findViewById(R.id.tv_recommend_money);
		tvRecommendWay = (TextView)findViewById(R.id.tv_recommend_way);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	void initData(){
		tvRecommendWay.setText("推广方式：\n1、点击下方按钮\"马上去推广\"在您的社\n交软件分享吉行宝给APP给好友。\n2、好友下载完毕后注册的时候在推荐码\n框内输入您的专属\"推荐码\"（如下图）\n3、正确输入您的推荐码后，注册成功后\n您和您的好友都将获得现金抵扣券。\n");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_submit:
				// All the other cases come from the dialog, so they dismiss it; the default case
				// dismisses it for any other view id too.
				showBottomDialog();
				break;
			case R.id.ll_share_qq:
				if (BaseUtils.isQQClientAvailable(context)){
					// The code goes to the clipboard before sharing so the friend can paste it. If
					// the client is not installed, only a toast shows and the dialog stays open.
					copy(tvRecommendCode.getText().toString());
					QQshare.regToQQ(MyRecommendActivity.this);
					QQshare.shareToQQ(MyRecommendActivity.this, "http://m.service.example/zpay/version/free/download.htm", "吉行宝", strShare, null);
					bottomShareDialog.dismiss();
				}else {
					ToastUtils.shortToast(context, "请先安装QQ");
				}

				break;
			case R.id.ll_share_wechat:
				if (BaseUtils.isWeixinAvilible(context)){
					copy(tvRecommendCode.getText().toString());
					QQshare.regToWX(context);
					QQshare.shareToWXSceneSession("http://m.service.example/zpay/version/free/download.htm", "吉行宝", strShare, "imgshareappdata");
					bottomShareDialog.dismiss();
				}else {
					ToastUtils.shortToast(context, "请先安装微信");
				}
				break;
			case R.id.ll_share_copy_link:
				copy(tvRecommendCode.getText().toString());
				bottomShareDialog.dismiss();
				break;
			default:
				bottomShareDialog.dismiss();
				break;
		}
	}

	void copy(String str){
		// The toast shows before the clip is set. Whatever text the label holds is copied, even
		// before the query has filled it.
		ToastUtils.shortToast(context, "已复制邀请码");
		// 创建ClipData对象，第一个参数只是一个标记。第二个参数就是要复制到剪贴板的数据。
		ClipData myClip = ClipData.newPlainText("text", str);
		// 将ClipData内容放到系统剪贴板里。
		myClipboard.setPrimaryClip(myClip);
	}

	private void showBottomDialog() {
		// Created on the first open and reused afterwards.
		if (bottomShareDialog == null) bottomShareDialog = new BottomShareDialog(this, this);
		bottomShareDialog.show();
	}

	void httpMyRecommendInfo(){
		Log.e(D_TAG,getCode());
		RequestParams params = new RequestParams();
		params.put("uCode",getCode());
		// A 5000 ms timeout is set on HttpUtil just before this query is posted.
		HttpUtil.setTimeout(5000);
		HttpUtil.post("https://m.service.example/zpay/recommend/free/queryRecommend.htm", params, new JsonHandler() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JsonParser jsonParser = new JsonParser();
				JsonObject obj = jsonParser.parse(t).getAsJsonObject();
				// Expects a value object in the response; Gson maps its fields into RecommendInfo.
				JsonObject value = obj.get("value").getAsJsonObject();
				Gson gson = new Gson();
				RecommendInfo info= gson.fromJson(value, RecommendInfo.class);
				// The label updates are wrapped so that an error in them is only logged. strShare
				// is built only if all three labels were set without error.
				try {
					tvRecommendCode.setText(info.getRecommend_code());
					tvRecommendCount.setText(info.getRecommend_count());
					tvRecommendMoney.setText(info.getRecommend_money());
					strShare = "注册时输入推荐码："+info.getRecommend_code()+ "领取现金优惠券，不停车不取卡无感通行高速收费站。";
				} catch (Exception e) {
					Log.e("HTTP", "" + e);
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				// Repeat-login and frozen-account messages go to setNull; anything else only shows
				// a toast.
				if ("重复登录".equals(msg)) {
					setNull("重复登录");
				}else if ("您的账户已被冻结".equals(msg)) {
					setNull("您的账户已被冻结");
				}else
					showToast(msg);
			}
		});
	}
}
