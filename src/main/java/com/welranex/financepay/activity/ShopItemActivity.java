/*
 * Shows one points-shop product and lets the user exchange points for it. initView fills the
 * image, price and remaining count from the intent extras set by ShopActivity. The button posts
 * the exchange with the same product id and score. A loading dialog opens before the request and
 * closes in onFinish. On success the server's message is toasted and the screen closes, returning
 * to ShopActivity, which reloads on resume.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;

/**
 * 积分商品兑换界面
 */
public class ShopItemActivity extends BaseActivity {

    private String TAG = "ShopItemActivity";
    private ImageView image_shopitem;
    private TextView text_jifen;
    private TextView text_shuliangs;
    private Button butn_cashing;
    private RemindDialog loginDialog;
    /**
     * Read once in onCreate and sent with every exchange request from this screen.
     */
    private String tokenId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_shopitem);
        setTitle("抵用券");
        showBackImage(true);
        tokenId = PreferencesUtils.getInstance(this).get("tokenId");
        initView();
    }

    public void  initView() {
        butn_cashing = (Button) findViewById(R.id.butn_cashing);
        butn_cashing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new exchange request.
                httpCashing();

            }
        });

        Intent intent = getIntent();
        image_shopitem = (ImageView) findViewById(R.id.image_shopitem);//此页图片
        String image = intent.getStringExtra("productImg");
        // The extra holds a path relative to the server's base folder, so it is appended to that
        // base before Glide loads it into the view.
        Glide.with(this).load("http://m.paycenter.example/zpay/" + image).into(image_shopitem);


        text_jifen = (TextView) findViewById(R.id.text_jifen);//此页所需扣取积分
        // Missing extras fall back to 0 for both the price and the remaining count.
        int score = intent.getIntExtra("score", 0);
        text_jifen.setText(score + "");
        text_shuliangs = (TextView) findViewById(R.id.text_shuliangs);//余量
        int num = intent.getIntExtra("productNum", 0);
        text_shuliangs.setText(num + "");
    }

    /**
     *Http协议  兑换积分接口 post 提交
     */
    private void httpCashing() {
        String token = PreferencesUtils.getInstance(ShopItemActivity.this).get("uCode");
        showLoadingDialog(this, "正在兑换");

        // Values are read again from the launching intent rather than kept from initView, so the
        // request uses the same product and score that the screen displays.
        String productId = getIntent().getStringExtra("productId");
        int score = getIntent().getIntExtra("score", 0);

        RequestParams rpg = new RequestParams();
        rpg.put("uCode",token);
        rpg.put("productId", productId);
        rpg.put("score", score);
        rpg.put("tokenId", tokenId);
        HttpUtil.post("http://m.paycenter.example/zpay/mobile/free/replaceScore.htm", rpg, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response);
                // The reply's message field is shown whatever it says, and the screen then
                // finishes.
                String message = asJsonObject.get("message").getAsString();
                showToast(message);
                finish();
            }

            @Override
            public void onFailuerShowMsg(String result) {
                super.onFailuerShowMsg(result);
                // Same handling as the balance request in ShopActivity: the two account-state
                // messages go to setNull, and anything else becomes a toast.
                if ("重复登录".equals(result)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(result)){
                    setNull("您的账户已被冻结");
                } else {
                    showToast(result);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog opened at the top of httpCashing is closed here rather than in each
                // result branch.
                finalizeLoadingDialog();
            }
        });
    }


}
