/*
 * Drives the signed-in profile and account screens against the test backend, then reads the user
 * record back from it. The first test edits nickname, sex, birthday, account name and avatar, and
 * checks each one both in the screen rows and in the server's user info JSON. The second binds a
 * new phone by SMS code and an e-mail by mail link, signs out, and signs in again with a password
 * sent to that e-mail. Each step that sends a request is followed by run(...), so the request and
 * its screen update finish before the next assertion.
 */
package com.aldator.timiclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.R;
import com.aldator.timiclient.login.SignInSteps;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** The profile screens and binding a phone or an e-mail. */
public class ProfileTest extends AppTestBase {

    /**
     * Reads the value label inside the profile row with the given view id name, which is how the
     * tests check what each row shows after an edit.
     */
    private static String value(AppDriver app, String item) {
        return ((TextView) app.find(item).findViewById(R.id.uc_item_value)).getText().toString();
    }

    /**
     * The user must exist on the server before the app starts, or the sign-in fails. The returned
     * driver has already clicked vg_user in the drawer, and each test goes on from that screen.
     */
    private AppDriver signedIn(String mobile, String password) {
        server.addUser(mobile, password);
        AppDriver app = startToMain();
        SignInSteps.signIn(SignInSteps.openLogin(app), mobile, password);
        return SignInSteps.drawer(app).click("vg_user");
    }

    @Test
    public void profileChangesReachTheServer() throws Exception {
        // A second vg_user click, on the screen reached from the drawer, opens the profile screen
        // itself.
        AppDriver app = signedIn("13600004444", "pass4444").click("vg_user");
        assertTrue(app.current() instanceof UserActivity);

        // A single space counts as empty: saving it only shows the empty-nickname toast, and the
        // real nickname is then typed into the same field.
        app.click("uc_nickname").type("nickname_wp", " ").click("tv_save");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        app.type("nickname_wp", "小明").click("tv_save").run(Duration.ofSeconds(1));
        app.click("uc_sex").click("rb_male").run(Duration.ofSeconds(1));
        app.click("uc_birthday");
        // the year wheel lists the last hundred years up to this one
        ((WheelView) app.find("time_year")).setCurrentItem(1990 - (Calendar.getInstance().get(Calendar.YEAR) - 100));
        ((WheelView) app.find("time_month")).setCurrentItem(4);
        ((WheelView) app.find("time_day")).setCurrentItem(6);
        // Month item 4 and day item 6 are zero-based indexes, so the confirmed birthday is 7 May
        // 1990, the value asserted below as 1990-05-07.
        app.click("bt_ok_0").run(Duration.ofSeconds(1));
        app.click("uc_user_id").type("countname_wp", "xiaoming_01").click("bt_modiy_countname").run(Duration.ofSeconds(1));
        // The account name can be changed only once, so opening its row again no longer edits it
        // and shows the once-only toast instead.
        app.click("uc_user_id");
        assertEquals("账号只能修改一次", ShadowToast.getTextOfLatestToast());

        // avatar: a picture picked in the gallery goes up through the upload token to the upload host
        shadowOf(AppDriver.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The pick button starts an ACTION_GET_CONTENT request for images. The test answers that
        // request below with a PNG it writes to the cache directory.
        app.click("vg_portrait").click("btn_pick_photo");
        File picture = new File(AppDriver.app().getCacheDir(), "face.png");
        AppDriver.writePicture(picture, 200, 200, Color.RED, Bitmap.CompressFormat.PNG, 100);
        shadowOf(app.current()).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Three seconds lets the token request, the upload and the profile update all finish
        // before the success toast is read.
        app.run(Duration.ofSeconds(3));
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());

        assertEquals("小明", value(app, "uc_nickname"));
        assertEquals("男", value(app, "uc_sex"));
        assertEquals("1990-05-07", value(app, "uc_birthday"));
        assertEquals("xiaoming_01", value(app, "uc_user_id"));
        // isNameChange 1 records the one allowed rename, and the avatar URL must begin with the
        // CDN address followed by 1/.
        String user = SignInSteps.serverGet(server, "user/info");
        for (String field : new String[] {"\"nickname\":\"小明\"", "\"sex\":1", "\"birthday\":\"1990-05-07\"",
                "\"name\":\"xiaoming_01\"", "\"isNameChange\":1", "\"imgUrl\":\"" + server.cdnUrl() + "1/"}) {
            assertTrue(user, user.contains(field));
        }
        // The avatar URL is cut from the CDN prefix up to and including the first .jpg, so the
        // stored avatar is expected to carry that extension even though a PNG was picked. Fetching
        // it must return a body.
        String avatar = user.substring(user.indexOf(server.cdnUrl()), user.indexOf(".jpg") + 4);
        assertTrue(SignInSteps.open(avatar).length() > 0);
    }

    @Test
    public void boundPhoneAndVerifiedEmailServeTheNextSignIn() throws Exception {
        AppDriver app = signedIn("13500006666", "pass6666").click("siv_account");
        // The verification code is read from the server for the new number, so the bind goes
        // through the same SMS path a user would take.
        app.click("ll_account_phone").type("et_phone", "13500007777").click("btn_send_verification");
        app.type("et_verify", server.smsCode("13500007777")).click("btn_bind_phone").run(Duration.ofSeconds(1));
        assertEquals("13500007777", ((TextView) app.find("tv_account_phone")).getText().toString());

        // An address with no dot in its domain is refused with the invalid-mailbox toast, and the
        // corrected address is typed into the same field next.
        app.click("ll_account_email").type("bind_email", "xm@example");
        BillScreens.clickText(app, "下一步");
        assertEquals("邮箱不合法", ShadowToast.getTextOfLatestToast());
        app.type("bind_email", "xm@example.cn");
        BillScreens.clickText(app, "下一步").run(Duration.ofSeconds(1)).click("email_finish");
        // Opening the link the server mailed confirms the address, and the page text is the
        // verification success message.
        assertEquals("邮箱验证成功", SignInSteps.open(server.mailLink("xm@example.cn")));

        // signed out, the bound phone signs in with a password sent for the verified e-mail
        app.back().click("tv_logout");
        // Confirming the logout dialog and waiting two seconds clears the session, which the next
        // assertion checks.
        BillScreens.clickText(app, "确定").run(Duration.ofSeconds(2));
        assertFalse(UserSession.getInstance().isLoggedIn());
        SignInSteps.openLogin(app);
        // The login form is prefilled with the last account's phone. That is now the bound number,
        // not the one the user registered with.
        assertEquals("the last account's phone", "13500007777", ((TextView) app.find("et_username")).getText().toString());
        // With the verified e-mail in the username field, forgot-password mode makes the login
        // button request a reset mail instead of signing in.
        app.type("et_username", "xm@example.cn").click("tv_forgot_password")
                .click("btn_login").run(Duration.ofSeconds(1));
        assertEquals("重置密码的邮件已发送到 xm@example.cn", ShadowToast.getTextOfLatestToast());
        String page = SignInSteps.open(server.mailLink("xm@example.cn"));
        // The new password is the text after the first ': ' in the mailed page. Signing in with it
        // under the bound phone shows that both bindings belong to one account.
        SignInSteps.signIn(app, "13500007777", page.substring(page.indexOf(": ") + 2));
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("13500007777", UserSession.getInstance().getUserMobile());
    }
}
