/*
 * Changes the login password from the account-safety screen. fill types the old password, the new
 * one and its repeat, then presses psd_change, and each case is judged by the latest toast. The
 * checks are applied in order: length 6 to 20, matching entries, right old password. Success
 * returns to AccountSafeActivity, and the old password then stops working.
 */
package com.aldator.timiclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.settings.AccountSafeActivity;
import com.aldator.timiclient.settings.CenterSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password from the account-safety screen (POST user/updatePassword). */
public class ModificationPsdActivityTest extends AppTestBase {

    private static AppDriver fill(AppDriver app, String old, String fresh, String again) {
        // Returns the driver so a test can read the toast or screen straight after.
        return app.type("psd_old", old).type("psd_new", fresh).type("psd_repeat", again).click("psd_change");
    }

    @Test
    public void passwordChangedOnlyWithTheRightOldOneAndTwoLikeEntriesOfSixToTwenty() {
        // A fresh account for this test; it is signed in from the personal centre before the
        // account screen is opened.
        server.addUser("13800000201", CenterSteps.PASSWORD);
        AppDriver app = CenterSteps.signInFromMyCenter(startToMain(), "13800000201");
        CenterSteps.openMyCenter(app).click("siv_account").click("ll_account_password");
        assertTrue(app.current() instanceof ModificationPsdActivity);

        // A three-letter new password fails the length rule even though the old one is right.
        fill(app, "abc123", "abc", "abc");
        assertEquals("密码必须是6-20位！", ShadowToast.getTextOfLatestToast());
        // Entries differing only in the last character fail the match check.
        fill(app, "abc123", "secret88", "secret89");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // Both new entries pass the local checks, so only the wrong old password is left to be
        // refused, and the screen stays open.
        fill(app, "abc124", "secret88", "secret88");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof ModificationPsdActivity);

        fill(app, "abc123", "secret88", "secret88");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Success closes the screen and returns to account safety.
        assertTrue(app.current() instanceof AccountSafeActivity);

        // the stand-in now holds the new one: the old one no longer passes as the old password
        app.click("ll_account_password");
        // The new entries are 8 characters and equal, so only the old-password check can fail
        // here.
        fill(app, "abc123", "secret99", "secret99");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
    }
}
