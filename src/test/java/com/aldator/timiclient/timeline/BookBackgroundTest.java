/*
 * Checks the background image stored for the current book, read through BillManager.getBookImage.
 * A long press on im_head opens a pager of built-in pictures, and clicking the page on screen
 * stores its file name. bn_collectionBg closes the pager and sends ACTION_GET_CONTENT, so the app
 * reads a picture from the answer's data URI. A file URI is stored as its path. A content URI from
 * GoneGallery, whose query returns no rows, must leave the app on MainActivity.
 */
package com.aldator.timiclient.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Long-pressing the timeline header changes the current book's background. */
public class BookBackgroundTest extends AppTestBase {

    private static String background() {
        // Background stored for whichever book is current.
        return BillManager.getInstance().getBookImage(BookService.getInstance().getCurrentBookId());
    }

    @Test
    public void aBuiltInPageOrAnAlbumPictureBecomesTheBookBackground() {
        // Storage permissions are granted first so the album pick intent goes out without a
        // request.
        shadowOf(AppDriver.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        AppDriver app = startToMain();
        Activity main = app.current();
        // A fresh book starts with background1.png.
        assertEquals("background1.png", background());

        app.find("im_head").performLongClick();
        app.settle();
        ViewPager pager = (ViewPager) app.find("view_pager");
        // Index 2 is the third built-in page, background3.png; false skips the smooth scroll so
        // the position is set at once.
        pager.setCurrentItem(2, false);
        app.settle();
        // Child order need not match page order, so the page on screen is found as the child whose
        // left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
            }
        }
        app.settle();
        assertEquals("background3.png", background());
        app.click("bn_cancel");
        // find returns null once the chooser with its pager has closed.
        assertNull(app.find("view_pager"));

        app.find("im_head").performLongClick();
        app.settle();
        app.click("bn_collectionBg");
        // Choosing the album closes the pager before the pick intent is sent.
        assertNull(app.find("view_pager"));
        Intent pick = BillScreens.requestedOutside(main, Intent.ACTION_GET_CONTENT);
        // The file is never written; a file URI's path is stored as it is, as the next assertion
        // shows.
        File picture = new File(AppDriver.app().getExternalFilesDir(null), "DCIM/beach.jpg");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.settle();
        assertEquals(picture.getPath(), background());

        // a gallery entry whose picture is gone (its query has no rows) is no file to show
        Robolectric.setupContentProvider(GoneGallery.class, "gallery.test");
        app.find("im_head").performLongClick();
        app.settle();
        app.click("bn_collectionBg");
        pick = BillScreens.requestedOutside(main, Intent.ACTION_GET_CONTENT);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/7")));
        // Passes only if the empty query leaves the app running on MainActivity.
        assertTrue(app.settle().current() instanceof MainActivity);
    }

    /** A gallery that no longer has the picture it handed out. */
    public static class GoneGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the requested columns and zero rows, as if the entry's picture were
            // gone.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
