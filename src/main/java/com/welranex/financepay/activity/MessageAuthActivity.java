/*
 * Shows the outcome of a bank authentication review, chosen by the testUserState extra.
 * BANK_AUTH_PASS sets the approved title, image and texts, and BANK_AUTH_REJECT sets the rejected
 * ones. Any other value leaves the layout's defaults and no title.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welranex.financepay.R;

public class MessageAuthActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_msgauth);
        if ("BANK_AUTH_PASS".equals(getIntent().getStringExtra("testUserState"))){
            setTitle("审核通过");
            initView();
        }else if ("BANK_AUTH_REJECT".equals(getIntent().getStringExtra("testUserState"))){
            setTitle("审核未通过");
            initViews();
        }

        // The back button is shown in every case, including an unknown state.
        showBackImage(true);
    }
    public void initView(){
        findViewById(R.id.image_ddd).setBackgroundResource(R.mipmap.ddd);
        ((TextView)findViewById(R.id.text_title)).setText("审核通过");
        ((TextView)findViewById(R.id.text_content)).setText("恭喜您可以使用无卡通行功能");
    }
    public void initViews(){
        findViewById(R.id.image_ddd).setBackgroundResource(R.mipmap.bbb);
        ((TextView)findViewById(R.id.text_title)).setText("审核未通过");
        ((TextView)findViewById(R.id.text_content)).setText("您不满足内测申请条件");
    }
}
