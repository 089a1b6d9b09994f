/*
 * Unit-tests BookService and BillManager without the app driver. setUp points TimiApplication at
 * the Robolectric application and clears the instance field of each listed singleton by
 * reflection, so every test starts with fresh preferences, database helper, DAOs and services. One
 * test checks that ensureDefaultBook is idempotent and makes its book current in both BookService
 * and UserSession; the other checks the bit layout of a book's globalId.
 */
package com.aldator.timiclient.service;

import android.app.Application;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.db.dao2.BillsBookItemDao;
import com.aldator.timiclient.db.dao2.BookDao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The default book a user gets, and the global ids books carry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookServiceTest {

    @Before
    public void setUp() throws Exception {
        // Set first so that singletons created after the reset use this test's application.
        TimiApplication.appContext = RuntimeEnvironment.getApplication();
        // Any class left out of this list would carry state from an earlier test into this one.
        for (Class<?> cls : new Class<?>[]{PrefsManager.class, UserSession.class, BillsBookDbHelper.class,
                BookDao.class, BillsBookItemDao.class, BillManager.class, BookService.class, ChangeNotifier.class}) {
            UserSessionTest.resetSingleton(cls);
        }
    }

    @Test
    public void guestGetsOneDefaultBookAsCurrent() {
        BookService.getInstance().ensureDefaultBook();
        // The second call must not add another book.
        BookService.getInstance().ensureDefaultBook();

        List<Book> books = BookService.getInstance().getAllBooks();
        assertEquals(1, books.size());
        assertEquals("日常账本", books.get(0).getBookName());
        assertEquals("CNY", books.get(0).getCurrency());
        assertEquals(books.get(0).getId(), BookService.getInstance().getCurrentBookId());
        assertEquals(books.get(0).getId(), UserSession.getInstance().getCurrentBookLocalId());
    }

    @Test
    public void globalIdCarriesCreationTimeAndUser() {
        UserSession.getInstance().setUserId(3000);
        // created is one day, 86,400,000 ms, after the offset 1325376000000 ms.
        long created = 1325376000000L + 86_400_000L;
        Book book = new Book();
        book.setBookName("旅行");
        book.setBookCreate(created);
        BillManager.getInstance().addBook(book);

        long globalId = book.getGlobalId();
        // Shifting out the low 23 bits leaves bookCreate minus 1325376000000, here 86,400,000.
        assertEquals(86_400_000L, globalId >>> 23);
        // Bits 12-22 hold the user id modulo 2048.
        assertEquals(3000 % 2048, (globalId >>> 12) & 2047);

        Book other = new Book();
        other.setBookName("旅行");
        other.setBookCreate(created);
        UserSession.getInstance().setUserId(3001);
        BillManager.getInstance().addBook(other);
        // The same name and time under user 3001 put 953 in bits 12-22 instead of 3000 % 2048 =
        // 952, so the values above bit 12 differ.
        assertNotEquals(globalId >>> 12, other.getGlobalId() >>> 12);
    }
}
