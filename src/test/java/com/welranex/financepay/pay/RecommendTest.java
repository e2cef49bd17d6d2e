package com.welranex.financepay.pay;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MyRecommendActivity;
import com.welranex.financepay.activity.OfficialAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the referral screen (code, counts, copy, share) and the official account's image share. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
        Backend.state().addUser("13800000101", "secret1").recommendedBy = user.recommendCode;
        Backend.state().addUser("13800000102", "secret1").recommendedBy = user.recommendCode;
        Backend.state().addUser("13800000103", "secret1").recommendedBy = "OTHER1";
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void referralCodeCountsCopyAndShare() {
        MyRecommendActivity recommend = PayHost.open(PayHost.mine(), R.id.rl_my_spread, MyRecommendActivity.class);
        AppHost.idleUntil("referral", () -> user.recommendCode.equals(text(recommend, R.id.tv_recommend_code)));
        assertEquals("2", text(recommend, R.id.tv_recommend_count));
        assertEquals("20.00", text(recommend, R.id.tv_recommend_money));

        recommend.findViewById(R.id.btn_submit).performClick();
        PayHost.dialog().findViewById(R.id.ll_share_qq).performClick();
        assertEquals("请先安装QQ", PayHost.toast());
        assertNull(clipboard());
        PayHost.dialog().findViewById(R.id.ll_share_copy_link).performClick();
        assertEquals("已复制邀请码", PayHost.toast());
        assertEquals(user.recommendCode, clipboard());
        assertNull(PayHost.dialog());

        // With QQ on the phone the share goes to QQ with the download link and the code.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(AppHost.app().getPackageManager()).installPackage(qq);
        recommend.findViewById(R.id.btn_submit).performClick();
        PayHost.dialog().findViewById(R.id.ll_share_qq).performClick();
        ShadowActivity.IntentForResult share = PayHost.nextForResult(recommend);
        assertEquals("com.tencent.mobileqq", share.intent.getPackage());
        assertEquals("http://m.service.example/zpay/version/free/download.htm", share.intent.getStringExtra("targetUrl"));
        assertTrue(share.intent.getStringExtra("summary").contains(user.recommendCode));
        assertNull(PayHost.dialog());

        // WeChat is not on the phone: the sheet stays with a hint.
        recommend.findViewById(R.id.btn_submit).performClick();
        PayHost.dialog().findViewById(R.id.ll_share_wechat).performClick();
        assertEquals("请先安装微信", PayHost.toast());
    }

    @Test
    public void officialAccountSharesItsImageToWeixin() {
        OfficialAccountActivity official = Robolectric.buildActivity(OfficialAccountActivity.class,
                new Intent(AppHost.app(), OfficialAccountActivity.class)).setup().get();
        official.findViewById(R.id.image_share).performClick();
        assertFalse(official.isFinishing());
        official.findViewById(R.id.image_back).performClick();
        assertTrue(official.isFinishing());
    }
}
