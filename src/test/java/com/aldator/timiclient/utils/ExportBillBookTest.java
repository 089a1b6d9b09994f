/*
 * Signs a user in, records bills in the default book and in a new EUR book, and exports all books
 * by e-mail from the personal centre. It then downloads the two zips the server kept and checks
 * the CSVs inside. fetch and unzip turn each stored zip into a map from entry name to its text,
 * decoded with that zip's charset.
 */
package com.aldator.timiclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.LedgerSteps;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.MyCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The personal centre exports every book as one CSV, zipped once in GBK and once in
 * UTF-8, and sends both to the e-mail address given (a mistyped address is refused first).
 */
public class ExportBillBookTest extends AppTestBase {

    @Test
    public void theBooksAreSentAsCsvZipsInBothEncodings() throws Exception {
        server.addUser("13800000013", "abc123");
        AppDriver app = startToMain();
        LedgerSteps.signIn(app, "13800000013", "abc123");
        LedgerSteps.recordBill(app, false, "用餐", "12.5", null);
        LedgerSteps.recordBill(app, true, "工资", "100", null);
        LedgerSteps.addBook(app, "旅行", "EUR");
        LedgerSteps.recordBill(app, false, "交通", "30", null);
        // The default book is taken as the second entry of getAllBooks and the new book as the
        // current one. The last bill, recorded after addBook, is expected in the trip CSV.
        long dailyId = BookService.getInstance().getAllBooks().get(1).getId();
        long tripId = BookService.getInstance().getCurrentBookId();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The export entry is reached from page 0 of the main pager, where vg_user opens the
        // personal centre.
        BillScreens.changePage(app, 0);
        app.click("vg_user");
        assertTrue(app.current() instanceof MyCenterActivity);
        app.click("siv_export");
        // An address with no dot in its domain is refused with the invalid-address toast, and the
        // dialog stays open for the corrected address typed next.
        app.type("et_input", "me@example").click("bt_ok");
        assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
        app.type("et_input", "me@example.com").click("bt_ok");
        // Three seconds covers writing the CSVs, zipping them and sending the mail.
        app.run(java.time.Duration.ofSeconds(3));
        assertEquals("账本已发送，去看看邮箱吧~", ShadowToast.getTextOfLatestToast());
        // the folders the CSVs were written to are gone once zipped
        assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.matches("13800000013_\\d+")).length);

        // Zip names carry the user's phone and today's date as yyyyMMdd, under export/ and the
        // user id.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String prefix = "export/" + UserSession.getInstance().getUserId() + "/13800000013_" + day;
        for (String[] zip : new String[][]{{"_gbk.zip", "GBK"}, {"_utf8.zip", "UTF-8"}}) {
            Map<String, String> csv = unzip(fetch(prefix + zip[0]), Charset.forName(zip[1]));
            // Exactly one CSV per book is expected, so the daily book and the trip book give two
            // entries.
            assertEquals(csv.keySet().toString(), 2, csv.size());
            // Each CSV is named after its book and that book's server id, or its local id when the
            // server id is 0, as bookIdOrLocal picks.
            String daily = csv.get("日常账本_" + bookIdOrLocal(dailyId) + ".csv");
            String trip = csv.get("旅行_" + bookIdOrLocal(tripId) + ".csv");
            // the byte-order mark heads the UTF-8 files only
            String mark = zip[1].equals("UTF-8") ? "\uFEFF" : "";
            assertTrue(daily, daily.startsWith(mark + "账目编号,类型,账目名称,金额,时间,备注,相关图片\n"));
            // Each bill row starts with an id column ending in a tab. Then come type, category, an
            // amount with two decimals, a time without commas, and empty remark and picture
            // columns.
            assertTrue(daily, daily.matches("(?s).*\t,支出,用餐,12\\.50,[^,]+,,\n.*"));
            assertTrue(daily, daily.matches("(?s).*\t,收入,工资,100\\.00,[^,]+,,\n.*"));
            // The header and the two daily bills make three lines.
            assertEquals(3, daily.split("\n").length);
            assertTrue(trip, trip.matches("(?s).*\t,支出,交通,30\\.00,[^,]+,,\n"));
        }
    }

    /**
     * Returns the server book id of the local book with this id, or the local id when the server
     * id is 0. get() throws if no book has that local id.
     */
    private static long bookIdOrLocal(long localId) {
        long remote = BookService.getInstance().getAllBooks().stream()
                .filter(b -> b.getId() == localId).findFirst().get().getBookId();
        return remote == 0 ? localId : remote;
    }

    /** The file the server stand-in kept from the mail it sent, read from its file host. */
    private static byte[] fetch(String key) throws Exception {
        // Downloads the key from the server's CDN address. Any code but HTTP 200 fails the test
        // with the key as the message, and the try block closes the response.
        Request request = new Request.Builder().url(server.cdnUrl() + key).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(key, 200, response.code());
            return response.body().bytes();
        }
    }

    /** The CSVs of a zip, decoded with the zip's charset. */
    private static Map<String, String> unzip(byte[] zip, Charset charset) throws Exception {
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            // Each entry is read to its end in 8 KB chunks before the next one is opened, and an
            // entry name seen twice keeps the last content.
            while ((entry = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                byte[] bytes = out.toByteArray();
                // Bytes are decoded only after the whole entry is read, so a multi-byte GBK or
                // UTF-8 character split across two chunks still decodes whole.
                files.put(entry.getName(), new String(bytes, charset));
            }
        }
        return files;
    }
}
