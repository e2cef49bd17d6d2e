/*
 * Runs each gesture through a small state machine. onDown records the start point and the row
 * under it. It also closes any open row, swallowing the rest of that gesture, unless the press
 * lands on that row's buttons. The first move beyond the touch slop chooses between a vertical
 * list scroll and a horizontal swipe. A swipe is taken from the children by onInterceptTouchEvent,
 * and onTouchEvent then scrolls the row. On release the row opens if past half its menu width and
 * becomes openedView; otherwise it closes.
 */
package com.welranex.view.swipeMenuListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left to uncover a menu of buttons made by the SwipeMenuCreator. A tap
 * on a button reports (row position, menu, button index) to OnMenuItemClickListener; when that
 * returns false the row closes. Only one row is open at a time; touching elsewhere closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE until the direction is known, SWIPE while dragging a row, SCROLL once the list scrolls,
     * IGNORE for a gesture that only closed an open row.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    private static final int TOUCH_IGNORE = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * The row's offset at the press, so dragging an already open row continues from its open
     * position.
     */
    private int downScrollX;
    private SwipeMenuLayout touchView;
    /**
     * The row left open; the next press outside its buttons closes it.
     */
    private SwipeMenuLayout openedView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping here means every row the list receives is a SwipeMenuLayout, while null still
        // clears the adapter.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // With no listener, keepOpen is false, so the row closes after a tap unless a listener
        // returns true.
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            layout.close();
            if (openedView == layout) {
                openedView = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Taking the down event keeps a row-closing gesture away from the children, so it
                // cannot also click them.
                if (touchState == TOUCH_IGNORE) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an undecided gesture can become a swipe. Returning true takes the rest of
                // it from the child that was pressed.
                if (touchState == TOUCH_NONE && detectSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Consumes every event until the finger lifts, so the closing gesture neither scrolls nor
        // clicks, then goes back to NONE.
        if (touchState == TOUCH_IGNORE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        // Covers gestures whose down no child took, since those events arrive here directly
        // instead of through interception.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE) {
            detectSwipe(ev);
        }
        if (touchState == TOUCH_SWIPE) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // A leftward move raises the offset. For example, downScrollX 0, downX 900 and
                    // x 700 give 200, which is then clamped to the range 0 to menu width.
                    int scroll = (int) (downScrollX + downX - ev.getX());
                    touchView.scrollTo(Math.max(0, Math.min(scroll, touchView.getMenuWidth())), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Half the menu width is the threshold: with a 380 px menu, 191 opens and 190
                    // closes.
                    if (touchView.getScrollX() > touchView.getMenuWidth() / 2) {
                        touchView.open();
                        openedView = touchView;
                    } else {
                        touchView.close();
                    }
                    touchState = TOUCH_NONE;
                    touchView = null;
                    break;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchState = TOUCH_NONE;
            touchView = null;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 按下时记住所在行；有已打开的菜单且没按在它的按钮上时，关闭它并忽略这次手势
     */
    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        int position = pointToPosition((int) downX, (int) downY);
        // Off the rows, pointToPosition gives -1, getChildAt returns null for the out-of-range
        // index, and touchView ends up null.
        View child = getChildAt(position - getFirstVisiblePosition());
        touchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        if (openedView != null && openedView.isOpen()) {
            // Treats the buttons as the rightmost menu-width of the list, which holds when a row
            // spans the list's full width.
            boolean onMenu = openedView == touchView && downX > getWidth() - openedView.getMenuWidth();
            if (!onMenu) {
                openedView.close();
                openedView = null;
                touchView = null;
                touchState = TOUCH_IGNORE;
                return;
            }
        }
        downScrollX = touchView == null ? 0 : touchView.getScrollX();
    }

    /**
     * 横向移动超过touchSlop且大于纵向时开始滑动菜单
     */
    private boolean detectSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Re-checked on each move until decided. When |dx| equals |dy|, neither branch fires and
        // the gesture stays undecided.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            touchState = TOUCH_SCROLL;
            return false;
        }
        // A horizontal move with no row under the press stays undecided, and the list handles it
        // as usual.
        if (touchView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            touchState = TOUCH_SWIPE;
            // 列表本身不再处理这次手势（取消按下状态）
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }
}
