package com.aldator.timiclient.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;

import org.junit.Test;

import java.io.File;

/** Long-pressing the timeline header changes the current book's background. */
public class BookBackgroundTest extends AppTestBase {

    private static String background() {
        return BillManager.getInstance().getBookImage(BookService.getInstance().getCurrentBookId());
    }

    @Test
    public void aBuiltInPageOrAnAlbumPictureBecomesTheBookBackground() {
        shadowOf(AppDriver.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        AppDriver app = startToMain();
        Activity main = app.current();
        assertEquals("background1.png", background());

        app.find("im_head").performLongClick();
        app.settle();
        ViewPager pager = (ViewPager) app.find("view_pager");
        pager.setCurrentItem(2, false);
        app.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
            }
        }
        app.settle();
        assertEquals("background3.png", background());
        app.click("bn_cancel");
        assertNull(app.find("view_pager"));

        app.find("im_head").performLongClick();
        app.settle();
        app.click("bn_collectionBg");
        assertNull(app.find("view_pager"));
        Intent pick = BillScreens.requestedOutside(main, Intent.ACTION_GET_CONTENT);
        File picture = new File(AppDriver.app().getExternalFilesDir(null), "DCIM/beach.jpg");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.settle();
        assertEquals(picture.getPath(), background());
    }
}
