package com.aldator.timiclient.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanbelio.view.webpage.CustomWebView;
import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.dailyBill.DailyBillActivity;
import com.aldator.timiclient.settings.MyCenterActivity;
import com.aldator.timiclient.ui.WebPageActivity;
import com.aldator.timiclient.ui.WebPageTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/** Shares handed to the share SDK's stand-in (which reports back) or to the intents the app builds. */
@Config(shadows = WebPageTest.PageLoads.class)
public class ShareDialogTest extends AppTestBase {

    @Test
    public void webPageAndAppSharesReportBack() throws Exception {
        server.addAd(6, "活动", WebPageTest.putImageFor(server, "icon.png"), "https://www.ledger.example/share.html");
        AppDriver app = startToMain().click("iv_activity");
        assertTrue(app.current() instanceof WebPageActivity);
        CustomWebView web = (CustomWebView) ((ViewGroup) app.find("fl_webview_container")).getChildAt(0);
        Object shareTools = shadowOf(web).getJavascriptInterface("ShareTools");
        Method initShareData = shareTools.getClass().getMethod("initShareData", String.class, String.class,
                String.class, String.class);
        initShareData.setAccessible(true);
        initShareData.invoke(shareTools, "一起记账", "https://www.ledger.example/share.html", server.cdnUrl() + "icon.png", "记录花销");
        // the share button asks the page for its share data; the page answers through jsInvoker
        app.settle().click("ad_share_btn");
        web.onReceiveShareInfo("{\"title\":\"一起记账\",\"desc\":\"记录花销\",\"link\":\"https://www.ledger.example/share.html\"}");
        app.settle().click("ib_wechat").run(Duration.ofSeconds(1));
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        // QQ's answer (not available) goes back to the page
        app.click("ad_share_btn");
        web.onReceiveShareInfo("{\"title\":\"一起记账\",\"link\":\"https://www.ledger.example/share.html\"}");
        app.settle().click("ib_qzone").run(Duration.ofSeconds(1));
        assertTrue(WebPageTest.PageLoads.scripts.contains("javascript:lcgc.shareFailure()"));
        app.click("iv_close");

        // the personal centre's "share the app": the SDK's answer shows as the app's (blank) message
        app.click("vg_user");
        assertTrue(app.current() instanceof MyCenterActivity);
        app.click("siv_share");
        int toasts = ShadowToast.shownToastCount();
        app.click("ib_sinaweibo").run(Duration.ofSeconds(1));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyBillPictureGoesToWechatItself() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // on a device the external storage holds the public Pictures folder the picture is kept in
        // (AppConfig.imageDir); Robolectric keeps the two apart
        ShadowEnvironment.setExternalStorageDirectory(
                new File(AppConfig.imageDir).getParentFile().getParentFile().toPath());
        AppDriver app = startToMain();
        app.click("roundProgressBar").run(Duration.ofSeconds(1)).click("btn_num3").click("btn_ok").run(Duration.ofSeconds(2));
        RecyclerView timeline = (RecyclerView) app.find("rv_time_line");
        timeline.getChildAt(timeline.getChildCount() - 1).performClick();
        app.settle();
        assertTrue(app.current() instanceof DailyBillActivity);

        // WeChat is not installed: the sheet says so and shares nothing
        // the picture is drawn off the main thread after a real-time pause
        app.click("tv_save").run(Duration.ofSeconds(20)).click("ib_wechat");
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());

        // with WeChat installed, the picture goes to WeChat's own share screen
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(AppDriver.app().getPackageManager()).installPackage(wechat);
        app.run(Duration.ofSeconds(1)).click("tv_save").run(Duration.ofSeconds(20));
        app.find("ib_wechat").performClick();
        Intent share = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotEquals(null, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
