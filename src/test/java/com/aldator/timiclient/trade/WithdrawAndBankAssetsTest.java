/*
 * Covers two screens that need an account: the withdraw screen from the personal centre, and the
 * bank assets screen from the drawer and from an app link. Each entry, signed out, leads to
 * LoginActivity first. The signIn helper asserts that, signs in with the shared password and
 * checks the session. Server hooks seed a user and a WeChat balance before the app starts.
 */
package com.aldator.timiclient.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanbelio.feedback.CustServiceActivity;
import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.login.SignInSteps;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.MyCenterActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.WebPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import stubserver.ServerTestHooks;

/** The WeChat withdraw of the personal centre, the bank assets screen. */
public class WithdrawAndBankAssetsTest extends AppTestBase {

    private static AppDriver signIn(AppDriver app, String mobile) {
        // Callers must have just tapped an entry that, signed out, opens the login screen.
        assertTrue(app.current() instanceof LoginActivity);
        SignInSteps.signIn(app, mobile, "secret25");
        assertTrue(UserSession.getInstance().isLoggedIn());
        return app;
    }

    @Test
    public void withdrawShowsTheAmountAndWantsWechat() {
        // addUser's return value identifies the user for setWechatBalance; a balance of 380 is
        // shown as 3.80元, i.e. divided by 100.
        ServerTestHooks.setWechatBalance(server, server.addUser("13900000025", "secret25"), 380);
        AppDriver app = startToMain().click("vg_user");
        assertTrue(app.current() instanceof MyCenterActivity);
        // signed out, the withdraw entry asks for an account first
        signIn(app.click("siv_withdraw"), "13900000025");
        // After sign-in the app may not return to the centre, so it is reopened from vg_user.
        if (!(app.current() instanceof MyCenterActivity)) {
            app.click("vg_user");
        }
        app.click("siv_withdraw");
        assertTrue(app.current() instanceof WithdrawActivity);
        assertEquals("3.80元", app.text("tv_amount"));
        // The bind row stays visible while no WeChat account is bound.
        assertEquals(View.VISIBLE, app.find("ll_bind").getVisibility());
        app.click("tv_withdraw");
        // Withdrawing before binding is refused with a toast.
        assertEquals("请先授权微信账号", ShadowToast.getTextOfLatestToast());
        app.click("ll_bind");
        // Binding needs the WeChat app, which is not installed here.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankAssetsFromAnAppLinkWithItsPortalLinks() {
        server.addUser("13900000026", "secret25");
        AppDriver app = startToMain();
        // signed out, the drawer's bank entry asks for an account first
        signIn(app.click("ll_bank_financial"), "13900000026");
        // Before the link is opened, tv_amount holds a fixed product text rather than a sum.
        assertEquals("随存随取，收益3%-5%", app.text("tv_amount"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("timi://bank_assets"));
        link.setClassName(AppDriver.app(), MainActivity.class.getName());
        app.newIntent(link);
        assertTrue(app.current() instanceof BankFinancialActivity);
        // A fresh account shows zero assets and zero earnings.
        assertEquals("0.00", app.text("tv_amount"));
        assertEquals("0.00", app.text("tv_earnings"));

        app.click("ll_position_detail");
        assertTrue(app.current() instanceof WebPageActivity);
        // The portal page is opened with target=myAssetsAll; the product link below uses
        // target=home.
        assertEquals("https://www.app.example/bill/V4/bank/portal?target=myAssetsAll&redirect=1",
                app.current().getIntent().getStringExtra("URL"));
        app.click("iv_close").click("tv_goto_product");
        assertEquals("https://www.app.example/bill/V4/bank/portal?target=home&redirect=1",
                app.current().getIntent().getStringExtra("URL"));
        app.click("iv_close").click("tv_save");
        // tv_save opens the customer service screen.
        assertTrue(app.current() instanceof CustServiceActivity);
    }
}
