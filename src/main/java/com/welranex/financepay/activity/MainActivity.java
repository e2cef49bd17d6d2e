/*
 * Main screen that hosts a two-page pager (home and personal) and coordinates the location, GPS,
 * MQTT and Bluetooth services around it. onCreate builds the views, sets the tab and overlay
 * listeners, registers local receivers for app exit and Bluetooth on/off, and then, when a user
 * code is stored, starts the MQTT service and begins the location-permission chain. A granted
 * location permission binds LBSTraceService, asks to enable Bluetooth and starts LBSService. The
 * scan button runs a gated flow: login, then car choice, then camera permission, then network,
 * then a server query that picks which scan screen opens. The lbsBound and bleServiceBound flags
 * record which binds were requested so release(), called on back-press exit, the exit broadcast
 * and onDestroy, unbinds only those.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.melvilia.AndroidBleService;
import com.valradex.MqttService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.app.App;
import com.welranex.financepay.R;
import com.welranex.financepay.fragment.HomeFragment;
import com.welranex.financepay.fragment.MineFragment;
import com.welranex.financepay.service.GPSService;
import com.welranex.financepay.service.LBSTraceService;
import com.welranex.financepay.service.lbs.LBSService;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.view.FixedSpeedScroller;
import com.welranex.view.MessageDialog;
import com.welranex.view.NoScrollViewPager;
import com.welranex.view.RemindDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the home fragment's callback so that page can hand back the chosen car through
 * process() and ask for a beacon scan through startBeaconScan().
 */
