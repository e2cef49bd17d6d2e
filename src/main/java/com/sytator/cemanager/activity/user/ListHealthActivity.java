/*
 * Shows a month calendar of one user's daily health records and marks each recorded day by its
 * temperature state. init builds the views and then fetches the current month. Every later month
 * change sends a new request, and each response replaces the calendar's marks in one setSchemeDate
 * call. The header follows the selected day, or shows only a year while the year picker is open.
 * _year carries the last selected year into that picker, and the user code comes from the intent's
 * "uCode" extra, which QueryHealthActivity supplies.
 */
package com.sytator.cemanager.activity.user;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.entity.DayHealth;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListHealthActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, View.OnClickListener, CalendarView.OnMonthChangeListener {

    TextView _tvMonthDay;
    TextView _tvYear;
    TextView _tvLunar;
    RelativeLayout _rlTool;
    CalendarView _calendarView;
    TextView _tvCurrentDay;
    CalendarLayout _calendarLayout;

    /**
     * Year of the last selected day, starting at the current year; a header click while expanded
     * opens the year picker on this year.
     */
    private int _year;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_health_history;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected boolean hasBack() {
        return false;
    }

    @Override
    protected void init() {
        initView();
        initData();
    }

    private void initView() {
        _tvMonthDay = (TextView) findViewById(R.id.tv_month_day);
        _tvYear = (TextView) findViewById(R.id.tv_year);
        _tvLunar = (TextView) findViewById(R.id.tv_lunar);
        _rlTool = (RelativeLayout) findViewById(R.id.rl_tool);
        _calendarLayout = (CalendarLayout) findViewById(R.id.calendar_layout);
        _calendarLayout.setModeOnlyMonthView();
        _calendarView = (CalendarView) findViewById(R.id.calendar_view);
        _tvCurrentDay = (TextView) findViewById(R.id.tv_current_day);
        // A click on a collapsed calendar only expands it. A click while expanded opens the year
        // picker, hides the lunar and year labels, and leaves just the year in the header until a
        // day is selected again.
        _tvMonthDay.setOnClickListener(v -> {
            if (!_calendarLayout.isExpand()) {
                _calendarLayout.expand();
                return;
            }
            _calendarView.showYearSelectLayout(_year);
            _tvLunar.setVisibility(View.GONE);
            _tvYear.setVisibility(View.GONE);
            _tvMonthDay.setText(String.valueOf(_year));
        });
        findViewById(R.id.fl_current).setOnClickListener(v -> _calendarView.scrollToCurrent());
        _calendarView.setOnCalendarSelectListener(this);
        _calendarView.setOnYearChangeListener(this);
        _calendarView.setOnMonthChangeListener(this);

        _tvYear.setText(String.valueOf(_calendarView.getCurYear()));
        _year = _calendarView.getCurYear();

        _tvMonthDay.setText(_calendarView.getCurMonth() + " 月" + _calendarView.getCurDay() + "日");
        _tvLunar.setText("今日");

        _tvCurrentDay.setText(String.valueOf(_calendarView.getCurDay()));
    }

    private void initData() {
        // Only the starting month is loaded here; onMonthChange loads each month the user pages
        // to.
        remoteQueryHealthByMonth(_calendarView.getCurYear(), _calendarView.getCurMonth());
    }

    /**
     * Builds one marked day: the given color and text become its main scheme, and three more
     * entries are added to its scheme list, one empty and two with a fixed color.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        _tvLunar.setVisibility(View.VISIBLE);
        _tvYear.setVisibility(View.VISIBLE);
        _tvMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        _tvYear.setText(String.valueOf(calendar.getYear()));
        _tvLunar.setText(calendar.getLunar());
        _year = calendar.getYear();
    }

    @Override
    public void onYearChange(int year) {
        _tvMonthDay.setText(String.valueOf(year));
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Nothing is cached between months, so each month change sends a fresh request.
        remoteQueryHealthByMonth(year, month);
    }

    private void remoteQueryHealthByMonth(int year, int month) {
        // Pads the month to two digits: month 3 is sent as "03" after the year and dash, and month
        // 11 stays "11".
        DecimalFormat df = new DecimalFormat("00");
        String date = year + "-" + df.format(month);
        String uCode = getIntent().getStringExtra("uCode");
        RetrofitManager.yqService()
                .userQueryHealthByMonth(uCode, date)
                .enqueue(new Callback<Resp<List<DayHealth>>>() {
                    @Override
                    public void onResponse(Call<Resp<List<DayHealth>>> call, Response<Resp<List<DayHealth>>> response) {
                        // Retrofit gives a null body for a non-success status, which takes the
                        // toast branch; transport failures go to onFailure instead.
                        Resp<List<DayHealth>> resp = response.body();
                        if (resp != null) {
                            // Keyed by each Calendar's toString, so records that give the same key
                            // keep only the later one.
                            Map<String, Calendar> map = new HashMap<>();
                            for (int i = 0; i < resp.value.size(); i++) {
                                DayHealth dayHealth = resp.value.get(i);
                                // healthyCreatetime must begin in yyyy-MM-dd form. Characters 0–3
                                // give the year, 5–6 the month and 8–9 the day, and a shorter or
                                // non-numeric value throws inside this callback.
                                int year = Integer.parseInt(dayHealth.healthyCreatetime.substring(0, 4));
                                int month = Integer.parseInt(dayHealth.healthyCreatetime.substring(5, 7));
                                int day = Integer.parseInt(dayHealth.healthyCreatetime.substring(8, 10));
                                // Only state "0" is marked normal with colorGreen; any other
                                // value, null included, gets colorRed.
                                if ("0".equals(dayHealth.healthyTemperatureState)) {
                                    map.put(getSchemeCalendar(year, month, day, getResources().getColor(R.color.colorGreen), "正常").toString(),
                                            getSchemeCalendar(year, month, day, getResources().getColor(R.color.colorGreen), "正常"));
                                } else {
                                    map.put(getSchemeCalendar(year, month, day, getResources().getColor(R.color.colorRed), "异常").toString(),
                                            getSchemeCalendar(year, month, day, getResources().getColor(R.color.colorRed), "异常"));
                                }
                            }
                            _calendarView.setSchemeDate(map);
                        } else {
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Resp<List<DayHealth>>> call, Throwable t) {
                        // No setSchemeDate call happens here, so the previous marks stay on the
                        // calendar.
                        showToast("网络错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }
}
