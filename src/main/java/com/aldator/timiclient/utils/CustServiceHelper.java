/*
 * Wraps a customer-service chat client as one process-wide instance. init stores a context and
 * starts the client with the signed-in user's identity, and refreshService sends that identity
 * again. The other methods pass feedback, contact-detail, unread-count, connection and listener
 * calls to the client obtained from the application instance. Every instance method is
 * synchronized, so these calls run one at a time on the singleton.
 */
package com.aldator.timiclient.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanbelio.feedback.CustMessageBean;
import com.lanbelio.feedback.CustService;
import com.lanbelio.feedback.CustServiceEventBean;
import com.lanbelio.trace.Track;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.service.UserSession;

public class CustServiceHelper {

    private Context context;

    private static volatile CustServiceHelper instance;

    /**
     * Synchronized on the class, so concurrent first calls still create exactly one instance.
     */
    public static synchronized CustServiceHelper getInstance() {
        if (instance == null) {
            instance = new CustServiceHelper();
        }
        return instance;
    }

    /**
     * The session's current user must already be available, because startService reads it right
     * away.
     */
    public synchronized void init(Context context) {
        this.context = context;
        startService();
    }

    public synchronized void startService() {
        // The id becomes a string, and when it is empty or "0" (for example an id of 0) the
        // tracking reference id from Track is sent instead. A missing name becomes a fixed
        // placeholder, a missing phone becomes an empty string, and the avatar URL passes through
        // unchanged.
        String userId = UserSession.getInstance().getCurrentUser().getId() + "";
        String avatar = UserSession.getInstance().getUserImgUrl();
        String vipName = UserSession.getInstance().getCurrentUser().getName();
        String tel = UserSession.getInstance().getCurrentUser().getMobile();
        CustService.getInstance(TimiApplication.getInstance()).start(TextUtils.isEmpty(userId) || userId.equals("0") ? Track.getRefId(): userId, TextUtils.isEmpty(vipName) ? "匿名" : vipName, TextUtils.isEmpty(tel) ? "" : tel, avatar);
    }

    public synchronized void openFeedback() {
        CustService.getInstance(TimiApplication.getInstance()).openFeedback("feedback", null, null, null, null);
    }

    public synchronized void openFeedbackShortLink(String shortLink) {
        CustService.getInstance(TimiApplication.getInstance()).openFeedbackShortLink(shortLink);
    }

    /**
     * Updates the session user first, so a later startService or refreshService sends the same
     * number the client was just given.
     */
    public synchronized void updateMobile(String mobile) {
        UserSession.getInstance().getCurrentUser().setMobile(mobile);
        CustService.getInstance(TimiApplication.getInstance()).setMobile(mobile);
    }

    public synchronized void updateNickName(String nickName) {
        CustService.getInstance(TimiApplication.getInstance()).setNickName(nickName);
    }

    /**
     * Uses the same identity rules as startService, but calls refresh on an already started
     * client.
     */
    public synchronized void refreshService() {
        String userId = UserSession.getInstance().getCurrentUser().getId() + "";
        String avatar = UserSession.getInstance().getUserImgUrl();
        String vipName = UserSession.getInstance().getCurrentUser().getName();
        String tel = UserSession.getInstance().getCurrentUser().getMobile();
        CustService.getInstance(TimiApplication.getInstance()).refresh(TextUtils.isEmpty(userId) || userId.equals("0") ? Track.getRefId(): userId, TextUtils.isEmpty(vipName) ? "匿名" : vipName, TextUtils.isEmpty(tel) ? "" : tel, avatar);
    }

    /**
     * Counts the "feedback" topic, the same one openFeedback opens.
     */
    public synchronized int getUnreadCount() {
        return CustService.getInstance(TimiApplication.getInstance()).getUnReadByTopic("feedback");
    }

    public synchronized void disconnect() {
        CustService.getInstance(TimiApplication.getInstance()).disconnectServer();
    }

    public synchronized void connect() {
        CustService.getInstance(TimiApplication.getInstance()).connectServer();
    }

    /**
     * Replaces any earlier listener on the client. Links from the chat go through UrlRouter with
     * this activity and a fixed title, and received messages and events are ignored.
     */
    public synchronized void setChatListener(final Activity activity) {
        CustService.CustServiceListener listener = new CustService.CustServiceListener() {

            @Override
            public boolean handleURL(String url) {
                return UrlRouter.openWithFallback(activity, url, "在线客服");
            }

            @Override
            public void onMessageReceived(CustMessageBean msg) {

            }

            @Override
            public void onEventReceived(CustServiceEventBean event) {

            }
        };
        CustService.getInstance(TimiApplication.getInstance()).listener = listener;
    }
}
