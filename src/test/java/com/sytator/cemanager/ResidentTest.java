/*
 * Drives the resident's screens, reached from the Home tab's epidemic entry. Some tests start with
 * a bare account and go through registration; others add a profile with Cem.resident and a
 * check-in for today, so the home lets them through to its entries. Screens are reached by
 * tapping, with tapUntil where the home only answers once its data has loaded. Results are checked
 * on screen, and again through the service. pickTime and pickHost wrap the date, time and host
 * search dialogs of the booking form.
 */
package com.sytator.cemanager;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.sytator.cemanager.activity.operator.ZXingScanActivity;
import com.sytator.cemanager.activity.user.AddAppointmentActivity;
import com.sytator.cemanager.activity.user.AddHeathActivity;
import com.sytator.cemanager.activity.user.Camera2DetectFaceActivity;
import com.sytator.cemanager.activity.user.EditChildActivity;
import com.sytator.cemanager.activity.user.ListChildActivity;
import com.sytator.cemanager.activity.user.ListHealthActivity;
import com.sytator.cemanager.activity.user.QueryHealthActivity;
import com.sytator.cemanager.activity.user._EditUserActivity;
import com.sytator.cemanager.activity.user._UserActivity;
import com.sytator.cemanager.custom.dialog.AddressPickerDialog;
import com.sytator.cemanager.custom.dialog.ConfirmDialog;
import com.sytator.cemanager.custom.dialog.RadioPickerDialog;
import com.sytator.cemanager.entity.AccessRecord;
import com.sytator.cemanager.entity.Health;
import com.sytator.cemanager.entity.User;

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
import cn.bingoogolapple.qrcode.core.QRCodeView;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The resident's jobs, from Home > epidemic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ResidentTest {

    @Before
    public void setUp() {
        // Each test calls AppHost.backend() and AppHost.grantAll() first, and adds its own
        // accounts.
        AppHost.backend();
        AppHost.grantAll();
    }

    @Test
    public void registersWithFacePhotoAndChecksInWithBothAgreements() throws Exception {
        // A bare account with no profile: the home asks for personal info to be completed first.
        _UserActivity home = Cem.home("13900000001", _UserActivity.class);
        Cem.toast("请先完善个人信息");
        Cem.click(home, R.id.ll_edit_user);
        Intent request = Cem.started(_EditUserActivity.class);
        _EditUserActivity form = Cem.open(_EditUserActivity.class, request);

        // Checks come in this order: name, then an 11-digit phone, then the photo; the ID and both
        // addresses are accepted as typed.
        Cem.click(form, R.id.btn_submit);
        Cem.toast("姓名不能为空");
        Cem.type(form, 1, "刘洋");
        Cem.type(form, 2, "1390000000");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("手机号应为11位");
        Cem.type(form, 2, "13900000001");
        Cem.type(form, 3, Cem.ID);
        Cem.type(form, 4, "桂林路1号");
        Cem.type(form, 6, "人民大街2号");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("照片不能为空");

        Cem.click(form, R.id.iv_avatar);
        // The avatar tap starts the camera for a result; facePhoto takes the photo and hands it
        // back, which sets the avatar.
        Cem.facePhoto(form, Cem.started(Camera2DetectFaceActivity.class));
        assertNotNull(((ImageView) form.findViewById(R.id.iv_avatar)).getDrawable());

        // Row 5 chains two dialogs: the address picker goes down to the district, and then
        // RadioPickerDialog lists that district's communities.
        Cem.row(form, 5).performClick();
        RecyclerView regions = Cem.dialog(AddressPickerDialog.class).findViewById(R.id.recycler_view);
        for (String name : new String[]{"吉林省", "长春市", "南关区"}) {
            Cem.rowWith(regions, R.id.tv_title, name).performClick();
        }
        RecyclerView parks = Cem.dialog(RadioPickerDialog.class).findViewById(R.id.recycler_view);
        Cem.rowWith(parks, R.id.tv_title, "桂林社区").performClick();
        assertEquals("桂林社区", Cem.text(Cem.row(form, 5), R.id.tv_content));

        Cem.click(form, R.id.btn_submit);
        Cem.toast("提交成功");
        Intent checkIn = Cem.started(AddHeathActivity.class);
        Cem.back(home, request, form);
        String uCode = Backend.state().userByMobile("13900000001").uCode;
        User saved = Cem.ok(Cem.yq().userByUserCode(uCode));
        assertEquals("刘洋", saved.userName);
        // The community is stored as its park code, though the form shows it by name.
        assertEquals("P22010201", saved.userPermanentParkCode);
        assertFalse(saved.photoImg.isEmpty());

        // Only the fever box, row 0's switch and the first agreement are set, so submitting asks
        // for both agreements to be ticked.
        AddHeathActivity health = Cem.open(AddHeathActivity.class, checkIn);
        ((CheckBox) health.findViewById(R.id.cb_fever)).setChecked(true);
        ((SwitchCompat) Cem.row(health, 0).findViewById(R.id.switch_compat)).setChecked(true);
        ((CheckBox) health.findViewById(R.id.cb_first)).setChecked(true);
        Cem.click(health, R.id.btn_submit);
        Cem.toast("请勾选相关协议");
        ((CheckBox) health.findViewById(R.id.cb_second)).setChecked(true);
        Cem.click(health, R.id.btn_submit);
        Cem.toast("提交成功");
        assertTrue(health.isFinishing());
        Health today = Cem.ok(Cem.yq().userHealth(uCode));
        // The fever box saves as temperature state "3", and the switch as left-the-area "1";
        // contact with a patient stays "0".
        assertEquals("3", today.healthyTemperatureState);
        assertEquals("1", today.isLeaveLocally);
        assertEquals("0", today.isContactPatient);
    }

    @Test
    public void editsProfileAfterUnlockingIt() throws Exception {
        Store.User me = Cem.resident("13900000002", "陈晨", Cem.PARK);
        // A profile and a check-in for today let the home open the profile form straight away.
        Cem.checkIn(me, "0", "0", "0");
        _UserActivity home = Cem.home("13900000002", _UserActivity.class);
        Intent request = Cem.tapUntil(home, R.id.ll_edit_user, _EditUserActivity.class);
        _EditUserActivity form = Cem.open(_EditUserActivity.class, request);
        assertEquals("陈晨", Cem.text(Cem.row(form, 1), R.id.et_content));
        assertEquals("桂林社区", Cem.text(Cem.row(form, 5), R.id.tv_content));
        // A saved profile opens read-only with submit hidden; the toolbar edit action unlocks the
        // fields.
        assertFalse(Cem.row(form, 1).findViewById(R.id.et_content).isEnabled());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.btn_submit).getVisibility());

        Cem.menu(form, R.id.action_user_edit);
        assertTrue(Cem.row(form, 1).findViewById(R.id.et_content).isEnabled());
        Cem.type(form, 1, "陈晨晨");
        Cem.type(form, 6, "人民大街9号");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("修改成功");
        Cem.back(home, request, form);
        User saved = Cem.ok(Cem.yq().userByUserCode(me.uCode));
        assertEquals("陈晨晨", saved.userName);
        assertEquals("人民大街9号", saved.userWorkAddress);
        // The park code survives the edit, though row 5 was never touched.
        assertEquals("P22010201", saved.userPermanentParkCode);
    }

    @Test
    public void healthCardShowsStarsQrAndTheMonthsCalendar() throws Exception {
        Store.User me = Cem.resident("13900000003", "周敏", Cem.PARK);
        // A check-in with left-the-area "1" shows one star but not the second.
        Cem.checkIn(me, "0", "1", "0");
        _UserActivity home = Cem.home("13900000003", _UserActivity.class);
        QueryHealthActivity card = Cem.open(QueryHealthActivity.class,
                Cem.tapUntil(home, R.id.ll_query_health, QueryHealthActivity.class));
        assertEquals("周敏", Cem.text(card.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_star1).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.iv_star2).getVisibility());
        // The QR image is drawn after the card appears, so the test waits for it.
        Cem.until("QR code", () -> ((ImageView) card.findViewById(R.id.iv_qr_code)).getDrawable() != null);

        Cem.click(card, R.id.btn_more);
        ListHealthActivity calendar = Cem.follow(ListHealthActivity.class);
        assertEquals(me.uCode, calendar.getIntent().getStringExtra("uCode"));
        CalendarView view = calendar.findViewById(R.id.calendar_view);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Today still reads 正常 on the calendar, though the resident left the area.
        Cem.mark(view, today, "正常");
    }

    @Test
    public void booksVisitToHostFoundByNameAndCancelsIt() throws Exception {
        Cem.resident("13900000005", "王芳", Cem.PARK);
        // The booking resident is given park code "0", and the host lives in Cem.PARK.
        Store.User me = Cem.resident("13900000004", "赵磊", "0");
        Cem.checkIn(me, "0", "0", "0");
        _UserActivity home = Cem.home("13900000004", _UserActivity.class);
        // With no bookings yet, the home says so.
        Cem.toast("您还没有预约");
        Intent request = Cem.tapUntil(home, R.id.ll_add_appointment, AddAppointmentActivity.class);
        AddAppointmentActivity form = Cem.open(AddAppointmentActivity.class, request);

        Cem.click(form, R.id.btn_submit);
        Cem.toast("拜访时间不能为空");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickTime(form, yesterday);
        Cem.toast("请选择现在之后的时间");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(form, tomorrow);
        // pickTime always picks 09:30, so the expected text is the date plus that time.
        String when = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:30";
        assertEquals(when, Cem.text(Cem.row(form, 0), R.id.tv_content));
        pickTime(form, yesterday);
        Cem.toast("请选择现在之后的时间");
        assertEquals(when, Cem.text(Cem.row(form, 0), R.id.tv_content));

        // Searching "赵" finds the resident themself as the first match, which the form refuses.
        pickHost(form, "赵");
        Cem.toast("不能选择自己");
        pickHost(form, "王");
        assertEquals("王芳", Cem.text(Cem.row(form, 1), R.id.tv_content));
        Cem.click(form, R.id.btn_submit);
        Cem.back(home, request, form);

        RecyclerView records = Cem.list(home);
        View row = Cem.rowWith(records, R.id.tv_person_name, "王芳");
        // tv_create_time shows the booked visit time.
        assertEquals(when, Cem.text(row, R.id.tv_create_time));
        row.findViewById(R.id.tv_cancel).performClick();
        // Cancelling asks for confirmation first.
        Cem.dialog(ConfirmDialog.class).findViewById(R.id.btn_ok).performClick();
        Cem.toast("取消成功");
        // After the reload the list must have two children, and child 1 must no longer offer
        // cancel.
        Cem.until("cancelled row", () -> records.getChildCount() == 2
                && records.getChildAt(1).findViewById(R.id.tv_cancel) == null);
        List<AccessRecord> mine = Cem.ok(Cem.yq().sharePageAccessRecordByUserCode(me.uCode, 1, 10));
        // The cancelled booking is the newest record, with isEnd "2" and its visit time unchanged.
        assertEquals("2", mine.get(0).isEnd);
        assertEquals(when, mine.get(0).appointmentTime);
    }

    private static void pickTime(AddAppointmentActivity form, Calendar day) {
        Cem.row(form, 0).performClick();
        // Confirming the date dialog opens the time dialog; both are found through Cem.dialog,
        // which waits for them to show.
        DatePickerDialog date = Cem.dialog(DatePickerDialog.class);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = Cem.dialog(TimePickerDialog.class);
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickHost(AddAppointmentActivity form, String key) {
        Cem.row(form, 1).performClick();
        // The search dialog is a fragment tagged "SearchDialog"; both the fragment and its Dialog
        // must exist before its views can be read.
        Cem.until("search dialog", () -> form.getSupportFragmentManager().findFragmentByTag("SearchDialog") != null
                && ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("SearchDialog")).getDialog() != null);
        DialogFragment search = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("SearchDialog");
        View root = search.getDialog().getWindow().getDecorView();
        ((SearchView) root.findViewById(R.id.search_view)).setQuery(key, false);
        RecyclerView found = root.findViewById(R.id.recycler_view);
        Cem.row(found, 0, 1).performClick();
    }

    @Test
    public void listsChildrenAddsOneWithScannedWatchMacAndEditsIt() throws Exception {
        Store.User me = Cem.resident("13900000006", "孙丽", Cem.PARK);
        Cem.checkIn(me, "0", "0", "0");
        _UserActivity home = Cem.home("13900000006", _UserActivity.class);
        ListChildActivity children = Cem.open(ListChildActivity.class,
                Cem.tapUntil(home, R.id.ll_list_child, ListChildActivity.class));
        Cem.toast("没有数据");

        Cem.menu(children, R.id.action_user_add_child);
        Intent add = Cem.started(EditChildActivity.class);
        EditChildActivity form = Cem.open(EditChildActivity.class, add);
        Cem.click(form, R.id.iv_avatar);
        Cem.facePhoto(form, Cem.started(Camera2DetectFaceActivity.class));
        Cem.type(form, 1, "孙小明");
        // A 17-digit ID is rejected; 18 digits are required.
        Cem.type(form, 2, "22010220150101123");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("身份证号应为18位");
        Cem.type(form, 2, "220102201501011234");
        Cem.row(form, 3).performClick();
        Intent scan = Cem.started(ZXingScanActivity.class);
        // The scanner learns that it was started from the child form through the int extra
        // "ACTION_FROM_EDIT_CHILD", set to 1.
        assertEquals(1, scan.getIntExtra("ACTION_FROM_EDIT_CHILD", 0));
        ZXingScanActivity scanner = Cem.open(ZXingScanActivity.class, scan);
        assertTrue(QRCodeView.deliver("A4C138F2D0E1"));
        // The scanned text goes back as the scanner's result and fills row 3 as the watch MAC.
        Cem.back(form, scan, scanner);
        assertEquals("A4C138F2D0E1", Cem.text(Cem.row(form, 3), R.id.tv_content));
        Cem.click(form, R.id.btn_submit);
        Cem.toast("添加成功");
        Cem.back(children, add, form);

        View row = Cem.rowWith(Cem.list(children), R.id.tv_name, "孙小明");
        // The service stores the scanned text as the child's watchMac.
        User child = Cem.ok(Cem.yq().userListChild(me.uCode)).get(0);
        assertEquals("A4C138F2D0E1", child.watchMac);
        row.performClick();
        Intent edit = Cem.started(EditChildActivity.class);
        form = Cem.open(EditChildActivity.class, edit);
        assertEquals("A4C138F2D0E1", Cem.text(Cem.row(form, 3), R.id.tv_content));
        Cem.menu(form, R.id.action_user_edit);
        Cem.type(form, 1, "孙明");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("修改成功");
        Cem.back(children, edit, form);
        // After the edit's result the list reloads and shows the new name.
        Cem.rowWith(Cem.list(children), R.id.tv_name, "孙明");
    }
}
