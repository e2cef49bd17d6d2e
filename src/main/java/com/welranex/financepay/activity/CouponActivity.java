/*
 * Shows the user's coupons in three swipeable pages, one fragment per page, with a tab strip bound
 * to the pager so the selected tab follows the visible page. The listener passed to OnClickNoUser,
 * together with its label, opens RuleActivity.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.library.navigationtabstrip.NavigationTabStrip;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.FragmentAdapter;
import com.welranex.financepay.fragment.ExpireFramgent;
import com.welranex.financepay.fragment.IsUseFramgent;
import com.welranex.financepay.fragment.NoUseFramgent;

import java.util.ArrayList;

/**
 * 功能描述:我的优惠卷
 */

public class CouponActivity extends BaseActivity {

    private ViewPager viewPager;
    private NavigationTabStrip mBottomNavigationTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_coupons);
        setTitle("我的券包");
        showBackImage(true);
        init();

    }

    public void init() {

        // The order of this list sets the page order: index 0 is NoUseFramgent, 1 is IsUseFramgent
        // and 2 is ExpireFramgent.
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(new NoUseFramgent());
        list.add(new IsUseFramgent());
        list.add(new ExpireFramgent());

        viewPager = (ViewPager) findViewById(R.id.vp);
        mBottomNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.nts_bottom);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        // There are three pages, so a limit of 2 keeps every page alive whichever one is showing,
        // and switching tabs rebuilds no fragment.
        viewPager.setOffscreenPageLimit(2);
        // The strip is bound after the adapter is set and starts on index 0, the NoUseFramgent
        // page.
        mBottomNavigationTabStrip.setViewPager(viewPager, 0);
        OnClickNoUser(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(CouponActivity.this,RuleActivity.class));
            }
        }, "使用规则");

    }

}
