/* Stand-in for the haibin CalendarView: a small working replacement, not the vendor's code.
 * Month mode draws the shown month as a 7 x 6 grid (weeks from Sunday) with each day's number and
 * lunar day; a day that has a marker from setSchemeDate gets a disc in the marker's colour and
 * the marker text, the selected day a ring. A tap selects a day (onCalendarSelect with isClick
 * true), a horizontal fling shows the next or previous month (onMonthChange, and onYearChange
 * when the year changes). showYearSelectLayout switches to year mode: the twelve months of a
 * year, a fling pages the year (onYearChange), a tap on a month shows that month.
 * Height defaults to a weekday row and six day rows under wrap_content. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain View that draws the whole calendar itself, unlike the library's CalendarView, which is a
 * FrameLayout holding month, week and year views as child views.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        /**
         * Never called in this stub, since it has no minimum or maximum date, unlike the library,
         * which reports a picked day outside its set range here.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int showYear;
    private int showMonth;
    private boolean yearMode;
    private int selectYear;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to View; none of the library's own XML attributes are read, such as a
     * custom month view class or its colours, so the look stays the one fixed in onDraw.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        showYear = curYear;
        showMonth = curMonth;
        selected = day(curYear, curMonth, curDay);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The month changes at once on a fling. The library's pager instead follows the
                // finger and animates the page.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                int step = e2.getX() < e1.getX() ? 1 : -1;
                if (yearMode) {
                    selectYear += step;
                    invalidate();
                    if (yearChangeListener != null) {
                        yearChangeListener.onYearChange(selectYear);
                    }
                } else {
                    int months = showYear * 12 + showMonth - 1 + step;
                    showMonth(months / 12, months % 12 + 1);
                }
                return true;
            }
        });
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Markers keyed by Calendar.toString() (yyyyMMdd). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        invalidate();
    }

    public void showYearSelectLayout(int year) {
        yearMode = true;
        selectYear = year;
        invalidate();
    }

    /** Shows today's month and selects today. */
    public void scrollToCurrent() {
        yearMode = false;
        showMonth(curYear, curMonth);
        select(day(curYear, curMonth, curDay), false);
    }

    private void showMonth(int year, int month) {
        int oldYear = showYear;
        boolean changed = year != showYear || month != showMonth;
        showYear = year;
        showMonth = month;
        invalidate();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (year != oldYear && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private float headerHeight() {
        return 30 * getResources().getDisplayMetrics().density;
    }

    /** Day of the grid cell (row, column) of the shown month; may fall in a neighbouring month. */
    private Calendar cell(int row, int column) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        c.add(java.util.Calendar.DAY_OF_MONTH, row * 7 + column - lead);
        return day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private void onTap(float x, float y) {
        if (yearMode) {
            float cellWidth = getWidth() / 3f;
            float cellHeight = (getHeight() - headerHeight()) / 4f;
            if (y < headerHeight()) {
                return;
            }
            int column = Math.min(2, (int) (x / cellWidth));
            int row = Math.min(3, (int) ((y - headerHeight()) / cellHeight));
            yearMode = false;
            showMonth(selectYear, row * 3 + column + 1);
            return;
        }
        if (y < headerHeight()) {
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = (getHeight() - headerHeight()) / 6f;
        int column = Math.min(6, (int) (x / cellWidth));
        int row = Math.min(5, (int) ((y - headerHeight()) / cellHeight));
        Calendar calendar = cell(row, column);
        if (calendar.getYear() != showYear || calendar.getMonth() != showMonth) {
            showMonth(calendar.getYear(), calendar.getMonth());
        }
        select(calendar, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (headerHeight() + 6 * 52 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float header = headerHeight();
        if (yearMode) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(16 * density);
            canvas.drawText(String.valueOf(selectYear), getWidth() / 2f, header * 0.7f, paint);
            float cellWidth = getWidth() / 3f;
            float cellHeight = (getHeight() - header) / 4f;
            for (int i = 0; i < 12; i++) {
                boolean shown = selectYear == showYear && i + 1 == showMonth;
                paint.setColor(shown ? Color.parseColor("#046CEA") : Color.DKGRAY);
                canvas.drawText((i + 1) + "月", cellWidth * (i % 3 + 0.5f),
                        header + cellHeight * (i / 3 + 0.5f), paint);
            }
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = (getHeight() - header) / 6f;
        paint.setTextSize(12 * density);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKDAYS[i], cellWidth * (i + 0.5f), header * 0.7f, paint);
        }
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 7; column++) {
                Calendar calendar = cell(row, column);
                float cx = cellWidth * (column + 0.5f);
                float top = header + cellHeight * row;
                float radius = Math.min(cellWidth, cellHeight) * 0.42f;
                boolean inMonth = calendar.getMonth() == showMonth;
                Calendar scheme = schemes.get(calendar.toString());
                paint.setStyle(Paint.Style.FILL);
                if (scheme != null) {
                    paint.setColor(scheme.getSchemeColor());
                    canvas.drawCircle(cx, top + cellHeight / 2, radius, paint);
                }
                if (selected != null && selected.toString().equals(calendar.toString())) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2 * density);
                    paint.setColor(Color.parseColor("#046CEA"));
                    canvas.drawCircle(cx, top + cellHeight / 2, radius, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                int textColor = scheme != null ? Color.WHITE : inMonth ? Color.DKGRAY : Color.LTGRAY;
                paint.setColor(textColor);
                paint.setTextSize(15 * density);
                canvas.drawText(String.valueOf(calendar.getDay()), cx, top + cellHeight * 0.45f, paint);
                paint.setTextSize(9 * density);
                String small = scheme != null && scheme.getScheme() != null ? scheme.getScheme()
                        : calendar.getLunar();
                canvas.drawText(small, cx, top + cellHeight * 0.75f, paint);
            }
        }
    }
}
