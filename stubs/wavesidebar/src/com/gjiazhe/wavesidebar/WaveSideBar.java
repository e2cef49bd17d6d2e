/* Stand-in for WaveSideBar: a small working replacement, not the vendor's code. A column of index
 * letters (A to Z, then #) along the right edge of the view. A touch on the column picks the
 * letter under the finger and reports it to the OnSelectIndexItemListener: on every change while
 * the finger moves, or only when it lifts if lazy respond is on. */
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the index letters as a flat column, with the one under the finger in blue, and reports
 * each newly picked letter; in this stub nothing bulges out, unlike the library's WaveSideBar,
 * which draws a wave around the touch point.
 */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private static final String[] INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final float columnWidth;
    private OnSelectIndexItemListener listener;
    private boolean lazyRespond;
    private int current = -1;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        columnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) columnWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * INDEX_ITEMS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float top() {
        float listHeight = itemHeight * INDEX_ITEMS.length;
        return getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - listHeight) / 2);
    }

    private float columnCenter() {
        return getWidth() - getPaddingRight() - columnWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = top();
        float x = columnCenter();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            paint.setColor(i == current ? Color.parseColor("#2196F3") : Color.GRAY);
            float baseline = top + itemHeight * i + (itemHeight - fm.bottom - fm.top) / 2;
            canvas.drawText(INDEX_ITEMS[i], x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) ((event.getY() - top()) / itemHeight);
        index = Math.max(0, Math.min(INDEX_ITEMS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < getWidth() - getPaddingRight() - columnWidth) {
                    return false;
                }
                select(index, !lazyRespond);
                return true;
            case MotionEvent.ACTION_MOVE:
                select(index, !lazyRespond);
                return true;
            case MotionEvent.ACTION_UP:
                select(index, false);
                if (lazyRespond && listener != null) {
                    listener.onSelectIndexItem(INDEX_ITEMS[index]);
                }
                current = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void select(int index, boolean report) {
        if (index == current) {
            return;
        }
        current = index;
        invalidate();
        if (report && listener != null) {
            listener.onSelectIndexItem(INDEX_ITEMS[index]);
        }
    }
}
