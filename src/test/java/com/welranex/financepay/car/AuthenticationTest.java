package com.welranex.financepay.car;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.AuthenticationActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.CarApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.dialogWith;
import static com.welranex.financepay.car.CarFlows.tap;
import static com.welranex.financepay.car.CarFlows.text;
import static com.welranex.financepay.car.CarFlows.type;
import static com.welranex.financepay.car.CarFlows.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: the real-name check (AuthenticationActivity): name, ID number, two ID photos; the state view. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    /**
     * An 18-character ID that the screen accepts; the refusal test types its 10-character prefix
     * to get the format toast.
     */
    private static final String ID = "22010219900101123X";
    /**
     * Dialog text shown once a submission is accepted; tests wait for it and tap its confirm
     * button.
     */
    private static final String SUBMITTED = "您的信息我们将在1-5个工作日内为您审核,请耐心等待";

    private static AuthenticationActivity open() {
        return CarFlows.open(AuthenticationActivity.class).get();
    }

    /** The back office's verdict reaches the app at the next login. */
    private static void reviewed(Store.User user, String reason) {
        // The false argument makes this a rejection carrying the given reason.
        CarApi.state().reviewCertification(user.uCode, false, reason);
        AppHost.login(user.mobile, CarFlows.PASSWORD);
    }

    @Test
    public void nameIdAndBothPhotosAreSubmitted() throws Exception {
        Store.User user = CarFlows.login("13800000061");
        // Registered before the camera photo, because cameraPhoto looks up the file path the app
        // inserted into this provider.
        CarFlows.MediaStoreStandIn.install();
        AuthenticationActivity auth = open();
        type(auth, R.id.text_uesername, "张三");
        type(auth, R.id.text_shenfenzhenghao, ID);
        CarFlows.galleryPhoto(auth, auth.findViewById(R.id.shenfenzhenga), "id-front");
        CarFlows.cameraPhoto(auth, auth.findViewById(R.id.shenfenzhengb));
        auth.findViewById(R.id.butn_shenfenzheng).performClick();
        tap(dialogWith(SUBMITTED), "确定");
        assertTrue(auth.isFinishing());
        assertEquals("0", PreferencesUtils.getInstance(auth).get("uCertifyState"));
        AppHost.requested("POST https://m.payserver.example/zpay/certifyRealName/free/certify.htm");
        CarApi.Certification check = CarApi.state().certifications.get(user.uCode);
        // The three fields are joined into one string, so a single assertion reports all of them.
        assertEquals("张三/" + ID + "/0", check.realName + "/" + check.idCard + "/" + check.state);
        assertTrue(CarApi.state().images.get(check.positiveImg).data.length > 0);
        assertTrue(CarApi.state().images.get(check.backImg).data.length > 0);
    }

    @Test
    public void aRejectedCheckShowsItsReasonAndIsSentAgain() {
        Store.User user = CarFlows.login("13800000062");
        CarApi.Certification check = new CarApi.Certification();
        check.uCode = user.uCode;
        check.realName = "李四";
        check.idCard = ID;
        CarApi.state().certifications.put(user.uCode, check);
        reviewed(user, "身份证照片模糊");

        AuthenticationActivity auth = open();
        // The fields fill after the screen's server call returns, so the test waits on the name
        // before reading the rest.
        AppHost.idleUntil("the rejected check", () -> "李四".equals(text(auth, R.id.text_uesername)));
        assertEquals(ID, text(auth, R.id.text_shenfenzhenghao));
        assertEquals("驳回理由:身份证照片模糊\n" + check.verifyTimeStr, text(auth, R.id.text_bohuiliyou));
        auth.findViewById(R.id.butn_shenfenzheng).performClick();
        tap(dialogWith(SUBMITTED), "确定");
        assertEquals("0", CarApi.state().certifications.get(user.uCode).state);
        assertEquals("0", user.uCertifyState);
    }

    @Test
    public void badInputOrMissingPhotosOrAPendingCheckAreRefused() {
        Store.User user = CarFlows.login("13800000063");
        AuthenticationActivity auth = open();
        type(auth, R.id.text_uesername, "王五");
        type(auth, R.id.text_shenfenzhenghao, "2201021990");
        auth.findViewById(R.id.butn_shenfenzheng).performClick();
        waitToast("请输入正确的身份证号");

        type(auth, R.id.text_shenfenzhenghao, ID);
        auth.findViewById(R.id.butn_shenfenzheng).performClick();
        // In this first state no photos are demanded, so the full ID alone is accepted and leaves
        // a pending check.
        tap(dialogWith(SUBMITTED), "确定");
        // A new screen for the second try: with a check now pending, the submit is refused by
        // toast and the screen stays open.
        auth = open();
        type(auth, R.id.text_uesername, "王五");
        type(auth, R.id.text_shenfenzhenghao, ID);
        auth.findViewById(R.id.butn_shenfenzheng).performClick();
        waitToast("您的实名认证正在审核中");
        assertFalse(auth.isFinishing());

        // photos asked for by the back office
        user.uCertifyState = "3";
        // Logging in again loads the changed certify state "3" into the app; in that state the
        // front photo is required, so the same name and ID are refused.
        AppHost.login(user.mobile, CarFlows.PASSWORD);
        auth = open();
        type(auth, R.id.text_uesername, "王五");
        type(auth, R.id.text_shenfenzhenghao, ID);
        auth.findViewById(R.id.butn_shenfenzheng).performClick();
        waitToast("请添加身份证正面照");
    }
}
