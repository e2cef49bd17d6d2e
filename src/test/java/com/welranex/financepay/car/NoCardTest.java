/*
 * Tests the no-card application form (NoCardActivity) and the car picker it opens for a result
 * (NoCardPassActivity). Every application starts by dismissing the notice dialog and typing a name
 * and an ID. Picking a car opens the picker, and back() delivers the picker's result to the form
 * by hand through the shadow. The tests cover a full submission and the read-only pending view.
 * They also take an owner's shared car with the owner's SMS code and send an unverified car
 * through NewBinderActivity and back. The last test checks the refusals for a bad ID, no car and
 * an application already pending.
 */
package com.welranex.financepay.car;

import android.content.Intent;
import android.view.View;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.NewBinderActivity;
import com.welranex.financepay.activity.NoCardActivity;
import com.welranex.financepay.activity.NoCardPassActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.CarApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.tapRow;
import static com.welranex.financepay.car.CarFlows.text;
import static com.welranex.financepay.car.CarFlows.type;
import static com.welranex.financepay.car.CarFlows.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the no-card test application (NoCardActivity) and its car picker (NoCardPassActivity). */
@RunWith(RobolectricTestRunner.class)
public class NoCardTest {
    /**
     * An 18-character ID the form accepts; the refusal test types its 14-character prefix to get
     * the format toast.
     */
    private static final String ID = "220102199001011234";

    /**
     * Opens the form as the app does, dismisses the notice dialog that comes first, and fills name
     * and ID; it returns the controller so a test can later hand the activity a new intent.
     */
    private static ActivityController<NoCardActivity> application(String name, String id) {
        ActivityController<NoCardActivity> controller = CarFlows.open(NoCardActivity.class);
        tap(dialogWith("我知道了"), "我知道了");
        type(controller.get(), R.id.et_cardUser, name);
        type(controller.get(), R.id.et_userNnumber, id);
        return controller;
    }

    /** Taps the car row: the picker opens for a result. */
    private static NoCardPassActivity pickCar(NoCardActivity apply) {
        apply.findViewById(R.id.rl_carnumbers).performClick();
        NoCardPassActivity pass = AppHost.follow(NoCardPassActivity.class);
        // The type extra tells the picker it serves the no-card flow.
        assertEquals("NoCard", pass.getIntent().getStringExtra("type"));
        return pass;
    }

