/*
 * Minimal BaseActivity subclass that shows the test layout titled 测试, with an up arrow and no
 * initialisation work.
 */
package com.sytator.cemanager.activity;

import com.sytator.cemanager.R;

public class TestActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_test;
    }

    @Override
    protected String getToolbarTitle() {
        return "测试";
    }

    @Override
    protected void init() {

    }

    @Override
    protected boolean hasBack() {
        return true;
    }
}
