/*
 * Exercises car verification end to end under Robolectric. Each test logs in through CarFlows,
 * seeds a car in CarApi's state, opens the car list, taps the cell's verify area and follows the
 * activity the app starts. The first test attaches three photos, requests and types the SMS code,
 * and submits. It then checks the preference flag, the stored binding and its images, and reopens
 * the list to reach the detail and the photo preview. The second test seeds a rejected binding and
 * resubmits it from the detail screen: first without a code, then with a wrong one, then with the
 * right one.
 */
package com.welranex.financepay.car;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.BinderItemActivity;
import com.welranex.financepay.activity.CarBinderPreviewActivity;
import com.welranex.financepay.activity.HighSpeedCarActivity;
import com.welranex.financepay.activity.NewBinderActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.CarApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.car.CarFlows.list;
import static com.welranex.financepay.car.CarFlows.statusIcon;
import static com.welranex.financepay.car.CarFlows.tapIn;
import static com.welranex.financepay.car.CarFlows.text;
import static com.welranex.financepay.car.CarFlows.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: verify a car with three photos and an SMS code; the detail with its photos. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCarTest {

    /**
     * Each call builds a new HighSpeedCarActivity through CarFlows.open, so a later visit gets a
     * fresh screen instead of the earlier controller.
     */
    private static ActivityController<HighSpeedCarActivity> myCars() {
        return CarFlows.open(HighSpeedCarActivity.class);
    }

    @Test
    public void verifyWithThreePhotosAndACodeThenSeeThePhotos() throws Exception {
        Store.User user = CarFlows.login("13800000021");
        // The car is added before the list is opened, so its first row is this car.
        CarApi.state().add(user.uCode, "吉A12345", "blue");
        // Installed before any photo is picked, because the gallery picks below read from it.
        CarFlows.MediaStoreStandIn.install();
        ActivityController<HighSpeedCarActivity> cars = myCars();
        tapIn(list(cars.get(), 1), 0, R.id.rl_verfy);
        NewBinderActivity verify = AppHost.follow(NewBinderActivity.class);

        CarFlows.cameraPhoto(verify, verify.findViewById(R.id.image_binderCar1));
        CarFlows.galleryPhoto(verify, verify.findViewById(R.id.image_binderPaper1), "licence");
        CarFlows.galleryPhoto(verify, verify.findViewById(R.id.image_binderPaperfb), "licence-copy");
        // The code has to be requested before it is typed; AppHost.sms then reads what was sent to
        // the user's mobile.
        verify.findViewById(R.id.btn_verification_code).performClick();
        waitToast("验证码发送成功");
        CarFlows.type(verify, R.id.edit_ver_code, AppHost.sms(user.mobile));
        verify.findViewById(R.id.butn_caibinder_adds).performClick();
        waitToast("添加成功");
        // A successful add finishes the screen and stores Y under isExistBindCar.
        assertTrue(verify.isFinishing());
        assertEquals("Y", PreferencesUtils.getInstance(verify).get("isExistBindCar"));
        CarApi.Binding binding = CarApi.state().binding(user.uCode, "吉A12345", "blue");
        // A freshly submitted binding is in state 0, which the list later shows with the review
        // icon.
        assertEquals("0", binding.bindState);
        // Each of the three photo keys must lead to stored image bytes that are not empty, so both
        // the camera path and the gallery path uploaded real data.
        for (String photo : Arrays.asList(binding.carPhoto, binding.drivingLicensePhoto, binding.drivingLicenseSubPage)) {
            assertTrue(CarApi.state().images.get(photo).data.length > 0);
        }

        // My cars again (a new screen: the cell ignores a second tap within two seconds): under review
        ListView list = list(myCars().get(), 1);
        assertEquals(R.mipmap.review, statusIcon(list, 0));
        tapIn(list, 0, R.id.rl_verfy);
        BinderItemActivity detail = AppHost.follow(BinderItemActivity.class);
        // The detail fills in asynchronously, so the test idles until the toolbar title switches
        // to the under-review text before it reads the plate.
        AppHost.idleUntil("detail", () -> "认证审核中".equals(text(detail, R.id.toolbar_title)));
        assertEquals("吉A12345", text(detail, R.id.tv_carNo2));
        // Tapping the third thumbnail opens the preview on index 2 of a three-page pager, with the
        // URLs in the order car, licence, licence copy.
        detail.findViewById(R.id.image_binderPaperfb2).performClick();
        CarBinderPreviewActivity preview = AppHost.follow(CarBinderPreviewActivity.class);
        assertEquals(Arrays.asList(binding.carPhoto, binding.drivingLicensePhoto, binding.drivingLicenseSubPage),
                preview.getIntent().getStringArrayListExtra("urlList"));
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.photo_view));
    }

    @Test
    public void aRejectedVerificationIsSentAgain() throws Exception {
        Store.User user = CarFlows.login("13800000022");
        CarApi.Cars state = CarApi.state();
        state.add(user.uCode, "吉A54321", "yellow");
        // The binding is created and rejected directly in state, so the list shows the failure
        // icon without going through the submit screen.
        CarApi.Binding binding = state.newBinding(user.uCode, "吉A54321", "yellow");
        state.reject(binding.bindCode, "照片不清晰");
        ActivityController<HighSpeedCarActivity> cars = myCars();
        ListView list = list(cars.get(), 1);
        assertEquals(R.mipmap.failure, statusIcon(list, 0));
        tapIn(list, 0, R.id.rl_verfy);
        BinderItemActivity detail = AppHost.follow(BinderItemActivity.class);
        AppHost.idleUntil("rejected", () -> "认证驳回".equals(text(detail, R.id.toolbar_title)));
        assertEquals("驳回原因：照片不清晰", text(detail, R.id.tv_authDesc));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.butn_double_button).getVisibility());
        // On a rejected detail the plate field is disabled, while the resubmit button is visible.
        assertEquals(false, detail.findViewById(R.id.tv_carNo2).isEnabled());

        CarFlows.galleryPhoto(detail, detail.findViewById(R.id.image_binderCar2), "front");
        // Submitting before any code is typed only prompts for the code. A wrong code is refused
        // next, and only the real SMS code gets the success toast.
        detail.findViewById(R.id.butn_double_button).performClick();
        waitToast("请输入验证码");
        detail.findViewById(R.id.btn_verification_code1).performClick();
        waitToast("验证码发送成功");
        CarFlows.type(detail, R.id.edit_ver_code1, CarFlows.wrong(user));
        detail.findViewById(R.id.butn_double_button).performClick();
        waitToast("验证码错误");
        CarFlows.type(detail, R.id.edit_ver_code1, AppHost.sms(user.mobile));
        detail.findViewById(R.id.butn_double_button).performClick();
        waitToast("添加成功");
        // This reads the object that newBinding returned, and after resubmission it reports state
        // 0 again.
        assertEquals("0", binding.bindState);
        // The newly picked front photo is stored under the binding's carPhoto key.
        assertNotNull(state.images.get(binding.carPhoto));
    }
}
