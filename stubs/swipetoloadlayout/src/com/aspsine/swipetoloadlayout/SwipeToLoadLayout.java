/* Stand-in for SwipeToLoadLayout: a small working replacement, not the vendor's code.
 * A ViewGroup whose children with the ids swipe_refresh_header, swipe_target and
 * swipe_load_more_footer (found by resource name, any of them may be missing) are laid out as
 * header above, target, footer below. Pulling the target down past the header's height (64dp
 * without a header) refreshes, pulling it up past the footer's height loads more;
 * setRefreshing(true) / setLoadingMore(true) do the same from code. Each start calls the
 * listener; setRefreshing(false) hides the header after the refresh-complete delay,
 * setLoadingMore(false) hides the footer at once. */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one status (idle, refreshing, loading more or completing) and one pixel offset, and
 * onLayout places the target at that offset with the header kept just above its top and the footer
 * just below its bottom. A drag starts only from idle and follows the finger at half its distance.
 * A release past the header or footer height becomes setRefreshing(true) or setLoadingMore(true).
 * In this stub the header and footer are only laid out and never told of drag progress or state
 * changes, unlike the library, which calls its trigger interfaces on them.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    private static final int STATUS_COMPLETING = 3;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View header;
    private View target;
    private View footer;
    private int refreshCompleteDelayDuration = 300;
    private int status = STATUS_IDLE;
    /** Target offset: above 0 shows the header, below 0 the footer. */
    private int offset;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == View.NO_ID) {
                continue;
            }
            String name;
            try {
                name = getResources().getResourceEntryName(child.getId());
            } catch (Resources.NotFoundException e) {
                continue;
            }
            if ("swipe_refresh_header".equals(name)) {
                header = child;
            } else if ("swipe_target".equals(name)) {
                target = child;
            } else if ("swipe_load_more_footer".equals(name)) {
                footer = child;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshCompleteDelayDuration(int duration) {
        refreshCompleteDelayDuration = duration;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == STATUS_REFRESHING || status == STATUS_LOADING_MORE) {
                return;
            }
            status = STATUS_REFRESHING;
            moveTo(refreshDistance());
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            status = STATUS_COMPLETING;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status == STATUS_COMPLETING) {
                        status = STATUS_IDLE;
                        moveTo(0);
                    }
                }
            }, refreshCompleteDelayDuration);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == STATUS_REFRESHING || status == STATUS_LOADING_MORE) {
                return;
            }
            status = STATUS_LOADING_MORE;
            moveTo(-loadMoreDistance());
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_IDLE;
            moveTo(0);
        }
    }

    private int refreshDistance() {
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight()
                : (int) (64 * getResources().getDisplayMetrics().density);
    }

    private int loadMoreDistance() {
        return footer != null && footer.getMeasuredHeight() > 0 ? footer.getMeasuredHeight()
                : (int) (64 * getResources().getDisplayMetrics().density);
    }

    /**
     * Jumps straight to the new offset in one relayout, where the library's SwipeToLoadLayout
     * scrolls there with an animation.
     */
    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            if (child == target || target == null) {
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        if (target != null) {
            int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            target.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) {
                continue;
            }
            child.layout(left, top + offset, left + child.getMeasuredWidth(),
                    top + offset + child.getMeasuredHeight());
        }
        if (header != null) {
            int headerBottom = top + Math.max(offset, 0);
            header.layout(left, headerBottom - header.getMeasuredHeight(),
                    left + header.getMeasuredWidth(), headerBottom);
        }
        if (footer != null) {
            int footerTop = bottom + Math.min(offset, 0);
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(),
                    footerTop + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (status == STATUS_IDLE) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && refreshListener != null
                            && (target == null || !target.canScrollVertically(-1))) {
                        dragging = true;
                    } else if (dy < -touchSlop && loadMoreListener != null
                            && (target == null || !target.canScrollVertically(1))) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return status == STATUS_IDLE;
            case MotionEvent.ACTION_MOVE:
                if (status != STATUS_IDLE) {
                    return false;
                }
                dragging = true;
                int pulled = (int) ((ev.getY() - downY) / 2);
                if (pulled > 0 && refreshListener == null || pulled < 0 && loadMoreListener == null) {
                    pulled = 0;
                }
                moveTo(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= refreshDistance()) {
                    setRefreshing(true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset <= -loadMoreDistance()) {
                    setLoadingMore(true);
                } else if (status == STATUS_IDLE) {
                    moveTo(0);
                }
                return true;
            default:
                return false;
        }
    }
}