public class MainActivity extends BaseActivity implements
		HomeFragment.FragmentInteraction {

	/**
	 * Created lazily by FragmentAdapter and cached here so the same instances are reused;
	 * release() clears both.
	 */
	private HomeFragment homeFragment;
	private MineFragment mineFragment;

	private ImageView image_home, image_mime;

	private TextView text_home, text_mime;

	private LinearLayout radio_button, radio_button1;

	private NoScrollViewPager viewPager;

	private View updateView;

	private MessageDialog msg;

	/**
	 * Filled from the open use record in AppointmentId() and forwarded as extras by queryCar().
	 */
	private String appointmentId = "";
	private String outStation = "";
	private String enterStation = "";
	private String state = "";
	private String enterId = "";

	private ExitAppReceiver receiver;
	/**
	 * Action for local broadcasts whose "switch" extra, "on" or "off", drives BleReceiver.
	 */
	public static final String BleAction = "com.welranex.MainActivity.BleAction";
	private BleReceiver blereceiver;
	private BluetoothAdapter mBluetoothAdapter;
	private Intent enableBtIntent;
	/**
	 * Set once startBle() requests the AndroidBleService bind and cleared by the "off" broadcast;
	 * it prevents a second bind and lets BleReceiver and release() unbind only after a bind.
	 */
	private boolean bleServiceBound = false;

	/**
	 * Empty until process() or the UseCarActivity result sets it; onZxingClick needs it non-empty
	 * before asking for the camera.
	 */
	private String carNo = "";
	private String carPlateColor = "";
	private String carType = "";

	/**
	 * Set to 1 in initView(); onResume shows the payment instruction overlay only while it is 1.
	 */
	private int first = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order matters: listener() needs the views from initView(), and data() must set
		// mBluetoothAdapter before loginStatus() can reach bleswitch(), which reads it.
		initView();
		listener();
		data();
		loginStatus();
	}

	private void loginStatus() {
		// 推送的regid 只注册一次
		if ("true".equals(PreferencesUtils.getInstance(MainActivity.this).get(
				"push_reg_id_success"))) {
			// A stored "true" means the push id has not yet been bound; httpRegId() writes "false"
			// on success, which ends the retries here and in onResume.
			httpRegId();
		}

		// Seeds "explain" with "false" only for a logged-in user with no value yet, so an existing
		// value is never overwritten.
		if (!TextUtils.isEmpty(getCode())
				&& TextUtils.isEmpty(PreferencesUtils.getInstance(
						MainActivity.this).get("explain"))) {
			PreferencesUtils.getInstance(MainActivity.this).put("explain",
					"false");
		}

		// Services and permission prompts start only for a logged-in user; without a code none of
		// them run.
		if(!TextUtils.isEmpty(getCode())){
			startService(new Intent(MainActivity.this, MqttService.class));
			checkLocPermission();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		first = 1;
		viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
		radio_button1 = (LinearLayout) findViewById(R.id.radio_button1);
		radio_button = (LinearLayout) findViewById(R.id.radio_button);
		image_home = (ImageView) findViewById(R.id.image_home);
		image_mime = (ImageView) findViewById(R.id.image_mime);
		rl_instruction = (ImageView) findViewById(R.id.rl_instruction);
		text_home = (TextView) findViewById(R.id.text_home);
		text_mime = (TextView) findViewById(R.id.text_mime);
		updateView = findViewById(R.id.updateView);
		// Highlights the home tab before the adapter is attached, matching the pager's first page.
		setCurrentItem(0);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// 调整viewpager的切换速度
		controlViewPagerSpeed();

	}

	private void data() {
		registerExitReceiver();
		// Without a Bluetooth service the adapter stays null and the BLE receiver is not
		// registered; bleswitch() then shows the no-Bluetooth toast.
		BluetoothManager bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
			registerBleReceiver();
		}
	}

	private void registerExitReceiver() {
		receiver = new ExitAppReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("APP_EXIT");
		// Registered with the local broadcast manager, so only intents sent inside this app
		// process reach it; release() unregisters it.
		LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
				receiver, intentFilter);
	}

	private void registerBleReceiver() {
		blereceiver = new BleReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleAction);
		LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
				blereceiver, intentFilter);
	}

	private void listener() {
		radio_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Page and tab highlight are changed together so the icons follow the visible
					// page.
					viewPager.setCurrentItem(0);
					setCurrentItem(0);
				} catch (Exception e) {

				}
			}
		});
		radio_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					viewPager.setCurrentItem(1);
					setCurrentItem(1);
				} catch (Exception e) {

				}
			}
		});
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The upgrade dialog is built on the first tap and reused on later taps.
				if (msg == null) {
					msg = new MessageDialog(MainActivity.this, "应用正在升级，请耐心等待",
							"确定");
				}
				msg.show();
			}
		});
		// 扫码指令
		fugaitwo = UesrPreferencesUtil.getInstance(MainActivity.this)
				.get("instruction");
		// The instruction overlay appears only on the first launch: an empty "instruction" value
		// shows it and stores "1", and that "1" later lets onResume show the payment overlay.
		if (TextUtils.isEmpty(fugaitwo)) {
			rl_instruction.setVisibility(View.VISIBLE);
			UesrPreferencesUtil.getInstance(MainActivity.this).put(
					"instruction", "1");
		}
		rl_instruction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_instruction.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Only repaints the tab icons and text colours and does not move the pager; values other than
	 * 0 and 1 change nothing.
	 */
	public void setCurrentItem(int arg0) {
		switch (arg0) {
		case 0:
			// 首页
			image_home.setBackgroundResource(R.mipmap.icon_home);
			image_mime.setBackgroundResource(R.mipmap.icon_personal_center_gray);

			text_home.setTextColor(getResources().getColor(
					R.color.color_text_selected));
			text_mime.setTextColor(getResources().getColor(R.color.tab_text));

			break;
		case 1:
			image_home.setBackgroundResource(R.mipmap.icon_home_gray);
			image_mime.setBackgroundResource(R.mipmap.icon_personal_center);
			text_home.setTextColor(getResources().getColor(R.color.tab_text));
			text_mime.setTextColor(getResources().getColor(
					R.color.color_text_selected));
			break;

		}
	}

	/**
	 * Serves two pages from the activity's cached fragment fields, so the activity keeps
	 * references to the same instances the pager shows.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {
		public static final int TAB_COUNT = 2;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created on its first request and returned from the field
			// afterwards; getCount() caps positions at TAB_COUNT, so only 0 and 1 are asked for.
			switch (position) {
			case 0:
				if (homeFragment != null) {
					notifyDataSetChanged();
					return homeFragment;
				} else {
					homeFragment = new HomeFragment();
					notifyDataSetChanged();
					return homeFragment;
				}
			case 1:
				if (mineFragment != null) {
					notifyDataSetChanged();
					return mineFragment;
				} else {
					mineFragment = new MineFragment();
					notifyDataSetChanged();
					return mineFragment;
				}
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

	}

	/**
	 * 判断服务是否开启
	 *
	 * @return
	 */
	private boolean isServiceRunning() {
		// Looks through up to 40 running services and returns true on the first whose class name
		// matches LBSTraceService's full name.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(40)) {
			if ("com.welranex.financepay.service.LBSTraceService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// 指令判断
	private ImageView rl_instruction;
	/**
	 * Holds the "instruction" value read in listener().
	 */
	private String fugaitwo;

	private LBSTraceService lbsService=null;
	/**
	 * Set true right after each bindService call for LBSTraceService; release() unbinds only while
	 * it is true.
	 */
	private boolean lbsBound = false;

	@Override
	protected void onResume() {
		super.onResume();
		// regid 未绑定成功时重新绑定
		Log.d("MainActivity", "resume");
		// Retries the push id binding on every resume until the success flag turns "false".
		if ("true".equals(PreferencesUtils.getInstance(MainActivity.this).get(
				"push_reg_id_success"))) {
			httpRegId();
		}
		// Shows the payment overlay once. Example: with PAYMENT "0" and instruction "1", the
		// overlay shows and PAYMENT becomes "1", so the next resume fails this test.
		if (first == 1
				&& "0".equals(PreferencesUtils.getInstance(MainActivity.this)
						.get("PAYMENT"))
				&& "1".equals(UesrPreferencesUtil
						.getInstance(MainActivity.this).get("instruction"))) {
			PreferencesUtils.getInstance(MainActivity.this).put("PAYMENT", "1");
			rl_instruction.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set by controlViewPagerSpeed() and put in place of the pager's own scroller.
	 */
	FixedSpeedScroller mScroller = null;

	/**
	 * 绑定lbs服务
	 */
	private ServiceConnection lbsconn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A binder of another type is ignored, leaving lbsService null; release() still
			// unbinds.
			try {
				LBSTraceService.MyBinder lbsBinder = (LBSTraceService.MyBinder) binder;
				lbsService = lbsBinder.getService();
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			lbsService = null;
		}
	};

	private GPSService _gpsService = null;
	/**
	 * Keeps _gpsService set while connected and clears it when the service disconnects.
	 */
	private ServiceConnection _gpsSC = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			GPSService.GPSServiceBinder gpsBinder = (GPSService.GPSServiceBinder) binder;
			_gpsService = gpsBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			_gpsService = null;
		}
	};

	/**
	 * 设置ViewPager切换速度
	 */
	private void controlViewPagerSpeed() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);

			mScroller = new FixedSpeedScroller(viewPager.getContext(),
					new AccelerateInterpolator());

			mScroller.setmDuration(0);
			field.set(viewPager, mScroller);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isBack = false;
	private long downTime;


	/**
	 * Back press exits only when pressed twice within 2000 ms. Example: first press at 10000
	 * stores downTime and shows a toast; a press at 11500 differs by 1500 and exits, while a press
	 * at 12500 differs by 2500, shows the toast again and restarts the window from 12500.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isBack) {
				downTime = event.getDownTime();
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				isBack = true;
				return true;
			} else if (event.getDownTime() - downTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				downTime = event.getDownTime();
				return true;
			} else {
				// Released before finish(); onDestroy calls release() again, so its receiver steps
				// check for null and its unbinding runs inside a try.
				release();
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 绑定regid
	 */
	private void httpRegId() {
		// Sends only when both uCode and regId are stored, with an empty tokenId; success writes
		// "false" to stop later sends.
		String uCode = PreferencesUtils.getInstance(MainActivity.this).get(
				"uCode");
		String regId = UesrPreferencesUtil.getInstance(MainActivity.this).get(
				"regId");
		if (!TextUtils.isEmpty(uCode) && !TextUtils.isEmpty(regId)) {
			RequestParams params = new RequestParams();
			params.put("uCode", uCode);
			params.put("regId", regId);
			params.put("tokenId", "");
			HttpUtil.post("https://pay.example/zpay/mobile/free/bindRegistrationId.htm",
					params, new JsonHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							PreferencesUtils.getInstance(MainActivity.this)
									.put("push_reg_id_success", "false");
						}
					});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MainActivity", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("MainActivity", "pause");
	}

	/**
	 * 关闭
	 *
	 */
	public class ExitAppReceiver extends BroadcastReceiver {
		/**
		 * Handles the local "APP_EXIT" broadcast by releasing resources and finishing this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null) {
				Log.d("收到广播", "退出");
				release();
				finish();
			}
		}
	}

	/**
	 * 蓝牙开关
	 *
	 */
	public class BleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "on" runs the permission check that leads to startBle(); "off" cancels discovery and
			// unbinds only if a bind was requested and an adapter exists; a missing or other extra
			// matches neither branch.
			try {
				if ("on".equals(intent.getStringExtra("switch"))) {
					checkBlePermissions();
				} else if ("off".equals(intent.getStringExtra("switch"))) {
					if (bleServiceBound && mBluetoothAdapter != null) {
						mBluetoothAdapter.cancelDiscovery();
						unbindService(beaconConn);
						bleServiceBound = false;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity", "destory");
		// Runs release() a second time if a back press or exit broadcast already released.
		release();
	}

	@Override
	protected void release() {
		super.release();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					receiver);
			receiver = null;
		}
		if (blereceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					blereceiver);
			blereceiver = null;
		}
		if(homeFragment!=null){
			homeFragment = null;
		}
		if(mineFragment!=null){
			mineFragment = null;
		}
		try {
			// Unbinding happens only after a bind has been requested. Exceptions are
			// dropped so the layout swap and preference release below still run.
			if(lbsBound){
				if (lbsconn != null) {
					unbindService(lbsconn);
					lbsconn = null;
				}
				lbsBound = false;
				lbsService = null;
			}
			if(bleService!=null || bleServiceBound){
				if (bleServiceBound) {
					unbindService(beaconConn);
					beaconConn = null;
				}
				bleService = null;
			}
		} catch (Exception e) {
		}
		setContentLayout(R.layout.activity_null);
		if(viewPager!=null){
			viewPager = null;
		}
		PreferencesUtils.getInstance(MainActivity.this).realease();
		UesrPreferencesUtil.getInstance(MainActivity.this).realease();
	}

	/**
	 * 检查权限
	 */
	private void checkLocPermission() {
		// Check if the Location permission is already available.
		if (Build.VERSION.SDK_INT >= 23) {
			// Both coarse and fine location must be granted; if either is missing both are
			// requested with code 4, which onRequestPermissionsResult handles.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED||ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				//只要有一个没有权限都需要
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 4);
			} else {
				// Permission has already been granted
				bindService(new Intent(MainActivity.this,LBSTraceService.class), lbsconn, Context.BIND_AUTO_CREATE);
				lbsBound = true;
				bleswitch();
				startGPSService();

			}
		} else {
			// Below API 23 no runtime check is made, so the bind, Bluetooth prompt and GPS start
			// run directly.
			bindService(new Intent(MainActivity.this,LBSTraceService.class), lbsconn, Context.BIND_AUTO_CREATE);
			lbsBound = true;
			bleswitch();
			startGPSService();


		}
	}

	/**
	 * 检查结果返回
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request codes: 4 is location from checkLocPermission, 3 is the camera, 2 is location for
		// BLE; any other code goes to the base class.
		if (requestCode == 4) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// grantResults[0] covers only the first permission, so both are checked again; if
				// either is still missing, nothing is bound and Bluetooth is not prompted.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
					return;
				}
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
					return;
				}
				bindService(new Intent(MainActivity.this,LBSTraceService.class), lbsconn, Context.BIND_AUTO_CREATE);
				lbsBound = true;
				bleswitch();
				startGPSService();
			} else {
				// Even with location refused, the Bluetooth enable prompt is still shown.
				bleswitch();
				showToast("定位权限被禁止，将影响正常功能使用，请到设置中去修改");
			}
		}else if(requestCode == 3){
			// An empty result also falls to the refusal toast here, unlike code 2, where an empty
			// result does nothing.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				toZxingActivity();
			} else {
				showToast("相机权限被限制，请在设置中修改");
			}
		} else if (requestCode == 2) {
			// Granting here starts BLE; a refusal is reported.
			if (grantResults.length > 0
					&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				showToast("定位权限被禁止，将影响蓝牙正常功能使用，请到设置中去修改");
			} else if (grantResults.length > 0) {
				startBle();
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 相机权限
	 */
	private void checkCameraPermission() {
		// Uses request code 3; with the camera already granted, or below API 23, it goes straight
		// to the network check.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
			} else {
				toZxingActivity();
			}
		} else {
			toZxingActivity();
		}
	}

	/**
	 * Gates the scan: no user code shows the login message, no car opens the car-choice dialog,
	 * otherwise the camera check runs.
	 */
	public void onZxingClick(View v) {
		if(TextUtils.isEmpty(getCode())){
			setNull("请先登录账号");
		}else if(TextUtils.isEmpty(carNo)){
			useState();
		}else{
			checkCameraPermission();
		}
	}

	private void toZxingActivity() {
		// Offline, only a toast is shown and no request is sent.
		if (HttpUtil.isNetworkAvailable(MainActivity.this)) {
			AppointmentId();
		} else {
			showToast("没有可用的网络连接");
		}
	}

	/**
	 * 判断是否预约 如果未预约扫码进去付款
	 */
	private void AppointmentId() {
		// Posts the user code and opens a screen from the reply: a null "value" opens the scan
		// screen with type "paycode" and the car extras; a non-empty "id" copies the record and
		// calls queryCar(); an empty id, or any parse or field error, opens the same scan screen.
		RequestParams params = new RequestParams();
		params.put("uCode", getCode());
		HttpUtil.post("https://pay.example/zpay/useinfo/free/currentOpenUseInfo.htm", params,
				new JsonHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						JsonObject jsonObject = (JsonObject) new JsonParser()
								.parse(content);

						try {
							if (jsonObject.get("value").isJsonNull()) {
								Intent intent = new Intent(MainActivity.this,
										SimpleSacnOnlyActivity.class);
								intent.putExtra("type", "paycode");
								intent.putExtra("carNo", carNo);
								intent.putExtra("carPlateColor", carPlateColor);
								intent.putExtra("carType", carType);
								startActivity(intent);
							} else {
								JsonObject obj = jsonObject
										.get("value").getAsJsonObject();
								// Cleared first so that if reading "id" throws, appointmentId
								// stays empty rather than keeping an earlier record's id.
								appointmentId = "";
								appointmentId = obj.get("id").getAsString();
								state = obj.get("state").getAsString();
								enterStation = obj.get("enterStation")
										.getAsString();
								outStation = obj.get("outStation")
										.getAsString();
								enterId = "";
								enterId = obj.get("enterId").getAsString();
								Log.d("appointmentId", appointmentId);
								if (!TextUtils.isEmpty(appointmentId)) {
									queryCar();
								} else {
									Intent intent = new Intent(
											MainActivity.this,
											SimpleSacnOnlyActivity.class);
									intent.putExtra("type", "paycode");
									intent.putExtra("carNo", carNo);
									intent.putExtra("carPlateColor",
											carPlateColor);
									intent.putExtra("carType", carType);
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							Intent intent = new Intent(MainActivity.this,
									SimpleSacnOnlyActivity.class);
							intent.putExtra("type", "paycode");
							intent.putExtra("carNo", carNo);
							intent.putExtra("carPlateColor", carPlateColor);
							intent.putExtra("carType", carType);
							startActivity(intent);
						}
					}

					@Override
					public void onFailuerShowMsg(String errorMsg) {
						super.onFailuerShowMsg(errorMsg);
						// Two specific server messages are passed to setNull with the same text;
						// any other message is shown as a toast.
						if ("重复登录".equals(errorMsg)) {
							setNull("重复登录");
						} else if ("您的账户已被冻结".equals(errorMsg)) {
							setNull("您的账户已被冻结");
						} else {
							MainActivity.this.showToast(errorMsg);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}


	private RemindDialog message;

	/**
	 * A new dialog is built on each call; confirming opens UseCarActivity with request code 8791,
	 * whose result onActivityResult stores in carNo.
	 */
	private void useState(){
		message  = new RemindDialog(MainActivity.this, "请选择使用车辆", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,UseCarActivity.class);
				startActivityForResult(intent, 8791);
			}
		});
		message.show();
	}

	/**
	 * 查询
	 */
	private void queryCar() {
		// Opens the no-card screen with type "wuka" and the five fields copied in AppointmentId().
		Intent intent = new Intent(MainActivity.this,
				SimpleNoCardOnlyActivity.class);
		intent.putExtra("type", "wuka");
		intent.putExtra("appointmentId", appointmentId);
		intent.putExtra("enterStation", enterStation);
		intent.putExtra("outStation", outStation);
		intent.putExtra("state", state);
		intent.putExtra("enterId", enterId);
		startActivity(intent);
	}

	/**
	 * A null adapter shows a toast; a disabled adapter gets the system enable request with code
	 * 10, whose result is handled in onActivityResult; an enabled adapter leads to no action here,
	 * and startBle() is not called.
	 */
	private void bleswitch(){
		if (mBluetoothAdapter == null) {
			showToast("该设备不具备蓝牙功能");
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				if (enableBtIntent == null) {
					enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
				}
				startActivityForResult(enableBtIntent, 10);

			}
		}
	}

	private void checkBlePermissions() {
		final  String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
		List<String> permissionList = new ArrayList<>();
		// startBle() runs once for each permission already granted; with both granted the second
		// call is a no-op because bleServiceBound is already set.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			} else {
				// startBle() runs only when the inherited context is an Activity.
				if (context instanceof Activity) {
					startBle();
				}
			}
		}
		if (!permissionList.isEmpty()) {
			// Only the missing permissions are requested, with code 2; an empty list sends no
			// request.
			ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]), 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Enabling Bluetooth (code 10) starts BLE, cancelling shows the exit dialog, and other
		// result codes are ignored.
		if (requestCode == 10) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					startBle();
					break;
				case Activity.RESULT_CANCELED:
					exitDialog();
					break;
			}
		}
		// 获取车牌回调
		if(requestCode == 8791){
			// The intent is read only on RESULT_OK; after storing the car number, BLE is started.
			if(resultCode == Activity.RESULT_OK){
				carNo = data.getStringExtra("CARNO");
				startBle();
			}
		}
	}

	private void startGPSService(){
		// LBSService is started, not bound, so release() does not stop it.
		startService(new Intent(MainActivity.this, LBSService.class));
	}

	private void startBle(){
		// A stored "N" for "isExistUseCar" skips BLE completely.
		if ("N".equals(PreferencesUtils.getInstance(MainActivity.this).get("isExistUseCar"))) {

		} else {
			// Binds at most once; bleServiceBound marks the bind for the "off" broadcast and release().
			if (!bleServiceBound) {
				bindService(new Intent(MainActivity.this,
								AndroidBleService.class), beaconConn,
						Context.BIND_AUTO_CREATE);
				bleServiceBound = true;
				App.setBleState(1);
			}
		}
	}

	//***************************BLE *****************************//
	private AndroidBleService bleService = null;
	/**
	 * The binder cast is guarded, so a binder of another type leaves bleService null.
	 */
	private ServiceConnection beaconConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				AndroidBleService.BleBinder bleBinder = (AndroidBleService.BleBinder) binder;
				bleService = bleBinder.getService();
			} catch (Exception e) {
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}
	};

	@Override
	public void process(String carNo, String carPlateColor, String carType) {
		this.carNo = carNo;
		this.carPlateColor = carPlateColor;
		this.carType = carType;
	}


	@Override
	public void startBeaconScan() {
		checkBlePermissions();
	}


}
