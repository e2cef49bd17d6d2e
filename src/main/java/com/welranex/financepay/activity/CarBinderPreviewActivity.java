/*
 * Shows a swipeable preview of images: the caller passes URLs in the urlList extra and a start
 * index in pos, and the pager builds one PictureSlideFragment per URL.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.fragment.PictureSlideFragment;

import java.util.ArrayList;
import java.util.Collections;

public class CarBinderPreviewActivity extends BaseActivity {
    private ArrayList<String> urlList;
    private ArrayList<String> urls;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_carbinderpreview);
        setTitle("预览");
        showBackImage(true);
        initView();
    }

    private void initView() {

        // The urlList extra must be present, since urls is dereferenced right away; the copy gives
        // the adapter its own list.
        urls = getIntent().getStringArrayListExtra("urlList");
        String[] data = urls.toArray(new String[urls.size()]);
        urlList = new ArrayList<String>();
        Collections.addAll(urlList, data);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PictureSlidePagerAdapter(getSupportFragmentManager()));
        // A missing pos opens the first page; ViewPager clamps an index beyond the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments and saves the state of the rest,
     * so long URL lists do not keep every page in memory.
     */
    private class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {

        public PictureSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PictureSlideFragment.newInstance(urlList.get(position));
        }

        @Override
        public int getCount() {
            return urlList.size();
        }
    }

}