    private static void back(NoCardActivity apply, NoCardPassActivity pass) {
        // The form started the picker for a result with request code 77; the picker's own result
        // code and intent are then handed back, as the system would on finish.
        ShadowActivity.IntentForResult request = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(77, request.requestCode);
        shadowOf(apply).receiveResult(request.intent, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
    }

    @Test
    public void applyWithNameIdAndCarThenThePendingView() {
        Store.User user = CarFlows.login("13800000041");
        CarFlows.verified(user, "吉A12345", "blue");
        // The province and city preferences are in place before the screen opens.
        PreferencesUtils.getInstance(AppHost.app()).put("province", "吉林省");
        PreferencesUtils.getInstance(AppHost.app()).put("city", "长春");
        NoCardActivity apply = application("张三", ID).get();
        // The station list arrives after a server call; waiting for its last entry ensures the
        // whole text is shown before the exact comparison.
        AppHost.idleUntil("open stations", () -> text(apply, R.id.text_speedn).endsWith("延吉"));
        assertEquals("已开通内测的收费站：长春西、长春南、长春东、九台、公主岭、吉林西、四平、延吉", text(apply, R.id.text_speedn));
        NoCardPassActivity pass = pickCar(apply);
        // Tapping the only car, which is verified, finishes the picker at once with no code
        // dialog.
        tapRow(list(pass, 1), 0);
        assertTrue(pass.isFinishing());
        back(apply, pass);
        assertEquals("吉A12345", text(apply, R.id.tv_carNum));
        apply.findViewById(R.id.butn_bindcard).performClick();
        waitToast("申请已提交，我们将尽快为您审核");
        assertTrue(apply.isFinishing());
        assertEquals("0", PreferencesUtils.getInstance(apply).get("testUserState"));
        assertEquals("吉A12345", CarApi.state().applications.get(user.uCode).carNo);

        // Opening with testUserState "0" gives the pending view: fields filled from the server,
        // title and notice changed, submit hidden and inputs disabled.
        NoCardActivity pending = Robolectric.buildActivity(NoCardActivity.class,
                new Intent(AppHost.app(), NoCardActivity.class).putExtra("testUserState", "0")).setup().get();
        AppHost.idleUntil("the application", () -> "张三".equals(text(pending, R.id.et_cardUser)));
        assertEquals("审核中", text(pending, R.id.toolbar_title));
        assertEquals(ID, text(pending, R.id.et_userNnumber));
        assertEquals("吉A12345", text(pending, R.id.tv_carNum));
        assertEquals("您的信息正在审核中，请耐心等待", text(pending, R.id.text_speedn));
        assertEquals(View.GONE, pending.findViewById(R.id.butn_bindcard).getVisibility());
        assertFalse(pending.findViewById(R.id.et_cardUser).isEnabled());
    }

    @Test
    public void pickerTakesAnOwnersCarWithTheirCodeAndVerifiesANewOne() throws Exception {
        Store.User user = CarFlows.login("13800000042");
        Store.User owner = CarFlows.other("13800000043");
        CarFlows.verified(owner, "吉A77777", "yellow");
        // The user's copy of the owner's verified car is marked as shared from the owner; the next
        // line adds an unverified car of the user's own.
        CarApi.state().add(user.uCode, "吉A77777", "yellow").sharedFrom = owner.uCode;
        CarApi.state().add(user.uCode, "吉A55555", "blue");
        ActivityController<NoCardActivity> controller = application("李四", ID);
        NoCardActivity apply = controller.get();

        NoCardPassActivity pass = pickCar(apply);
        // Row 0 is the shared car, which needs the owner's SMS code; with the right code the
        // picker finishes and returns that plate.
        tapRow(list(pass, 2), 0);
        CarFlows.ownerCode(owner, true);
        AppHost.idleUntil("owner's code checked", pass::isFinishing);
        back(apply, pass);
        assertEquals("吉A77777", text(apply, R.id.tv_carNum));

        // an unverified car goes to verification first, and comes back to the application
        pass = pickCar(apply);
        // Row 1 is unverified, so the picker opens verification and passes on the applicant's
        // name.
        tapRow(list(pass, 2), 1);
        NewBinderActivity verify = AppHost.follow(NewBinderActivity.class);
        assertEquals("李四", verify.getIntent().getStringExtra("name"));
        // Three photos and the user's own SMS code complete the verification form before its
        // submit.
        CarFlows.galleryPhoto(verify, verify.findViewById(R.id.image_binderCar1), "front");
        CarFlows.galleryPhoto(verify, verify.findViewById(R.id.image_binderPaper1), "licence");
        CarFlows.galleryPhoto(verify, verify.findViewById(R.id.image_binderPaperfb), "copy");
        verify.findViewById(R.id.btn_verification_code).performClick();
        waitToast("验证码发送成功");
        type(verify, R.id.edit_ver_code, AppHost.sms(user.mobile));
        verify.findViewById(R.id.butn_caibinder_adds).performClick();
        // After verification the app starts the form again with CLEAR_TOP; handing that intent to
        // the existing controller keeps the typed name and sets the new plate.
        Intent back = AppHost.follow(NoCardActivity.class).getIntent();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.newIntent(back);
        assertEquals("吉A55555", text(apply, R.id.tv_carNum));
        assertEquals("李四", text(apply, R.id.et_cardUser));
        CarApi.Car car = CarApi.state().find(user.uCode, "吉A55555", "blue");
        // The new car is stored with bindState "0" and isCloud "Y"; both are joined for one
        // assertion.
        assertEquals("0/Y", CarApi.row(car).get("bindState").getAsString() + "/" + CarApi.row(car).get("isCloud").getAsString());
    }

    @Test
    public void anIncompleteOrRepeatedApplicationIsRefused() {
        Store.User user = CarFlows.login("13800000044");
        CarFlows.verified(user, "吉A12345", "blue");
        // The refusals are checked in order: first a short ID, then a valid ID with no car chosen.
        NoCardActivity apply = application("王五", "22010219900101").get();
        apply.findViewById(R.id.butn_bindcard).performClick();
        waitToast("请输入正确的身份证号");
        apply = application("王五", ID).get();
        apply.findViewById(R.id.butn_bindcard).performClick();
        waitToast("车牌不能为空");

        // An application already on file for this user makes an otherwise complete submission fail
        // with the pending toast, and the form stays open.
        CarApi.Application pending = new CarApi.Application();
        pending.uCode = user.uCode;
        CarApi.state().applications.put(user.uCode, pending);
        apply = application("王五", ID).get();
        NoCardPassActivity pass = pickCar(apply);
        tapRow(list(pass, 1), 0);
        back(apply, pass);
        apply.findViewById(R.id.butn_bindcard).performClick();
        waitToast("您的申请正在审核中，请耐心等待");
        assertFalse(apply.isFinishing());
    }
}
