package com.lanbelio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.CenterSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check (GET v2/check) at the main screen's start and from the personal
 * centre; an update is offered only when the backend holds a newer version than the one installed,
 * and only a version newer than the newest release counts as under review.
 */
public class UpdateCheckTest extends AppTestBase {
    private static final String PKG = "com.aldator.timiclient";

    private static boolean offered() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void newerVersionOfferedAtStartAndFromTheCentre() {
        // the same version as the one installed is no update
        server.addRelease(PKG, "1.0", "https://download.example/timi-1.0.apk", "");
        AppDriver app = startToMain();
        assertTrue(!offered());
        assertFalse(UserSession.getInstance().isReviewing());
        CenterSteps.openMyCenter(app).click("siv_update");
        assertTrue(!offered());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        server.addRelease(PKG, "1.1", "https://download.example/timi-1.1.apk", "修复了若干问题");
        app.click("siv_update");
        assertTrue(offered());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://download.example/timi-1.1.apk", page.getDataString());
        app.settle();

        // the next start offers it at the main screen; "later" closes the offer
        app.toBackground();
        AppDriver again = AppDriver.launch().run(java.time.Duration.ofSeconds(6));
        assertTrue(offered());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        again.settle();
        assertTrue(!offered());
        // an update offered and put off is no review: the ad-free check stays in force
        assertFalse(UserSession.getInstance().isReviewing());
    }

    @Test
    public void aVersionNewerThanTheNewestReleaseIsUnderReview() {
        server.addRelease(PKG, "0.9", "https://download.example/timi-0.9.apk", "");
        startToMain();
        assertTrue(!offered());
        assertTrue(UserSession.getInstance().isReviewing());
    }
}
