package com.aldator.timiclient.settings;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.login.SignInSteps;

import java.time.Duration;

/**
 * Steps the personal-centre tests share: signing in the way a user does on the app's login
 * screen, and entering a four-box code.
 */
public final class CenterSteps {
    private CenterSteps() {
    }

    /** From the main screen: the books page's user row opens the personal centre. */
    public static AppDriver openMyCenter(AppDriver app) {
        return app.click("vg_user");
    }

    /** The password the tests give their users on the backend stand-in (addUser). */
    public static final String PASSWORD = "abc123";

    /** On the login screen: the account and its password, the agreement, login; ends where the app goes next. */
    public static AppDriver signIn(AppDriver app, String mobile) {
        return SignInSteps.signIn(app, mobile, PASSWORD).run(Duration.ofSeconds(2));
    }

    /**
     * From the main screen while signed out: the personal centre's account safety asks for an
     * account first, and the user signs in there; ends where the app goes next.
     */
    public static AppDriver signInFromMyCenter(AppDriver app, String mobile) {
        return signIn(openMyCenter(app).click("siv_account"), mobile);
    }

    /** Types a code into the four one-character boxes of the book-password screens. */
    public static AppDriver enterCode(AppDriver app, String code) {
        String[] boxes = {"countpsd_one", "countpsd_two", "countpsd_three", "countpsd_four"};
        for (int i = 0; i < boxes.length; i++) {
            app.type(boxes[i], code.substring(i, i + 1));
        }
        return app;
    }
}
