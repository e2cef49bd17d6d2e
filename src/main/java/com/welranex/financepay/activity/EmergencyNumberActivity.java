/*
 * Shows three phone-number lists as tabs in a ViewPager joined to a sliding tab strip. The adapter
 * caches each tab's fragment in an activity field, so one instance per tab is reused. After the
 * adapter is set, reflection replaces the ViewPager's private scroller with a fixed-duration one
 * so page switches take 100 ms. The tab strip is then styled, with sizes converted through the
 * display metrics read in initview.
 */
package com.welranex.financepay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.baidu.mapapi.SDKInitializer;
import com.welranex.financepay.R;
import com.welranex.financepay.fragment.AlartFramgent;
import com.welranex.financepay.fragment.SafeFramgent;
import com.welranex.financepay.fragment.ServiceFramgent;
import com.welranex.view.FixedSpeedScroller;

import java.lang.reflect.Field;

public class EmergencyNumberActivity extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private DisplayMetrics dm;
    private AlartFramgent alart;
    private ServiceFramgent high;
    private SafeFramgent safe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before the layout is set.
        SDKInitializer.initialize(getApplicationContext());
        setContentLayout(R.layout.activity_emergency_number);
        setTitle("查号码");
        showBackImage(true);
        initview();
    }

    private void initview() {
        // The metrics are stored first because setTabsValue uses them for its dp and sp
        // conversions.
        dm = getResources().getDisplayMetrics();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.job_viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // 将ViewPager和tabstrip关联起来
        tabs.setViewPager(viewPager);
        // Runs after the adapter is set; if reflection fails, the ViewPager keeps its default
        // scroll speed.
        controlViewPagerSpeed();
        setTabsValue();
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(0);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#65a6ff"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * The title count also sets the page count, so getItem only ever sees positions 0 to 2.
         */
        private final String[] titles = {"高速报警", "服务热线", "保险公司"};

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is created on first request and kept in its field, so later calls for
            // the same position return that instance.
            switch (position) {
                case 0:
                    if (alart == null) {
                        alart = new AlartFramgent();
                    }
                    return alart;
                case 1:
                    if (high == null) {
                        high = new ServiceFramgent();
                    }
                    return high;
                case 2:
                    if (safe == null) {
                        safe = new SafeFramgent();
                    }
                    return safe;

                default:
                    // Not reached while getCount returns 3.
                    return null;
            }
        }

    }

    // 自定义ViewPager翻页滑动时间
    FixedSpeedScroller mScroller = null;

    /**
     * Reaches the ViewPager's private mScroller field through reflection and sets it to a scroller
     * with an accelerate interpolator and a 100 ms duration. Any lookup or access exception is
     * printed and leaves the pager unchanged.
     */
    private void controlViewPagerSpeed() {
        try {
            // 获取ViewPager中名为mScroller的字段
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            // The field is private, so access must be enabled before it can be set.
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            // 设置滑动时长
            mScroller.setmDuration(100);
            // 将mScroller赋值给viewPager的该字段
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
