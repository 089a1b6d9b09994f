/*
 * Drives two installs of the app against one shared server: test a signs in, records bills, a
 * photo bill and a category budget, syncs, and checks what the server stored; test b starts fresh,
 * signs in as the same user and checks that the totals, count, photo address and budget came down.
 * NAME_ASCENDING ordering is what runs b after a, and b adds no user, so it depends on the server
 * keeping a's account and data. Test c stands alone and feeds hand-built server answers to
 * BillManager's apply methods, checking that entries answered with globalId 0 keep their local ids
 * while the rest take the returned ids.
 */
package com.aldator.timiclient.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.LedgerSteps;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.login.SignInSteps;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.network.model.RequestBook;
import com.aldator.timiclient.network.model.RequestItem;
import com.aldator.timiclient.network.model.ResponseBook;
import com.aldator.timiclient.network.model.ResponseItem;
import com.aldator.timiclient.service.BookService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Two installs of the app against one server. The first records bills (one with a photo)
 * and a category budget and syncs them; the second, fresh, gets them by signing in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest extends AppTestBase {

    @Test
    public void a_firstInstallRecordsAndSyncs() throws Exception {
        // The account is registered only here; b signs in with the same mobile and password
        // without adding it again.
        server.addUser("13900002222", "secret22");
        AppDriver app = startToMain();
        SignInSteps.signIn(SignInSteps.openLogin(app), "13900002222", "secret22");
        // b later expects 800.00 as income and 61.00 as pay, which is 25 plus the 36 photo bill,
        // so recordBill's false records pay and true records income.
        SignInSteps.recordBill(app, false, "25");
        SignInSteps.recordBill(app, true, "800");
        // quick photo bill: the camera's picture handed to the accounting screen
        File photo = new File(AppDriver.app().getCacheDir(), "receipt.jpg");
        // Writes a real 120x160 blue JPEG at quality 90 into the cache so the accounting screen
        // has a file to attach.
        AppDriver.writePicture(photo, 120, 160, Color.BLUE, Bitmap.CompressFormat.JPEG, 90);
        // The path is handed to the current activity as a camera result would be; the keypad then
        // enters 3, 6 and OK, a 36 bill.
        AccountingActivity.invokeWithImage(app.current(), photo.getAbsolutePath());
        app.settle().click("btn_num3").click("btn_num6").click("btn_ok").run(Duration.ofSeconds(2));

        // a category budget: overview -> budget -> category budgets -> first category
        BillScreens.changePage(app, 2).click("vg_budget").click("vg_category_budget");
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list must have settled before row 0 is clicked.
        RecyclerView rv = (RecyclerView) app.find("rv");
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle().type("et_input", "500").click("bt_ok");
        // Two backs leave the budget screens so the drawer is reached from the main screen.
        app.back().back();

        // the photo goes up after its bill; its address reaches the server with the next sync
        SignInSteps.drawer(app).click("view_sync").run(Duration.ofSeconds(5));
        assertEquals("同步成功", app.text("tv_sync_desc"));
        // The second sync is what carries the uploaded photo's address to the server; without it
        // the itemPic check below fails.
        app.click("view_sync").run(Duration.ofSeconds(5));

        String kept = SignInSteps.serverGet(server, "book/item/allList?sinceTime=0");
        assertTrue(kept, kept.contains("\"itemMoney\":25.0") && kept.contains("\"itemMoney\":800.0"));
        // The same CDN prefix followed by "3/" is what b looks for in the downloaded items.
        assertTrue(kept, kept.contains("\"itemPic\":\"" + server.cdnUrl() + "3/"));
        // Exact match: book 1 holds one category budget of type 1 with the 500 typed above.
        assertEquals("{\"book_budget_list\":[{\"book_id\":1,\"budget\":[{\"type\":1,\"budget\":500.0}]}]}",
                SignInSteps.serverGet(server, "book/budget"));
    }

    @Test
    public void b_freshInstallGetsThemBySigningIn() throws Exception {
        // A fresh install; only the server holds a's bills, so this fails when run alone or before
        // a.
        AppDriver app = startToMain();
        SignInSteps.signIn(SignInSteps.openLogin(app), "13900002222", "secret22");
        SignInSteps.timeline(app);
        assertEquals("800.00", app.text("tv_book1_income"));
        assertEquals("61.00", app.text("tv_book1_pay"));
        // Three bills: 25, 800 and the 36 photo bill.
        assertEquals("3笔", SignInSteps.drawer(app).text("tv_count"));
        boolean photo = false;
        for (Item item : BillManager.getInstance().getBookItems(BookService.getInstance().getCurrentBookId(), true)) {
            // The flag is ORed so that any single item carrying the CDN address passes.
            photo |= item.getItemPic() != null && item.getItemPic().startsWith(server.cdnUrl() + "3/");
        }
        assertTrue("the photo bill's picture address", photo);

        BillScreens.changePage(app, 2).click("vg_budget").click("vg_category_budget");
        assertEquals("预算500.00", app.text("tv_budget"));
    }

    /** The server's answer to an upload: what it did not take (globalId 0) stays unsynced, the rest is applied. */
    @Test
    public void c_whatTheServerDidNotTakeLeavesTheRestOfItsAnswerApplied() {
        AppDriver app = startToMain();
        SignInSteps.recordBill(app, false, "25");
        SignInSteps.recordBill(app, false, "30");
        LedgerSteps.addBook(app, "旅行", "EUR");
        // Index 1 of getAllBooks is taken as the book holding the two bills; the assertions below
        // depend on that order.
        long dailyId = BookService.getInstance().getAllBooks().get(1).getId();
        List<Item> items = BillManager.getInstance().getBookItems(dailyId, true);
        List<ResponseItem> itemAnswer = new ArrayList<>();
        for (RequestItem sent : RequestItem.parse(items)) {
            ResponseItem answer = new ResponseItem();
            answer.requestItem = sent;
            // Only the first answer gets globalId 0, marking it as not taken; every later one
            // echoes the sent globalId, and all carry itemId 70.
            answer.globalId = itemAnswer.isEmpty() ? 0 : sent.globalId;
            answer.itemId = 70;
            itemAnswer.add(answer);
        }
        // Result: the first item keeps itemId 0 and stays unsynced, the second takes 70.
        BillManager.getInstance().applyItemSyncResults(0, itemAnswer);
        items = BillManager.getInstance().getBookItems(dailyId, true);
        assertEquals(0, items.get(0).getItemId());
        assertEquals(70, items.get(1).getItemId());

        List<ResponseBook> bookAnswer = new ArrayList<>();
        for (RequestBook sent : RequestBook.parse(BookService.getInstance().getAllBooks())) {
            ResponseBook answer = new ResponseBook();
            answer.requestBook = sent;
            // Same pattern for books: the first answer gets globalId 0 and keeps bookId 0, the
            // second takes bookId 50.
            answer.globalId = bookAnswer.isEmpty() ? 0 : sent.globalId;
            answer.bookId = 50;
            bookAnswer.add(answer);
        }
        BillManager.getInstance().applyBookSyncResults(0, bookAnswer);
        List<Book> books = BookService.getInstance().getAllBooks();
        assertEquals(0, books.get(0).getBookId());
        assertEquals(50, books.get(1).getBookId());
    }
}
