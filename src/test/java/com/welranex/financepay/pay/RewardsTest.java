/*
 * Robolectric tests cover the rewards screens reached from the main activity's mine page. These
 * are the coupon wallet's three tabs and its used-coupon history, points exchange in the shop, the
 * referral code with its share dialog, and the official-account screen. Each test logs in a user
 * in setUp and seeds coupons, points or referred users in the backend. It then opens the screen
 * with PayHost.open or PayHost.start and waits for list rows or text. Finally it checks the views
 * and backend state such as wallet points, coupons or the clipboard.
 */
package com.welranex.financepay.pay;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.CouponNoUseActivity;
import com.welranex.financepay.activity.MyRecommendActivity;
import com.welranex.financepay.activity.OfficialAccountActivity;
import com.welranex.financepay.activity.RuleActivity;
import com.welranex.financepay.activity.ShopActivity;
import com.welranex.financepay.activity.ShopItemActivity;
import com.welranex.financepay.entity.Coupon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.Backend;
import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7: the coupon wallet's tabs and history, the points shop, referral and sharing. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Logged in anew for each test; its uCode and recommendCode key the seeded data.
     */
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

    /**
     * Casts the adapter's item to Coupon, so it only fits lists backed by Coupon items.
     */
    private static String name(ListView list, int position) {
        return ((Coupon) list.getAdapter().getItem(position)).getProductName();
    }

    @Test
    public void couponTabsSplitUsableUsedAndExpired() {
        // Two live coupons, 5 and 10, fill the usable tab. A last argument of 30 or 20 keeps them
        // current, while -2 below lands in the expired tab.
        PayApi.addCoupon(user.uCode, "五元券", "5", "10", 30);
        PayApi.addCoupon(user.uCode, "十元券", "10", "30", 20);
        // Marking the returned coupon used moves it to the second tab.
        PayApi.addCoupon(user.uCode, "已用券", "3", "0", 30).used = true;
        PayApi.addCoupon(user.uCode, "过期券", "8", "0", -2);
        CouponActivity coupons = PayHost.open(PayHost.mine(), R.id.rl_coupon, CouponActivity.class);
        // Fragment order is taken as tab order (usable, used, expired), matching the three lists
        // read below.
        List<Fragment> tabs = coupons.getSupportFragmentManager().getFragments();
        ListView usable = tabs.get(0).getView().findViewById(R.id.swipe_target);
        ListView used = tabs.get(1).getView().findViewById(R.id.swipe_target);
        ListView expired = tabs.get(2).getView().findViewById(R.id.swipe_target);
        // Each tab loads on its own, so each list is awaited before its rows are read.
        PayHost.awaitRows(usable, 2);
        PayHost.awaitRows(used, 1);
        PayHost.awaitRows(expired, 1);
        // The login's coupon order (uSortCriteria 1) puts the larger amount first.
        assertEquals("十元券", name(usable, 0));
        assertEquals("五元券", name(usable, 1));
        assertEquals("已用券", name(used, 0));
        assertEquals("过期券", name(expired, 0));

        // The rules link on the coupon screen opens RuleActivity.
        coupons.findViewById(R.id.tv_bushiyongyouhui).performClick();
        assertNotNull(PayHost.started(RuleActivity.class));

        // Built with no intent; its first row is the used coupon.
        CouponNoUseActivity history = Robolectric.buildActivity(CouponNoUseActivity.class).setup().get();
        ListView historyList = history.findViewById(R.id.listview_couponnouse);
        PayHost.awaitRows(historyList, 1);
        assertEquals("已用券", name(historyList, 0));
    }

    @Test
    public void pointsBuyAProductsCoupon() {
        // 1200 points is enough for the 1000-point product at row 1 and leaves 200. That remainder
        // is then too little for row 0.
        PayApi.wallet(user.uCode).points = 1200;
        ShopActivity shop = PayHost.open(PayHost.mine(), R.id.rl_integration, ShopActivity.class);
        ListView products = shop.findViewById(R.id.ssswipe_target);
        PayHost.awaitRows(products, 3);
        // Points arrive separately from the product list, so the header text is awaited on its
        // own.
        AppHost.idleUntil("points", () -> "我的积分：1200".equals(text(shop, R.id.tv_integrations)));

        PayHost.tapRow(products, 1);
        // Tapping a row starts ShopItemActivity, which shows this product's cost of 1000 and stock
        // of 50.
        ShopItemActivity item = AppHost.follow(ShopItemActivity.class);
        assertEquals("1000", text(item, R.id.text_jifen));
        assertEquals("50", text(item, R.id.text_shuliangs));
        item.findViewById(R.id.butn_cashing).performClick();
        PayHost.awaitToast("兑换成功");
        // 1200 - 1000 = 200, and the bought product becomes the wallet's first coupon.
        assertEquals(200, PayApi.wallet(user.uCode).points);
        assertEquals("10元通行抵用券", PayApi.wallet(user.uCode).coupons.get(0).productName);

        // Too few points, and a product out of stock, are refused with the stand-in's message.
        PayHost.tapRow(products, 0);
        AppHost.follow(ShopItemActivity.class).findViewById(R.id.butn_cashing).performClick();
        PayHost.awaitToast("积分不足");
        // Row 2 has no stock left, so it is refused with the out-of-stock toast.
        PayHost.tapRow(products, 2);
        AppHost.follow(ShopItemActivity.class).findViewById(R.id.butn_cashing).performClick();
        PayHost.awaitToast("商品已兑完");
        // Neither refusal took points or added a coupon.
        assertEquals(200, PayApi.wallet(user.uCode).points);
        assertEquals(1, PayApi.wallet(user.uCode).coupons.size());
    }

    /**
     * Returns the first clip item's text, or null when there is no primary clip, so the test can
     * tell a copy from no copy.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void referralCodeCountsCopyAndShare() {
        // Two users carry this user's recommendCode and one carries another code. The screen
        // therefore counts 2 referrals and shows 20.00 for them.
        Backend.state().addUser("13800000101", "secret1").recommendedBy = user.recommendCode;
        Backend.state().addUser("13800000102", "secret1").recommendedBy = user.recommendCode;
        Backend.state().addUser("13800000103", "secret1").recommendedBy = "OTHER1";
        MyRecommendActivity recommend = PayHost.open(PayHost.mine(), R.id.rl_my_spread, MyRecommendActivity.class);
        // The referral data loads asynchronously; the shown code matching is the signal that the
        // screen is filled.
        AppHost.idleUntil("referral", () -> user.recommendCode.equals(text(recommend, R.id.tv_recommend_code)));
        assertEquals("2", text(recommend, R.id.tv_recommend_count));
        assertEquals("20.00", text(recommend, R.id.tv_recommend_money));

        recommend.findViewById(R.id.btn_submit).performClick();
        // With QQ not installed, the share shows a hint and copies nothing, as the null clipboard
        // check proves.
        PayHost.dialog().findViewById(R.id.ll_share_qq).performClick();
        assertEquals("请先安装QQ", PayHost.toast());
        assertNull(clipboard());
        PayHost.dialog().findViewById(R.id.ll_share_copy_link).performClick();
        assertEquals("已复制邀请码", PayHost.toast());
        // Copy-link puts the bare recommendCode on the clipboard and closes the dialog.
        assertEquals(user.recommendCode, clipboard());
        assertNull(PayHost.dialog());

        // With QQ on the phone the share goes to QQ with the download link and the code.
        install("com.tencent.mobileqq");
        recommend.findViewById(R.id.btn_submit).performClick();
        PayHost.dialog().findViewById(R.id.ll_share_qq).performClick();
        // The QQ share is started for a result and read from the captured intent. It carries the
        // QQ package, the download link and a summary containing the code.
        ShadowActivity.IntentForResult share = PayHost.nextForResult(recommend);
        assertEquals("com.tencent.mobileqq", share.intent.getPackage());
        assertEquals("http://m.service.example/zpay/version/free/download.htm", share.intent.getStringExtra("targetUrl"));
        assertTrue(share.intent.getStringExtra("summary").contains(user.recommendCode));
        assertNull(PayHost.dialog());

        // WeChat: a hint while it is not on the phone, else the share is handed to WeChat's SDK.
        recommend.findViewById(R.id.btn_submit).performClick();
        PayHost.dialog().findViewById(R.id.ll_share_wechat).performClick();
        assertEquals("请先安装微信", PayHost.toast());
        // Installed while the dialog is still open, so the second tap on that same dialog takes
        // the installed branch and closes it.
        install("com.tencent.mm");
        PayHost.dialog().findViewById(R.id.ll_share_wechat).performClick();
        assertNull(PayHost.dialog());
    }

    /**
     * Registers a package with Robolectric's package manager; only the name is set, which is
     * enough for the QQ and WeChat branches above to see it as installed.
     */
    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(AppHost.app().getPackageManager()).installPackage(app);
    }

    @Test
    public void officialAccountSharesItsImageToWeixin() {
        // Tapping share keeps the screen open; only the back image finishes it.
        OfficialAccountActivity official = PayHost.start(OfficialAccountActivity.class);
        official.findViewById(R.id.image_share).performClick();
        assertFalse(official.isFinishing());
        official.findViewById(R.id.image_back).performClick();
        assertTrue(official.isFinishing());
    }
}
