package com.aldator.timiclient.settings;

import com.aldator.timiclient.AppDriver;

import java.time.Duration;

import stubserver.BackendServer;

/**
 * Steps the personal-centre tests share: signing in the way a user does on the app's login
 * screen (SMS code from the backend stand-in), and entering a four-box code.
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

    /**
     * On the login screen: the account and its password (or, on the SMS form, the code the
     * stand-in "sent"), the agreement, login; ends where the app goes next.
     */
    public static AppDriver signIn(AppDriver app, BackendServer server, String mobile) {
        app.type("et_username", mobile);
        if (app.find("btn_send_verification") != null) {
            app.click("btn_send_verification").type("et_verify", server.smsCode(mobile));
        } else {
            app.type("et_password", PASSWORD);
        }
        return app.click("ll_agree").click("btn_login").run(Duration.ofSeconds(5));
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
