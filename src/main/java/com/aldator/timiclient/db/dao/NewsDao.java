/*
 * Stores and queries per-user news items in the local SQLite table news2, reaching the database
 * through the BillsBookDbHelper singleton on each call. Regular items are matched by the pair
 * (user_id, id), and saveNews uses findNews to choose between insert and update. Previous-month
 * bill notices are rows with type -1 whose ext column holds a Gson-serialised
 * NewsBean.PrevBillBean, and these rows are matched by the bookLocalId inside that JSON, not by
 * any column. Read, deleted and stub states are 0/1 integer flags that the list queries filter on.
 */
package com.aldator.timiclient.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.gson.Gson;
import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.datetime.ChainCalendar;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.model.NewsBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsDao {

    /**
     * _id is the local autoincrement key used for updates and deletes, while id is a separate
     * column that findNews matches together with user_id; the is_* flag columns default to 0 so
     * inserts that omit them start unread, not deleted and not stub.
     */
    public static void createTable(SQLiteDatabase db){
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "news2"
                                + " ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
                                + "id INTEGER, "
                                + "type INTEGER, "
                                + "category VARCHAR, "
                                + "title VARCHAR, "
                                + "publish_time INTEGER, "
                                + "url VARCHAR, "
                                + "user_id INTEGER, "
                                + "is_delete INTEGER DEFAULT 0, "
                                + "is_read INTEGER DEFAULT 0, "
                                + "is_stub INTEGER DEFAULT 0, "
                                + "ext TEXT "
                                + ")"
        );
    }

    /**
     * Matches on user_id and id only, so deleted and stub rows are returned too; only the first
     * row is used, and null means no match.
     */
    public static NewsBean findNews(Context context, long userId, long id){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        Cursor c = db.query(
                "news2",
                null,
                String.format("%s=? AND %s=?", "user_id", "id"),
                new String[]{String.valueOf(userId), String.valueOf(id)},
                null,
                null,
                null
        );
        NewsBean ret = null;
        if (c.moveToFirst()){
            ret = NewsBean.valueOf(c);
        }
        c.close();
        return ret;
    }

    public static void saveNews(Context context, NewsBean news){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        // The lookup goes through findNews on the same helper, so an existing row is detected
        // whatever its delete or stub state.
        NewsBean existNews = findNews(context, news.userId, news.id);
        if (existNews == null){
            db.insert("news2", null, toContentValues(news));
        }
        else if (!news.isStub){
            // is_read is deliberately left out, so re-saving an item keeps the user's read state.
            ContentValues cv = new ContentValues();
            cv.put("id", news.id);
            cv.put("type", news.type);
            cv.put("category", news.category);
            cv.put("title", news.title);
            cv.put("publish_time", news.publishTime);
            cv.put("url", news.url);
            cv.put("user_id", news.userId);
            cv.put("is_delete", news.isDelete);
            cv.put("is_stub", news.isStub);
            cv.put("ext", news.ext);

            db.update(
                    "news2",
                    cv,
                    String.format("%s=?", "_id"),
                    new String[]{String.valueOf(existNews._id)}
            );
        }
    }

    /**
     * Takes the local _id key, not the id column.
     */
    public static void markNewsRead(Context context, long newsSQLiteId){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_read", 1);
        db.update(
                "news2",
                cv,
                String.format("%s=?", "_id"),
                new String[]{String.valueOf(newsSQLiteId)}
        );
    }

    /**
     * Marks every row of the user, including deleted and stub rows.
     */
    public static void markAllNewsRead(Context context, long userId){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_read", 1);
        db.update(
                "news2",
                cv,
                String.format("%s=?", "user_id"),
                new String[]{String.valueOf(userId)}
        );
    }

    public static List<NewsBean> getUnreadNews(Context context, long userId){
        List<NewsBean> newsBeanList = getNewsList(context, userId);
        // The comparator yields 1 for a read item and 0 for an unread one, and
        // CollectionUtils.filter uses that result to build the returned list.
        List<NewsBean> newsBeanListRet = CollectionUtils.filter(newsBeanList, new Comparable<NewsBean>() {
            @Override
            public int compareTo(NewsBean newsBean) {
                return newsBean.isRead ? 1 : 0;
            }
        });
        return newsBeanListRet;
    }

    /**
     * Returns only visible rows (not deleted, not stubs), newest publish_time first; an empty list
     * when the user has none.
     */
    public static List<NewsBean> getNewsList(Context context, long userId){
        List<NewsBean> ret = new ArrayList<NewsBean>();
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getReadableDatabase();
        Cursor c = db.query(
                "news2",
                null,
                String.format("%s=? AND is_delete=0 AND is_stub=0", "user_id"),
                new String[]{String.valueOf(userId)},
                null,
                null,
                "publish_time DESC"
        );
        if (c.moveToFirst()){
            do {
                NewsBean newsBean = NewsBean.valueOf(c);
                ret.add(newsBean);
            } while(c.moveToNext());
        }
        c.close();
        return ret;
    }

    public static NewsBean getLatestReadNews(Context context, long userId){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getReadableDatabase();
        // An aggregate max(id) query yields a single row even when nothing matches, so moveToFirst
        // succeeds and the result depends on what findNews finds for that value.
        Cursor c = db.query(
                "news2",
                new String[]{ "max(id)" },
                String.format("%s=? AND id>0 AND is_delete=0 AND is_read!=0 AND is_stub=0", "user_id"),
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );
        NewsBean ret = null;
        if (c.moveToFirst()){
            long max_id = c.getLong(0);
            // Latest means the highest id among read items, not the latest publish_time.
            ret = findNews(context, userId, max_id);
        }
        c.close();
        return ret;
    }

    /**
     * _id is omitted so an insert gets a new local key; savePrevBill adds _id afterwards when it
     * must replace an existing row.
     */
    public static ContentValues toContentValues(NewsBean news){
        ContentValues cv = new ContentValues();
        cv.put("id", news.id);
        cv.put("type", news.type);
        cv.put("category", news.category);
        cv.put("title", news.title);
        cv.put("publish_time", news.publishTime);
        cv.put("url", news.url);
        cv.put("user_id", news.userId);
        cv.put("is_delete", news.isDelete);
        cv.put("is_read", news.isRead);
        cv.put("is_stub", news.isStub);
        cv.put("ext", news.ext);
        return cv;
    }

    /**
     * Columns are read by name, so the cursor must come from a query that selects all of them;
     * each flag is true for any nonzero value.
     */
    public static NewsBean cursorToNews(Cursor c){
        return new NewsBean(
                c.getLong(c.getColumnIndex("_id")),
                c.getLong(c.getColumnIndex("id")),
                c.getInt(c.getColumnIndex("type")),
                c.getString(c.getColumnIndex("category")),
                c.getString(c.getColumnIndex("title")),
                c.getLong(c.getColumnIndex("publish_time")),
                c.getString(c.getColumnIndex("url")),
                c.getLong(c.getColumnIndex("user_id")),
                c.getInt(c.getColumnIndex("is_delete")) != 0,
                c.getInt(c.getColumnIndex("is_read")) != 0,
                c.getInt(c.getColumnIndex("is_stub")) != 0,
                c.getString(c.getColumnIndex("ext"))
        );
    }

    public static void savePrevBill(Context context, long userId,
                                    String groupName, long groupId,
                                    long billsMonthMillis)
    {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        // The notice is published one month after the bill month, e.g. a billsMonthMillis in March
        // gives a publish_time in April; it starts unread and not notified.
        NewsBean newsBean = new NewsBean(0L, -1, "上月账单",
                String.format("【%s】" + "上月账单已出，快来看看吧～", groupName),
                ChainCalendar.getInstance(billsMonthMillis).add(Calendar.MONTH, 1).getTimeInMillis(),
                null, userId, false, false, false,
                new Gson().toJson(new NewsBean.PrevBillBean(
                        groupId, billsMonthMillis, false
                )));
        ContentValues cv = toContentValues(newsBean);
        // Only visible type -1 rows are searched, so a deleted notice for the same book is left in
        // place and a new row is added beside it.
        Cursor c = db.query(
                "news2",
                null,
                String.format("%s=? AND is_delete=0 AND is_stub=0 AND type=-1",
                        "user_id"),
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );
        if (c.moveToFirst()){
            do {
                long existNewsId = c.getLong(c.getColumnIndex("_id"));
                String extStr = c.getString(c.getColumnIndex("ext"));
                NewsBean.PrevBillBean prevBillBean = new Gson().fromJson(
                        extStr, NewsBean.PrevBillBean.class
                );
                if (prevBillBean.bookLocalId == groupId){ // Target Prev Bill news exists.
                    // Supplying the existing _id makes the replace below overwrite that row under
                    // the same key, resetting is_read and hasNotified; without a match the row is
                    // inserted fresh.
                    cv.put("_id", existNewsId);
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        db.replace(
                "news2",
                null,
                cv
        );
    }

    public static void deletePrevBill(Context context, long userId, long bookId){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        // Unlike savePrevBill, this search also covers deleted and stub rows.
        Cursor c = db.query(
                "news2",
                null,
                String.format("%s=? AND type=-1",
                        "user_id"),
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );
        if (c.moveToFirst()){
            do {
                NewsBean newsBean = NewsBean.valueOf(c);
                NewsBean.PrevBillBean prevBillBean = new Gson().fromJson(
                        newsBean.ext, NewsBean.PrevBillBean.class);
                // Only the first notice for the book is removed; the loop stops after one delete.
                if (prevBillBean.bookLocalId == bookId){
                    db.delete(
                            "news2",
                            String.format("%s=?", "_id"),
                            new String[]{String.valueOf(newsBean._id)}
                    );
                    break;
                }
            }while (c.moveToNext());
        }
        c.close();
    }

    public static void setPrevBillNotified(Context context, long userId,
                                           long bookId,
                                           boolean value)
    {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        Cursor c = db.query(
                "news2",
                null,
                String.format("%s=? AND type=-1",
                        "user_id"),
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );
        if (c.moveToFirst()){
            do {
                NewsBean newsBean = NewsBean.valueOf(c);
                NewsBean.PrevBillBean prevBillBean = new Gson().fromJson(
                        newsBean.ext, NewsBean.PrevBillBean.class);
                if (prevBillBean.bookLocalId == bookId){
                    ContentValues cv = new ContentValues();
                    // The whole ext JSON is rewritten with the flag changed; other fields of the
                    // bean keep their parsed values.
                    prevBillBean.hasNotified = value;
                    cv.put("ext", new Gson().toJson(prevBillBean));
                    db.update(
                            "news2",
                            cv,
                            String.format("%s=?", "_id"),
                            new String[]{String.valueOf(newsBean._id)}
                    );
                    break;
                }
            }while (c.moveToNext());
        }
        c.close();
    }

    public static List<Pair<NewsBean, NewsBean.PrevBillBean>> getPrevBills(
            Context context,
            long userId
    ){
        List<Pair<NewsBean, NewsBean.PrevBillBean>> ret = new
                ArrayList<Pair<NewsBean, NewsBean.PrevBillBean>>();
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getReadableDatabase();
        // Every type -1 row is returned, including deleted and stub rows, each paired with its
        // parsed ext.
        Cursor c = db.query(
                "news2",
                null,
                String.format("%s=? AND type=-1",
                        "user_id"),
                new String[]{String.valueOf(userId)},
                null,
                null,
                null
        );
        if (c.moveToFirst()){
            do {
                NewsBean newsBean = NewsBean.valueOf(c);
                NewsBean.PrevBillBean prevBillBean = new Gson().fromJson(
                        newsBean.ext, NewsBean.PrevBillBean.class);
                ret.add(
                        new Pair<NewsBean, NewsBean.PrevBillBean>(
                                newsBean, prevBillBean
                        ));
            }while (c.moveToNext());
        }
        c.close();
        return ret;
    }


    /**
     * 插入一条消息，url 为空时类型为 3，否则为 2
     */
    public static long insertPersistNews(Context context, long userId, String title, String url){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        // Both null and the empty string count as no url and give type 3.
        if(url==null||url.equals("")){
            cv.put("type",3);
        }else {
            cv.put("type",2);
        }
        cv.put("category", "坚持21天记账");
        cv.put("title",title);
        // The insert time serves as publish_time, so getNewsList puts the item first; id is left
        // NULL and the flags take their defaults.
        cv.put("publish_time", System.currentTimeMillis());
        cv.put("url",url);
        // Returns the new row's _id, or -1 if SQLite's insert fails.
        return db.insert("news2",
                null,
                cv
        );
    }


}
