/*
 * Persists chat messages in the SQLite table tMessage and reads them back as CustMessageBean
 * objects. A lazily created single instance holds the library's context, and each call fetches the
 * database from DBOpenHelper. putMessageValue and setMessageData map between beans and rows.
 * saveMessage inserts or updates a row keyed by msgId, and the set methods flip the sent, read and
 * exception flags. The queries select rows in which the local user, named by CustService's
 * fromUserName, is the receiver or the sender.
 */
package com.lanbelio.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanbelio.AndroidBaseLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustMessageDao {
    /**
     * Created on the first call to getInstance and then kept in this static field. Its context
     * comes from AndroidBaseLibrary.
     */
    private static CustMessageDao instance = null;
    private Context context;

    private CustMessageDao(Context context) {
        this.context = context;
    }

    public static CustMessageDao getInstance() {
        if (instance == null) {
            instance = new CustMessageDao(AndroidBaseLibrary.getContext());
        }
        return instance;
    }

    /**
     * Saves each message in list order through saveMessage, issuing one insert or update per
     * message.
     */
    public void saveMessageList(List<CustMessageBean> contacts) {
        for (CustMessageBean contact : contacts) {
            saveMessage(contact);
        }
    }

    /**
     * Upserts by msgId: an existing row is overwritten with the mapped values, otherwise a new row
     * is inserted.
     */
    public void saveMessage(CustMessageBean message) {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        ContentValues values = putMessageValue(message);
        if (isExsistMsgId(message.getMsgId())) {
            String[] args = {message.getMsgId()};
            sqLiteDatabase.update("tMessage", values, "msgId=?", args);
        } else {
            // mediaLocalPath is added only on insert. A later save of a bean with a null path
            // therefore does not erase the path stored first.
            values.put("mediaLocalPath", message.getMediaLocalPath());
            sqLiteDatabase.insert("tMessage", null, values);
        }
    }

    /**
     * Marks a message as delivered and clears its exception flag. createTime is replaced with the
     * caller's time, so ordering follows that time.
     */
    public void setMessageAsSent(String msgId, long createTime) {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("createTime", createTime);
        contentValues.put("sent", true);
        contentValues.put("exception", false);
        String[] args = {msgId};
        sqLiteDatabase.update("tMessage", contentValues, "msgId=?", args);
    }

    public void setMessageAsRead(String msgId) {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("read", true);
        String[] args = {msgId};
        sqLiteDatabase.update("tMessage", contentValues, "msgId=?", args);
    }

    /**
     * Flags every row not yet sent as failed, across all users and topics. The empty argument
     * array matches the where clause, which has no placeholders.
     */
    public void setMessageAsExceptionStatus() {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("exception", true);
        String[] args = new String[0];
        sqLiteDatabase.update("tMessage", contentValues, "sent=0", args);
    }

    public void setMessageAsException(String msgId) {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("exception", true);
        String[] args = {msgId};
        sqLiteDatabase.update("tMessage", contentValues, "msgId=?", args);
    }

    /**
     * Marks as read the messages in one topic whose toUserName is the local user's name from
     * CustService.
     */
    public void setSessionAsRead(String topic) {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("read", true);
        String[] args = new String[]{CustService.getInstance(AndroidBaseLibrary.getContext()).getFromUserName(),
                topic};
        sqLiteDatabase.update("tMessage", contentValues, "toUserName=? AND topic=?", args);
    }

    /**
     * Returns true when at least one row has this msgId; the cursor is closed before returning.
     */
    public boolean isExsistMsgId(String msgId) {
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        String sql = "SELECT msgId FROM tMessage WHERE msgId=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{msgId});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Counts unread messages addressed to the local user; a null topic counts across all topics.
     * count(1) always returns one row, so msgCount stays 0 only when no row matches.
     */
    public int queryUnReadCountByTopic(String topic) {
        int msgCount = 0;
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        Cursor cursor;
        if (topic == null) {
            String sql = "SELECT count(1) FROM tMessage where toUserName=? AND read=0";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{CustService.getInstance
                    (AndroidBaseLibrary.getContext()).getFromUserName()});
        } else {
            String sql = "SELECT count(1) FROM tMessage where toUserName=? AND topic=? and read=0";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{CustService.getInstance(AndroidBaseLibrary.getContext
                    ()).getFromUserName(), topic});
        }

        if (cursor.moveToNext()) {
            msgCount = cursor.getInt(0);
        }
        cursor.close();
        return msgCount;
    }

    /**
     * Uses a page size of 50; messageTime selects the page as described below.
     */
    public List<CustMessageBean> queryMessages(final String topic, long messageTime) {
        return queryMessages(topic, messageTime, 50);
    }

    /**
     * Returns sent messages of the topic in which the local user is the sender or the receiver,
     * oldest first. A messageTime at or below 0 selects the newest messageCount rows; a positive
     * one pages back to strictly older rows. For example, with createTime values 1 to 100,
     * messageTime 60 and messageCount 50, the query yields 59 down to 10 and the result runs from
     * 10 to 59.
     */
    public List<CustMessageBean> queryMessages(final String topic, long messageTime, int messageCount) {
        List<CustMessageBean> messageDatas = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        String fromUserName = CustService.getInstance(AndroidBaseLibrary.getContext()).getFromUserName();
        if (messageTime <= 0) {
            String sql = "SELECT * FROM tMessage where (toUserName=? OR fromUserName=?) AND topic=? AND sent>0 "
                    + "ORDER BY createTime desc limit ?";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{fromUserName, fromUserName, topic, messageCount + ""});
            while (cursor.moveToNext()) {
                messageDatas.add(setMessageData(cursor));
            }
            cursor.close();
        } else {
            String sql = "SELECT * FROM tMessage where (toUserName=? OR fromUserName=?) AND topic=? AND sent>0 "
                    + "AND createTime<? ORDER BY createTime desc limit ?";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{fromUserName, fromUserName, topic, messageTime + "", messageCount + ""});
            while (cursor.moveToNext()) {
                messageDatas.add(setMessageData(cursor));
            }
            cursor.close();
        }
        // Rows come newest first so that limit keeps the most recent ones; reversing puts them in
        // chronological order.
        Collections.reverse(messageDatas);
        // Only a negative messageTime also appends the topic's unsent messages after the sent
        // ones, in no set order. A messageTime of 0 loads the newest page without them.
        if (messageTime < 0) {
            String sql = "SELECT * FROM tMessage where (toUserName=? OR fromUserName=?) AND topic=? AND sent=0";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{fromUserName, fromUserName, topic});
            while (cursor.moveToNext()) {
                messageDatas.add(setMessageData(cursor));
            }
            cursor.close();
        }
        return messageDatas;
    }

    /**
     * Returns the row with this msgId as a bean, or null when no such row exists.
     */
    public CustMessageBean queryMessageByMsgId(String msgId) {
        CustMessageBean message = null;
        SQLiteDatabase sqLiteDatabase = DBOpenHelper.getHelper(context).getWritableDatabase();
        String sql = "SELECT * FROM tMessage where msgId=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{msgId});
        if (cursor.moveToNext()) {
            message = setMessageData(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Content goes through getContent, so HTML entities are stored already decoded. mediaLocalPath
     * and exception are left out of this mapping.
     */
    public ContentValues putMessageValue(CustMessageBean message) {
        ContentValues values = new ContentValues();
        values.put("msgId", message.getMsgId());
        values.put("msgType", message.getMsgType());
        values.put("content", message.getContent());
        values.put("fromUserName", message.getFromUserName());
        values.put("fromUserNickName", message.getFromUserNickName());
        values.put("fromUserHeadImgUrl", message.getFromUserHeadImgUrl());
        values.put("toUserName", message.getToUserName());
        values.put("mediaThumbUrl", message.getMediaThumbUrl());
        values.put("mediaUrl", message.getMediaUrl());
        values.put("topic", message.getTopic());
        values.put("createTime", message.getCreateTime());
        values.put("sent", message.isSent());
        values.put("read", message.isRead());
        return values;
    }

    /**
     * Builds a bean from the cursor's current row by column name, including mediaLocalPath and
     * exception. Integer flags above 0 become true.
     */
    public CustMessageBean setMessageData(Cursor cursor) {
        CustMessageBean messageData = new CustMessageBean();
        messageData.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
        messageData.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
        messageData.setContent(cursor.getString(cursor.getColumnIndex("content")));
        messageData.setFromUserName(cursor.getString(cursor.getColumnIndex("fromUserName")));
        messageData.setFromUserNickName(cursor.getString(cursor.getColumnIndex("fromUserNickName")));
        messageData.setFromUserHeadImgUrl(cursor.getString(cursor.getColumnIndex("fromUserHeadImgUrl")));
        messageData.setToUserName(cursor.getString(cursor.getColumnIndex("toUserName")));
        messageData.setMediaThumbUrl(cursor.getString(cursor.getColumnIndex("mediaThumbUrl")));
        messageData.setMediaUrl(cursor.getString(cursor.getColumnIndex("mediaUrl")));
        messageData.setMediaLocalPath(cursor.getString(cursor.getColumnIndex("mediaLocalPath")));
        messageData.setTopic(cursor.getString(cursor.getColumnIndex("topic")));
        messageData.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        messageData.setSent(cursor.getInt(cursor.getColumnIndex("sent")) > 0);
        messageData.setRead(cursor.getInt(cursor.getColumnIndex("read")) > 0);
        messageData.setException(cursor.getInt(cursor.getColumnIndex("exception")) > 0);
        return messageData;
    }
}
