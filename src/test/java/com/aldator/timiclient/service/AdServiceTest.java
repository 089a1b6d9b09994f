package com.aldator.timiclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.analysis.xcome.XcomeAnalysisActivity;
import com.aldator.timiclient.credit.creditIntro.CreditIntroActivity;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.login.SignInSteps;
import com.aldator.timiclient.trade.PaidServiceActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.WebPageTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The app's own ads from the server, and the ad SDK's, which has none; ads stay on while unpaid. */
public class AdServiceTest extends AppTestBase {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static AppDriver addBill(AppDriver app, String digit) {
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        return app.click("btn_num" + digit).click("btn_ok").run(Duration.ofSeconds(2));
    }

    @Test
    public void ownAdsAreShownAndOpenTheirLinks() {
        server.addAd(1, "开屏", WebPageTest.putImageFor(server, "splash.png"), "timi://service_store");
        server.addAd(4, "弹窗", WebPageTest.putImageFor(server, "popup.png"), "timi://help");
        server.addAd(5, "记账有礼", WebPageTest.putImageFor(server, "bill.png"), "timi://credit_rule");
        server.addAd(6, "时间轴", WebPageTest.putImageFor(server, "icon.png"), "timi://analysis_all");
        AppDriver app = startToMain().run(Duration.ofSeconds(2));

        // the popup ad, once its image is in
        app.click("iv_dialog_content");
        assertTrue(app.current() instanceof FaqAndFeedbackActivity);
        app.back();
        // the timeline's ad icon
        assertNotNull(((android.widget.ImageView) app.find("iv_activity")).getDrawable());
        app.click("iv_activity");
        assertTrue(app.current() instanceof XcomeAnalysisActivity);
        app.back();
        // the bill popup, for a signed-in user: the first bill of the day gets the day's own
        // popup, the next one the ad
        server.addUser("13900000030", "secret30");
        Activity firstMain = app.current();
        app.click("vg_user").click("vg_user");
        assertTrue(app.current() instanceof LoginActivity);
        SignInSteps.signIn(app, "13900000030", "secret30");
        assertTrue(app.current() == firstMain);
        addBill(app, "5");
        app.click("rl_dialog_container");
        addBill(app, "8");
        assertEquals("记账有礼", ((TextView) app.find("tv_pop_title")).getText().toString());
        app.click("fl_pop_content");
        assertTrue(app.current() instanceof CreditIntroActivity);

        // the next start shows the splash ad kept from the last one; the popup ad seen already stays away
        AppDriver next = AppDriver.launch();
        assertNotNull(next.find("iv_ad"));
        next.click("iv_ad").run(Duration.ofSeconds(2));
        // the splash starts the main screen, then the ad's link on top of it
        List<Activity> running = next.activities();
        assertTrue(running.get(running.size() - 1) instanceof PaidServiceActivity);
        assertTrue(running.get(running.size() - 2) instanceof MainActivity);
        assertNull(next.find("iv_dialog_content"));
    }

    @Test
    public void thirdPartyAdsAnswerNoAdWhileUnpaid() {
        server.setConfig("isThirdAd", "1");
        // the first start takes the app's own ads and fetches the config
        startToMain();
        ShadowLog.clear();
        server.addAd(4, "弹窗", WebPageTest.putImageFor(server, "popup.png"), "timi://help");
        // the next start goes through the ad SDK's splash, which has no ad, on to the main screen,
        // where the app's own popup ad still shows: ads stay on while unpaid
        AppDriver app = AppDriver.launch().run(Duration.ofSeconds(3));
        assertTrue(logged("DDDD", "onFailed----second--->204"));
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(!UserSession.getInstance().isAdBlockEnabled());
        assertNotNull(app.find("iv_dialog_content"));
        app.click("dialog_media_ibt_close");
        // the store's ad slot asks the ad SDK's feed, which has none: the slot is hidden
        app.click("ll_store_shop").run(Duration.ofSeconds(2));
        assertTrue(app.current() instanceof PaidServiceActivity);
        assertTrue(logged("BaseActivity", "onFailed --code:204"));
        assertEquals(View.GONE, app.current().findViewById(AppDriver.idOf("fl_ad")).getVisibility());
    }
}
