/*
 * Shows invoice history as three swipeable fragment pages in the order apply, mail, finish. A
 * NavigationTabStrip is bound to the same ViewPager and acts as its tab bar.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.library.navigationtabstrip.NavigationTabStrip;
import com.welranex.financepay.R;
import com.welranex.financepay.adapter.FragmentAdapter;
import com.welranex.financepay.fragment.ApplyFramgent;
import com.welranex.financepay.fragment.FinishFramgent;
import com.welranex.financepay.fragment.MailFramgent;

import java.util.ArrayList;

public class InvoiceHistoryActivity extends BaseActivity {
    private ViewPager viewPager;
    private NavigationTabStrip mBottomNavigationTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invoicehistory);
        setTitle("发票记录");
        showBackImage(true);
        init();
    }

    public void init() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        //申请 邮寄 完成
        fragments.add(new ApplyFramgent());

        fragments.add(new MailFramgent());

        fragments.add(new FinishFramgent());

        viewPager = (ViewPager) findViewById(R.id.vp);
        mBottomNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.nts_bottom);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        // With three pages, a limit of 2 on each side keeps every page's view created, whichever
        // page is showing.
        viewPager.setOffscreenPageLimit(2);
        // The strip starts on index 0, the apply page.
        mBottomNavigationTabStrip.setViewPager(viewPager, 0);
    }
}
