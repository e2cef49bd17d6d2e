/* Stand-in for NavigationTabStrip: a small working replacement, not the vendor's code. A row of
 * equal tabs with a strip under the selected one, linked to a ViewPager: a tap on a tab shows
 * that page, paging moves the strip. Titles come from the layout attribute app:nts_titles (a
 * string-array reference, declared as <attr name="nts_titles" format="reference"/>), or else from
 * the pager adapter's page titles. Height defaults to 48dp under wrap_content. */
package com.gigamole.library.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class NavigationTabStrip extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles;
    private ViewPager viewPager;
    private int index;
    /** Strip position in tabs, following the pager while it scrolls. */
    private float stripPosition;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Only nts_titles is read; other nts_ attributes such as nts_color,
                // nts_active_color, nts_inactive_color or nts_weight are ignored, unlike the
                // library, which takes them from the layout.
                if ("nts_titles".equals(attrs.getAttributeName(i))) {
                    int id = attrs.getAttributeResourceValue(i, 0);
                    if (id != 0) {
                        titles = getResources().getStringArray(id);
                    }
                }
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        // The strip colour and the active title colour are fixed here whatever the layout sets,
        // and the inactive titles are plain gray.
        stripPaint.setColor(Color.parseColor("#5A6AE3"));
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                stripPosition = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                NavigationTabStrip.this.index = position;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    stripPosition = NavigationTabStrip.this.index;
                    invalidate();
                }
            }
        });
        this.index = index;
        stripPosition = index;
        viewPager.setCurrentItem(index, false);
        invalidate();
    }

    private int tabCount() {
        if (titles != null) {
            return titles.length;
        }
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private String title(int i) {
        if (titles != null) {
            return titles[i];
        }
        CharSequence title = viewPager.getAdapter().getPageTitle(i);
        return title == null ? "" : title.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (getHeight() - fm.bottom - fm.top) / 2;
        for (int i = 0; i < count; i++) {
            textPaint.setColor(i == index ? Color.parseColor("#5A6AE3") : Color.GRAY);
            canvas.drawText(title(i), tabWidth * i + tabWidth / 2, baseline, textPaint);
        }
        float stripHeight = 3 * getResources().getDisplayMetrics().density;
        float left = tabWidth * stripPosition;
        canvas.drawRect(left, getHeight() - stripHeight, left + tabWidth, getHeight(), stripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = tabCount();
        // With no ViewPager set, taps are not handled and the selected tab never changes, unlike
        // the library, which can run without a pager and select the tapped tab itself.
        if (count == 0 || viewPager == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int tab = (int) (event.getX() / (getWidth() / (float) count));
            tab = Math.max(0, Math.min(count - 1, tab));
            viewPager.setCurrentItem(tab, true);
        }
        return true;
    }
}
