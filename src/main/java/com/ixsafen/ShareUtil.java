/*
 * Sets up QQ and WeChat clients and shares a web link through each. regToQQ must run before
 * shareToQQ, and regToWX before shareToWXSceneSession. Each share method uses the client its
 * register call creates, and that field stays null until then. The Tencent instance can also be
 * read or replaced through a getter and setter.
 */
package com.ixsafen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareUtil {
	private IWXAPI iwxapi;
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public Tencent getTencent() {
		return tencent;
	}
	public void setTencent(Tencent tencent) {
		this.tencent = tencent;
	}
	public Tencent tencent;

	/**
	 * 向QQ注册app
	 *
	 * @param context
	 */
	public void regToQQ(Context context) {
		tencent = Tencent.createInstance(QQ_APP_ID, context);
	}
	/**
	 * 向微信注册app
	 *
	 * @param context
	 */
	public void regToWX(Context context) {
		iwxapi = WXAPIFactory.createWXAPI(context, "你的微信appid", false);
		iwxapi.registerApp("你的微信appid");
	}

	/**
	 * 分享到QQ
	 *
	 * @param listener
	 *            分享回调
	 * @param url
	 *            分享链接
	 * @param title
	 *            标题
	 * @param discription
	 *            描述
	 */
	public void shareToQQ(final Activity activity, String url, String title,
                          String discription, IUiListener listener) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", discription);
		params.putString("targetUrl", url);
		// The image URL is fixed, so every QQ share shows the same picture whatever link is
		// shared.
		params.putString("imageUrl", "http://m.payapp.example/zpay/images/logo.png");
		tencent.shareToQQ(activity, params, listener);
	}

	/**
	 * 分享至微信会话
	 *
	 * @param url
	 *            分享链接
	 * @param title
	 *            标题
	 * @param discription
	 *            描述
	 */
	public void shareToWXSceneSession(String url, String title,
                                      String discription,String transaction) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = discription;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The caller's transaction string is copied onto the request unchanged. WXSceneSession
		// sends the link to a chat.
		req.transaction = transaction;
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		iwxapi.sendReq(req);
	}

	public static String getQqAppId() {
		return QQ_APP_ID;
	}
}
