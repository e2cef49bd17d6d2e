/*
 * Tests of the about screen reached from SystemActivity, the pages AgreementActivity loads, the
 * help screen and the coupon rule screen. The about check first finds no update, then, once the
 * backend reports a newer version, it hands off to LogoActivity in "about" mode, where cancelling
 * the offer closes the splash. WebView callbacks are driven through Robolectric shadows to switch
 * between the page view and the not-found view. RuleActivity choices are checked both in the
 * backend user and in the preferences, and again after reopening the screen.
 */
package com.welranex.financepay.start;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.AboutJsonBaoActivity;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.InstructionActivity;
import com.welranex.financepay.activity.LogoActivity;
import com.welranex.financepay.activity.RegisterActivity;
import com.welranex.financepay.activity.RuleActivity;
import com.welranex.financepay.activity.SystemActivity;
import com.welranex.utils.PreferencesUtils;
import com.solvefen.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.start.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About with its version check and pages, the pages AgreementActivity shows, help, and the coupon rule. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /**
     * Clicks the about row and returns the AboutJsonBaoActivity that AppHost.follow gives for that
     * click.
     */
    private static AboutJsonBaoActivity about(SystemActivity system) {
        system.findViewById(R.id.rl_about).performClick();
        return AppHost.follow(AboutJsonBaoActivity.class);
    }

    /**
     * Clicks a row that opens AgreementActivity and returns that activity.
     */
    private static AgreementActivity page(View row) {
        row.performClick();
        return AppHost.follow(AgreementActivity.class);
    }

    @Test
    public void aboutChecksTheVersionAndOpensItsTwoPages() {
        AppHost.grantAll();
        AppHost.login("13800000031", "secret31");
        Intent settings = new Intent(AppHost.app(), SystemActivity.class);
        SystemActivity system = Robolectric.buildActivity(SystemActivity.class, settings).setup().get();
        AboutJsonBaoActivity about = about(system);
        // The version text must equal the version name that AppUtils reads for the app.
        assertEquals(AppUtils.getAppVersionName(about), text(about.findViewById(android.R.id.content), R.id.textview_appversion));
        about.findViewById(R.id.rl_manual).performClick();
        // With no newer version on the backend, the manual check ends in the already-latest toast.
        AppHost.idleUntil("newest", () -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        AgreementActivity contact = page(about.findViewById(R.id.rl_connection));
        assertEquals("联系我们", text(contact.findViewById(android.R.id.content), R.id.toolbar_title));
        // Each page is identified by its toolbar title and by the last URL its WebView loaded,
        // read through the shadow.
        assertEquals("http://m.payapp.example/zpay/info/free/linkus.htm",
                shadowOf((WebView) contact.findViewById(R.id.web_agreement)).getLastLoadedUrl());
        AgreementActivity versions = page(about.findViewById(R.id.rl_present));
        assertEquals("版本介绍", text(versions.findViewById(android.R.id.content), R.id.toolbar_title));
        // The version page is matched only by its prefix, because the URL ends with the running
        // app's version.
        assertTrue(shadowOf((WebView) versions.findViewById(R.id.web_agreement)).getLastLoadedUrl()
                .startsWith("http://pay.payapp.example/appcenter/version/free/version.htm?appCode=jxb&appVersion="));

        // Raises the backend's latest version to 99, so the next check finds an update.
        Backend.state().setLatestVersion(99, false);
        // A package not downloaded before (earlier update tests leave theirs with OkDownload).
        Backend.data().object("app").addProperty("downLoadUrl", "http://update.example/appcenter/apk/v99.apk");
        AboutJsonBaoActivity again = about(system);
        again.findViewById(R.id.rl_manual).performClick();
        // The update check hands off to LogoActivity with type "about".
        LogoActivity logo = AppHost.follow(LogoActivity.class);
        assertEquals("about", logo.getIntent().getStringExtra("type"));
        // Waits for a dialog that contains R.id.desc, which marks the update offer.
        AppHost.idleUntil("update offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.desc) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) offer.findViewById(R.id.tv_cance)).getText().toString());
        // In about mode, cancelling the offer finishes the splash.
        offer.findViewById(R.id.tv_cance).performClick();
        assertTrue("cancelling the update in about mode closes the splash", logo.isFinishing());
    }

    @Test
    public void agreementPageShowsAndAFailedPageShowsNotFound() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The register screen's specification link opens the terms page.
        AgreementActivity terms = page(register.findViewById(R.id.reigster_specification));
        WebView web = terms.findViewById(R.id.web_agreement);
        assertEquals("使用协议", text(terms.findViewById(android.R.id.content), R.id.toolbar_title));
        assertEquals("http://m.payapp.example/zpay/info/free/agreement.htm", shadowOf(web).getLastLoadedUrl());
        // onPageFinished is called by hand with the loaded URL; afterwards the page view is shown
        // and not_found is hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.ll_web).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.not_found).getVisibility());

        // A received title like this one swaps the two views, hiding the page and showing
        // not_found.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 no such page");
        assertEquals(View.GONE, terms.findViewById(R.id.ll_web).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.not_found).getVisibility());
    }

    @Test
    public void helpShowsWhereToScan() {
        InstructionActivity help = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        TextView text = help.findViewById(R.id.text_dialog);
        // The help text ends with the link text, and its first ClickableSpan, clicked directly,
        // opens the scan-position dialog with a close button.
        assertTrue(text.getText().toString().endsWith("(查看扫码位置)"));
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.scan_close) != null);
    }

    private static int shown(RuleActivity rule, int id) {
        // Returns the resource id the shown drawable was created from, which tells whether an
        // option's image is the selected mark.
        return shadowOf(((ImageView) rule.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void couponRuleIsSavedThroughConfigTicket() {
        Store.User user = AppHost.login("13800000032", "secret32");
        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class).setup().get();
        // Before any click, image_jine shows the selected mark.
        assertEquals(R.mipmap.isblueradius, shown(rule, R.id.image_jine));
        rule.findViewById(R.id.lll_time).performClick();
        assertEquals(R.mipmap.isblueradius, shown(rule, R.id.image_time));
        // Choosing by time saves uSortCriteria "0" into the preferences and into the backend user
        // through the configTicket request.
        AppHost.idleUntil("by time", () -> "0".equals(PreferencesUtils.getInstance(rule).get("uSortCriteria")));
        assertEquals("0", user.uSortCriteria);
        AppHost.requested("POST https://m.app.example/zpay/ticket/free/configTicket.htm");
        rule.findViewById(R.id.lll_bushiyong).performClick();
        // The bushiyong option sets isUseTicket to "0" in both places.
        AppHost.idleUntil("no coupon", () -> "0".equals(PreferencesUtils.getInstance(rule).get("isUseTicket")));
        assertEquals("0", user.isUseTicket);

        RuleActivity reopened = Robolectric.buildActivity(RuleActivity.class).setup().get();
        // A freshly opened RuleActivity shows the saved choice as the selected one.
        assertEquals(R.mipmap.isblueradius, shown(reopened, R.id.image_bushiyong));
    }
}
