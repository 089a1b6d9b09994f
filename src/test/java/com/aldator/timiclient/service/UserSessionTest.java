/*
 * Unit-tests UserSession's per-user storage under Robolectric. setUp resets PrefsManager and
 * UserSession so each test starts from empty stores, and login() sets the values in the order the
 * app uses. The tests check that each setter reads back only its own value, that switching userId
 * to 0 shows guest values and switching back restores the user's, and that profile setters change
 * the User returned by getCurrentUser. resetSingleton is package-visible because BookServiceTest
 * uses it too.
 */
package com.aldator.timiclient.service;

import android.app.Application;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.manager.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The session keeps each value apart, whatever its member's name, per user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {

    @Before
    public void setUp() throws Exception {
        TimiApplication.appContext = RuntimeEnvironment.getApplication();
        resetSingleton(PrefsManager.class);
        resetSingleton(UserSession.class);
    }

    /**
     * Sets the static field named instance to null; a class without that field makes
     * getDeclaredField throw NoSuchFieldException, failing setUp.
     */
    static void resetSingleton(Class<?> cls) throws Exception {
        Field field = cls.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static User user(long id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        return user;
    }

    /**
     * Login as LoginActivity stores it: user id through setUserId, then token, then the user.
     */
    private static void login(long id, String token) {
        UserSession session = UserSession.getInstance();
        // The id goes first because the values that follow are kept per user; the logout test
        // reads the token back after switching the id away and back.
        session.setUserId(id);
        session.setAuthToken(token);
        session.saveUser(user(id, "user" + id));
    }

    @Test
    public void loginKeepsIdTokenAndUser() {
        // A freshly reset session has no user and is not logged in.
        assertFalse(UserSession.getInstance().isLoggedIn());

        login(42, "token-42");

        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals(42, session.getUserId());
        assertEquals("token-42", session.getAuthToken());
        assertEquals("user42", session.getCurrentUser().getName());
    }

    @Test
    public void misnamedValuesDoNotOverwriteEachOther() {
        login(7, "auth-token");
        UserSession session = UserSession.getInstance();

        // Accounting credit and share task dates, current book, reminder, category orders.
        session.setRecentAccountDate("2024-05-01");
        // Each value differs from all the others, so a getter reading another setter's key shows
        // up as a mismatch below.
        session.setRecentAccountCount(2);
        session.setCoinTotalDays(21);
        session.setRecentShareDate("2024-05-02");
        session.setCurrentBookLocalId(5);
        session.setNewCreateBookLocalId(9);
        session.setAccountingNotificationMinute(1290);
        session.setIncomeCateOrder("3|1|");
        session.setOutcomeCateOrder("2|4|");
        session.setBookListOrder("100,200");

        assertEquals("auth-token", session.getAuthToken());
        assertEquals(7, session.getUserId());
        assertEquals("2024-05-01", session.getRecentAccountDate());
        assertEquals(2, session.getRecentAccountCount());
        assertEquals(21, session.getCoinTotalDays());
        assertEquals("2024-05-02", session.getRecentShareDate());
        assertEquals(5, session.getCurrentBookLocalId());
        assertEquals(9, session.getNewCreateBookLocalId());
        assertEquals(1290, session.getAccountingNotificationMinute());
        assertEquals("3|1|", session.getIncomeCateOrder());
        assertEquals("2|4|", session.getOutcomeCateOrder());
        assertEquals("100,200", session.getBookListOrder());
        // The device id the server sees is PrefsManager's, not the share date.
        assertNull(PrefsManager.getInstance().getDeviceId());
    }

    @Test
    public void logoutShowsGuestValuesAndLoginAgainRestoresTheUsers() {
        login(8, "t8");
        UserSession session = UserSession.getInstance();
        session.setCurrentBookLocalId(3);
        session.setGesturePassword("1234");

        // A userId of 0 counts as signed out.
        session.setUserId(0);
        assertFalse(session.isLoggedIn());
        // The guest view shows current book 0 and no gesture password, not user 8's values.
        assertEquals(0, session.getCurrentBookLocalId());
        assertNull(session.getGesturePassword());
        // The reminder is off until a time is chosen.
        assertEquals(-1, session.getAccountingNotificationMinute());

        // Setting the id back restores 3, 1234 and t8 without calling login again, so all three
        // are kept under user id 8.
        session.setUserId(8);
        assertEquals(3, session.getCurrentBookLocalId());
        assertEquals("1234", session.getGesturePassword());
        assertEquals("t8", session.getAuthToken());
    }

    @Test
    public void profileEditsChangeTheStoredUser() {
        login(9, "t9");
        UserSession session = UserSession.getInstance();

        // setNickname changes only the nickname; the name user9 from login stays.
        session.setNickname("小明");
        session.setUserMobile("13800000000");
        session.setUserMobileVerified(true);
        session.setUserNameChanged(true);

        User user = session.getCurrentUser();
        assertEquals("小明", user.getNickname());
        assertEquals("user9", user.getName());
        assertTrue(session.isUserMobileVerified());
        assertEquals("13800000000", session.getUserMobile());
        assertTrue(session.isUserNameChanged());
    }
}
