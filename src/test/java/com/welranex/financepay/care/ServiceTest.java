/*
 * Drives the customer-service screens under Robolectric. The first test clicks through from the
 * main screen to the service list, checks the FAQ topics and one topic's answers, then tries the
 * call and feedback entries. The second test builds the emergency-number screen directly, reads
 * its first and third tabs, and places a call from each. Started intents are taken from AppHost's
 * queue in the order the clicks produced them, so each nextStarted or nextCall assertion depends
 * on the clicks just before it.
 */
package com.welranex.financepay.care;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.EmergencyNumberActivity;
import com.welranex.financepay.activity.FeedbackActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.ProblemItemActivity;
import com.welranex.financepay.activity.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home > service: the FAQ and its answers, call, feedback; the emergency numbers in three tabs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Drains AppHost.nextStarted until it finds an ACTION_CALL intent and returns that intent's
     * data string, such as "tel:12122". It returns null once the queue runs out, which the
     * permission-refused case relies on. Any non-call intents passed on the way are consumed and
     * lost to later checks.
     */
    private static String nextCall() {
        Intent call;
        // The loop stops at the first call intent or at null, so the empty body only discards
        // other started screens.
        while ((call = AppHost.nextStarted()) != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            // other screens
        }
        return call == null ? null : call.getDataString();
    }

    @Test
    public void faqAnswersCallAndFeedback() {
        MainActivity main = Care.start();
        main.findViewById(R.id.call_center).performClick();
        ServiceActivity service = Care.follow(ServiceActivity.class).get();
        RecyclerView faq = service.findViewById(R.id.recyclerview_service);
        // The topic adapter fills asynchronously, so the test waits for six items before laying
        // out and reading the rows.
        AppHost.idleUntil("topics", () -> faq.getAdapter().getItemCount() == 6);
        Care.layout(service);
        List<String> texts = Care.texts(faq);
        // containsAll ignores order and extra rows. The last string is one row that joins a
        // topic's questions, each ending in a newline.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("客服电话", "意见反馈", "常见问题", "支付方式",
                "支持哪些支付方式？\n如何设置默认支付方式？\n")));

        // Row 2 is the payment-method topic, which the toolbar title check below confirms.
        Care.row(service, faq, 2).performClick();
        ProblemItemActivity topic = Care.follow(ProblemItemActivity.class).get();
        RecyclerView answers = topic.findViewById(R.id.recyclerview_service);
        // The adapter holds two entries, but texts yields four strings, question then answer for
        // each entry, and every answer ends with a newline.
        AppHost.idleUntil("answers", () -> answers.getAdapter().getItemCount() == 2);
        Care.layout(topic);
        assertEquals("支付方式", Care.text(topic, R.id.toolbar_title));
        assertEquals(Arrays.asList("支持哪些支付方式？", "账户余额、微信、支付宝和绑定的银行卡。\n",
                "如何设置默认支付方式？", "在“我的”中进入支付设置，选择一种方式设为默认。\n"), Care.texts(answers));

        // These clicks go to the ServiceActivity instance built earlier, which is still alive
        // after the topic screen was opened.
        service.findViewById(R.id.ll_service_call).performClick();
        // nextCall skips any non-call intents still queued before the dial intent.
        assertEquals("tel:000-00000000", nextCall());
        service.findViewById(R.id.ll_feed_back_).performClick();
        // Started intents are only recorded, so the target is checked by its component's class
        // name.
        assertEquals(FeedbackActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void emergencyNumbersInThreeTabsAndCall() {
        // Logs in first, then builds EmergencyNumberActivity directly rather than reaching it
        // through the main screen.
        Care.login();
        EmergencyNumberActivity numbers = Robolectric.buildActivity(EmergencyNumberActivity.class).setup().get();
        // Fragment 0 is the first tab, and its list has the id swipe_target.
        ListView alarms = numbers.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.swipe_target);
        AppHost.idleUntil("alarm numbers", () -> alarms.getAdapter().getCount() == 4);
        Care.layout(numbers);
        assertTrue(Care.texts(numbers.findViewById(R.id.tabs)).containsAll(Arrays.asList("高速报警", "服务热线", "保险公司")));
        assertTrue(Care.texts(alarms).containsAll(Arrays.asList("交通事故报警", "高速公路救援", "拨打")));
        // Tapping row 1 opens a confirmation. Care.confirm returns the dialog's number and accepts
        // it, and the dial intent is then "tel:" plus that number.
        Care.tapRow(alarms, 1);
        assertEquals("12122", Care.confirm());
        assertEquals("tel:12122", nextCall());

        // Clicking the third tab moves the ViewPager to index 2, which matches the fragment at
        // index 2 in the fragment manager.
        Care.withText(numbers.findViewById(R.id.tabs), "保险公司").performClick();
        Care.idle();
        assertEquals(2, numbers.<ViewPager>findViewById(R.id.job_viewpager).getCurrentItem());
        Fragment insurers = numbers.getSupportFragmentManager().getFragments().get(2);
        ListView safe = insurers.getView().findViewById(R.id.swipe_target);
        AppHost.idleUntil("insurers", () -> safe.getAdapter().getCount() == 3);
        Care.layout(numbers);
        assertTrue(Care.texts(safe).contains("安泰财产保险（示例）"));
        // The middle tab's list is also expected to load, with two rows.
        ListView hotlines = numbers.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.swipe_target);
        AppHost.idleUntil("hotlines", () -> hotlines.getAdapter().getCount() == 2);
        // The number query must be sent over https and never over http.
        AppHost.requested("POST https://m.payapp.example/zpay/mobile/free/queryTel.htm");
        assertFalse(Backend.requests().contains("POST http://m.payapp.example/zpay/mobile/free/queryTel.htm"));

        // without the phone permission the call is asked for, and a refusal is told
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE denied, tapping still shows the confirmation with the insurer's number
        // first.
        Care.tapRow(safe, 0);
        assertEquals("400-000-0001", Care.confirm());
        // The test delivers the permission result itself, request code 900 with a denied grant, as
        // the fragment would receive it. Afterwards a toast must appear and no dial intent may be
        // queued.
        insurers.onRequestPermissionsResult(900, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("应用权限被禁止，请到设置中去修改", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextCall());
    }
}
