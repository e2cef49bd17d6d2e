/*
 * Shows a grouped bar chart of per-region counts (agree, refuse and all) for one day in the
 * current park. On start it fetches today's figures, and picking a date in the dialog fetches that
 * day. Each fetch updates the date label and, when the response reports success, redraws the
 * chart. initBarChart styles the chart once. updateBarChart builds the three data sets on first
 * use and replaces their values afterwards, then groups the bars and sizes the x axis to the
 * number of regions.
 */
package com.sytator.cemanager.activity.manager;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.sytator.cemanager.R;
import com.sytator.cemanager.activity.BaseActivity;
import com.sytator.cemanager.entity.RegionStatistics;
import com.sytator.cemanager.entity.Resp;
import com.sytator.cemanager.repository.remote.RetrofitManager;
import com.sytator.cemanager.util.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZChartParkActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout _llDateClick;
  private TextView _tvDateTitle;
  private TextView _tvDateContent;
  private DatePickerDialog _datePickerDialog;
  private BarChart _barChart;

  @Override
  protected int getContentViewId() {
    return R.layout.activity_park_statistics;
  }

  @Override
  protected void init() {
    initView();
  }

  private void initView() {
    _llDateClick = findViewById(R.id.ll_date);
    _tvDateTitle = _llDateClick.findViewById(R.id.tv_title);
    _tvDateContent = _llDateClick.findViewById(R.id.tv_content);
    _llDateClick.setOnClickListener(this);
    _tvDateTitle.setText("日期");

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String data = format.format(new Date());
    // fetchData only enqueues the request. Its callback runs after init returns, by which time
    // initBarChart below has assigned _barChart.
    fetchData(data);

    initDateTimePicker();
    initBarChart();
  }

  private void initBarChart() {
    _barChart = findViewById(R.id.bar_chart);

    // Taps and drags do not highlight bars.
    _barChart.setHighlightPerDragEnabled(false);
    _barChart.setHighlightPerTapEnabled(false);

    _barChart.getDescription().setEnabled(false);

    Legend l = _barChart.getLegend();
    l.setTextColor(Color.GRAY);
    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);

    YAxis left = _barChart.getAxisLeft();
    left.setDrawGridLines(true);
    left.setDrawLabels(true);
    left.setTextColor(Color.GRAY);
    // Both y axes start at zero and step by whole units, matching integer counts.
    left.setAxisMinimum(0f);
    left.setGranularity(1f);

    YAxis right = _barChart.getAxisRight();
    right.setDrawGridLines(true);
    right.setDrawLabels(true);
    right.setTextColor(Color.GRAY);
    right.setAxisMinimum(0f);
    right.setGranularity(1f);

    XAxis x = _barChart.getXAxis();
    x.setPosition(XAxis.XAxisPosition.BOTTOM);
    x.setDrawGridLines(true);
    x.setTextColor(Color.GRAY);
    x.setAxisMinimum(0f);
    x.setGranularity(1f);
    // Labels are centred between axis steps, so each one falls under a group of bars rather than
    // on its edge.
    x.setCenterAxisLabels(true);
  }

  private void initDateTimePicker() {
    final Date date = new Date();//取时间
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Pads month and day to two digits so picked dates match the yyyy-MM-dd form used for today.
    final DecimalFormat df = new DecimalFormat("00");

    /**
     * 注意monthOfYear即月份是从0到11,所以需要对应添加1
     */
    _datePickerDialog = new DatePickerDialog(_context, R.style.CustomDatePickerDialog, new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // For example, monthOfYear 2 and dayOfMonth 5 give the suffix -03-05.
        String data = year + "-" + df.format(monthOfYear + 1) + "-" + df.format(dayOfMonth);
        fetchData(data);
      }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
      .get(Calendar.DAY_OF_MONTH)
    );
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_date:
        // The single dialog built in initDateTimePicker is reused for every tap.
        _datePickerDialog.show();
        break;
      default:
    }
  }

  private void updateBarChart(final List<RegionStatistics> rsList) {
    // An empty or null list clears the previous chart and returns early.
    if (rsList == null || rsList.size() == 0) {
      _barChart.clear();
      return;
    }

    // The first entry gets a fixed label, replacing whatever name the server sent.
    rsList.get(0).parkAreaName = "整个社区";

    List<BarEntry> agreeList = new ArrayList<>();
    List<BarEntry> refuseList = new ArrayList<>();
    List<BarEntry> allList = new ArrayList<>();

    for (int i = 0; i < rsList.size(); i++) {
      RegionStatistics s = rsList.get(i);
      // Counts arrive as strings, and a value that is not a plain integer makes parseInt throw
      // NumberFormatException. Each entry's x is its row index until groupBars moves it.
      agreeList.add(new BarEntry(i, Integer.parseInt(s.agree)));
      refuseList.add(new BarEntry(i, Integer.parseInt(s.refuse)));
      allList.add(new BarEntry(i, Integer.parseInt(s.dayAll)));
    }

      // After the first response the chart holds three data sets in the fixed order agree, refuse,
      // all. They are fetched by index 0 to 2 and only their values are replaced, and both the
      // data and the chart are notified so ranges are recomputed.
      if (_barChart.getData() != null && _barChart.getData().getDataSetCount() != 0) {
        BarDataSet dataSetAgree = (BarDataSet) _barChart.getData().getDataSetByIndex(0);
        BarDataSet dataSetRefuse = (BarDataSet) _barChart.getData().getDataSetByIndex(1);
        BarDataSet dataSetAll = (BarDataSet) _barChart.getData().getDataSetByIndex(2);

        dataSetAgree.setValues(agreeList);
        dataSetRefuse.setValues(refuseList);
        dataSetAll.setValues(allList);

      _barChart.getData().notifyDataChanged();
      _barChart.notifyDataSetChanged();

    } else {
      BarDataSet dataSetAgree = new BarDataSet(agreeList, "同意");
      BarDataSet dataSetRefuse = new BarDataSet(refuseList, "拒绝");
      BarDataSet dataSetAll = new BarDataSet(allList, "全部");

      dataSetAgree.setColor(getResources().getColor(R.color.colorGreen));
      dataSetRefuse.setColor(getResources().getColor(R.color.colorRed));
      dataSetAll.setColor(getResources().getColor(R.color.colorPrimary));

      // Shows bar values as integers; for example, 7.0 shows as 7.
      ValueFormatter vf = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
          return String.valueOf((int) value);
        }
      };

      BarData data = new BarData(dataSetAgree, dataSetRefuse, dataSetAll);
      data.setValueFormatter(vf);
      data.setValueTextSize(10f);
      data.setValueTextColor(Color.GRAY);

      _barChart.setData(data);
    }

    // Set on every call because getGroupWidth and groupBars below depend on it.
    _barChart.getBarData().setBarWidth(0.25f);

    XAxis x = _barChart.getXAxis();
    x.setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        if (value < 0) {
          return String.valueOf(value);
        }
        // A label near a group centre such as 2.5 truncates to region 2. The modulo keeps a label
        // at the axis maximum, such as 6.0 with six regions, inside the list.
        int index = (int) value % rsList.size();
        return rsList.get(index).parkAreaName;
      }
    });
    x.setLabelCount(rsList.size());

    float groupSpace = 0.1f;
    float barSpace = 0.05f;

    // Group width is 3 × (0.25 + 0.05) + 0.1 = 1.0, so with six regions the axis runs from 0 to 6
    // and every group fits.
    x.setAxisMaximum(0 + _barChart.getBarData().getGroupWidth(groupSpace, barSpace) * rsList.size());
    Logger.d(x.getAxisMaximum() + "  " + rsList.size());

    // groupBars moves the entries from x = i into side-by-side groups starting at 0. It must
    // follow the bar width and axis sizing above.
    _barChart.groupBars(0, groupSpace, barSpace);

    _barChart.invalidate();
  }

  private List<RegionStatistics> getModelData() {
    List<RegionStatistics> lst = new ArrayList<>();
    // Builds six rows with random counts, agree and refuse in 0–19 and all in 0–39, each named by
    // its index.
    Random random = new Random(System.currentTimeMillis());
    for (int i = 0; i < 6; i++) {
      RegionStatistics rs = new RegionStatistics();
      rs.agree = String.valueOf(random.nextInt(20));
      rs.refuse = String.valueOf(random.nextInt(20));
      rs.dayAll = String.valueOf(random.nextInt(40));
      rs.parkAreaName = "第" + i + "个";
      lst.add(rs);
    }
    return lst;
  }

  private void fetchData(String date) {
    // The label shows the requested date before the response arrives, and it keeps showing it if
    // the request fails.
    _tvDateContent.setText(date);
    showLoading();
    RetrofitManager.yqService().managerListRegionStatisticsByParkCodeAndDate(
      getParkCode(),
      date).enqueue(
      new Callback<Resp<List<RegionStatistics>>>() {
        @Override
        public void onResponse(Call<Resp<List<RegionStatistics>>> call, Response<Resp<List<RegionStatistics>>> response) {
          dismissLoading();
          // A null body shows a failure toast. A response whose success is false shows the server
          // message and leaves the chart as it was.
          Resp<List<RegionStatistics>> res = response.body();
          if (res != null) {
            showToast(res.message);
            if (res.success()) {
              updateBarChart(res.value);
            }
          } else {
            showToast("请求失败");
          }
        }

        @Override
        public void onFailure(Call<Resp<List<RegionStatistics>>> call, Throwable t) {
          dismissLoading();
          showToast("网络错误");
        }
      }
    );

  }

  @Override
  protected String getToolbarTitle() {
    return "社区通行统计";
  }

  @Override
  protected boolean hasBack() {
    return true;
  }
}
