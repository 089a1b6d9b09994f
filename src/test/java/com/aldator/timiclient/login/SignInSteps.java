package com.aldator.timiclient.login;

import android.support.v4.view.ViewPager;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.service.UserSession;

import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.BackendServer;

/** Steps the sign-in, profile, sync and credit tests share: the person's taps, and a look at the server. */
public final class SignInSteps {
    private SignInSteps() {
    }

    /** Timeline's menu button: the books page (drawer). */
    public static AppDriver drawer(AppDriver app) {
        if (((ViewPager) app.find("vp")).getCurrentItem() != 0) {
            app.click("menu_btn");
        }
        return app;
    }

    /** A swipe back from the books page to the timeline. */
    public static AppDriver timeline(AppDriver app) {
        return BillScreens.changePage(app, 1);
    }

    /** Books page -> personal centre -> its user row: the login screen while signed out. */
    public static AppDriver openLogin(AppDriver app) {
        return drawer(app).click("vg_user").click("vg_user");
    }

    /** Password sign-in on the login screen (agreement ticked); waits for the sync and the way back. */
    public static AppDriver signIn(AppDriver app, String account, String password) {
        if (!app.find("iv_agree").isSelected()) {
            app.click("ll_agree");
        }
        return app.type("et_username", account).type("et_password", password).click("btn_login")
                .run(Duration.ofSeconds(3));
    }

    /** Timeline circle -> accounting screen: types the amount on the calculator and saves (first category). */
    public static AppDriver recordBill(AppDriver app, boolean income, String amount) {
        timeline(app).click("roundProgressBar");
        if (income) {
            app.click("tv_income");
        }
        BillScreens.pressKeys(app, amount);
        return app.click("btn_ok").run(Duration.ofSeconds(2));
    }

    /** Follows a link from a mail, as its reader would: the page's text. */
    public static String open(String link) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
            return response.body().string();
        }
    }

    /** What the server answers the signed-in user for GET bill/V4/{path} (its JSON). */
    public static String serverGet(BackendServer server, String path) throws IOException {
        Request request = new Request.Builder().url(server.url() + "/bill/V4/" + path)
                .header("Auth-Token", BillApiClient.addColonPrefix(UserSession.getInstance().getAuthToken()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
