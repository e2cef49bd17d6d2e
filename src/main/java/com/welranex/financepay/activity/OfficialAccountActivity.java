/*
 * Shows a screen with a bundled image and shares that image to a WeChat chat through the WeChat
 * OpenSDK. onCreate builds the layout without the toolbar, wires the back and share buttons, and
 * creates the IWXAPI instance that both share methods send through; onDestroy detaches it.
 */
package com.welranex.financepay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welranex.financepay.R;
import com.welranex.financepay.wxapi.Util;

public class OfficialAccountActivity extends BaseActivity {
    public ImageView image_share, image_back;
    public IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_officail_account);
        hideToolBar();
        init();
        // wxapi is assigned after init has wired the listeners; it is only read inside click
        // handlers, which run after onCreate returns.
        wxapi = WXAPIFactory.createWXAPI(OfficialAccountActivity.this, "YOUR_WECHAT_APP_ID");
    }

    private void init() {
        image_share = (ImageView) findViewById(R.id.image_share);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePictrue();
            }
        });
    }

    /**
     * Builds a web-page share with a title, a description and a 150x150 thumbnail scaled from
     * R.mipmap.official, and sends it to a chat session.
     */
    public void share() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://m.payment.example/zpay/share/free/consume.htm?";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "示例支付公众号";
        msg.description = "微信中长按图片即可添加公众号";
        Bitmap thum = BitmapFactory.decodeResource(this.getResources(), R.mipmap.official);//获取本地图片资源
        Bitmap thumBmp = Bitmap.createScaledBitmap(thum, 150, 150, true);
        msg.setThumbImage(thumBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "imgshareappdata";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
    }

    /**
     * The full bitmap is wrapped as the shared image, and a 150x150 thumbnail is scaled from it
     * before bmp.recycle() is called, because scaling reads its pixels. Util.bmpToByteArray then
     * turns the thumbnail into the bytes for thumbData.
     */
    private void sharePictrue() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.official);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "imgshareappdata";
        req.message = msg;
        // WXSceneSession sends the message to a single chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxapi != null) {
            wxapi.detach();
        }
    }
}
