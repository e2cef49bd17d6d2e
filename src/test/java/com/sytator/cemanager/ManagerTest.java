/*
 * Drives the community manager's screens through the running app, as a user would. Each test adds
 * its own accounts and records through Cem's service helpers, logs in and reaches _ManagerActivity
 * from the Mine tab. It then taps, types and waits for toasts and rows, and checks results on
 * screen and again through the service (Cem.ok) or Backend.state(). Forms are started for a
 * result: each test captures the intent with Cem.started, brings the form up with Cem.open, and
 * hands its result back with Cem.back once the form is finishing, so that the calling list
 * reloads.
 */
package com.sytator.cemanager;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.sytator.cemanager.activity.manager.AddParkRegionActivity;
import com.sytator.cemanager.activity.manager.ListOperatorActivity;
import com.sytator.cemanager.activity.manager.ListParkRegionActivity;
import com.sytator.cemanager.activity.manager.QueryOperatorActivity;
import com.sytator.cemanager.activity.manager.ZChartParkActivity;
import com.sytator.cemanager.activity.manager._EditManagerActivity;
import com.sytator.cemanager.activity.manager._ManagerActivity;
import com.sytator.cemanager.custom.dialog.AddressPickerDialog;
import com.sytator.cemanager.entity.Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import backend.Backend;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The community manager's jobs, from Mine > epidemic with role "2". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ManagerTest {
    /**
     * The manager's login; Cem.PASSWORD is the password given to every account the Cem helpers
     * create.
     */
    private static final String MOBILE = "13800000002";

    @Before
    public void setUp() {
        // Each test calls AppHost.backend() and then AppHost.grantAll() before anything else, and
        // adds every account and record it relies on itself.
        AppHost.backend();
        AppHost.grantAll();
    }

    /** Whether some text of the row reads this. */
    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree: a TextView is compared as a whole, a ViewGroup is
        // searched child by child and stops at the first match, and any other view counts as no
        // match.
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void createsTheCommunityWithTheRegionPickerAndEditsIt() throws Exception {
        // The account gets role "2" but no community, so the home asks for community info first
        // and the region entry leads to the create form instead of a region list.
        Store.User me = Backend.state().addUser(MOBILE, Cem.PASSWORD);
        me.role = "2";
        _ManagerActivity home = Cem.mine(MOBILE, Cem.PASSWORD, _ManagerActivity.class);
        Cem.toast("请先完善社区信息");
        Cem.row(home, 0).findViewById(R.id.tv_manage_region).performClick();
        Cem.toast("请先完善信息");
        Intent create = Cem.started(_EditManagerActivity.class);
        assertNull(create.getSerializableExtra("manager"));
        _EditManagerActivity form = Cem.open(_EditManagerActivity.class, create);

        // An empty form is rejected first on row 0, the region, before any typed field is checked.
        Cem.click(form, R.id.btn_submit);
        Cem.toast("所在地区不能为空");
        Cem.row(form, 0).performClick();
        // Each pick in AddressPickerDialog reloads its list with the next level, so rowWith waits
        // for each name to appear before tapping it: province, then city, then district.
        RecyclerView regions = Cem.dialog(AddressPickerDialog.class).findViewById(R.id.recycler_view);
        for (String name : new String[]{"吉林省", "长春市", "南关区"}) {
            Cem.rowWith(regions, R.id.tv_title, name).performClick();
        }
        // The three picked names are joined with no separator in row 0.
        assertEquals("吉林省长春市南关区", Cem.text(Cem.row(form, 0), R.id.tv_content));
        Cem.type(form, 1, "桂林路8号");
        Cem.type(form, 2, "阳光社区");
        Cem.type(form, 3, "李主任");
        Cem.type(form, 4, "0431-8800000");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("提交成功");
        // Handing the result back makes the home reload; it then reports that it has no records,
        // since none were added.
        Cem.back(home, create, form);
        Cem.toast("没有数据");

        Cem.row(home, 0).findViewById(R.id.tv_manage_info).performClick();
        Intent edit = Cem.started(_EditManagerActivity.class);
        form = Cem.open(_EditManagerActivity.class, edit);
        assertEquals("阳光社区", Cem.text(Cem.row(form, 2), R.id.et_content));
        assertEquals("吉林省长春市南关区", Cem.text(Cem.row(form, 0), R.id.tv_content));
        // The edit form starts with its fields locked; the toolbar edit action unlocks them before
        // the name can be changed.
        assertFalse(Cem.row(form, 2).findViewById(R.id.et_content).isEnabled());
        Cem.menu(form, R.id.action_manager_edit);
        Cem.type(form, 2, "阳光花园社区");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("修改成功");
        Cem.back(home, edit, form);
        // Read back from the service: the new name is saved, while the district code and the
        // contact name are kept from creation.
        Manager saved = Cem.ok(Cem.yq().managerByUserCode(me.uCode));
        assertEquals("阳光花园社区", saved.parkName);
        assertEquals("220102", saved.areaCode);
        assertEquals("李主任", saved.parkUserName);
    }

    @Test
    public void listsRecordsAddsARegionAndItsOperatorsAndDisablesOne() throws Exception {
        // The host lives in the manager's new community and the visitor in Cem.PARK, another one,
        // so the visitor's booking shows on this manager's home as awaiting review.
        String park = Cem.manager(MOBILE, "阳光社区");
        Store.User host = Cem.resident("13900000021", "王芳", park);
        Store.User visitor = Cem.resident("13900000022", "赵磊", Cem.PARK);
        Cem.ok(Cem.yq().userAddAppointment(visitor.uCode, "2099-01-01 10:00", host.uCode));
        _ManagerActivity home = Cem.mine(MOBILE, Cem.PASSWORD, _ManagerActivity.class);
        // rowWith waits for the visitor's row to load, and shows then finds the status text
        // anywhere inside that row.
        assertTrue(shows(Cem.rowWith(Cem.list(home), R.id.tv_person_name, "赵磊"), "待审核"));

        Cem.row(home, 0).findViewById(R.id.tv_manage_region).performClick();
        ListParkRegionActivity regions = Cem.follow(ListParkRegionActivity.class);
        // A new community has no regions, so the region list reports no data.
        Cem.toast("没有数据");
        Cem.menu(regions, R.id.action_manager_add_park_region);
        Intent add = Cem.started(AddParkRegionActivity.class);
        AddParkRegionActivity region = Cem.open(AddParkRegionActivity.class, add);
        Cem.type(region, 0, "东门");
        Cem.type(region, 1, "东门岗亭");
        Cem.type(region, 2, "钱七");
        Cem.type(region, 3, "1370000000");
        Cem.click(region, R.id.btn_submit);
        Cem.toast("手机号应为11位");
        Cem.type(region, 3, "13700000002");
        Cem.click(region, R.id.btn_submit);
        Cem.toast("添加成功");
        // The result makes the region list reload, so the new region's row appears and can be
        // tapped.
        Cem.back(regions, add, region);

        Cem.rowWith(Cem.list(regions), R.id.tv_title, "东门").performClick();
        ListOperatorActivity operators = Cem.follow(ListOperatorActivity.class);
        Cem.toast("没有数据");
        Cem.menu(operators, R.id.action_manager_add_operator);
        add = Cem.started(QueryOperatorActivity.class);
        QueryOperatorActivity form = Cem.open(QueryOperatorActivity.class, add);
        Cem.type(form, 0, "张三");
        Cem.type(form, 1, Cem.ID);
        Cem.type(form, 2, "13700000003");
        Cem.type(form, 3, "12345");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("密码应为6-15位");
        Cem.type(form, 3, "op1234");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("添加成功");
        Cem.back(operators, add, form);
        // Adding an operator also creates a login for that mobile, with role "1".
        assertEquals("1", Backend.state().userByMobile("13700000003").role);

        View row = Cem.rowWith(Cem.list(operators), R.id.tv_title, "张三");
        // A new operator starts off duty.
        assertTrue(shows(row, "已下班"));
        row.performClick();
        Intent edit = Cem.started(QueryOperatorActivity.class);
        form = Cem.open(QueryOperatorActivity.class, edit);
        // Row 3's switch shows the operator as enabled but stays disabled until the edit action;
        // the mobile in row 2 stays locked even in edit mode.
        SwitchCompat enabled = Cem.row(form, 3).findViewById(R.id.switch_compat);
        assertTrue(enabled.isChecked());
        assertFalse(enabled.isEnabled());
        Cem.menu(form, R.id.action_manager_edit);
        assertFalse(Cem.row(form, 2).findViewById(R.id.et_content).isEnabled());
        enabled.setChecked(false);
        Cem.click(form, R.id.btn_submit);
        Cem.toast("修改成功");
        Cem.back(operators, edit, form);
        RecyclerView list = Cem.list(operators);
        // After the result comes back the list reloads, and its single row must then read as not
        // enabled.
        Cem.until("disabled operator", () -> list.getChildCount() == 1 && shows(list.getChildAt(0), "未启用"));
    }

    @Test
    public void chartsTheDaysAuditsPerRegionByDate() throws Exception {
        String park = Cem.manager(MOBILE, "阳光社区");
        // Cem.operator adds one region, 北门, so the chart holds two bars per data set: the
        // community and this region.
        String operator = Cem.operator(park, "北门", "13700000001", "op1234");
        Store.User host = Cem.resident("13900000021", "王芳", park);
        Store.User visitor = Cem.resident("13900000022", "赵磊", Cem.PARK);
        // Two bookings, audited by the operator with status "0" and "1", so one is agreed and one
        // refused.
        for (String status : new String[]{"0", "1"}) {
            String code = Cem.ok(Cem.yq().userAddAppointment(visitor.uCode, "2099-01-01 10:00", host.uCode));
            Cem.ok(Cem.yq().operatorAgreeOrRefuseAppointment(code, "1", status, "理由", operator));
        }
        _ManagerActivity home = Cem.mine(MOBILE, Cem.PASSWORD, _ManagerActivity.class);
        // Waits for the home to load the visitor's record before opening the chart.
        Cem.rowWith(Cem.list(home), R.id.tv_person_name, "赵磊");
        Cem.row(home, 0).findViewById(R.id.tv_manage_chart).performClick();
        ZChartParkActivity chart = Cem.follow(ZChartParkActivity.class);
        BarChart bars = chart.findViewById(R.id.bar_chart);
        Cem.until("chart data", () -> bars.getData() != null);
        // Per values(): agreed [community 1, region 1], refused [1, 1], all [2, 2].
        assertEquals("[1.0, 1.0] [1.0, 1.0] [2.0, 2.0]", values(bars.getData()));
        // The chart opens on today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                Cem.text(chart.findViewById(R.id.ll_date), R.id.tv_content));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        Cem.click(chart, R.id.ll_date);
        DatePickerDialog picker = Cem.dialog(DatePickerDialog.class);
        // The picker is set to yesterday, and its positive button applies the date.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No audits happened yesterday, so every bar drops to 0; until waits because the chart
        // reloads asynchronously.
        Cem.until("yesterday's data", () -> "[0.0, 0.0] [0.0, 0.0] [0.0, 0.0]".equals(values(bars.getData())));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
                Cem.text(chart.findViewById(R.id.ll_date), R.id.tv_content));
    }

    /** The bars' heights, data set by data set (同意, 拒绝, 全部), community first. */
    private static String values(BarData data) {
        // Builds "[a, b] [c, d] ..." from the data sets in index order; getY is a float, so a
        // count of 1 prints as 1.0.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            List<BarEntry> entries = data.getDataSetByIndex(i).getValues();
            s.append(i > 0 ? " [" : "[");
            for (int j = 0; j < entries.size(); j++) {
                s.append(j > 0 ? ", " : "").append(entries.get(j).getY());
            }
            s.append("]");
        }
        return s.toString();
    }
}
