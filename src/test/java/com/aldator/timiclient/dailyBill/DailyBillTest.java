package com.aldator.timiclient.dailyBill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The daily bill from a timeline row: days, date pick, share picture. */
public class DailyBillTest extends AppTestBase {

    private static String shown(AppDriver app) {
        return ((TextView) app.find("tv_year_month")).getText() + "" + ((TextView) app.find("tv_day")).getText()
                + " 收入" + ((TextView) app.find("tv_book1_income")).getText()
                + " 支出" + ((TextView) app.find("tv_book1_pay")).getText();
    }

    private static String day(Calendar c) {
        return String.format("%d年%02d月%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void daysAreStepwiseOrPickedAndTheDayIsSharedAsAPictureOnceStorageIsGranted() throws IOException {
        AppDriver app = startToMain();
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        BillScreens.recordBill(app, false, "12", "用餐");
        BillScreens.recordBill(app, true, "50", null);
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        BillScreens.pressKeys(app, "8");
        app.click("tv_createtime");
        BillScreens.pickDate(app, yesterday);
        app.click("btn_ok").run(Duration.ofSeconds(2));

        BillScreens.rowWithText(app, "rv_time_line", "用餐").performClick();
        app.run(Duration.ofSeconds(1));
        Activity daily = app.current();
        assertTrue(daily instanceof DailyBillActivity);
        assertEquals(day(today) + " 收入50.00元 支出12.00元", shown(app));

        app.click("iv_pre_day");
        assertEquals(day(yesterday) + " 收入0.00元 支出8.00元", shown(app));
        app.click("iv_next_day").click("iv_next_day");
        assertEquals("所选时间超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals(day(today) + " 收入50.00元 支出12.00元", shown(app));

        // A day without bills has nothing to share.
        app.click("ll_time_container");
        BillScreens.pickDate(app, twoDaysAgo);
        assertEquals(day(twoDaysAgo) + " 收入0.00元 支出0.00元", shown(app));
        app.click("tv_save");
        assertEquals("添加账目才可分享哦!", ShadowToast.getTextOfLatestToast());

        // Sharing yesterday: storage is asked for first; once granted the picture is saved.
        app.click("ll_time_container");
        BillScreens.pickDate(app, yesterday);
        assertEquals(day(yesterday) + " 收入0.00元 支出8.00元", shown(app));
        app.click("tv_save").run(Duration.ofSeconds(20));
        ShadowActivity.PermissionsRequest asked = shadowOf(daily).getLastRequestedPermission();
        shadowOf(AppDriver.app()).grantPermissions(asked.requestedPermissions);
        daily.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        app.click("tv_save").run(Duration.ofSeconds(20));
        app.click("ib_save_to_native");
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(AppDriver.app()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File picture = new File(scan.getData().getPath());
        assertTrue(picture.getPath(), picture.getName().startsWith("share_capture_") && picture.getName().endsWith(".png"));
        assertTrue(picture.getPath().startsWith(AppConfig.imageDir) && picture.isFile());
        assertEquals(2, new File(AppConfig.imageDir).listFiles((dir, name) -> name.startsWith("share_capture_")).length);

        // A picture that can't be written (a file stands where its folder goes) is offered for no share.
        File folder = new File(AppConfig.imageDir);
        assertTrue(folder.renameTo(new File(folder.getPath() + ".kept")) && folder.createNewFile());
        int dialogs = ShadowDialog.getShownDialogs().size();
        app.click("tv_save").run(Duration.ofSeconds(20));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
