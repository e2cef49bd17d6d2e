/*
 * Hosts a two-page ViewPager, with a scanner fragment on page 0 and a payment-code fragment on
 * page 1, under a header whose title, icons and label colours follow the current page. Header taps
 * call setCheck and then move the pager. Swipes update the header once the pager starts settling.
 * release drops the pager reference.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.FragmentAdapter;
import com.welranex.financepay.fragment.PayZxingFramgent;
import com.welranex.financepay.fragment.SacnFramgents;

import java.util.ArrayList;

public class SimpleSacnActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private RelativeLayout rl_nocardpass,rl_nocardscan;
    private ImageView simple_sacn,simple_card;
    private TextView tv_simplepass,tv_simplesacn;
    private LinearLayout image_back4;

    private TextView scan_title1;
    private ViewPager vpr;
    /**
     * List order fixes the page index: 0 is SacnFramgents and 1 is PayZxingFramgent.
     */
    private ArrayList<Fragment> list;//保存Fragment
    private FragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_simple);
        hideToolBar();
        init();
    }

    private void init(){
        rl_nocardpass = (RelativeLayout)findViewById(R.id.rl_nocardpass);
        rl_nocardscan = (RelativeLayout)findViewById(R.id.rl_nocardscan);
        image_back4 = (LinearLayout) findViewById(R.id.image_back4);
        image_back4.setOnClickListener(this);
        rl_nocardpass.setOnClickListener(this);
        rl_nocardscan.setOnClickListener(this);
        scan_title1 = (TextView)findViewById(R.id.scan_title1);
        simple_card = (ImageView)findViewById(R.id.simple_card);
        simple_sacn = (ImageView)findViewById(R.id.simple_sacn);
        tv_simplesacn = (TextView)findViewById(R.id.tv_simplesacn);
        tv_simplepass = (TextView)findViewById(R.id.tv_simplepass);
        tv_simplepass.setText("付款码");
        vpr = (ViewPager)findViewById(R.id.vpr);
        setList();
    }

    private void setList(){
        list = new ArrayList<>();
        SacnFramgents sacnFramgents = new SacnFramgents();
        list.add(sacnFramgents);

        PayZxingFramgent payZxingFramgent =new PayZxingFramgent();
        list.add(payZxingFramgent);

        mAdapter = new FragmentAdapter(getSupportFragmentManager(),list);
        mAdapter.notifyDataSetChanged();

        vpr.setAdapter(mAdapter);
        // Opens on the scan page and paints the header for index 0 before the page listener is
        // attached, so the first frame already matches.
        vpr.setCurrentItem(0);
        setCheck(0);
        vpr.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // State 2 is ViewPager.SCROLL_STATE_SETTLING, so the header switches as soon as a swipe is
        // released, using getCurrentItem as the target page.
        if (state == 2) {
            switch (vpr.getCurrentItem()) {
                case 0:
                    setCheck(0);
                    break;
                case 1:
                    setCheck(1);
                    break;
            }
        }
    }

    /**
     * po 0 highlights the scan tab in white and greys the payment tab, 1 does the reverse, and any
     * other value changes nothing.
     */
    private void setCheck(int po) {
        switch (po) {
            case 0:
                scan_title1.setText("扫一扫");
                simple_sacn.setBackgroundResource(R.mipmap.image_scan_white);
                simple_card.setBackgroundResource(R.mipmap.passphrase_grey);
                tv_simplesacn.setTextColor(getResources().getColor(R.color.white));
                tv_simplepass.setTextColor(getResources().getColor(R.color.grey3));
                break;
            case 1:
                scan_title1.setText("付款码");
                simple_sacn.setBackgroundResource(R.mipmap.scan);
                simple_card.setBackgroundResource(R.mipmap.passphrase);
                tv_simplesacn.setTextColor(getResources().getColor(R.color.grey3));
                tv_simplepass.setTextColor(getResources().getColor(R.color.white));
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back4:
                finish();
                break;
            case R.id.rl_nocardpass:
                // setCheck runs before setCurrentItem, so the header updates even when the pager
                // is already on that page.
                setCheck(1);
                vpr.setCurrentItem(1);
                break;
            case R.id.rl_nocardscan:
                setCheck(0);
                vpr.setCurrentItem(0);
                break;
        }

    }
    @Override
    protected void release() {
        super.release();
        // Only the field is cleared; the adapter and fragment list stay as they are.
        if (vpr != null) {
            vpr = null;
        }
    }

}
