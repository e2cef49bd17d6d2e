/*
 * Drives the checkpoint operator's screens with role "1". setUp adds a manager's community with
 * one region and this operator, a host living in that community and a visitor from Cem.PARK.
 * appointment() books a visit from the visitor to the host for tomorrow at 10:00 and returns its
 * code, which tests audit through the service or deliver to a scanner as if read from a QR code.
 * The tests cover the home's counts and duty state, scanning a resident's health code, auditing
 * scanned bookings, and changing the password.
 */
package com.sytator.cemanager;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.haibin.calendarview.CalendarView;
import com.king.zxing.CaptureHelper;
import com.sytator.cemanager.activity.operator.ListOAppointmentActivity;
import com.sytator.cemanager.activity.operator.QueryUserHealthActivity;
import com.sytator.cemanager.activity.operator.ZScanActivity;
import com.sytator.cemanager.activity.operator.ZXingScanActivity;
import com.sytator.cemanager.activity.operator._OperatorActivity;
import com.sytator.cemanager.activity.operator._PwdOperatorActivity;
import com.sytator.cemanager.activity.user.ListHealthActivity;
import com.sytator.cemanager.custom.dialog.InputDialog;
import com.sytator.cemanager.entity.AccessRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.Backend;
import backend.Store;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checkpoint operator's jobs, from Mine > epidemic with role "1". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OperatorTest {
    private static final String MOBILE = "13700000001";
    /**
     * The operator's login, given to Cem.operator in setUp and used in each test's login.
     */
    private static final String PASSWORD = "op1234";

    /**
     * The code returned by Cem.operator, which identifies the operator in service calls such as
     * audits and work state.
     */
    private String operator;
    private Store.User visitor;
    private Store.User host;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        AppHost.grantAll();
        String park = Cem.manager("13800000001", "阳光社区");
        operator = Cem.operator(park, "北门", MOBILE, PASSWORD);
        host = Cem.resident("13900000011", "王芳", park);
        visitor = Cem.resident("13900000012", "赵磊", Cem.PARK);
    }

    private String appointment() throws Exception {
        // Now plus 86,400,000 ms, one day, formatted as a date only; the visit time is appended
        // after it.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        return Cem.ok(Cem.yq().userAddAppointment(visitor.uCode, tomorrow + " 10:00", host.uCode));
    }

    @Test
    public void homeCountsTodaysAuditsAndGoesOnAndOffDuty() throws Exception {
        // The first booking is agreed (status "0") by this operator and the second is left
        // unaudited, so today's counts read agreed 1, refused 0, all 1: the pending booking is not
        // counted.
        Cem.ok(Cem.yq().operatorAgreeOrRefuseAppointment(appointment(), "1", "0", "", operator));
        appointment();
        _OperatorActivity home = Cem.mine(MOBILE, PASSWORD, _OperatorActivity.class);
        // The counts load asynchronously, so the test waits for tv_agree before reading the other
        // fields at once.
        Cem.until("today's counts", () -> "1".equals(Cem.text(Cem.row(home, 0), R.id.tv_agree)));
        assertEquals("0", Cem.text(Cem.row(home, 0), R.id.tv_refuse));
        assertEquals("1", Cem.text(Cem.row(home, 0), R.id.tv_all));
        assertEquals("已下班", Cem.text(Cem.row(home, 0), R.id.tv_not_work));
        Cem.rowWith(Cem.list(home), R.id.tv_person_name, "赵磊");

        // Scanning is refused while off duty, which is the state a new operator starts in.
        Cem.click(home, R.id.iv_scan);
        Cem.toast("上班状态才能扫码");
        // Going on duty relabels tv_work; going off duty restores both labels.
        Cem.row(home, 0).findViewById(R.id.tv_work).performClick();
        Cem.toast("上班成功");
        assertEquals("上班中", Cem.text(Cem.row(home, 0), R.id.tv_work));
        Cem.row(home, 0).findViewById(R.id.tv_not_work).performClick();
        Cem.toast("下班成功");
        assertEquals("已下班", Cem.text(Cem.row(home, 0), R.id.tv_not_work));
        assertEquals("上班", Cem.text(Cem.row(home, 0), R.id.tv_work));
    }

    @Test
    public void scansResidentsHealthQrToSeeTheCalendar() throws Exception {
        Cem.checkIn(visitor, "3", "0", "0");
        // Setting the work state through the service lets the scan button open the scanner without
        // going through the duty buttons.
        Cem.ok(Cem.yq().operatorUpdateWorkState(operator, "0"));
        _OperatorActivity home = Cem.mine(MOBILE, PASSWORD, _OperatorActivity.class);
        // The home only starts the scanner once its data is in, so tapUntil taps repeatedly.
        Intent scan = Cem.tapUntil(home, R.id.iv_scan, ZXingScanActivity.class);
        Cem.open(ZXingScanActivity.class, scan);
        assertTrue(QRCodeView.deliver(visitor.uCode));
        ListHealthActivity calendar = Cem.follow(ListHealthActivity.class);
        // The calendar opened is the scanned resident's, whose code is passed as the extra
        // "uCode".
        assertEquals(visitor.uCode, calendar.getIntent().getStringExtra("uCode"));
        CalendarView view = calendar.findViewById(R.id.calendar_view);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Cem.mark(view, today, "异常");
    }

    @Test
    public void agreesToAScannedAppointmentAndRefusesAnotherWithAReason() throws Exception {
        String first = appointment();
        String second = appointment();
        // Logs in without MainActivity, since ZScanActivity is opened directly here.
        AppHost.login(MOBILE, PASSWORD);
        ZScanActivity scanner = Cem.open(ZScanActivity.class, new Intent(AppHost.app(), ZScanActivity.class));
        // An unknown booking code gives a not-found toast, and the next scan uses a fresh scanner.
        assertTrue(CaptureHelper.deliver("T99999999"));
        Cem.toast("预约记录不存在");
        scanner = Cem.open(ZScanActivity.class, new Intent(AppHost.app(), ZScanActivity.class));
        assertTrue(CaptureHelper.deliver(first));
        QueryUserHealthActivity check = Cem.follow(QueryUserHealthActivity.class);
        assertTrue(scanner.isFinishing());
        assertEquals("赵磊", Cem.text(Cem.row(check, 0), R.id.et_content));
        // Row 3 shows the visitor's own community, that of Cem.PARK.
        assertEquals("桂林社区", Cem.text(Cem.row(check, 3), R.id.et_content));
        Cem.click(check, R.id.btn_agree);
        Cem.toast("已同意");
        // Agreeing closes the check screen at once.
        assertTrue(check.isFinishing());

        Cem.open(ZScanActivity.class, new Intent(AppHost.app(), ZScanActivity.class));
        assertTrue(CaptureHelper.deliver(second));
        check = Cem.follow(QueryUserHealthActivity.class);
        Cem.click(check, R.id.tv_more);
        ListOAppointmentActivity more = Cem.follow(ListOAppointmentActivity.class);
        assertEquals(visitor.uCode, more.getIntent().getStringExtra("userCode"));
        // Waits for both of the visitor's bookings; row 0 shows the manager's community as the
        // destination.
        Cem.row(Cem.list(more), 1, 2);
        assertEquals("阳光社区", Cem.text(Cem.row(more, 0), R.id.tv_end_name));

        Cem.click(check, R.id.btn_refuse);
        InputDialog reason = Cem.dialog(InputDialog.class);
        // The dialog's confirm button is btn_agree; an empty reason is rejected with a toast.
        reason.findViewById(R.id.btn_agree).performClick();
        Cem.toast("理由不能为空");
        ((EditText) reason.findViewById(R.id.et_input)).setText("体温偏高");
        reason.findViewById(R.id.btn_agree).performClick();
        Cem.toast("已拒绝");
        assertTrue(check.isFinishing());

        // First page, newest first: record 0 is the refused second booking with its reason, and
        // record 1 is the agreed first.
        List<AccessRecord> mine = Cem.ok(Cem.yq().sharePageAccessRecordByUserCode(visitor.uCode, 1, 10));
        assertEquals("1", mine.get(0).trafficAuditStatus);
        assertEquals("体温偏高", mine.get(0).trafficRejectionReason);
        assertEquals("0", mine.get(1).trafficAuditStatus);
    }

    @Test
    public void changesPasswordCheckingTheOldOneAndTheConfirmation() throws Exception {
        _OperatorActivity home = Cem.mine(MOBILE, PASSWORD, _OperatorActivity.class);
        // Waits for the operator's data before opening the menu.
        Cem.until("operator loaded", () -> "已下班".equals(Cem.text(Cem.row(home, 0), R.id.tv_not_work)));
        Cem.menu(home, R.id.action_operator_password);
        _PwdOperatorActivity form = Cem.follow(_PwdOperatorActivity.class);
        assertEquals(MOBILE, Cem.text(Cem.row(form, 0), R.id.et_content));
        // The wrong old password and the mismatched confirmation are submitted together, and the
        // mismatch is what gets reported.
        Cem.type(form, 1, "wrong1");
        Cem.type(form, 2, "new12345");
        Cem.type(form, 3, "new12346");
        Cem.click(form, R.id.btn_submit);
        Cem.toast("两次输入密码不一致");
        Cem.type(form, 3, "new12345");
        Cem.click(form, R.id.btn_submit);
        // Once the confirmation matches, the old password is checked by the server.
        Cem.toast("原密码错误");
        Cem.type(form, 1, PASSWORD);
        Cem.click(form, R.id.btn_submit);
        Cem.toast("修改成功");
        assertTrue(form.isFinishing());
        // The new password is stored, and AppHost.requested checks that the update request was
        // sent.
        assertEquals("new12345", Backend.state().userByMobile(MOBILE).password);
        AppHost.requested("POST https://m.prod.example/zpay/yq/parkAreaUser/updatePwd.htm");
    }
}
