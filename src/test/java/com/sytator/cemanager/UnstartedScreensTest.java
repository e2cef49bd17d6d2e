/*
 * Opens, one after another, the resident screens the module never starts itself, each from an
 * explicit intent, and checks what they show from a backend state the test builds first. That
 * state is two residents, a check-in by the second one and an appointment from the second to the
 * first one's park. The test logs in as the second resident and waits until the appointment code
 * is stored locally before it opens any of these screens.
 */
package com.sytator.cemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sytator.cemanager.activity.TestActivity;
import com.sytator.cemanager.activity.user.ListUAppointmentActivity;
import com.sytator.cemanager.activity.user.QueryQrCodeActivity;
import com.sytator.cemanager.activity.user.ZListHealthActivity;
import com.sytator.cemanager.activity.user._UserActivity;
import com.sytator.cemanager.custom.dialog.ConfirmDialog;
import com.sytator.cemanager.repository.local.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that nothing in the module starts: the host opens them from their declarations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class UnstartedScreensTest {

    @Before
    public void setUp() {
        // Before each test the AppHost backend is set up and all permissions are granted, so no
        // screen opened below waits on a permission.
        AppHost.backend();
        AppHost.grantAll();
    }

    /**
     * The intent only names the screen class and carries no extras, so each screen starts from
     * stored preferences and the backend alone.
     */
    private static <T extends Activity> T host(Class<T> screen) {
        return Cem.open(screen, new Intent(AppHost.app(), screen));
    }

    @Test
    public void openAndShowTheResidentsData() throws Exception {
        Store.User host = Cem.resident("13900000031", "王芳", "P22010301");
        Store.User me = Cem.resident("13900000032", "赵磊", Cem.PARK);
        Cem.checkIn(me, "2", "1", "1");
        // The appointment is made straight on the backend. Cem.ok unwraps the reply into the code
        // that is later matched against local preferences.
        String code = Cem.ok(Cem.yq().userAddAppointment(me.uCode, "2099-01-01 10:00", host.uCode));
        Cem.home("13900000032", _UserActivity.class);
        // Logging in must store this code under USER_APPOINTMENT_CODE, and every screen below is
        // opened only after that has happened.
        Cem.until("appointment code", () -> code.equals(SPManager.getInstance(AppHost.app()).getString("USER_APPOINTMENT_CODE")));

        QueryQrCodeActivity qr = host(QueryQrCodeActivity.class);
        // The QR screen has set RESULT_OK by the time it is open. Its image is filled later, so
        // the drawable is polled rather than read once.
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        Cem.until("QR code", () -> ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable() != null);

        ZListHealthActivity history = host(ZListHealthActivity.class);
        // Row 0 is the check-in made above, and its creation time must begin with today's date as
        // yyyy-MM-dd in the default time zone.
        View day = Cem.row(history, 0);
        assertEquals("有病状", Cem.text(day, R.id.tv_health_condition));
        assertEquals("接触过确诊或疑似病人离开过本地", Cem.text(day, R.id.tv_health_msg));
        assertTrue(Cem.text(day, R.id.tv_create_time).startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        ListUAppointmentActivity again = host(ListUAppointmentActivity.class);
        // The record is found by its end name, not by position. Confirming the dialog finishes the
        // screen with both park codes in the result, and endCode is the park code given to the
        // first resident.
        View record = Cem.rowWith(Cem.list(again), R.id.tv_end_name, "柳影社区");
        assertEquals("桂林社区", Cem.text(record, R.id.tv_person_name));
        record.findViewById(R.id.tv_add_appointment).performClick();
        Cem.dialog(ConfirmDialog.class).findViewById(R.id.btn_ok).performClick();
        assertTrue(again.isFinishing());
        assertEquals("P22010201", shadowOf(again).getResultIntent().getStringExtra("startCode"));
        assertEquals("P22010301", shadowOf(again).getResultIntent().getStringExtra("endCode"));

        assertEquals("测试", host(TestActivity.class).getTitle().toString());
    }
}
