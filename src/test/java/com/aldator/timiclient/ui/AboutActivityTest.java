/*
 * Covers the privacy prompt's links on the splash screen, a FAQ row, and About's hidden functions.
 * Those functions open only when the server's config has debug set to 1. tapTimes clicks a view
 * several times with no looper run in between, then settles once, so the taps count as one burst.
 * With debug on, three taps in a row open HiddenFunctionDialog, and a two-second pause restarts
 * the count.
 */
package com.aldator.timiclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.settings.CenterSteps;
import com.aldator.timiclient.ui.view.HiddenFunctionDialog;
import com.aldator.timiclient.ui.view.PrivacyLinkSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The privacy prompt's links, the FAQ, and About with the hidden functions that the
 * backend's config (GET config, debug) switches on.
 */
public class AboutActivityTest extends AppTestBase {

    private static void tapTimes(AppDriver app, String id, int times) {
        View v = app.find(id);
        // All clicks happen before any pending work runs, so they land as one quick burst.
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
        app.settle();
    }

    @Test
    public void privacyLinkOpensItsPageAndFaqRowsOpen() {
        // launch rather than startToMain, so the splash screen still shows its privacy prompt.
        AppDriver app = AppDriver.launch();
        Spanned prompt = (Spanned) ((TextView) app.find("tv_message")).getText();
        PrivacyLinkSpan[] links = prompt.getSpans(0, prompt.length(), PrivacyLinkSpan.class);
        // The prompt text carries exactly two privacy links.
        assertEquals(2, links.length);
        // The span is clicked through its own onClick, since clicking the TextView would not pick
        // a span.
        links[0].onClick(app.find("tv_message"));
        app.settle();
        assertTrue(app.current() instanceof PrivacyWebActivity);
        app.click("ad_back_btn");
        // Back from the privacy page returns to the splash screen and its prompt.
        assertTrue(app.current() instanceof SplashActivity);

        // Accepting the prompt; the six seconds let the splash pass on to the main screen.
        app.click("two_bt_sure").run(java.time.Duration.ofSeconds(6));
        CenterSteps.openMyCenter(app).click("siv_feedback");
        assertTrue(app.current() instanceof FaqAndFeedbackActivity);
        // The answer text is absent until a row is opened.
        assertNull(app.find("tv_content"));
        android.support.v7.widget.RecyclerView faq = (android.support.v7.widget.RecyclerView) app.find("rv_faq");
        // Child 1 is the second FAQ row.
        faq.getChildAt(1).performClick();
        app.settle();
        assertTrue(((TextView) app.find("tv_content")).getText().toString().startsWith("在记账时"));
    }

    @Test
    public void hiddenFunctionsOnlyWhenTheConfigSaysDebug() {
        AppDriver app = CenterSteps.openMyCenter(startToMain()).click("siv_about");
        assertEquals("Version 1.0", ((TextView) app.find("textView2")).getText().toString());
        tapTimes(app, "vg", 3);
        // Without the debug config, three taps open no hidden dialog.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof HiddenFunctionDialog));
        app.back();

        // Set before About is reopened, which is where the taps are counted.
        server.setConfig("debug", "1");
        app.click("siv_about");
        tapTimes(app, "vg", 2);
        // After two taps the toast says one more is needed, so three in a row trigger it.
        assertEquals("还有 1 次将触发 debug 逻辑!", ShadowToast.getTextOfLatestToast());
        app.run(java.time.Duration.ofSeconds(2)); // a pause starts the count again
        tapTimes(app, "vg", 2);
        // After the pause, two taps are not enough; the third below opens the dialog.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof HiddenFunctionDialog));
        tapTimes(app, "vg", 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HiddenFunctionDialog);

        app.click("tv_info");
        assertTrue(app.find("rl_info").isShown());
        ClipboardManager clip = (ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy control is the last child of the info area.
        View copy = ((android.view.ViewGroup) app.find("rl_info")).getChildAt(((android.view.ViewGroup) app.find("rl_info")).getChildCount() - 1);
        copy.performClick();
        app.settle();
        // The copied device info contains a device_id entry.
        assertTrue(clip.getText().toString().contains("device_id:"));

        // Five seconds let the upload answer and its toast arrive.
        app.click("tv_upload").run(java.time.Duration.ofSeconds(5));
        assertEquals("神逻辑触发成功", ShadowToast.getTextOfLatestToast());
        assertEquals("提醒在线客服", ((TextView) app.find("tv_message")).getText().toString());
        app.click("two_bt_cancel");

        // repair: asked first; then the data is backed up under repair/, wiped, every screen closed
        app.run(java.time.Duration.ofSeconds(2));
        // The two-second pause resets the count so three fresh taps reopen the dialog.
        tapTimes(app, "vg", 3);
        app.click("tv_repair");
        // Repair asks for confirmation before wiping.
        assertEquals("您还有未上传数据，请确认一定要清空么？", ((TextView) app.find("tv_message")).getText().toString());
        app.click("two_bt_sure").run(java.time.Duration.ofSeconds(40)); // the wipe runs on a real thread
        // No current activity is left once every screen has closed.
        assertNull(app.current());
        // The backup folder repair sits in the app's data directory, the parent of the files
        // directory.
        assertTrue(new java.io.File(AppDriver.app().getFilesDir().getParentFile(), "repair").isDirectory());
    }
}
