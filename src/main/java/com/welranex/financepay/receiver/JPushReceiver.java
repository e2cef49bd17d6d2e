/*
 * Handles push-service broadcasts, choosing a branch by the intent action. A registration event
 * stores the registration id and a success flag. A received notification goes to
 * receivingNotification, which can open payment or history screens, send in-app local broadcasts
 * about station entry and exit, and record certification states. An opened notification is routed
 * by the "type" field of its JSON extra to a screen, going through LoginActivity first when no
 * uCode is stored. Station messages act only when their pushTime is within five minutes of now,
 * and values placed into built query strings pass through encodeParam.
 */
package com.welranex.financepay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynofen.BillingRecordActivity;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.FeedbackDetailActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MessageAuthActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.activity.PayHistoryActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Log tag for every message here; onReceive appends "getAction" to it for the action line.
	 */
	private static final String TAG = "JPush";

	/**
	 * Runs once for each delivered broadcast. The action string picks at most one branch of the
	 * chain below, and any other action only produces the three logs at the top.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
        Log.d(TAG, "regId - " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
		Log.d(TAG, bundle.toString());
		Log.d(TAG+"getAction", intent.getAction());
		// This store is used only for the registration id; the success flag below goes into
		// PreferencesUtils instead.
		UesrPreferencesUtil uesrPreferencesUtil =new UesrPreferencesUtil(context);
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID"); /*@params registrationId 极光id*/
			uesrPreferencesUtil.put("regId", regId);
			// The flag is stored as the string "true" or "false", not as a boolean, so readers
			// must compare strings; an empty or null id counts as a failure.
			if (!TextUtils.isEmpty(regId)){
				new PreferencesUtils(context).put("push_reg_id_success","true");
			}else {
				new PreferencesUtils(context).put("push_reg_id_success","false");
			}
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			 receivingNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // The extra is a JSON string, and its "type" field selects the case of the switch
            // below.
            String extras = bundle.getString("cn.jpush.android.EXTRA");

			JsonParser parser=new JsonParser();
			JsonObject jsonObject= parser.parse(extras).getAsJsonObject();
			Log.d(TAG,jsonObject+"");

			String type = jsonObject.get("type").getAsString();

			// Types not listed fall out of the switch with no action.
			switch (type) {
					// This case has no body and falls through, so PAY_MESSAGE shares the
					// INSUFFICIENT_BALANCE handling.
					case "PAY_MESSAGE":

					case "INSUFFICIENT_BALANCE"://余额不足

					try {
						// An empty uCode means no signed-in user. LoginActivity then gets the
						// "JPUSP" tag and the "code" value as "id" so it can continue afterwards;
						// JPUSP is "PAY_MESSAGE" for both types. Otherwise PaymentActivity gets
						// the whole push bundle.
						String mToken = PreferencesUtils.getInstance(context).get("uCode");
						if (TextUtils.isEmpty(mToken)) {
							Intent intent2 = new Intent(context, LoginActivity.class);
							intent2.putExtra("JPUSP","PAY_MESSAGE");
							intent2.putExtra("id",jsonObject.get("code").getAsString());
							// NEW_TASK is needed because a receiver's context is not an Activity;
							// CLEAR_TOP brings an existing instance forward and drops the screens
							// above it.
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent2);
						}else {
							Intent intent1 = new Intent(context, PaymentActivity.class);
							intent1.putExtras(bundle);
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent1);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case "PAY_RESULT_MESSAGE": //交易结果通知

                        try {
                            String token = PreferencesUtils.getInstance(context).get("uCode");
							if (TextUtils.isEmpty(token)){
                                Intent intent1 = new Intent(context, LoginActivity.class);
                                intent1.putExtra("JPUSP","PAY_RESULT_MESSAGE");
                                intent1.putExtra("id",jsonObject.get("code").getAsString());
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }else{
                                // The code holds "conCode,messageId". For example, "C1,42" puts C1
                                // into the detail URL and sends 42 as the messageid extra. A code
                                // with no comma makes split[1] throw, and the catch below then
                                // skips the launch.
                                String str = jsonObject.get("code").getAsString();
                                String[] split = str.split(",");
                                String str1 = split[0];
                                String str2 = split[1];
                                Intent intent1 = new Intent(context, AgreementActivity.class);
                                intent1.putExtra("URL","http://m.tollpay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode="+encodeParam(str1));
                                intent1.putExtra("name","通行费支付");
                                intent1.putExtra("messageid",str2);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
					break;

					// BIND_PASS_MESSAGE falls through to here. Both types send JPUSP
					// "BIND_MESSAGE" on the login path, and the "type" extra on the direct path
					// tells them apart.
					case "BIND_PASS_MESSAGE": //绑定卡通过

					case "BIND_REJECT_MESSAGE": //绑定卡拒绝
                        try {
                            String mToken = PreferencesUtils.getInstance(context).get("uCode");
                            if (TextUtils.isEmpty(mToken)) {
                                Intent intent2 = new Intent(context, LoginActivity.class);
                                intent2.putExtra("JPUSP","BIND_MESSAGE");
                                intent2.putExtra("id",jsonObject.get("code").getAsString());
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent2);
                            }else {
                                Intent intent1 = new Intent(context, MessagePayItemActivity.class);
                                String str = jsonObject.get("code").getAsString();
                                intent1.putExtra("JPush",str);
								// Exactly one of these two checks matches, because only these two
								// types reach this code.
								if ("BIND_REJECT_MESSAGE".equals(type)){
									intent1.putExtra("type","BIND_REJECT_MESSAGE");
								}
								if ("BIND_PASS_MESSAGE".equals(type)){
									intent1.putExtra("type","BIND_PASS_MESSAGE");
								}

                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
					break;

                    // The code is the system message id; it and the stored uCode are both
                    // URL-encoded into the query string.
                    case "SYSTEM": //系统消息
                        try {
                            String str = jsonObject.get("code").getAsString();
                            String token = PreferencesUtils.getInstance(context).get("uCode");
                            if (TextUtils.isEmpty(token)){
                                Intent intent1 = new Intent(context, LoginActivity.class);
                                intent1.putExtra("JPUSP","SYSTEM");
                                intent1.putExtra("id",str);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }else{
                                String url = "http://m.tollpay.example/zpay/info/free/sysmsg.htm?id="+encodeParam(str)+"&uCode="+encodeParam(PreferencesUtils.getInstance(context).get("uCode"));
                                Intent intent1 = new Intent(context, AgreementActivity.class);
                                intent1.putExtra("URL",url);
                                intent1.putExtra("name","系统消息");
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    break;

                    // Uses the same "conCode,messageId" layout and detail page as
                    // PAY_RESULT_MESSAGE, with a different title.
                    case "REFUND"://退款通知
						try {

							String str = jsonObject.get("code").getAsString();
							String token = PreferencesUtils.getInstance(context).get("uCode");
							if (TextUtils.isEmpty(token)){
								Intent intent1 = new Intent(context, LoginActivity.class);
								intent1.putExtra("JPUSP","REFUND");
								intent1.putExtra("id",str);
								intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent1);
							}else {
								String[] split = str.split(",");
								String str1 = split[0];
								String str2 = split[1];
								Intent intent1 = new Intent(context, AgreementActivity.class);
								intent1.putExtra("URL","http://m.tollpay.example/m/free/n.htm?account=j&page=app_pay_detail&conCode="+encodeParam(str1));
								intent1.putExtra("name","退款通知");
								intent1.putExtra("messageid",str2);
								intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent1);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
                    break;

					// Bank check results open MessageAuthActivity without a login check, passing
					// the result name as testUserState.
					case "BANK_AUTH_PASS": //银行鉴权通过
						Intent intent6 = new Intent(context, MessageAuthActivity.class);
						intent6.putExtra("testUserState","BANK_AUTH_PASS");
						intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent6);
                    break;

					case "BANK_AUTH_REJECT": //银行鉴权拒绝
						Intent intent3 = new Intent(context, MessageAuthActivity.class);
						intent3.putExtra("testUserState","BANK_AUTH_REJECT");
						intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent3);
                    break;

					// Certification results skip both the login check and the try block. Only the
					// part before the first comma is used, and split[0] always exists, even when
					// the code has no comma.
					case "REALNAME_PASS_MESSAGE": //实名认证

						// Variables declared directly under a case share the whole switch's scope,
						// which is why the next case uses the names str4, split2 and str6.
						String str = jsonObject.get("code").getAsString();
						String[] split = str.split(",");
						String str5 = encodeParam(split[0]);

						Intent intent4 = new Intent(context, AgreementActivity.class);
						intent4.putExtra("URL","http://m.tollpay.example/zpay/certifyRealName/free/certifyResult.htm?code="+str5);
						Log.d(TAG,"http://m.tollpay.example/zpay/certifyRealName/free/certifyResult.htm?code="+str5);
						intent4.putExtra("name","认证通知");
						intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent4);

					break;

					case "REALNAME_REJECT_MESSAGE": //实名认证
                        String str4 = jsonObject.get("code").getAsString();
                        String[] split2 = str4.split(",");
                        String str6 = encodeParam(split2[0]);

                        Intent intent5 = new Intent(context, AgreementActivity.class);
                        intent5.putExtra("URL","http://m.tollpay.example/zpay/certifyRealName/free/certifyResult.htm?code="+str6);
                        Log.d(TAG,"http://m.tollpay.example/zpay/certifyRealName/free/certifyResult.htm?code="+str6);
                        intent5.putExtra("name","认证通知");
                        intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent5);
                    break;
					// Opens the coupon screen with no data from the push.
					case "TICKET_MESSAGE":
                        Intent intent2 = new Intent(context,CouponActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    break;
					case "UESRIDEA_RESULT_MESSAGE": //意见反馈

						Intent intent7 = new Intent(context, FeedbackDetailActivity.class);
						intent7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent7);

					break;

					// The part of the code before the first comma is passed to the billing record
					// screen as "id".
					case "MONTH_TICKET_RECHARGE_MESSAGE":
						String doorTicketNumber = jsonObject.get("code").getAsString();

						Intent in = new Intent(context, BillingRecordActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra("id",doorTicketNumber.split(",")[0]);
						context.startActivity(in);
					break;
			}
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG,bundle.toString());
        	Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		}
	}

	//处理通知
	private void receivingNotification(Context context, Bundle bundle) {
		// Handles a notification as it arrives, before any tap. After logging the title, alert and
		// id, it tests the extra's "type" against a chain of separate ifs. Because type is a
		// single string, at most one block acts.
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		Log.d(TAG, " title : " + title);
		String message = bundle.getString("cn.jpush.android.ALERT");
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		Log.d(TAG, "extra : " + extras);
		Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
		int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
		Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		JsonParser parser=new JsonParser();
		JsonObject jsonObject= parser.parse(extras).getAsJsonObject();
		String type=jsonObject.get("type").getAsString();
		Log.d(TAG,""+type);
		// Sends the Bluetooth-off local broadcast first, then opens PaymentActivity with the whole
		// push bundle, with no login check on this path.
		if("PAY_MESSAGE".equals(type)){

			sendBleOffBroadcast(context);

			try {
				Intent intent1 = new Intent(context, PaymentActivity.class);
				intent1.putExtras(bundle);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Only the part of the code before the first comma is passed, as intentConCodeStr; a
		// missing code is caught and nothing opens.
		if("INSUFFICIENT_BALANCE".equals(type)){
			sendBleOffBroadcast(context);
			try {
				String str = jsonObject.get("code").getAsString();
				String[] split = str.split(",");
				Intent intent = new Intent(context, PaymentActivity.class);
				intent.putExtra("intentConCodeStr",split[0]);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Payment results open the payment history screen after the Bluetooth-off broadcast.
		if ("PAY_RESULT_MESSAGE".equals(type)){
			try {
				sendBleOffBroadcast(context);
				Intent intent = new Intent(context, PayHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		Log.d(TAG,""+type);
		// Station entry acts only for a fresh pushTime. It then sends three local broadcasts, scan
		// with the message under "ssd", message and enter, and then asks for Bluetooth off. A
		// stale push does nothing beyond logging.
		if ("ENTER_STATION".equals(type)){

			Log.d(TAG,""+type);
			Log.d(TAG,""+jsonObject.toString());

			String msg = jsonObject.get("msg").getAsString();
			// pushTime is read as epoch milliseconds and compared against the device clock in
			// times.
			Long yyTime = jsonObject.get("pushTime").getAsLong();

			Log.d(TAG,""+msg);
			Log.d(TAG,""+yyTime);
			if (times(yyTime)){
				Log.d(TAG,"进站发消息");
				Intent intent=new Intent("com.welranex.ui.scan");
				intent.putExtra("ssd", msg);//进站
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				Intent intent2 = new Intent("com.welranex.ui.message");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
				Intent intent3 = new Intent("com.welranex.enter.message");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);

				// 通知MainActivity 关闭蓝牙
				sendBleOffBroadcast(context);
			}
		}

		//出站
		if ("OUT_STATION".equals(type)){
			// Exit clears the stored car number and color before the freshness check, so even a
			// stale exit push clears them.
			PreferencesUtils.getInstance(context).put("carNo","");
			PreferencesUtils.getInstance(context).put("carColor", "");

			String msg = jsonObject.get("msg").getAsString();

			Log.d(TAG,""+msg);

			Long yyTime = jsonObject.get("pushTime").getAsLong();
			if (times(yyTime)){
				Log.d(TAG,"出站发消息");
				Intent intent=new Intent("com.welranex.ui.scan");
				// Exit uses the key "ssa" on the scan broadcast where entry uses "ssd", and its
				// third broadcast is the outstie action.
				intent.putExtra("ssa", msg);//出站
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				Intent intent2 = new Intent("com.welranex.ui.message");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
				Intent intent3 = new Intent("com.welranex.ui.outstie");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);

				// 通知MainActivity 关闭蓝牙
				sendBleOffBroadcast(context);
			}
		}

		// Certification and bank check results are stored as "1" for pass and "2" for reject.
		if ("REALNAME_PASS_MESSAGE".equals(type)){    //实名认证
			PreferencesUtils.getInstance(context).put("uCertifyState","1");
		}
		if("REALNAME_REJECT_MESSAGE".equals(type)){   //实名认证
			PreferencesUtils.getInstance(context).put("uCertifyState","2");
		}
		if ("BANK_AUTH_PASS".equals(type)){           //银行鉴权
			PreferencesUtils.getInstance(context).put("testUserState","1");
		}
		if("BANK_AUTH_REJECT".equals(type)){          //银行鉴权
			PreferencesUtils.getInstance(context).put("testUserState","2");
		}
	}

	/**
	 * LocalBroadcastManager delivers only to receivers in this app that registered for this exact
	 * action string; the "switch" extra carries "off".
	 */
	private void sendBleOffBroadcast(Context context) {
		Intent intent = new Intent("com.welranex.MainActivity.BleAction");
		intent.putExtra("switch", "off");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	// 拼接所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds newline-separated "key:..., value:..." text from the bundle. The notification id
		// is read as an int and the connection change as a boolean, while the extra is expanded
		// with one line per JSON key. For example, an extra of {"type":"SYSTEM"} adds
		// "key:cn.jpush.android.EXTRA, value: [type - SYSTEM]". An empty extra is skipped with an
		// info log, and bad JSON adds nothing for that key.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 处理自定义消息，打开新消息界面
	private void processCustomMessage(Context context, Bundle bundle) {
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			System.out.println("收到了自定义消息。消息内容是：" + message);
			//cn.jpush.android.EXTRA，就收到了自定义消息的extra字段。这是一个JSON字符串。
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			System.out.println("收到了自定义消息。extra是：" + extras);
			Map<String, String> map = new HashMap<String, String>();
			if(extras != null){
				try {
					JSONObject extraJson = new JSONObject(extras);
					//取extras里面的key
					String mKey = extraJson.getString("key");
					map.put("key",mKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			map.put("message", message);
			Calendar calendar = Calendar.getInstance();
			Date mDate = calendar.getTime();
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
			String mTime = date.format(mDate);
			map.put("date", mTime);
			Intent i=new Intent(context, NewMessageReceiedActivity.class);
			Bundle mBundle = new Bundle();
			i.putExtras(mBundle);
			context.startActivity(i);
	}

	/**
	 * Returns "" for null; otherwise it applies form encoding in UTF-8. For example, "a b&c"
	 * becomes "a+b%26c", so a stray & in a code cannot split the query string.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Tells whether a push is fresh, meaning it is at most 300000 ms (five minutes) old. A push 4
	 * minutes old gives a difference of 240000 and true; one 6 minutes old gives 360000 and false.
	 * A pushTime ahead of the device clock gives a negative difference and also counts as fresh.
	 */
	private Boolean times(Long yyTime){

		Long nowTime = System.currentTimeMillis();

		if (nowTime - yyTime > (1*60*1000*5)){
			return false;
		}else {
			return true;
		}

	}

}
