/*
 * Tests the book password, a four-box code kept in the user session. The helper signs a new user
 * in from the personal centre, enters the same code twice on the account-safety screen and ends on
 * the main screen. One test covers setting the code, including a mismatched pair, and being asked
 * for it on return from the background and at the next launch. The other two use the helper and
 * then check five wrong codes and the forget link. The backend server is shared by the class's
 * tests, so each test registers its own mobile number.
 */
package com.aldator.timiclient.accountLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.AccountSafeActivity;
import com.aldator.timiclient.settings.CenterSteps;
import com.aldator.timiclient.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * The book password (four-box gesture code) set on the account-safety screen, asked at
 * start and on return to the foreground; five wrong codes sign out, "forget" signs in again.
 */
public class GestureLockTest extends AppTestBase {

    /** Signs in from the personal centre and sets the book password; ends on the main screen. */
    private AppDriver signInAndSetBookPassword(String mobile, String code) {
        // The user is added before the app starts so the personal-centre sign-in with the shared
        // password succeeds.
        server.addUser(mobile, CenterSteps.PASSWORD);
        AppDriver app = CenterSteps.signInFromMyCenter(startToMain(), mobile);
        // The account entry opens the account-safety screen, and its book-password row starts the
        // code entry.
        CenterSteps.openMyCenter(app).click("siv_account").click("ll_account_book_password");
        // The first entry is the code and the second its repeat; only a matching pair is stored.
        CenterSteps.enterCode(app, code);
        CenterSteps.enterCode(app, code);
        assertTrue(app.current() instanceof AccountSafeActivity);
        // The two backs leave the account-safety screen and then the personal centre.
        app.back().back();
        assertTrue(app.current() instanceof MainActivity);
        return app;
    }

    @Test
    public void bookPasswordSetTwiceAlikeIsAskedOnReturnAndAtStart() {
        server.addUser("13800000101", CenterSteps.PASSWORD);
        AppDriver app = CenterSteps.signInFromMyCenter(startToMain(), "13800000101");
        CenterSteps.openMyCenter(app).click("siv_account");
        // Before any code is set, the book-password box on the account-safety screen is unchecked.
        assertFalse(((CheckBox) app.find("cb_account_book_password")).isChecked());
        app.click("ll_account_book_password");

        // two entries that differ: refused, nothing kept, asked again from the first entry
        CenterSteps.enterCode(app, "1234");
        // After the first entry the same prompt view switches to its repeat text.
        assertEquals("重复密码", app.text("tv_count_password"));
        CenterSteps.enterCode(app, "1235");
        assertTrue(app.find("tv_countpassword_error").isShown());
        // A mismatched pair stores nothing: the session's code is null or empty, and either is
        // accepted.
        assertTrue(UserSession.getInstance().getGesturePassword() == null
                || UserSession.getInstance().getGesturePassword().isEmpty());

        // The setup screen restarts from the first entry, so these two entries form a fresh pair.
        CenterSteps.enterCode(app, "1234");
        CenterSteps.enterCode(app, "1234");
        // A matching pair stores the code in the session, returns to the account-safety screen and
        // checks its box.
        assertEquals("1234", UserSession.getInstance().getGesturePassword());
        assertTrue(app.current() instanceof AccountSafeActivity);
        assertTrue(((CheckBox) app.find("cb_account_book_password")).isChecked());

        // moving between the app's own screens asks nothing; leaving and coming back does
        app.back().back();
        assertTrue(app.current() instanceof MainActivity);
        app.toBackground().run(Duration.ofSeconds(30)).toForeground();
        // The lock screen uses the same prompt view as the setup screen, now with the text asking
        // for the book password.
        assertTrue(app.current() instanceof BootCountPsdActivity);
        assertEquals("请输入账本密码", app.text("tv_count_password"));

        // a wrong code is refused and the lock stays
        CenterSteps.enterCode(app, "4321");
        assertTrue(app.current() instanceof BootCountPsdActivity);
        // A wrong code keeps the lock screen up and shows its error in the error view.
        assertEquals("输入密码不正确", app.text("tv_countpassword_error"));
        // delete on the emptied first box leaves the input there
        app.current().onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // After the wrong code, delete on the first box keeps focus there rather than moving it.
        assertTrue(app.find("countpsd_one").isFocused());
        CenterSteps.enterCode(app, "1234");
        // The right code closes the lock and returns to the main screen.
        assertTrue(app.current() instanceof MainActivity);

        // the next start goes through the lock before the main screen
        app.toBackground();
        // A second launch runs the splash as startToMain does, but without the privacy tap. The
        // session is still signed in, so the lock screen comes before the main screen.
        AppDriver again = AppDriver.launch().run(Duration.ofSeconds(6));
        assertTrue(again.current() instanceof BootCountPsdActivity);
        CenterSteps.enterCode(again, "1234");
        assertTrue(again.current() instanceof MainActivity);
    }

    @Test
    public void fiveWrongCodesSignOutAndOpenLogin() {
        AppDriver app = signInAndSetBookPassword("13800000102", "2580");
        // The user id is taken while still signed in, since the stored boot password is looked up
        // by it after the sign-out.
        long userId = UserSession.getInstance().getUserId();
        app.toBackground().toForeground();
        // Four wrong codes leave the lock screen up and the user still signed in; only the fifth
        // acts.
        for (int i = 0; i < 4; i++) {
            CenterSteps.enterCode(app, "0000");
        }
        assertTrue(app.current() instanceof BootCountPsdActivity);
        assertTrue(UserSession.getInstance().isLoggedIn());

        CenterSteps.enterCode(app, "0000");
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(UserSession.getInstance().isLoggedIn());
        // The fifth wrong code signs out, opens login and removes the user's boot password. The
        // local books stay in the database.
        assertNull(PrefsManager.getInstance().getBootPassword(userId));
        assertTrue(new BillsBookDao(AppDriver.app()).getBookCount() > 0);
    }

    @Test
    public void forgetSignsInAgainAndDropsTheBookPassword() {
        AppDriver app = signInAndSetBookPassword("13800000103", "1470");
        app.toBackground().toForeground();
        // The lock screen is kept so the login screen's result can be handed back to it, since
        // Robolectric delivers no results itself.
        Activity lock = app.current();
        app.click("tv_forget");
        // Forget signs the user out and opens the login screen.
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(UserSession.getInstance().isLoggedIn());
        Activity login = app.current();

        CenterSteps.signIn(app, "13800000103");
        // A successful sign-in makes the login screen finish itself.
        assertTrue(login.isFinishing() || login.isDestroyed());
        // The lock screen receives the login screen's result code and intent, and that hand-over
        // brings the app to the main screen.
        BillScreens.returnResult(app, login, lock);

        assertTrue(UserSession.getInstance().isLoggedIn());
        assertTrue(app.current() instanceof MainActivity);
        String left = UserSession.getInstance().getGesturePassword();
        // Signing in again through forget drops the book password, so leaving and returning no
        // longer shows the lock.
        assertTrue(left == null || left.isEmpty());
        app.toBackground().toForeground();
        assertTrue(app.current() instanceof MainActivity);
    }
}
