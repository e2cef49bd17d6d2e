/*
 * Shows the signed-in user's vehicles in a pull-to-refresh list with a swipe-to-delete menu, and
 * reloads the list from the server each time the screen resumes. From the list the user can add a
 * vehicle, delete one, or open its binding screens. When the activity is started with the
 * "secondbridge" type extra, it acts as a picker: tapping a row with bind state "1" returns its
 * plate number and colour through setResult. A row with state "5" first needs an SMS code, sent to
 * the row's user code and checked by the server. The item, menu and qualification handlers all
 * index the shared list by position, so it must stay in step with what the adapter shows.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.TempCarAdapter;
import com.welranex.financepay.entity.HighSpeedCar;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.view.MessageDialog;
import com.welranex.view.RemindDialog;
import com.welranex.view.SendCodeDialog;
import com.welranex.view.swipeMenuListView.SwipeMenu;
import com.welranex.view.swipeMenuListView.SwipeMenuCreator;
import com.welranex.view.swipeMenuListView.SwipeMenuItem;
import com.welranex.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description:车辆
 */

public class HighSpeedCarActivity extends BaseActivity implements OnRefreshListener {

	private SwipeMenuListView listView;
	private TempCarAdapter adapter;
	/**
	 * Backing list shared with the adapter. Each successful load clears and refills it in place,
	 * so the adapter keeps the same reference and only needs notifyDataSetChanged.
	 */
	private ArrayList<HighSpeedCar> list = new ArrayList<HighSpeedCar>();
	private SwipeToLoadLayout swipeToLoadLayout;
	private RelativeLayout rr_highempty;
	private LinearLayout ll_highdate;
	private SendCodeDialog sendCodeDialog;
	/**
	 * Each of these is replaced by a fresh dialog on every show call rather than reused.
	 */
	private RemindDialog message, deleteDialog, TelDialog;
	/**
	 * Countdown that locks the send button of the current SMS dialog. It is cancelled before a new
	 * dialog is built and again on pause.
	 */
	private TimeCount time;
	private RelativeLayout r_fugai;
	private ImageView jieshao,image_empty;
	/**
	 * Flag read from user preferences; an empty value means the intro overlay has not been shown
	 * yet.
	 */
	private String fugai="";
	private MessageDialog messagedialog;//返回的提示框

