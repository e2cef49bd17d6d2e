/*
 * Lays the row's content over the full width and puts a horizontal strip of menu buttons just past
 * the right edge. It reveals the strip by moving the view's own scrollX between 0 and the sum of
 * the button widths. SwipeMenuListView sets scrollX directly while the finger drags, then calls
 * open or close to animate the rest. closeNow resets the row without animation for recycling. The
 * content's measured height sets the row height, and the strip is forced to that height.
 */
package com.welranex.view.swipeMenuListView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of SwipeMenuListView: the adapter's view, with the menu buttons laid out past its right
 * edge; scrolling the row left uncovers them.
 */
class SwipeMenuLayout extends ViewGroup {

    private View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    private int position;
    /**
     * Keeps the running scroll animation so that open, close and closeNow can cancel it first;
     * otherwise two animators would fight over scrollX.
     */
    private ValueAnimator animator;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        this.menu = menu;
        setContentView(contentView);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(context);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(item.getTitleSize());
            }
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            // Copied into a final local so each listener reports its own button index.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            // Each button fills the row's height and gets exactly its item's width.
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        addView(menuView);
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        // Setting the same view again does nothing, so a recycled row whose adapter returned its
        // convertView is not removed and re-added. The content is always inserted at child index
        // 0, ahead of the menu strip.
        if (contentView == view) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0);
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getMenuWidth() {
        // Example: items of 180 and 200 px give 380. That is the fully open scroll offset and the
        // width at which the strip is measured.
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    boolean isOpen() {
        // Any offset past zero counts as open, including a row that is only partly dragged.
        return getScrollX() > 0;
    }

    void open() {
        smoothScrollTo(getMenuWidth());
    }

    void close() {
        smoothScrollTo(0);
    }

    void closeNow() {
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
    }

    private void smoothScrollTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a row released halfway finishes from where the finger
        // left it, over 200 ms.
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = contentView.getLayoutParams();
        // A positive fixed height in the content's LayoutParams is applied exactly. Wrap_content,
        // match_parent or missing params let the content choose its own height.
        int childHeightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = contentView.getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        // The strip starts at x = width and stays hidden until scrollX moves things left. With
        // width 1080 and a 380 px menu it spans 1080 to 1460 and is fully visible at scrollX 380.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
    }
}
