/*
 * Holds one notification message and builds it either from a network response or from a database
 * Cursor; the nested PrevBillBean is a separate holder pairing a book local id with a time and a
 * notified flag.
 */
package com.aldator.timiclient.model;

import android.database.Cursor;

import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.network.model.ResponseNews;
import com.aldator.timiclient.service.UserSession;

public class NewsBean {

    public static final String TAG = "NewsBean";

    public static class PrevBillBean {
        public PrevBillBean(long bookLocalId, long time, boolean hasNotified) {
            this.bookLocalId = bookLocalId;
            this.time = time;
            this.hasNotified = hasNotified;
        }

        public long bookLocalId;
        public long time;
        public boolean hasNotified;
    }

    public long _id;
    public long id;
    public int type;
    public String category;
    public String title;
    public long publishTime;
    public String url;
    public long userId;
    public boolean isDelete;
    public boolean isRead;
    public boolean isStub;
    public String ext;

    public NewsBean(long id, int type, String category, String title, long publishTime, String url, long userId, boolean isDelete, boolean isRead, boolean isStub, String ext) {
        // Sets _id to 0 here, unlike the -1 default used by the other model constructors.
        this(0L, id, type, category, title, publishTime, url, userId, isDelete, isRead, isStub, ext);
    }

    public NewsBean(long _id, long id, int type, String category, String title, long publishTime, String url, long userId, boolean isDelete, boolean isRead, boolean isStub, String ext) {
        this._id = _id;
        this.id = id;
        this.type = type;
        this.category = category;
        this.title = title;
        this.publishTime = publishTime;
        this.url = url;
        this.userId = userId;
        this.isDelete = isDelete;
        this.isRead = isRead;
        this.isStub = isStub;
        this.ext = ext;
    }

    /**
     * Stamps the message with the current UserSession user id, maps any non-zero is_delete to
     * true, and starts it unread and not a stub.
     */
    public static NewsBean parse(ResponseNews data) {
        return new NewsBean(data.id, data.type, data.category, data.title, data.publish_time, data.url,
                UserSession.getInstance().getUserId(), data.is_delete != 0, false, false, data.ext);
    }

    public static NewsBean valueOf(Cursor cursor) {
        // The column mapping lives in NewsDao.cursorToNews, so any schema change must be made
        // there.
        return NewsDao.cursorToNews(cursor);
    }

}
