package com.aldator.timiclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.KeepActivity;
import com.aldator.timiclient.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Signing in with a password, signing up by SMS code, resetting a forgotten password. */
public class LoginTest extends AppTestBase {

    @Test
    public void passwordSignInShowsTheServersRefusalThenSignsIn() {
        server.addUser("13900002222", "secret22");
        AppDriver app = startToMain();
        // signed out, the sync button leads to the login form (one-tap login is not available)
        SignInSteps.drawer(app).click("view_sync");
        assertTrue(app.current() instanceof LoginActivity);

        app.click("wechat_login");
        assertEquals("请同意TIMI用户协议", ShadowToast.getTextOfLatestToast());
        app.click("ll_agree").click("wechat_login").run(Duration.ofSeconds(1));
        assertEquals("第三方授权失败", ShadowToast.getTextOfLatestToast());

        app.type("et_username", "13900002222").click("btn_login");
        assertEquals("密码捏?", ((EditText) app.find("et_password")).getError().toString());

        SignInSteps.signIn(app, "13900002222", "wrong-pw");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(UserSession.getInstance().isLoggedIn());

        SignInSteps.signIn(app, "13900002222", "secret22");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("139****2222", ((TextView) SignInSteps.drawer(app).find("tv_user_name")).getText().toString());
    }

    @Test
    public void smsSignUpTakesTheBillRecordedBeforeIntoTheNewAccount() throws Exception {
        AppDriver app = startToMain();
        SignInSteps.recordBill(app, false, "25");
        SignInSteps.openLogin(app).click("tv_sign_up");
        app.click("ll_agree").type("et_username", "13800001111").click("btn_send_verification");
        app.type("et_verify", server.smsCode("13800001111")).click("btn_login");

        assertNotNull("the merge question", app.find("view_confirm"));
        app.click("view_confirm");
        assertTrue(app.current() instanceof KeepActivity);
        app.run(Duration.ofSeconds(2)).type("et_budget", "3000").click("btn_budget_ok").run(Duration.ofSeconds(3));
        assertTrue(app.current() instanceof MainActivity);

        String kept = SignInSteps.serverGet(server, "book/item/allList?sinceTime=0");
        assertTrue(kept, kept.contains("\"itemMoney\":25.0"));
        assertTrue(kept, kept.contains("\"budget\":3000.0"));
    }

    @Test
    public void forgottenPasswordIsResetByAnSmsCode() {
        server.addUser("13700003333", "oldpass3");
        AppDriver app = startToMain();
        // an e-mail account picks the e-mail form; back on the login form a phone number stays a login
        SignInSteps.openLogin(app).type("et_username", "someone@example.cn").click("tv_forgot_password");
        assertEquals("通过邮箱找回", ((TextView) app.find("btn_login")).getText().toString());
        app.click("tv_forgot_password").type("et_username", "13700003333");
        assertEquals("登录", ((TextView) app.find("btn_login")).getText().toString());

        app.click("tv_forgot_password").click("btn_send_verification");
        app.type("et_password", "newpass3").type("et_verify", server.smsCode("13700003333")).click("btn_login");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        SignInSteps.signIn(app, "13700003333", "newpass3");
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
