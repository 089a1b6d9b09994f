/*
 * Checks the two ways out of the splash. Going through reaches the main screen, which opens on the
 * timeline with the current book's name; rejecting the privacy prompt finishes the splash.
 */
package com.aldator.timiclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.service.BookService;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startReachesTheTimelineOfTheDefaultBook() {
        AppDriver app = startToMain();
        assertTrue(app.current() instanceof MainActivity);
        // The main pager opens on page 1, not on its first page.
        assertEquals(1, ((ViewPager) app.find("vp")).getCurrentItem());
        String bookName = BookService.getInstance().getCurrentBook().getBookName();
        assertEquals(bookName, ((TextView) app.find("tv_bookName")).getText().toString());
        assertTrue(app.find("tv_new_book").isShown());
    }

    @Test
    public void rejectingThePrivacyPromptClosesTheSplash() {
        AppDriver app = AppDriver.launch().click("two_bt_cancel");
        // No activity is left after the rejection, so the app has closed.
        assertTrue(app.current() == null);
    }
}
