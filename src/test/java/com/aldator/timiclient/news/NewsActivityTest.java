package com.aldator.timiclient.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.R;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.CenterSteps;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.ui.MainActivity;

import org.junit.Test;

/**
 * The message centre — the unread prompt on the timeline (GET notification/new), the list
 * (GET notification/list), reading one or all, opening a message's link, and a tapped push.
 */
public class NewsActivityTest extends AppTestBase {

    private static View row(AppDriver app, String title) {
        RecyclerView list = (RecyclerView) app.find("rv_news");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + title + " on\n" + app.dump());
    }

    private static int unread() {
        return NewsDao.getUnreadNews(AppDriver.app(), UserSession.getInstance().getUserId()).size();
    }

    @Test
    public void messagesListedReadAndOpened() {
        long userId = server.addUser("13800000501", CenterSteps.PASSWORD);
        server.addNotification(userId, 3, "公告", "记账小贴士", null);
        server.addNotification(userId, 2, "活动", "帮助中心上新", "timi://help");
        AppDriver app = startToMain();

        // signed out, the message entry goes to the login screen first
        app.click("vg_news");
        assertTrue(app.current() instanceof LoginActivity);
        CenterSteps.signIn(app, "13800000501");
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(app.find("vg_news").findViewById(R.id.iv_prompt).isShown());

        app.click("vg_news");
        assertTrue(app.current() instanceof NewsActivity);
        assertEquals(3, unread()); // the two above and the stand-in's welcome notice
        row(app, "记账小贴士").performClick();
        app.settle();
        assertEquals(2, unread());
        app.click("tv_save");
        assertEquals(0, unread());
        row(app, "帮助中心上新").performClick();
        app.settle();
        assertTrue(app.current() instanceof FaqAndFeedbackActivity);
        app.back().back();
        assertTrue(app.current() instanceof MainActivity);

        // a tapped push that links to the list, while the app runs: kept unread, the list opens
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.setPackage(AppDriver.app().getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", "{\"id\":77,\"link\":\"notification://list\"}");
        AppDriver.app().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toMain = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        app.newIntent(toMain); // MainActivity is singleTask: the running one gets it
        assertTrue(app.current() instanceof NewsActivity);
        assertTrue(NewsDao.findNews(AppDriver.app(), UserSession.getInstance().getUserId(), 77) != null);
    }
}
