/*
 * Shows a two-tab message screen, with payment messages and announcements, backed by a ViewPager
 * whose pages come from FragmentAdapter. init binds the views, attaches the adapter, swaps in a
 * zero-duration scroller and highlights tab 0; listener then wires the two tab headers. Each
 * header click moves the pager and also calls setCurrentItem, which only recolors the labels and
 * toggles the underline images, so the two calls must stay in step. The two fragments are cached
 * in activity fields and reused by the adapter.
 */
package com.welranex.financepay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.fragment.AnnouncementFramgent;
import com.welranex.financepay.fragment.MessagePayFramgent;
import com.welranex.view.FixedSpeedScroller;
import com.welranex.view.NoScrollViewPager;

import java.lang.reflect.Field;

/**
 * 消息通知
 */
public class NewMessageReceiedActivity extends BaseActivity{
    private TextView text_pay,text_announcement;
    private ImageView pay_line,announcement_line;
    private NoScrollViewPager viewPager;
    /**
     * Created by FragmentAdapter.getItem on its first request for position 0 and returned on every
     * later request; the announcement field below works the same way for position 1.
     */
    private MessagePayFramgent messagePayFramgent; //支付消息
    private AnnouncementFramgent announcementFramgent; //公告
    private LinearLayout radio_button1;
    private RelativeLayout radio_button;
    private FixedSpeedScroller mScroller=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_message_receied);
        setTitle("消息通知");
        showBackImage(true);
        // init must run before listener, because listener dereferences radio_button and
        // radio_button1, which init looks up.
        init();
        listener();
    }
    public void init(){
        text_pay=(TextView)findViewById(R.id.text_pay);
        pay_line=(ImageView) findViewById(R.id.pay_line);
        announcement_line=(ImageView) findViewById(R.id.announcement_line);
        text_announcement=(TextView)findViewById(R.id.text_announcement);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        radio_button1=(LinearLayout) findViewById(R.id.radio_button1);
        radio_button=(RelativeLayout) findViewById(R.id.radio_button);
        FragmentManager fm = getSupportFragmentManager();
        FragmentAdapter adapter = new FragmentAdapter(fm);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter; setCurrentItem(0) here only sets the tab highlight, since the
        // pager itself already starts on page 0.
        controlViewPagerSpeed();
        setCurrentItem(0);
    }

    /**
     * 点击事件
     */
    private void listener() {
        // radio_button is the payment tab header (page 0, text_pay) and radio_button1 is the
        // announcement header (page 1); each one moves the pager first and then updates the
        // highlight.
        radio_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    viewPager.setCurrentItem(0);
                    setCurrentItem(0);
                }catch (Exception e){

                }
            }
        });
        radio_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    viewPager.setCurrentItem(1);
                    setCurrentItem(1);
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 高亮选中的标签
     * @param positon 标签位置
     */
    public void setCurrentItem(int positon){
        // Case 0 marks text_pay selected and shows pay_line, and case 1 does the reverse; any
        // other position matches no case and leaves the tab styling unchanged.
        switch (positon) {
            case 0:
                text_pay.setTextColor(getResources().getColor(R.color.color_text_selected));
                text_announcement.setTextColor(getResources().getColor(R.color.tab_text));
                pay_line.setVisibility(View.VISIBLE);
                announcement_line.setVisibility(View.INVISIBLE);
                break;
            case 1:
                text_pay.setTextColor(getResources().getColor(R.color.tab_text));
                pay_line.setVisibility(View.INVISIBLE);
                announcement_line.setVisibility(View.VISIBLE);
                text_announcement.setTextColor(getResources().getColor(R.color.color_text_selected));
                break;
        }
    }
    /**
     * viewpager适配器
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        public static final int TAB_COUNT = 2;

        public FragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the payment fragment and 1 to the announcement fragment, each
            // taken from its activity field or created and stored there. The final null is reached
            // only for other positions, and a getCount of 2 keeps the pager from asking for them.
            switch (position) {
                case 0:
                    if(messagePayFramgent != null){
                        notifyDataSetChanged();
                        return messagePayFramgent;
                    }else{
                        messagePayFramgent = new MessagePayFramgent();
                        notifyDataSetChanged();
                        return messagePayFramgent;
                    }
                case 1:
                    if(announcementFramgent != null){
                        notifyDataSetChanged();
                        return announcementFramgent;
                    }else{
                        announcementFramgent = new AnnouncementFramgent();
                        notifyDataSetChanged();
                        return announcementFramgent;
                    }
            }
            return null;
        }
        @Override
        public int getCount() {
            return TAB_COUNT;
        }

    }

    /**
     * 设置切换速度
     */
    private void controlViewPagerSpeed() {
        try {
            // mScroller is a private field of ViewPager, so it is reached by reflection and
            // overwritten with a FixedSpeedScroller whose duration is set to 0. If the lookup or
            // the assignment throws, the stack trace is printed and the pager keeps its own
            // scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            mScroller.setmDuration(0);
            mField.set(viewPager, mScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
