/*
 * Lets the user choose among three ticket options, sent as "1", "0" and "2" and tied to the rows
 * lll_jine, lll_time and lll_bushiyong. The current choice is restored from the preferences
 * uSortCriteria and isUseTicket and is shown by giving one image isblueradius and the other two
 * blueradius. A tap moves the mark at once and posts the code with the stored uCode; preferences
 * change only after the server reports success.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.PreferencesUtils;

public class RuleActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lll_jine,lll_time,lll_bushiyong;
    private ImageView image_time,image_jine,image_bushiyong;
    /**
     * Holds the selected code; each tap writes it, but the requests use the tapped value directly.
     */
    private String paixu = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_rule);
        setTitle("使用规则");
        showBackImage(true);
        initView();
    }

    public void initView(){
        image_bushiyong = (ImageView)findViewById(R.id.image_bushiyong);
        image_time = (ImageView)findViewById(R.id.image_time);
        image_jine = (ImageView)findViewById(R.id.image_jine);
        // With no stored sort and tickets not set to "0", the default is "1". An isUseTicket of
        // "0" marks the third row whatever sort is stored. Otherwise the stored sort picks the
        // mark, and a value other than "0" or "1" leaves the images as the layout defines them.
        if(TextUtils.isEmpty(PreferencesUtils.getInstance(this).get("uSortCriteria")) && !"0".equals(PreferencesUtils.getInstance(this).get("isUseTicket"))){
            paixu = "1";
            image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
            image_time.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
            image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
        }else if("0".equals(PreferencesUtils.getInstance(this).get("isUseTicket"))){
            image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
            image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
            image_time.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
        }else{
            paixu = PreferencesUtils.getInstance(this).get("uSortCriteria");
            if("1".equals(paixu)){
                image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
                image_time.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
            }
            if("0".equals(paixu)){
                image_time.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
                image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
            }
        }

        lll_jine  = (LinearLayout)findViewById(R.id.lll_jine);
        lll_jine.setOnClickListener(this);
        lll_time = (LinearLayout)findViewById(R.id.lll_time);
        lll_time.setOnClickListener(this);
        lll_bushiyong = (LinearLayout)findViewById(R.id.lll_bushiyong);
        lll_bushiyong.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each row marks its own image, clears the other two, then sends its code.
        switch (view.getId()){
            case  R.id.lll_bushiyong:
                paixu = "2";
                image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
                image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                image_time.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                httpConf("2");
                break;
            case R.id.lll_jine:
                paixu = "1";
                image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
                image_time.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                httpConf("1");
                break;
            case R.id.lll_time:
                paixu = "0";
                image_time.setImageDrawable(getResources().getDrawable(R.mipmap.isblueradius));
                image_jine.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                image_bushiyong.setImageDrawable(getResources().getDrawable(R.mipmap.blueradius));
                httpConf("0");
                break;
        }
    }

    /**
     * type is final because the anonymous handler reads it when the response arrives.
     */
    private void httpConf(final String type){
        RequestParams params = new RequestParams();
        params.put("uCode", PreferencesUtils.getInstance(this).get("uCode"));
        params.put("uSortCriteria", type);
        HttpUtil.post("https://m.app.example/zpay/ticket/free/configTicket.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // "2" is stored only as isUseTicket "0", so the last sort choice is kept for
                // later. "0" and "1" store the sort and set isUseTicket to "1".
                if("2".equals(type)){
                    PreferencesUtils.getInstance(RuleActivity.this).put("isUseTicket", "0");
                }else{
                    PreferencesUtils.getInstance(RuleActivity.this).put("uSortCriteria", type);
                    PreferencesUtils.getInstance(RuleActivity.this).put("isUseTicket", "1");
                }
            }

            @Override
            public void onFailuerShowMsg(String s) {
                super.onFailuerShowMsg(s);
                // The two session messages go to setNull with the same text, and any other message
                // is shown as a toast. The marks changed on tap are left as they are.
                if("重复登录".equals(s)){
                    setNull("重复登录");
                }else  if("您的账户已被冻结".equals(s)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(s);
                }
            }
        });
    }

}
