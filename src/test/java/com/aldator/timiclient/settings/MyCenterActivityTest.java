/*
 * Walks the personal centre in one pass. Signed out, it shows the signed-out name and sends
 * account safety to login; after sign-in it shows the masked phone. Each row then opens its screen
 * and back returns, sync reports success and a last-sync time, an address that is no e-mail is
 * refused with the dialog kept open, and confirming logout returns to the main screen signed out.
 * Each step starts where the previous one left the app, so reordering steps changes what gets
 * clicked.
 */
package com.aldator.timiclient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.WithdrawActivity;
import com.aldator.timiclient.ui.AboutActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.view.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The personal centre — profile, its rows, sync, the export address check, logout. */
public class MyCenterActivityTest extends AppTestBase {

    @Test
    public void profileRowsSyncAndLogout() {
        server.addUser("13800000601", CenterSteps.PASSWORD);
        AppDriver app = CenterSteps.openMyCenter(startToMain());
        // The name shown while signed out.
        assertEquals("未登录", app.text("tv_username"));
        app.click("siv_account"); // signed out: the login screen first
        CenterSteps.signIn(app, "13800000601");
        CenterSteps.openMyCenter(app);
        assertTrue(app.current() instanceof MyCenterActivity);
        assertNotEquals("未登录", app.text("tv_username"));
        // The mobile 13800000601 appears with its middle four digits masked.
        assertEquals("138****0601", app.text("tv_user_phone"));

        app.click("siv_credit");
        assertTrue(app.current() instanceof MyCreditActivity);
        // back() returns the driver, so each back chains straight into the next row's click on the
        // personal centre.
        app.back().click("siv_withdraw");
        assertTrue(app.current() instanceof WithdrawActivity);
        app.back().click("siv_account");
        assertTrue(app.current() instanceof AccountSafeActivity);
        app.back().click("siv_feedback");
        assertTrue(app.current() instanceof FaqAndFeedbackActivity);
        app.back().click("siv_about");
        assertTrue(app.current() instanceof AboutActivity);
        app.back().click("siv_share");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Dismissed so the share dialog does not sit over the sync row.
        ShadowDialog.getLatestDialog().dismiss();

        // run waits three seconds for the sync to finish before the toast is read.
        app.click("ll_sync").run(Duration.ofSeconds(3));
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.text("tv_last_sync_time").startsWith("最后同步时间"));

        // export: an address that is no e-mail is refused and the dialog stays
        app.click("siv_export").type("et_input", "not-an-address").click("bt_ok");
        assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
        // The input still being shown proves the dialog stayed open; cancel closes it before
        // logout.
        assertTrue(app.find("et_input").isShown());
        app.click("bt_cancle");

        app.click("tv_logout");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logout happens only on the confirm dialog's positive button; settle lets the navigation
        // that follows finish.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(app.current() instanceof MainActivity);
        // The main screen's user name falls back to the same signed-out text.
        assertEquals("未登录", app.text("tv_user_name"));
    }
}
