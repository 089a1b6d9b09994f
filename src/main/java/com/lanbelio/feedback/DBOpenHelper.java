/*
 * Opens the local SQLite database "feedback.db" through one shared helper from getHelper. On first
 * creation it builds the single message table, tMessage, holding message text, sender and receiver
 * names, media paths and URLs, topic, creation time, and sent, read and exception flags.
 */
package com.lanbelio.feedback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "feedback.db";
    private static final int VERSION = 1;
    private Context mContext;
    private static DBOpenHelper sInstance = null;

    private DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The UNIQUE constraint on msgId uses RTRIM collation, so ids that differ only by trailing
        // spaces count as duplicates; sent, read and exception are 0/1 integers that default to 0.
        String messageTableSql = "CREATE TABLE tMessage (ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msgId Varchar(64) NOT NULL, msgType Varchar(30) NOT NULL, content text,fromUserName Varchar(100) NOT NULL,fromUserNickName Varchar(100),fromUserHeadImgUrl Varchar(500),toUserName Varchar(100) NOT NULL," +
                "mediaThumbUrl Varchar(500), " +
                "mediaUrl Varchar(500), " +
                "mediaLocalPath Varchar(500), " +
                "topic Varchar(50) NOT NULL,createTime INTEGER,sent INTEGER default 0,read INTEGER default 0,exception INTEGER default 0," +
                "CONSTRAINT 'uniq_idx_msgId' UNIQUE (msgId COLLATE RTRIM ASC));";
        sqLiteDatabase.execSQL(messageTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Synchronized lazy singleton: the Context from the first call builds the helper, and later
     * calls get that same instance whatever Context they pass.
     */
    public static synchronized DBOpenHelper getHelper(Context context) {
        if (sInstance == null)
            sInstance = new DBOpenHelper(context);

        return sInstance;
    }

}
