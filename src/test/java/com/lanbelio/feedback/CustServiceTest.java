/*
 * Opens the customer-service chat from the personal centre's FAQ and checks the whole exchange. A
 * blank message cannot be sent, while a typed message is cleared from the input, kept as sent and
 * shown. A reply from the server then appears, and a gallery picture goes as an image message.
 * shownTexts and collect read what the chat list shows, while the message store is read directly
 * to count what was kept. Leaving and reopening the chat must show the same conversation again.
 */
package com.lanbelio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelio.AndroidBaseLibrary;
import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.settings.MyCenterActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The customer-service chat, opened from the personal centre's FAQ. */
public class CustServiceTest extends AppTestBase {

    /**
     * Returns the text of every chat bubble currently in the list's view tree, in depth-first
     * order.
     */
    private static List<String> shownTexts(AppDriver app) {
        RecyclerView list = (RecyclerView) app.find("wwk_recyclerview");
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Only TextViews with the library's chat content id count, so other labels in the rows are
        // left out.
        if (v instanceof TextView && v.getId() == com.lanbelio.library.R.id.chat_item_content_text) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void messagesAreSentKeptAndAnswered() throws Exception {
        AppDriver app = startToMain().click("vg_user");
        assertTrue(app.current() instanceof MyCenterActivity);
        app.click("siv_feedback");
        assertTrue(app.current() instanceof FaqAndFeedbackActivity);
        app.click("vg_feedback").run(Duration.ofSeconds(3));
        assertTrue(app.current() instanceof CustServiceActivity);

        // a blank message can't be sent
        app.type("edit_text", "   ");
        // Spaces alone keep the send button disabled.
        assertFalse(app.find("emotion_send").isEnabled());
        app.type("edit_text", "导出的账单在哪里？").click("emotion_send").run(Duration.ofSeconds(2));
        // A sent message empties the input.
        assertEquals("", ((TextView) app.find("edit_text")).getText().toString());
        // One kept message, marked as sent, shows the send completed before any reply arrives.
        List<CustMessageBean> kept = CustMessageDao.getInstance().queryMessages("feedback", -1);
        assertEquals(1, kept.size());
        assertEquals("导出的账单在哪里？", kept.get(0).getContent());
        assertTrue(kept.get(0).isSent());
        assertTrue(shownTexts(app).contains("导出的账单在哪里？"));

        // the service answers
        String customer = CustService.getInstance(AndroidBaseLibrary.getContext()).getFromUserName();
        // The reply is addressed to this chat's own from-user name, so it lands in the
        // conversation on screen.
        server.replyInChat(customer, "feedback", "在“我的-导出”里，发送到邮箱即可");
        app.run(Duration.ofSeconds(2));
        assertTrue(shownTexts(app).contains("在“我的-导出”里，发送到邮箱即可"));

        // a picture from the gallery goes as an image message; tapping it opens it full size
        File picture = new File(app.current().getCacheDir(), "gallery.png");
        AppDriver.writePicture(picture, 60, 40, 0xff3080c0, Bitmap.CompressFormat.PNG, 100);
        app.click("emotion_add");
        Activity chat = app.current();
        // The album entry is the first child of the first page in the emotion panel's pager.
        View album = ((ViewGroup) ((ViewGroup) app.find("viewpager")).getChildAt(0)).getChildAt(0);
        album.performClick();
        app.settle();
        // The intent the chat started for a result is answered with the written picture, so the
        // result matches its request.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.run(Duration.ofSeconds(2));
        // Three messages are kept: the typed text, the reply and the image.
        assertEquals(3, CustMessageDao.getInstance().queryMessages("feedback", -1).size());
        app.click("chat_item_content_image");
        assertTrue(app.current() instanceof CustPhotoActivity);
        app.back();

        // closed and opened again, the conversation comes back from feedback.db and the history
        app.back().click("vg_feedback").run(Duration.ofSeconds(3));
        // After reopening, both texts are shown again from what was kept.
        List<String> texts = shownTexts(app);
        assertTrue(texts.contains("导出的账单在哪里？"));
        assertTrue(texts.contains("在“我的-导出”里，发送到邮箱即可"));
    }
}
