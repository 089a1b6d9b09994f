/*
 * Drives the app under Robolectric to record bills that carry pictures, and reads them back
 * through BillManager for the current book. In the quick-shot path, a long press on
 * roundProgressBar offers camera or album. The result is fed to the main activity's shadow, and
 * the amount is keyed into AccountingActivity. In the remark path, storage permission is asked for
 * before the album opens. The picture then goes through PhotoDetailActivity back to the remark and
 * accounting screens via BillScreens.returnResult. The read-back assertions index bills newest
 * first: the last recorded bill is at index 0.
 */
package com.aldator.timiclient.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.R;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.dailyBill.DailyBillActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.PhotoDetailActivity;
import com.aldator.timiclient.ui.PhotoViewActivity;
import com.aldator.timiclient.ui.SinglePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Bill pictures from the camera or the album, through the quick shot and the remark screen. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BillPhotoTest extends AppTestBase {
    /**
     * Granted up front in the quick-shot test so the camera and album intents go out at once; the
     * remark test leaves them ungranted to exercise the request.
     */
    private static final String[] CAMERA_AND_STORAGE = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Runs before each test so both start with storage mounted before any picture is written under
     * getExternalFilesDir.
     */
    @Before
    public void deviceStorage() {
        BillScreens.mountStorage();
    }

    private static List<Item> bills() {
        // Bills of whichever book is current; the false flag is passed through as it stands.
        return BillManager.getInstance().getBookItems(BookService.getInstance().getCurrentBookId(), false);
    }

    /** What the camera or gallery app does: a picture in a file. */
    private static void writePicture(File file, int color) throws IOException {
        // A 64x48 single-colour JPEG at quality 90; each call site uses its own colour (red, blue,
        // green), so the files differ.
        AppDriver.writePicture(file, 64, 48, color, Bitmap.CompressFormat.JPEG, 90);
    }

    private static void assertSavedPicture(String path) {
        // A saved picture must be the app's own copy under AppConfig.imageDir ending in .jpg; the
        // path is the failure message so a wrong one is printed.
        assertTrue(path, path.startsWith(AppConfig.imageDir) && path.endsWith(".jpg"));
        // The path must also name a regular file that exists, not only a well-formed string.
        assertTrue(path, new File(path).isFile());
    }

    @Test
    public void quickShotFromCameraAndAlbumMakesBillsWithPicturesShownInThePhotoViewer() throws IOException {
        // Permissions are granted before start so no request dialog comes between the taps and the
        // outgoing intents.
        shadowOf(AppDriver.app()).grantPermissions(CAMERA_AND_STORAGE);
        AppDriver app = startToMain();
        Activity main = app.current();

        app.find("roundProgressBar").performLongClick();
        app.click("bn_takePic");
        // The capture intent is taken from those the main activity started; the file is written
        // only afterwards, as a camera app would fill the fixed path
        // TimelineFragment.IMG_FROM_CAMERA.
        Intent camera = BillScreens.requestedOutside(main, MediaStore.ACTION_IMAGE_CAPTURE);
        writePicture(new File(TimelineFragment.IMG_FROM_CAMERA), Color.RED);
        // The camera result carries null data, so the app has to read the picture from that fixed
        // path rather than from a URI.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        app.run(Duration.ofSeconds(1));
        assertTrue(app.current() instanceof AccountingActivity);
        // Keys 3 then 0 give an amount of 30; the two seconds after btn_ok let the save finish and
        // the main screen return.
        BillScreens.pressKeys(app, "30");
        app.click("btn_ok").run(Duration.ofSeconds(2));

        app.find("roundProgressBar").performLongClick();
        app.click("bn_gallery");
        Intent album = BillScreens.requestedOutside(main, Intent.ACTION_PICK);
        // The album file lies outside AppConfig.imageDir, so passing assertSavedPicture later
        // shows it was copied rather than referenced.
        File picked = new File(AppDriver.app().getExternalFilesDir(null), "DCIM/picked.jpg");
        writePicture(picked, Color.BLUE);
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.run(Duration.ofSeconds(1));
        BillScreens.pressKeys(app, "7");
        app.click("btn_ok").run(Duration.ofSeconds(2));

        List<Item> bills = bills();
        assertEquals(2, bills.size());
        // Index 0 is the later bill (7, from the album) and index 1 the earlier one (30, from the
        // camera).
        assertEquals(7, bills.get(0).getItemMoney(), 0);
        assertSavedPicture(bills.get(0).getItemPic());
        assertEquals(30, bills.get(1).getItemMoney(), 0);
        assertSavedPicture(bills.get(1).getItemPic());

        // The row whose text contains 30.00; tapping its picture opens the viewer on that bill.
        View row = BillScreens.rowWithText(app, "rv_time_line", "30.00");
        row.findViewById(R.id.type_item_pic).performClick();
        app.run(Duration.ofSeconds(1));
        assertTrue(app.current() instanceof PhotoViewActivity);
        // Two pages, one per bill with a picture, and the money label shows the tapped bill's
        // 30.00.
        assertEquals(2, ((android.support.v4.view.ViewPager) app.find("view_pager")).getAdapter().getCount());
        assertEquals("30.00", ((TextView) app.find("money")).getText().toString());
        app.back();

        // The album picture can't be copied (a file stands where the folder goes): the bill has none.
        File folder = new File(AppConfig.imageDir);
        // The image folder is moved aside and a plain file created at its path, so copying into it
        // fails; both steps must succeed before the try.
        assertTrue(folder.renameTo(new File(folder.getPath() + ".kept")) && folder.createNewFile());
        // The finally block puts the folder back even when an assertion fails, so the image folder
        // is restored for anything that runs after.
        try {
            app.find("roundProgressBar").performLongClick();
            app.click("bn_gallery");
            album = BillScreens.requestedOutside(main, Intent.ACTION_PICK);
            // The same picked file is offered again; only the destination is broken.
            shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            app.run(Duration.ofSeconds(1));
            BillScreens.pressKeys(app, "9");
            app.click("btn_ok").run(Duration.ofSeconds(2));
            Item bill = bills().get(0);
            assertEquals(9, bill.getItemMoney(), 0);
            // The bill is still saved with amount 9, but with an empty picture path.
            assertTrue(bill.getItemPic(), TextUtils.isEmpty(bill.getItemPic()));
        } finally {
            // Removes the plain file first, since the rename back would fail while it stands
            // there.
            assertTrue(folder.delete() && new File(folder.getPath() + ".kept").renameTo(folder));
        }
    }

    @Test
    public void remarkPictureAfterAskingPermissionIsKeptShownAndCanBeRemovedOnEdit() throws IOException {
        AppDriver app = startToMain();
        // A plain click, unlike the long press, goes straight to the accounting screen.
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        Activity accounting = app.current();
        BillScreens.pressKeys(app, "8");
        app.click("iv_remark").run(Duration.ofSeconds(1));
        Activity remark = app.current();
        app.type("et_remark", "早餐");

        // No storage permission yet: the album is asked for only once it is granted.
        app.click("iv_pic");
        // Without storage permission this starts a permission request instead of the pick intent.
        app.click("btn_pick_photo");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(remark).getLastRequestedPermission();
        shadowOf(AppDriver.app()).grantPermissions(asked.requestedPermissions);
        // The grant is delivered by hand: 0 is PackageManager.PERMISSION_GRANTED, and only after
        // this call is the ACTION_PICK intent looked for.
        remark.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        Intent album = BillScreens.requestedOutside(remark, Intent.ACTION_PICK);
        File picked = new File(AppDriver.app().getExternalFilesDir(null), "DCIM/breakfast.jpg");
        writePicture(picked, Color.GREEN);
        shadowOf(remark).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.settle();

        // The picture opens in the detail screen, which hands it back on confirm.
        app.click("iv_pic").run(Duration.ofSeconds(1));
        Activity detail = app.current();
        assertTrue(detail instanceof PhotoDetailActivity);
        app.click("btn_confirm");
        // Order matters: detail returns its result to remark, then remark's confirm returns to
        // accounting, and only then does btn_ok save the bill.
        BillScreens.returnResult(app, detail, remark);
        app.click("tv_confirm");
        BillScreens.returnResult(app, remark, accounting);
        app.click("btn_ok").run(Duration.ofSeconds(2));

        // Only one bill exists in this test, at index 0.
        Item bill = bills().get(0);
        assertEquals("早餐", bill.getRemark());
        assertSavedPicture(bill.getItemPic());

        // The daily bill shows the picture in the single-photo screen.
        BillScreens.rowWithText(app, "rv_time_line", "早餐").performClick();
        app.run(Duration.ofSeconds(2));
        assertTrue(app.current() instanceof DailyBillActivity);
        app.find("iv_item_pic").performClick();
        app.settle();
        assertTrue(app.current() instanceof SinglePhotoActivity);
        // The single-photo screen receives the bill's stored path in the IMAGE_PATH extra.
        assertEquals(bill.getItemPic(), app.current().getIntent().getStringExtra("IMAGE_PATH"));
        app.back();
        // Two backs leave the single-photo screen and the daily bill screen, returning to the
        // timeline.
        app.back();

        // Edit: the detail screen's delete takes the picture off the bill.
        View row = BillScreens.rowWithText(app, "rv_time_line", "早餐");
        // Tapping the row icon reveals btn_edit, which reopens accounting on this bill.
        row.findViewById(R.id.type_image).performClick();
        app.run(Duration.ofSeconds(1));
        row.findViewById(R.id.btn_edit).performClick();
        app.run(Duration.ofSeconds(1));
        accounting = app.current();
        app.click("iv_remark").run(Duration.ofSeconds(1));
        remark = app.current();
        app.click("iv_pic").run(Duration.ofSeconds(1));
        detail = app.current();
        // btn_replace is pressed before btn_del on the detail screen.
        app.click("btn_replace");
        app.click("btn_del");
        BillScreens.returnResult(app, detail, remark);
        app.click("tv_confirm");
        BillScreens.returnResult(app, remark, accounting);
        app.click("btn_ok").run(Duration.ofSeconds(2));
        Item edited = BillManager.getInstance().getItemById(bill.getID());
        // After removal the picture is an empty string, not null, while the remark is kept.
        assertEquals("", edited.getItemPic());
        assertEquals("早餐", edited.getRemark());
    }
}
