package com.aldator.timiclient.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.login.SignInSteps;
import com.aldator.timiclient.service.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerTestHooks;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The ad-free purchase from the drawer's store; payments answer unpaid, so ads stay on. */
public class PaidServiceTest extends AppTestBase {
    /** From the drawer's store entry; signed out, 开通 leads to the login screen first. */
    private AppDriver openStoreSignedIn(String mobile) {
        server.addUser(mobile, "secret24");
        AppDriver app = startToMain().click("ll_store_shop");
        assertTrue(app.current() instanceof PaidServiceActivity);
        app.click("tv_product_month");
        assertTrue(app.current() instanceof LoginActivity);
        SignInSteps.signIn(app, mobile, "secret24");
        assertTrue(UserSession.getInstance().isLoggedIn());
        if (!(app.current() instanceof PaidServiceActivity)) {
            app.click("ll_store_shop");
        }
        return app;
    }

    @Test
    public void purchaseStaysUnpaidAndAdsStayOn() {
        AppDriver app = openStoreSignedIn("13900000241").click("tv_product_month");
        assertEquals("¥3.0", ((TextView) app.find("tv_month_discount")).getText().toString());
        app.click("ll_month");

        // Alipay is not installed: the order is made, the app asks for Alipay
        app.click("tv_pay");
        assertEquals("请安装支付宝后再支付", ShadowToast.getTextOfLatestToast());
        // with Alipay present, its stand-in answers unpaid
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "AlipayEntry";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(alipay, info);
        app.click("tv_pay").run(Duration.ofSeconds(1));
        assertEquals("支付不可用", ShadowToast.getTextOfLatestToast());
        // UnionPay / WeChat through the ChinaUMS plugin: unpaid as well
        app.click("iv_wxpay").run(Duration.ofSeconds(1));
        assertEquals("支付不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("tv_pay").isShown());
        assertFalse(UserSession.getInstance().isAdBlockEnabled());

        // the purchase records list the three orders, none paid
        app.click("fl_close").run(Duration.ofSeconds(1)).click("tv_save");
        assertTrue(app.current() instanceof PaidRecordActivity);
        RecyclerView records = (RecyclerView) app.find("recyclerView");
        assertEquals(3, records.getAdapter().getItemCount());
        assertEquals("支付失败", AppDriver.text(records.getChildAt(0), "tv_state"));

        // the main screen's purchase check leaves ads on
        app.back().back();
        assertFalse(UserSession.getInstance().isAdBlockEnabled());
    }

    @Test
    public void onlyAnOrderThePaymentSideMarksPaidTurnsAdsOff() {
        AppDriver app = openStoreSignedIn("13900000242").click("tv_product_month").click("iv_wxpay").run(Duration.ofSeconds(1));
        app.click("fl_close").run(Duration.ofSeconds(1)).back();
        assertFalse(UserSession.getInstance().isAdBlockEnabled());

        ServerTestHooks.markLastOrderPaid(server);
        app.click("ll_store_shop").run(Duration.ofSeconds(1));
        assertTrue(UserSession.getInstance().isAdBlockEnabled());
        // a renewal runs on from the paid year (one year and 30 days), not from today
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, 30);
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, 30);
        app.click("tv_renew");
        assertEquals("服务有效期至: " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()),
                ((TextView) app.find("tv_validity_time")).getText().toString());
    }
}
