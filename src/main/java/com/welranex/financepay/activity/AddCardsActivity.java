/*
 * Fetches the current user's bound bank cards when the screen is created and keeps the
 * bindBankCard value of the first card. The button asks for confirmation through RemindDialog and
 * then posts that value to remove the card. Both requests read their host from the bankcard.host
 * system property, which has a fixed fallback. They also share the same failure handling, and a
 * successful removal shows a toast and closes the screen.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.view.RemindDialog;

public class AddCardsActivity extends BaseActivity {
    private Button butn_bindcards;
    /**
     * Empty until GetCard succeeds with at least one card, so a removal confirmed before then, or
     * with no cards, sends an empty value.
     */
    private String bindBankCard = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_addcards);
        setTitle("代扣账户");
        showBackImage(true);
        initViews();
        GetCard();
    }

    public void initViews() {
        butn_bindcards = (Button) findViewById(R.id.butn_bindcards);
        butn_bindcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage();
            }
        });
    }

    private void showMessage() {
        new RemindDialog(context, "请确认是否解绑银行卡", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RemoveBankCard();
            }
        }).show();
    }

    private void GetCard() {
        RequestParams params=new RequestParams();
        params.put("uCode",getCode());
        // The host comes from the bankcard.host system property and falls back to a fixed default
        // when the property is unset.
        HttpUtil.post("http://" + System.getProperty("bankcard.host", "192.168.1.126") + "/zpay/mobile/free/findBankCards.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                JsonArray cards = new JsonParser().parse(s).getAsJsonObject().getAsJsonArray("value");
                // Only the first card is kept, so with several bound cards the removal targets
                // index 0, and with none the field is reset to empty.
                bindBankCard = cards.size() > 0 ? cards.get(0).getAsJsonObject().get("bindBankCard").getAsString() : "";
            }
            @Override
            public void onFailuerShowMsg(String test) {
                super.onFailuerShowMsg(test);
                // The two account-state messages are passed to setNull with the same text, while
                // any other failure message is only shown as a toast.
                if ("重复登录".equals(test)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(test)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(test);
                }
            }
        });

    }

    private void RemoveBankCard() {
        RequestParams params=new RequestParams();
        params.put("uCode",getCode());
        params.put("bindBankCard",bindBankCard);
        // Resolves the host the same way as GetCard, so both calls reach the same server.
        HttpUtil.post("http://" + System.getProperty("bankcard.host", "192.168.1.126") + "/zpay/mobile/free/removeBankCard.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                showToast("解绑成功");
                // Finishing after success means the card list is not fetched again on this screen.
                finish();
            }
            @Override
            public void onFailuerShowMsg(String test) {
                super.onFailuerShowMsg(test);
                if ("重复登录".equals(test)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(test)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(test);
                }
            }
        });
    }
}
