/*
 * Shows the travel service screen with its layout, title and back button; initView, called from
 * onCreate, has an empty body.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;

import com.welranex.financepay.R;

public class TravelServiceActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_travel);
        setTitle("出行服务");
        showBackImage(true);
        initView();
    }

    public void initView() {

    }

}
