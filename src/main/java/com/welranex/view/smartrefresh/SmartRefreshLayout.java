/*
 * Wraps one content view and moves it vertically with translationY, while two gray text rows,
 * added as header and footer, follow it into view. A vertical drag at the content's top or end
 * becomes a pull state, and drag scales and clamps the distance. Release either snaps back or
 * enters Refreshing or Loading, which holds the content open by the header or footer height until
 * finishRefresh or finishLoadmore animates it back to zero. A scroll listener can also start
 * loading at the content's end. One state field drives the texts, the touch rules and which finish
 * call has effect.
 */
package com.welranex.view.smartrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welranex.view.smartrefresh.api.RefreshLayout;
import com.welranex.view.smartrefresh.constant.RefreshState;
import com.welranex.view.smartrefresh.listener.OnRefreshLoadmoreListener;

/**
 * Pull-to-refresh layout around one content view (its first child). Pulling the content down past
 * the header height and letting go refreshes (onRefresh); pulling it up at its end past the footer
 * height loads more (onLoadmore). The header and footer are text rows that tell the state.
 * finishRefresh/finishLoadmore close them again.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /**
     * The content moves half the finger distance, e.g. a 100 px drag shifts it 50 px.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_DURATION = 250;

    private View content;
    private TextView header;
    private TextView footer;
    /**
     * Pixel sizes fixed at construction from 60 dp and 50 dp, e.g. 120 px and 100 px at density 2.
     * They are both the open positions and the release thresholds.
     */
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;

    private RefreshState state = RefreshState.None;
    private OnRefreshLoadmoreListener listener;
    private boolean loadmoreFinished;
    private boolean enableAutoLoadmore = true;
    private boolean enableOverScrollBounce;
    private boolean enableScrollContentWhenLoaded;
    private boolean disableContentWhenLoading;

    private float downY;
    private float offset;
    private ValueAnimator offsetAnimator;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The first child is taken before the header and footer are added, so neither of them
            // becomes the content.
            content = getChildAt(0);
            // Fires on any scroll in the view tree. It starts loading only when idle, loading is
            // allowed, and the content has scrolled away from its top but cannot go further down.
            // Content still at its top, such as a list too short to scroll, never loads this way.
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // 自动加载：内容滚到底部时加载更多
                    if (enableAutoLoadmore && state == RefreshState.None && canLoadmore()
                            && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                        startLoadmore();
                    }
                }
            };
        }
        header = newStateText();
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        footer = newStateText();
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        // Puts the header one header height above the top and the footer one footer height below
        // the bottom, out of sight until the content moves.
        applyOffset(0);
        updateTexts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollChangedListener != null) {
            getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDetachedFromWindow();
    }

    private TextView newStateText() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(14);
        return text;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    /**
     * 打开头部并开始刷新（视图附着后执行）；已在刷新或加载时不处理
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None) {
                    startRefresh();
                }
            }
        });
    }

    @Override
    public void finishRefresh() {
        // Ignored unless refreshing, so a late or repeated call cannot close a load in progress.
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.None);
            animateOffset(0);
        }
    }

    public void finishLoadmore() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
            animateOffset(0);
            if (enableScrollContentWhenLoaded && content != null) {
                // 把新加载的内容滚入视野
                content.scrollBy(0, footerHeight);
            }
        }
    }

    @Override
    public void setLoadmoreFinished(boolean finished) {
        // True also ends a load in progress. The footer then shows its no-more text whatever the
        // state, and canLoadmore blocks both pull-up and auto-load.
        loadmoreFinished = finished;
        if (finished) {
            finishLoadmore();
        }
        updateTexts();
    }

    /**
     * 内容滚到底部时是否自动加载更多
     */
    public void setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
    }

    /**
     * 是否允许拖过头部（底部）高度再回弹；不允许时最多拖到其高度
     */
    public void setEnableOverScrollBounce(boolean enable) {
        enableOverScrollBounce = enable;
    }

    /**
     * 加载完成后是否把新内容滚入视野
     */
    public void setEnableScrollContentWhenLoaded(boolean enable) {
        enableScrollContentWhenLoaded = enable;
    }

    /**
     * 刷新或加载时内容是否不接受触摸
     */
    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    private boolean canLoadmore() {
        return !loadmoreFinished && listener != null;
    }

    private boolean isBusy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBusy()) {
            // While refreshing or loading, no new drag starts. With disableContentWhenLoading
            // true, every event is intercepted and onTouchEvent also consumes it, so the content
            // gets no touches. With false, events pass to the content and this layout ignores
            // them.
            return disableContentWhenLoading;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts once the move passes the slop in a usable direction. startDrag has
                // already set the pull state by then, so the rest of the gesture goes to
                // onTouchEvent and drag.
                return startDrag(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBusy()) {
            return disableContentWhenLoading;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Still idle and not past the slop, so the move is consumed without moving
                // anything. Once a pull state is set, later moves skip startDrag and go to drag,
                // measured from the original down point so the slop is included.
                if (state == RefreshState.None && !startDrag(dy)) {
                    return true;
                }
                drag(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 手指移动超过touchSlop且内容已在顶部（底部）时开始下拉（上拉）
     */
    private boolean startDrag(float dy) {
        // Down is checked first: a positive dy pulls only when the content is at its top. Pull-up
        // also needs canLoadmore, so with no listener, or after setLoadmoreFinished(true), an
        // upward drag does nothing.
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        if (dy < -touchSlop && canLoadmore() && (content == null || !content.canScrollVertically(1))) {
            setState(RefreshState.PullUpToLoad);
            return true;
        }
        return false;
    }

    private void drag(float dy) {
        float distance = dy * DRAG_RATE;
        if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh) {
            // Example with a 120 px header: dy 300 gives 150. Without bounce it is clamped to 120;
            // with bounce the limit is 240 and it stays 150. Both are at least 120, so letting go
            // refreshes. Dragging back above the start clamps to 0.
            float max = enableOverScrollBounce ? headerHeight * 2 : headerHeight;
            distance = Math.max(0, Math.min(distance, max));
            setState(distance >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            float max = enableOverScrollBounce ? footerHeight * 2 : footerHeight;
            // Offsets here are zero or negative. Example with a 100 px footer: dy -80 gives -40,
            // which stays PullUpToLoad since 40 is under 100. dy -240 gives -120, which is clamped
            // to -100 without bounce and becomes ReleaseToLoad.
            distance = Math.min(0, Math.max(distance, -max));
            setState(-distance >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
        applyOffset(distance);
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else {
            setState(RefreshState.None);
            animateOffset(0);
        }
    }

    private void startRefresh() {
        // The state is set before the listener runs, so a finishRefresh called straight from
        // onRefresh finds Refreshing and closes the header at once.
        setState(RefreshState.Refreshing);
        animateOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        animateOffset(-footerHeight);
        if (listener != null) {
            listener.onLoadmore(this);
        }
    }

    private void setState(RefreshState newState) {
        // Texts change only on a real transition, since drag calls this on every move.
        if (state != newState) {
            state = newState;
            updateTexts();
        }
    }

    private void updateTexts() {
        if (header == null) {
            return;
        }
        switch (state) {
            case ReleaseToRefresh:
                header.setText("释放立即刷新");
                break;
            case Refreshing:
                header.setText("正在刷新...");
                break;
            default:
                header.setText("下拉可以刷新");
                break;
        }
        if (loadmoreFinished) {
            footer.setText("没有更多数据了");
        } else if (state == RefreshState.ReleaseToLoad) {
            footer.setText("释放立即加载");
        } else if (state == RefreshState.Loading) {
            footer.setText("正在加载...");
        } else {
            footer.setText("上拉加载更多");
        }
    }

    private void animateOffset(float target) {
        if (offsetAnimator != null) {
            // Cancelled before the field is reassigned. Cancelling runs the old animator's end
            // listener, which clears the field, and that must not hit the new animator. The new
            // animation starts from the current offset.
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofFloat(offset, target);
        offsetAnimator.setDuration(ANIMATION_DURATION);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offsetAnimator = null;
            }
        });
        offsetAnimator.start();
    }

    /**
     * 内容下移offset（负数为上移），头部和底部随之露出
     */
    private void applyOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        // The header's bottom edge follows the content's top: fully above at offset 0, fully shown
        // at headerHeight. The footer mirrors this below and is fully shown at -footerHeight.
        header.setTranslationY(value - headerHeight);
        footer.setTranslationY(value + footerHeight);
    }
}