	/**
	 * Request code that ties the CALL_PHONE permission request to its result callback.
	 */
	private final int REQUEST_CALL_PHONE = 900;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_highspeedcar);
		setTitle("我的车辆");
		showBackImage(true);

		// 查找器件
		initViews();

		listener();

	}

	/**
	 * The adapter is bound to the still-empty list here; rows appear only after the first refresh
	 * fills it.
	 */
	public void initViews() {
		rr_highempty = (RelativeLayout) findViewById(R.id.rr_highempty);
		ll_highdate = (LinearLayout) findViewById(R.id.ll_highdate);
		listView = (SwipeMenuListView) findViewById(R.id.swipe_target);
		adapter = new TempCarAdapter(HighSpeedCarActivity.this, list);
		listView.setAdapter(adapter);
		r_fugai = (RelativeLayout) findViewById(R.id.r_fugai);
		jieshao = (ImageView) findViewById(R.id.jieshao);
		image_empty=(ImageView)findViewById(R.id.image_empty);
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);

		// Passes picker mode on to the adapter. The row click handler re-reads the same intent
		// extra instead of keeping a field.
		if("secondbridge".equals(getIntent().getStringExtra("type")))
		{
			adapter.setType("secondbridge");
		}
	}

	/**
	 * Wires every user interaction and, on the first visit only, shows the intro overlay.
	 */
	private void listener() {
		fugai=UesrPreferencesUtil.getInstance(HighSpeedCarActivity.this).get("标识");
		// The flag is stored as soon as the overlay is shown, not when it is dismissed, so closing
		// the app early still keeps it from appearing again.
		if(TextUtils.isEmpty(fugai)){
			r_fugai.setVisibility(View.VISIBLE);
			try{
				// A failed image load is swallowed; the overlay still shows without its picture.
				Glide.with(HighSpeedCarActivity.this).load(R.mipmap.jieshao).into(jieshao);
			}catch (Exception e){}
			UesrPreferencesUtil.getInstance(HighSpeedCarActivity.this).put("标识","1");
		}
		r_fugai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				r_fugai.setVisibility(View.GONE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Row taps do nothing outside picker mode.
				if("secondbridge".equals(getIntent().getStringExtra("type")))
				{
					// For state "1", the plate number and colour go back on the launching intent
					// as carNum and carColor, and the screen closes.
					if("1".equals(list.get(position).getBindState()))
					{
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putString("carNum",list.get(position).getCarNo().toString());
						bundle.putString("carColor",list.get(position).getCarPlateColor().toString());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
					else if("5".equals(list.get(position).getBindState()))
					{
						// 申请验证
						showsendcode(position);
					}
					else
					{
						// Any other bind state, including an empty one, only shows an information
						// dialog.
						showMessage("确定","只能选择已认证或被认证车辆");
					}
				}

			}
		});
		adapter.setOnQualificationClickListener(new TempCarAdapter.OnQualificationClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				// Stops any running pull spinners first, so the list is not mid-refresh while
				// another screen or dialog opens.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Clicks within MIN_CLICK_DELAY_TIME of the last accepted click are ignored. For
				// example, a click 1500 ms after the previous accepted one does nothing, and
				// lastClickTime moves only when a click passes.
				if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
					lastClickTime = currentTime;
					// States "5" and "2" lead to a call dialog, and an empty state opens the
					// binding screen directly. Any other state asks the server through
					// httpCarState, with the loading dialog shown first and dismissed in that
					// method's callbacks.
					if("5".equals(list.get(position).getBindState()))
					{
						showTell("当前车辆已经被他人申请认证,如有疑问请联系客服");
					}else if("2".equals(list.get(position).getBindState()))
					{
						showTell("当前车辆已经被列入黑名单,如有疑问请联系客服");
					}else if(TextUtils.isEmpty(list.get(position).getBindState()))
					{
						Intent intent = new Intent(HighSpeedCarActivity.this,NewBinderActivity.class);
						intent.putExtra("carNo", list.get(position).getCarNo());
						intent.putExtra("plateColor", list.get(position).getCarPlateColor());
						startActivity(intent);
					}else
					{
						showLoadingDialog(HighSpeedCarActivity.this,"");
						httpCarState(list.get(position).getCarNo(), list.get(position).getCarPlateColor(), list.get(position).getBindCode(),list.get(position).getIsCloud());
					}
				}
			}
		});
		// Add-vehicle button provided by the base activity. It is blocked with a login prompt when
		// the stored uCode is an empty string.
		OnClickbinder(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("".equals(PreferencesUtils.getInstance(HighSpeedCarActivity.this.context).get("uCode")))
				{
					setNull("请先登录账号");
				}else
				{
					swipeToLoadLayout.setRefreshing(false);
					swipeToLoadLayout.setLoadingMore(false);
					startActivity(new Intent(HighSpeedCarActivity.this,NewBinderActivity.class));
				}
			}
		});
		// 创建左右创建器
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds a single red "delete" item 90 dp wide, so index 0 in the menu click handler
			// is always that item.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);


			}
		};
		// 设置左右创建器
		listView.setMenuCreator(creator);
		// 左右滑动菜单项击响应事件
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
										   int index) {
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
				// Index 0 is the only menu item, the delete button created above.
				switch (index) {
					case 0:
						// 删除
						showDelete(position);
						break;
				}
				return false;
			}
		});
	}
	/**
	 * Converts density-independent pixels to pixels for the current screen and truncates the
	 * result; for example, 90 dp at density 2.0 becomes 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	//删除车辆
	private void showDelete(final int position) {
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
		// The delete request is sent only when the user confirms; the position is captured when
		// the dialog opens.
		deleteDialog = new RemindDialog(HighSpeedCarActivity.this, "确定删除", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpDeleteCarList(position);
			}
		});
		deleteDialog.show();
	}

	private void showMessage(String btnStr,String msg) {
		// Shows a one-button message dialog with the given text and button label.
		messagedialog = new MessageDialog(HighSpeedCarActivity.this, msg, btnStr);
		messagedialog.show();
	}

	private void showUpDate(final int position, String str) {
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
		message = new RemindDialog(HighSpeedCarActivity.this,
				str, "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		message.show();
	}

	// 车辆列表
	private void httpTempCarList() {
		// Loads the list for the current user code and token; the request timeout is set to 5000
		// ms just before the post.
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		params.put("tokenId", gettokenId());
		HttpUtil.setTimeout(5000);
		HttpUtil.post("http://m.tollpay.example/zpay/tempCar/free/list.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						JsonParser parse = new JsonParser();
						// The response is expected to be a JSON object whose "value" field is an
						// array of vehicles, which Gson maps to HighSpeedCar through the
						// TypeToken.
						JsonObject object = parse.parse(result).getAsJsonObject();
						JsonArray values = object.get("value").getAsJsonArray();

						Gson gson = new Gson();
						ArrayList<HighSpeedCar> lists = gson.fromJson(values,
								new TypeToken<List<HighSpeedCar>>() {
								}.getType());
						ll_highdate.setVisibility(View.VISIBLE);
						// Clears and refills the list in place so the adapter sees the new rows
						// without being rebuilt.
						list.clear();
						if (lists.size() >= 0) {
							list.addAll(lists);
							adapter.notifyDataSetChanged();
						}
						// With no vehicles, the empty placeholder and its image are shown instead.
						if (list.size() > 0) {
							rr_highempty.setVisibility(View.GONE);
						} else {
							rr_highempty.setVisibility(View.VISIBLE);
							try{
								Glide.with(HighSpeedCarActivity.this).load(R.mipmap.high).into(image_empty);
							}catch (Exception e){}
						}
					}

					/*
						* 请求失败
						*/
					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						// The repeated-login and frozen-account messages go to setNull; any other
						// message is shown as a toast. Either way the list area is hidden and the
						// empty placeholder is shown.
						if ("重复登录".equals(msg)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							setNull("您的账户已被冻结");
						} else {
							showToast(msg);
						}
						ll_highdate.setVisibility(View.GONE);
						rr_highempty.setVisibility(View.VISIBLE);
						try{
							Glide.with(HighSpeedCarActivity.this).load(R.mipmap.high).into(image_empty);
						}catch (Exception e){}
						swipeToLoadLayout.setRefreshing(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the refresh spinner once the request ends.
						swipeToLoadLayout.setRefreshing(false);
					}
				});
	}

	private void httpDeleteCarList(int position) {
		// Deletes the vehicle by the id of the row at position in the current list.
		showLoadingDialog(HighSpeedCarActivity.this, "");
		String id = list.get(position).getId();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("tokenId", gettokenId());
		HttpUtil.post("http://m.tollpay.example/zpay/tempCar/free/removeUseCar.htm",
				params, new JsonHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						JsonParser parse = new JsonParser();
						JsonObject object = parse.parse(result).getAsJsonObject();
						try {
							// The server's "value" of "Y" or anything else is stored as
							// isExistBindCar "Y" or "N". A parse error is ignored, so the list
							// still refreshes afterwards.
							if("Y".equals(object.get("value").getAsString()))
							{
								PreferencesUtils.getInstance(HighSpeedCarActivity.this).put("isExistBindCar", "Y");
							}else
							{
								PreferencesUtils.getInstance(HighSpeedCarActivity.this).put("isExistBindCar", "N");
							}
						} catch (Exception e) {
						}
						// Reloads the whole list from the server instead of removing the row
						// locally.
						autoRefresh();
						showToast("删除成功");
					}

					/*
						 * 完成后调用
						 * 失败，成功都调用
						 */
					@Override
					public void onFinish() {
						super.onFinish();
						// Dismisses the loading dialog in onFinish, so it closes whether the
						// request succeeds or fails.
						finalizeLoadingDialog();
					}

					/*
						*  请求失败
						*/
					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						// Three messages, including the pending virtual-card trip notice, go to
						// setNull; any other failure message is shown as a toast.
						if ("重复登录".equals(msg)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							setNull("您的账户已被冻结");
						} else if ("您有一条虚拟卡通行的预设未完成，完成该次行程后才能删除本车相关信息".equals(msg)) {
							setNull("您有一条虚拟卡通行的预设未完成，完成该次行程后才能删除本车相关信息");
						} else {
							showToast(msg);
						}
					}
				});
	}

	// 判断车辆是否被申请认证
	private void httpCarState(final String carNo, final String plateColor, final String bindCode,final String isCloud) {
		// Asks the server about the vehicle. The response body is not read: any success moves on
		// to the next screen, and failures are handled by message.
		RequestParams params = new RequestParams();
		params.put("carNo", carNo);
		params.put("plateColor", plateColor);
		params.put("uCode", getCode());
		params.put("tokenId", gettokenId());
		HttpUtil.post("http://m.tollpay.example/zpay/mobile/free/isBinded.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);

						// With no bind code, the user goes to the binding screen with the plate
						// data. Otherwise BinderItemActivity opens with the bind code, plus the
						// "isCould" type when isCloud is "Y".
						if (TextUtils.isEmpty(bindCode)) {
							Intent intent = new Intent(HighSpeedCarActivity.this,NewBinderActivity.class);
							intent.putExtra("carNo", carNo);
							intent.putExtra("plateColor", plateColor);
							startActivity(intent);
						} else {
							if("Y".equals(isCloud))
							{
								Intent intent = new Intent(HighSpeedCarActivity.this,
										BinderItemActivity.class);
								intent.putExtra("highSpeedCode", bindCode);
								intent.putExtra("type", "isCould");
								startActivity(intent);
							}else {
								Intent intent = new Intent(HighSpeedCarActivity.this,
										BinderItemActivity.class);
								intent.putExtra("highSpeedCode", bindCode);
								startActivity(intent);
							}
						}
						// Closes the loading dialog opened by the qualification click handler; the
						// failure path closes it too.
						finalizeLoadingDialog();
					}
					@Override
					public void onFailuerShowMsg(String msg) {
						super.onFailuerShowMsg(msg);
						if ("重复登录".equals(msg)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(msg)) {
							setNull("您的账户已被冻结");
						} else if("当前车辆已经被申请认证".equals(msg)) {
							// The server's already-applied message becomes the call-support dialog
							// instead of a toast.
							showTell("当前车辆已经被他人申请认证,如有疑问请联系客服");
						}else{
							showToast(msg);
						}
						finalizeLoadingDialog();
					}
				});
	}

	/**
	 * Builds a dialog whose "拨打" button starts the call-permission check.
	 */
	private void showTell(String str) {
		if(str.equals("当前车辆已经被他人申请认证,如有疑问请联系客服"))
		{
			TelDialog = new RemindDialog(HighSpeedCarActivity.this, str, "拨打", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					checkTelPermission();
				}
			});
		}else
		{
			TelDialog = new RemindDialog(HighSpeedCarActivity.this, str,
					"拨打",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							checkTelPermission();
						}
					});
		}
		TelDialog.show();
	}

	private void showsendcode(final int position) {
		// The countdown writes to whatever sendCodeDialog holds. An old timer would otherwise keep
		// changing the new dialog's send button, so it is cancelled before the field is replaced.
		if (time != null) {
			time.cancel();
		}
		sendCodeDialog = new SendCodeDialog(HighSpeedCarActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = sendCodeDialog._code.getText().toString();
				// An empty code keeps the dialog open with a toast; a non-empty code closes it and
				// is checked by the server.
				if (TextUtils.isEmpty(code)) {
					showToast("验证码不能为空");
					return;
				}
				sendCodeDialog.dismiss();
				httpCode(position, code);
			}
		}, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The send button uses NoDoubleClickListener so one press sends one SMS request.
				httpHighspeedCode(position);
			}
		});
		sendCodeDialog.show();
	}

	private void httpHighspeedCode(int position) {
		RequestParams params = new RequestParams();
		// The SMS goes to the row's user code, passed as mobile, with verCodeType "cloud".
		params.put("verCodeType", "cloud");
		params.put("mobile", list.get(position).getUserCode());
		params.put("tokenId", gettokenId());
		HttpUtil.post("http://m.tollpay.example/zpay/mobile/free/sendSms.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						showToast("验证码发送成功");
						// The countdown starts only after the server accepts the SMS request, so a
						// failed send leaves the button usable.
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
		// Runs for 30 s and ticks every second.
		time = new TimeCount(30000, 1000);
		time.start();
	}

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		/**
		 * Takes the total duration and the tick interval in milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendCodeDialog.sendcode.setText("发送");
			sendCodeDialog.sendcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 29400 ms remaining shows as "29秒"; the button stays
			// unclickable on every tick.
			sendCodeDialog.sendcode.setClickable(false);
			sendCodeDialog.sendcode.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	private void httpCode(final int position, String str) {
		RequestParams params = new RequestParams();
		// Sends the row's user code and the entered code; on success the result matches a tap on a
		// state "1" row.
		params.put("uCode", list.get(position).getUserCode());
		params.put("msg", str);
		HttpUtil.post("http://m.tollpay.example/zpay/tempCar/free/checkMsg.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putString("carNum",list.get(position).getCarNo().toString());
						bundle.putString("carColor",list.get(position).getCarPlateColor().toString());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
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
						} else {
							showToast(msg);
						}
					}

				});
	}

	/*
	 * 权限请求回调方法，在调起权限弹框后，用户选择进行的操作
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Handles only the dial-permission request code and passes all other codes to the base
		// class.
		if (requestCode == REQUEST_CALL_PHONE) // 申请的拨号权限
		{
			if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Checks the permission again right before ACTION_CALL, and returns without
				// calling if it is missing.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				//直接拨号
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Dials the fixed support number directly, without a dialer confirmation.
				Uri data = Uri.parse("tel:" + "021-55501234");
				intent.setData(data);
				startActivity(intent);
			} else { // 权限请求被用户拒绝
				showToast("应用权限被禁止，请到设置中去修改");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void checkTelPermission() {
		// Below Android M, permissions are granted at install time, so the call starts directly;
		// on M and later, a missing permission is requested first and the call is made in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&
				ActivityCompat.checkSelfPermission(HighSpeedCarActivity.this, Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + "021-55501234");
			intent.setData(data);
			startActivity(intent);
		}

	}
	@Override
	public void onRefresh() {
		// With an empty user code nothing loads, and only the spinner is stopped.
		if (!"".equals(getCode())) {
			// Offline, a toast is shown and the spinner stops without sending a request.
			if (!HttpUtil.isNetworkAvailable(HighSpeedCarActivity.this)) {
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
		// Posting to the view's queue lets setRefreshing run after layout. This method relies on
		// the layout calling onRefresh when refreshing starts.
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
		Log.d("HighSpeedCarActivity", "onResume");
		// Reloads on every resume, so vehicles added or changed in the binding screens appear when
		// the user comes back.
		autoRefresh();
	}

	@Override
	protected void release() {
		// Drops view and adapter references after the base class releases its own.
		super.release();
		if (listView != null) {
			listView = null;
		}
		if(adapter != null) {
			adapter = null;
		}
		// The list is cleared and dropped only when it holds items.
		if(list != null && list.size()>0)
		{
			list.clear();
			list = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("HighSpeedCarActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("HighSpeedCarActivity", "onPause");
		super.onPause();
		// A cancelled countdown never reaches onFinish, so the send button is reset here to stay
		// usable when the user returns.
		if(time != null) {
			time.cancel();
			sendCodeDialog.sendcode.setText("发送");
			sendCodeDialog.sendcode.setClickable(true);
		}
	}

	// 连点屏蔽
	public static final int MIN_CLICK_DELAY_TIME = 2000;// 连点2000毫秒屏蔽
	/**
	 * Time in milliseconds of the last accepted qualification click; zero lets the first click
	 * through.
	 */
	private long lastClickTime = 0;
}
