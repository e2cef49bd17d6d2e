/*
 * Shows a three-page image guide in a ViewPager, cross-fading three overlay layouts as the pages
 * scroll. Tapping the third page's image saves the "first_run" preference as "hasRuned", opens
 * MainActivity, releases the pager, adapter and views, and finishes. release also swaps in an
 * empty layout after the base class's own release.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.GuideViewPagerAdapter;
import com.welranex.utils.UesrPreferencesUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private RelativeLayout three_to_one;
    private RelativeLayout two_to_three;
    private RelativeLayout one_to_two;
    /**
     * One guide page is built per drawable, in this order; setCurView also uses this length as the
     * valid page range.
     */
    private int pics[] = {R.mipmap.title1,R.mipmap.title2,R.mipmap.title3};
    private ViewPager viewPager;
    private GuideViewPagerAdapter guideViewPagerAdapter;
    private ArrayList<View> views;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initData();
    }

    //初始化视图
    public void initViews() {
        views = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        guideViewPagerAdapter = new GuideViewPagerAdapter(views);
        viewPager.setAdapter(guideViewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        one_to_two = (RelativeLayout) findViewById(R.id.one_to_two);
        two_to_three = (RelativeLayout) findViewById(R.id.two_to_three);
        three_to_one = (RelativeLayout) findViewById(R.id.three_to_one);
    }

    /**
     * 初始化数据
     */
    public void initData() {

        // Fills the list already handed to the adapter in initViews with one full-size ImageView
        // per drawable, then refreshes the adapter.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < pics.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setImageResource(pics[i]);
            views.add(imageView);
        }
        guideViewPagerAdapter.notifyDataSetChanged();
        guideViewPagerAdapter.updateListView(views);
    }

    private void setCurView(int position) {
        // Out-of-range positions are ignored instead of being passed to the pager.
        if (position < 0 || position >= pics.length) {
            return;
        }

        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A settled state on page 2 or 3 (offset 0) returns early, so the overlay alphas left by
        // the last scroll stay put; only page 1 at rest is handled, which gives one_to_two alpha 1
        // and the other two alpha 0.
        if(positionOffset == 0 && position > 0) {
            return;
        }
        switch(position) {
            case 0:
                two_to_three.setVisibility(View.VISIBLE);
                one_to_two.setVisibility(View.VISIBLE);
                three_to_one.setVisibility(View.VISIBLE);
                // Alphas follow the scroll fraction: at position 0 with offset 0.25, one_to_two is
                // 0.75 and two_to_three is 0.25.
                one_to_two.setAlpha(1 - positionOffset);
                two_to_three.setAlpha(positionOffset);
                three_to_one.setAlpha(0);
                break;
            case 1:
                two_to_three.setVisibility(View.VISIBLE);
                one_to_two.setVisibility(View.VISIBLE);
                three_to_one.setVisibility(View.VISIBLE);
                if (positionOffset > 0) {
                    // Scrolling from page 2 toward page 3 fades three_to_one in as two_to_three
                    // fades out, and hides one_to_two.
                    three_to_one.setAlpha(positionOffset);
                    two_to_three.setAlpha(1 - positionOffset);
                    one_to_two.setAlpha(0);
                } else {
                    one_to_two.setAlpha(1 + positionOffset);
                    two_to_three.setAlpha(0 - positionOffset);
                }
                break;
            case 2:
                two_to_three.setVisibility(View.VISIBLE);
                one_to_two.setVisibility(View.VISIBLE);
                three_to_one.setVisibility(View.VISIBLE);
                two_to_three.setAlpha(positionOffset);
                one_to_two.setAlpha(0);
                break;
            case -1:
                two_to_three.setVisibility(View.VISIBLE);
                one_to_two.setVisibility(View.VISIBLE);
                three_to_one.setVisibility(View.VISIBLE);
                one_to_two.setAlpha(1 - positionOffset);
                two_to_three.setAlpha(positionOffset);
                three_to_one.setAlpha(0);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The finishing click listener goes only on the last page's image, and only once that page
        // is selected.
        if(position == 2) {
            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UesrPreferencesUtil.getInstance(GuideActivity.this).put("first_run", "hasRuned");
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                    release();
                    finish();

                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to hold a page index as an Integer; the cast fails on any
        // other tag.
        setCurView((int) v.getTag());
    }

    /**
     * 释放对象，取消注册
     */
    @Override
    protected void release() {
        super.release();
        // Removes the page listener before dropping the pager, so no scroll callback reaches
        // fields that are about to be nulled.
        if (viewPager!=null){
            viewPager.removeOnPageChangeListener(this);
            viewPager=null;
        }
        if (guideViewPagerAdapter!=null){
            guideViewPagerAdapter=null;
        }
        if (views!=null&&views.size()>0){
            views.clear();
            views=null;
        }
        if (pics!=null){
            try {
                pics=null;
            }catch (Exception e){}
        }
        setContentLayout(R.layout.activity_null);
    }
}
