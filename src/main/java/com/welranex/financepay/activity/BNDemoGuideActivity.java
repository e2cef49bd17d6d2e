/*
 * Shows the navigation guide layout and, for its whole lifetime, is listed in the activity list of
 * whichever screen its type extra names: onCreate adds it and onDestroy removes it, both through
 * getActivityList. The exit button calls release before finishing.
 */
package com.welranex.financepay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welranex.financepay.R;

import java.util.List;

/**
 * 导航引导页：算路成功后由 ToPathActivity（type=topath）或 BaiDuMapActivity（type=HOMEFRAMGENT 时
 * 以请求码 HOMEFRAMGENT 打开）打开，extras 带路线起点 ROUTE_PLAN_NODE。
 * 打开期间登记在启动它的页面的 activityList 中，那边据此不重复打开引导页。
 * 以 HOMEFRAMGENT 打开时，退出导航会带回结果，BaiDuMapActivity 收到后一并关闭。
 */
public class BNDemoGuideActivity extends BaseActivity {

    private Button butn_exit_navi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_navi_guide);
        setTitle("导航");
        showBackImage(true);
        getActivityList().add(this);
        if ("HOMEFRAMGENT".equals(getIntent().getStringExtra("type"))) {
            // The result is set at creation, so finishing by any route, back or the exit button,
            // returns RESULT_OK with the original intent.
            setResult(RESULT_OK, getIntent());
        }
        butn_exit_navi = (Button) findViewById(R.id.butn_exit_navi);
        butn_exit_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                finish();
            }
        });
    }

    /**
     * 启动本页的页面所持有的列表
     */
    private List<Activity> getActivityList() {
        // Any other type, or no type at all, uses the BaiDuMapActivity list.
        if ("topath".equals(getIntent().getStringExtra("type"))) {
            return ToPathActivity.activityList;
        }
        return BaiDuMapActivity.activityList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the same type extra, so the removal hits the list the page was added to.
        getActivityList().remove(this);
    }
}
