/*
 * Hosts two fragment pages in a ViewPager, a scan page and a passphrase page, under a custom
 * header with two tab buttons. setCheck keeps the title, tab icons and tab text colours in step
 * with the page. It is called both from tab clicks and when a swipe settles. A local broadcast
 * receiver registered in onCreate closes the screen when the Outstie action arrives, and release
 * unregisters it.
 */
package com.welranex.financepay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.FragmentAdapter;
import com.welranex.financepay.fragment.SacnNoCardFramgent;
import com.welranex.financepay.fragment.ZXingFramgent;

import java.util.ArrayList;

/**
 * 两个fragments 切换界面  无卡通行
 */
public class SimpleNoCardActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Senders must use this action with LocalBroadcastManager to close this screen. Broadcasts
     * sent through the system-wide sendBroadcast do not reach this receiver.
     */
    public final static String Outstie = "com.welranex.ui.outstie";

    private ViewPager vpr;
    private LinearLayout image_back4;
    private RelativeLayout rl_nocardpass;
    private RelativeLayout rl_nocardscan;
    private TextView scan_title1; //扫一扫+title

    private FragmentAdapter mAdapter;
    private ArrayList<Fragment> list;
    private ImageView simple_card;
    private ImageView simple_sacn;
    private TextView tv_simplesacn;
    private TextView tv_simplepass;

    private OutStie receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_simple);
        hideToolBar();
        init();
        receiver = new OutStie();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Outstie);
        // Registered with the local manager, so only broadcasts from within this app's process are
        // delivered; release undoes this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * 初始化组件
     */
    private void init() {
        rl_nocardpass = (RelativeLayout) findViewById(R.id.rl_nocardpass);//点击口令验证
        rl_nocardscan = (RelativeLayout) findViewById(R.id.rl_nocardscan);//点击扫一扫验证 无卡通行
        image_back4 = (LinearLayout) findViewById(R.id.image_back4);//点击返回
        image_back4.setOnClickListener(this);
        rl_nocardpass.setOnClickListener(this);
        rl_nocardscan.setOnClickListener(this);
        scan_title1 = (TextView) findViewById(R.id.scan_title1);
        // setList calls setCheck(0) straight after, which replaces this title with the scan title.
        scan_title1.setText("虚拟卡通行");
        simple_card = (ImageView) findViewById(R.id.simple_card);
        simple_sacn = (ImageView) findViewById(R.id.simple_sacn);//扫一扫图片
        tv_simplesacn = (TextView) findViewById(R.id.tv_simplesacn);//扫一扫文字
        tv_simplepass = (TextView) findViewById(R.id.tv_simplepass);//口令 文字
        vpr = (ViewPager) findViewById(R.id.vpr);
        setList();
    }

    /**
     * 绑定页面
     */
    private void setList() {
        // The page order here fixes the indexes used everywhere else: 0 is the scan fragment and 1
        // the passphrase fragment.
        list = new ArrayList<>();
        //扫一扫
        SacnNoCardFramgent sacn = new SacnNoCardFramgent();
        list.add(sacn);
        //口令
        ZXingFramgent zxing = new ZXingFramgent();
        list.add(zxing);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), list);
        vpr.setAdapter(mAdapter);
        vpr.setCurrentItem(0);
        setCheck(0);
        // The listener is added after the first setCheck, so the initial tab state is drawn
        // directly rather than through a scroll callback.
        vpr.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    //监听滑动状态
    @Override
    public void onPageScrollStateChanged(int state) {
        // The states follow ViewPager's constants: 0 idle, 1 dragging, 2 settling.
        switch (state) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                // Once a swipe is released the pager settles toward its target page, and
                // getCurrentItem already returns that target. The header therefore changes as the
                // page slides in rather than after it stops.
                int currentItem = vpr.getCurrentItem();
                switch (currentItem) {
                    case 0:
                        setCheck(0);
                        break;
                    case 1:
                        setCheck(1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //界面切换
    private void setCheck(int p) {
        // Indexes other than 0 and 1 leave the header unchanged.
        switch (p) {
            case 0:
                scan_title1.setText("扫一扫");
                simple_sacn.setBackgroundResource(R.mipmap.image_scan_white);//扫一描被点击
                simple_card.setBackgroundResource(R.mipmap.passphrase_grey);//口令被点击
                tv_simplesacn.setTextColor(getResources().getColor(R.color.white));//扫  字体白色
                tv_simplepass.setTextColor(getResources().getColor(R.color.grey3));//口令  字体非白色
                break;
            case 1:
                scan_title1.setText("无卡通行");
                simple_sacn.setBackgroundResource(R.mipmap.scan);
                simple_card.setBackgroundResource(R.mipmap.passphrase);
                tv_simplesacn.setTextColor(getResources().getColor(R.color.grey3));
                tv_simplepass.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    //点击切换
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nocardpass:
                // The header is updated before the page switch. The smooth scroll that follows
                // passes through the settling state and calls setCheck again with the same index,
                // which redraws the same state.
                setCheck(1);
                vpr.setCurrentItem(1);
                break;
            case R.id.rl_nocardscan:
                setCheck(0);
                vpr.setCurrentItem(0);
                break;
            case R.id.image_back4:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void release() {
        super.release();
        // The receiver field is set to null after unregistering, so a second release call does not
        // unregister twice.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        if (vpr != null) {
            vpr = null;
        }
    }

    public class OutStie extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only when getCode returns a non-empty value and the activity is not already
            // finishing, so a broadcast that arrives during shutdown does nothing.
            if (!TextUtils.isEmpty(getCode()) && !isFinishing()) {
                // release runs before finish so the receiver is unregistered first.
                SimpleNoCardActivity.this.release();
                finish();
            }
        }
    }
}
