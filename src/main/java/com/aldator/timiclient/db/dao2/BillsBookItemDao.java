/*
 * Reads and writes bill item rows in the BillsBookItem table through one shared instance, with
 * every query built on dbHelper's readable or writable database. Most queries select a book by
 * bookLocalId and skip soft-deleted rows with isDel=0. They split income from spending by the sign
 * of itemType: itemType<=0 is income and itemType>0 is spending. Range filters are half-open on
 * the millisecond itemCreate column, while per-day and per-month grouping reads the 8-character
 * day key in itemCreateYMD. Writes set isSync=0 to mark rows pending, and category summaries join
 * category_level_1 to name each type, taking the user or book from UserSession or BookService
 * where no parameter supplies it.
 */
package com.aldator.timiclient.db.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.lanbelio.algorithm.Comparator;
import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.collection.Triple;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.datetime.TimeRange;
import com.lanbelio.lang.ObjectUtils;
import com.lanbelio.lang.Transformer;
import com.aldator.timiclient.common.idgen.IdGenerator;
import com.aldator.timiclient.db.dao.BaseDao;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.model.DbCategoryData;
import com.aldator.timiclient.network.model.RequestUploadImage;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BillsBookItemDao extends BaseDao {
    /**
     * The single shared instance. It is volatile so that a thread which sees it non-null in the
     * unlocked first check of getInstance also sees a fully built object.
     */
    private static volatile BillsBookItemDao instance;

    private BillsBookItemDao() {
    }

    /**
     * Uses double-checked locking. The second null check inside the lock stops two threads that
     * both passed the first check from each creating an instance. Later calls return without
     * taking the lock.
     */
    public static BillsBookItemDao getInstance() {
        if (instance == null) {
            synchronized (BillsBookItemDao.class) {
                if (instance == null) {
                    instance = new BillsBookItemDao();
                }
            }
        }
        return instance;
    }

    /**
     * Counts distinct serverCreateYMD values among the session user's rows. There is no isDel
     * filter, so soft-deleted rows count too. COUNT without GROUP BY yields exactly one row, so
     * the value read is the count itself.
     */
    public int countDistinctServerDays() {
        int count = 0;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(replaceTables(
                        "SELECT COUNT(DISTINCT serverCreateYMD) FROM :tb1 WHERE user_id=?",
                        new String[] {"BillsBookItem"}),
                new String[] {String.valueOf(UserSession.getInstance().getUserId())});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * True when some server itemId (itemId>0) appears on more than one row of the same user.
     * moveToFirst succeeds as soon as one such group exists, so the count values are never read.
     * Rows with itemId 0 are never treated as duplicates.
     */
    public boolean hasDuplicateItems() {
        boolean result;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                replaceTables(
                        "SELECT count(1) FROM :tb1 WHERE itemId>0 GROUP BY itemId,user_id HAVING count(1)>1",
                        new String[] {"BillsBookItem"}),
                new String[] {});
        result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * In SQLite, a bare ID in a grouped select comes from one row of each group. Each call
     * therefore removes one row per duplicated (itemId,user_id) group. Example: three rows sharing
     * itemId 7 for one user leave two after a call, and hasDuplicateItems still reports true.
     */
    public void deleteDuplicateItems() {
        dbHelper.getWritableDatabase().execSQL(replaceTables(
                "DELETE FROM :tb1 WHERE itemId>0 AND ID IN (SELECT ID FROM :tb1 WHERE itemId>0  GROUP BY itemId,user_id HAVING count(1)>1)",
                new String[] {"BillsBookItem"}));
    }

    /**
     * 某账本中，某收入/支出类型下某一时间段的账目
     */
    public List<Item> findItemsByTypeInRange(long bookLocalId, int itemType, long from, long to) {
        List<Item> items = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns newest first. from is inclusive and to exclusive, so adjacent ranges such as
        // [a,b) and [b,c) never both count an item stamped exactly b.
        Cursor cursor = db.rawQuery(replaceTables(
                "SELECT ID,itemId,globalId,bookId,itemMoney,itemType,itemPic,localImage,remark,customDate,itemCreate,itemTypeName,user_id"
                        + " FROM :tb1 WHERE bookLocalId=? AND isDel=0 AND itemType=? AND itemCreate>=? AND itemCreate <? ORDER BY itemCreate DESC",
                new String[] {"BillsBookItem"}), new String[] {
                String.valueOf(bookLocalId), String.valueOf(itemType), String.valueOf(from), String.valueOf(to)
        });
        // Only the thirteen selected columns are copied, so fields like bookLocalId and isSync
        // keep whatever a new Item holds. customDate is stored as an integer and only 1 becomes
        // true.
        while (cursor.moveToNext()) {
            Item item = new Item();
            item.setID(cursor.getLong(cursor.getColumnIndex("ID")));
            item.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
            item.setGlobalId(cursor.getLong(cursor.getColumnIndex("globalId")));
            item.setBookId(cursor.getLong(cursor.getColumnIndex("bookId")));
            item.setItemMoney(cursor.getDouble(cursor.getColumnIndex("itemMoney")));
            item.setItemType(cursor.getInt(cursor.getColumnIndex("itemType")));
            item.setItemPic(cursor.getString(cursor.getColumnIndex("itemPic")));
            item.setLocalImage(cursor.getString(cursor.getColumnIndex("localImage")));
            item.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            item.setCustomDate(cursor.getInt(cursor.getColumnIndex("customDate")) == 1);
            item.setItemCreate(cursor.getLong(cursor.getColumnIndex("itemCreate")));
            item.setItemTypeName(cursor.getString(cursor.getColumnIndex("itemTypeName")));
            item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Uses the same column mapping as findItemsByTypeInRange, but over every type of the book and
     * ordered oldest first.
     */
    public List<Item> findItemsInRange(long bookLocalId, long from, long to) {
        List<Item> items = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT ID,itemId,globalId,bookId,itemMoney,itemType,itemPic,localImage,remark,customDate,itemCreate,itemTypeName,user_id"
                        + " FROM :tb1 WHERE bookLocalId=? AND isDel=0 AND itemCreate>=? AND itemCreate <? ORDER BY itemCreate ASC",
                        new String[] {"BillsBookItem"}),new String[] {
                String.valueOf(bookLocalId), String.valueOf(from), String.valueOf(to)
        });
        while (cursor.moveToNext()) {
            Item item = new Item();
            item.setID(cursor.getLong(cursor.getColumnIndex("ID")));
            item.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
            item.setGlobalId(cursor.getLong(cursor.getColumnIndex("globalId")));
            item.setBookId(cursor.getLong(cursor.getColumnIndex("bookId")));
            item.setItemMoney(cursor.getDouble(cursor.getColumnIndex("itemMoney")));
            item.setItemType(cursor.getInt(cursor.getColumnIndex("itemType")));
            item.setItemPic(cursor.getString(cursor.getColumnIndex("itemPic")));
            item.setLocalImage(cursor.getString(cursor.getColumnIndex("localImage")));
            item.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            item.setCustomDate(cursor.getInt(cursor.getColumnIndex("customDate")) == 1);
            item.setItemCreate(cursor.getLong(cursor.getColumnIndex("itemCreate")));
            item.setItemTypeName(cursor.getString(cursor.getColumnIndex("itemTypeName")));
            item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the smallest and largest itemCreate of the book's live rows. An aggregate without
     * GROUP BY returns one row even when nothing matches, so the branch runs whenever the query
     * does. Unlike the range methods below, latest is not widened here.
     */
    public Pair<Long, Long> getEarliestAndLatestCreate(long bookLocalId) {
        Pair<Long, Long> pair = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT MIN(itemCreate) AS earliest, MAX(itemCreate) AS latest FROM :tb1 WHERE bookLocalId=? AND isDel=0",
                        new String[] {"BillsBookItem"}),new String[] {String.valueOf(bookLocalId)});
        if (cursor.moveToFirst()) {
            long earliest = cursor.getLong(cursor.getColumnIndex("earliest"));
            long latest = cursor.getLong(cursor.getColumnIndex("latest"));
            pair = new Pair<>(earliest, latest);
        }
        cursor.close();
        return pair;
    }

    /**
     * The pair works as the bounds [earliest, latest+1) for the range queries in this class, which
     * test itemCreate<to. Adding one millisecond keeps the newest item in range. Example:
     * MAX(itemCreate)=5000 gives latest 5001, and 5000<5001 includes it.
     */
    public Pair<Long, Long> getTimeRangeByType(long bookLocalId, int itemType) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT MIN(itemCreate) AS earliest, MAX(itemCreate) AS latest FROM :tb1 WHERE bookLocalId=? AND itemType=? AND isDel=0",
                        new String[] {"BillsBookItem"}),new String[] {String.valueOf(bookLocalId), String.valueOf(itemType)});
        long earliest = 0, latest = 0;
        if (cursor.moveToFirst()) {
            earliest = cursor.getLong(cursor.getColumnIndex("earliest"));
            latest = cursor.getLong(cursor.getColumnIndex("latest"));
            latest = latest + 1; // 要多一毫秒。
        }
        cursor.close();
        return new Pair<>(earliest, latest);
    }

    /**
     * Same widened range as getTimeRangeByType, over income types (itemType<=0).
     */
    public Pair<Long, Long> getIncomeTimeRange(long bookLocalId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT MIN(itemCreate) AS earliest, MAX(itemCreate) AS latest FROM :tb1 WHERE bookLocalId=? AND itemType<=0 AND isDel=0",
                        new String[] {"BillsBookItem"}),new String[] {String.valueOf(bookLocalId)});
        long earliest = 0, latest = 0;
        if (cursor.moveToFirst()) {
            earliest = cursor.getLong(cursor.getColumnIndex("earliest"));
            latest = cursor.getLong(cursor.getColumnIndex("latest"));
            latest = latest + 1; // 要多一毫秒。
        }
        cursor.close();
        return new Pair<>(earliest, latest);
    }

    /**
     * Delegates with income=true. getTopExpenseMonth passes false.
     */
    public String getTopIncomeMonth(long bookLocalId) {
        return getTopMonth(bookLocalId, true);
    }

    public String getTopExpenseMonth(long bookLocalId) {
        return getTopMonth(bookLocalId, false);
    }

    /**
     * 取得最多支出/收入的月份
     */
    public String getTopMonth(long bookLocalId, boolean income) {
        // Income types are itemType<=0 and spending types itemType>0, the split used by every query
        // in this class. Only these two fixed operators are formatted into the SQL.
        String _s = income ? "<=" : ">";
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Groups live rows by the first six characters of itemCreateYMD, the year-month part of
        // its day key, and keeps the month with the largest sum. On equal sums the later month
        // wins through tm DESC. The table is named literally, so replaceTables gets an empty
        // array.
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(String.format(
                        "SELECT substr(itemCreateYMD,1,6) AS tm,sum(itemMoney) AS money FROM BillsBookItem WHERE bookLocalId=? AND itemType%s0 AND isDel=0 GROUP BY tm ORDER BY money DESC,tm DESC LIMIT 1",
                        _s),new String[] {}),new String[] {String.valueOf(bookLocalId)});
        // This is the fallback. With no rows of the chosen sign the grouped query returns no row,
        // and the current month from DateUtils.formatMonth is returned instead.
        String time = DateUtils.formatMonth(System.currentTimeMillis());
        if (cursor.moveToFirst()) {
            time = cursor.getString(cursor.getColumnIndex("tm"));
        }
        cursor.close();
        return time;
    }

    /**
     * Same lookup as getTopMonth, for one exact itemType, with the same tie-break and
     * current-month fallback.
     */
    public String getTopMonthByType(long bookLocalId, int itemType) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT substr(itemCreateYMD,1,6) AS tm,sum(itemMoney) AS money FROM BillsBookItem WHERE bookLocalId=? AND itemType=? AND isDel=0 GROUP BY tm ORDER BY money DESC,tm DESC LIMIT 1",
                new String[] {}), new String[] {
                String.valueOf(bookLocalId), String.valueOf(itemType)
        });
        String time = DateUtils.formatMonth(System.currentTimeMillis());
        if (cursor.moveToFirst()) {
            time = cursor.getString(cursor.getColumnIndex("tm"));
        }
        cursor.close();
        return time;
    }

    /**
     * Same widened range as getTimeRangeByType, over spending types (itemType>0).
     */
    public Pair getExpenseTimeRange(long bookLocalId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT MIN(itemCreate) AS earliest, MAX(itemCreate) AS latest FROM :tb1 WHERE bookLocalId=? AND itemType>0 AND isDel=0",
                        new String[] {"BillsBookItem"}),new String[] {String.valueOf(bookLocalId)});
        // These stay 0 only if the cursor yields no row. Otherwise both are read and latest is
        // widened by one, as in getTimeRangeByType.
        long earliest = 0, latest = 0;
        if (cursor.moveToFirst()) {
            earliest = cursor.getLong(cursor.getColumnIndex("earliest"));
            latest = cursor.getLong(cursor.getColumnIndex("latest"));
            latest = latest + 1; // 要多一毫秒。
        }
        cursor.close();
        return new Pair<>(earliest, latest);
    }

    /**
     * Sums spending (itemType>0) of the book in [from, to). SUM without GROUP BY always returns
     * one row.
     */
    public double sumExpenseInRange(long bookLocalId, long from, long to) {
        double money = 0.0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT SUM(itemMoney) AS total FROM :tb1 WHERE bookLocalId=? AND itemType>0 AND isDel=0 AND itemCreate>=? AND itemCreate<?",
                        new String[] {"BillsBookItem"}),
                new String[] {String.valueOf(bookLocalId), String.valueOf(from), String.valueOf(to)});
        if (cursor.moveToFirst()) {
            money = cursor.getDouble(cursor.getColumnIndex("total"));
        }
        cursor.close();
        return money;
    }

    /**
     * 某账本中某项收入 / 支出类型在某一个时间区间的总额
     */
    public double sumMoneyByTypeInRange(long bookLocalId, int itemType, long from, long to) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Unlike sumMoneyByTypeGroup this has no GROUP BY, so a result row comes back even when no
        // item matches.
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT SUM(itemMoney) AS total FROM :tb1 WHERE bookLocalId=? AND itemType=? AND isDel=0 AND itemCreate>=? AND itemCreate<?",
                        new String[] {"BillsBookItem"}),
                new String[]
                        {String.valueOf(bookLocalId),
                                String.valueOf(itemType),
                                String.valueOf(from),
                                String.valueOf(to)});
        double money = 0.0;
        if (cursor.moveToFirst()) {
            money = cursor.getDouble(cursor.getColumnIndex("total"));
        }
        cursor.close();
        return money;
    }

    /**
     * 某账本中，某时间区间的各项支出 / 收入的总额，以及该项是哪一个具体类型。
     */
    public List<Pair<CategoryLevel1Bean, Double>> getCategoryTotals(long bookLocalId, long from,
                                                                    long to, boolean ascending) {
        // Works in two passes. The first pass totals each spending type (itemType>0) in [from,
        // to), sorted by total. The second pass runs one category_level_1 query per type for the
        // session user.
        List<Pair<CategoryLevel1Bean, Double>> typeXmAmount = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Holds (itemType, total) pairs in the first query's order. That cursor is closed before
        // any per-type query opens.
        List<Pair<Integer, Double>> typeValAmount = new ArrayList<>();
        String sql = "SELECT itemType, SUM(itemMoney) AS total FROM :tb1 WHERE bookLocalId=? AND isDel=0 AND itemType>0 AND itemCreate>=? AND itemCreate<? GROUP BY itemType ORDER BY total";
        // ascending=true sorts the totals ascending, false descending.
        sql += ascending ? " ASC" : " DESC";
        Cursor c = sqLiteDatabase.rawQuery(replaceTables(sql,
                new String[] {"BillsBookItem"}), new String[] {String.valueOf(bookLocalId), String.valueOf(from), String.valueOf(to)});
        if (c.moveToFirst()) {
            do {
                int itemType = c.getInt(c.getColumnIndex("itemType"));
                double amount = c.getDouble(c.getColumnIndex("total"));
                typeValAmount.add(new Pair<>(itemType, amount));
            } while (c.moveToNext());
        }
        c.close();
        // Each type gets its own query. A type with no category row for the session user is
        // dropped, so the result can be shorter than the number of types found. The output order
        // follows the first query's sort.
        for (Pair<Integer, Double> typeAndTotal : typeValAmount) {
            int typeVal = typeAndTotal.first;
            Cursor typeCursor = sqLiteDatabase.rawQuery(replaceTables("SELECT * FROM :tb1 WHERE user_id=? AND typeValue=?",
                    new String[] {"category_level_1"}), new String[] {
                    String.valueOf(UserSession.getInstance().getUserId()),
                    String.valueOf(typeVal)
            });
            if (typeCursor.moveToFirst()) {
                // Only the first matching category row is converted, even if several share this
                // typeValue.
                CategoryLevel1Bean type = CategoryLevel1Bean.valueOf(typeCursor); // 这个是类型。
                typeXmAmount.add(new Pair<CategoryLevel1Bean, Double>(type, typeAndTotal.second));
            }
            typeCursor.close();
        }
        return typeXmAmount;
    }

    /**
     * The bookId argument is matched against bookLocalId. Returns the one item of that type with
     * the largest itemMoney in [from, to), or null when none exists. Among equal amounts,
     * whichever row SQLite returns first wins.
     */
    public Item getTopItemByType(long bookId, int itemType, long from, long to) {
        Item item = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT * FROM :tb1 WHERE bookLocalId=? AND itemType=? AND isDel=0 AND itemCreate>=? AND itemCreate<? ORDER BY itemMoney DESC LIMIT 1",
                new String[] {"BillsBookItem"}), new String[] {
                String.valueOf(bookId), String.valueOf(itemType), String.valueOf(from), String.valueOf(to)
        });
        if (cursor.moveToFirst()) {
            item = BillManager.itemFromCursor(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * Sums income (itemType<=0) of the book in the half-open range [from, to).
     */
    public double sumIncomeInRange(long bookLocalId, long from, long to) {
        double total = 0.0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT SUM(itemMoney) AS total FROM :tb1 WHERE bookLocalId=? AND itemType<=0 AND isDel=0 AND itemCreate>=? AND itemCreate<?",
                        new String[] {"BillsBookItem"}),
                new String[] {String.valueOf(bookLocalId), String.valueOf(from), String.valueOf(to)});
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(cursor.getColumnIndex("total"));
        }
        cursor.close();
        return total;
    }

    /**
     * Returns income over the book's whole history. It is synchronized on this instance, like
     * getMonthCategorySummary, so calls to the two never overlap. The single column is read by
     * position.
     */
    public synchronized double sumIncomeByBook(long bookId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT SUM(itemMoney) total FROM :tb1 WHERE bookLocalId=? AND itemType<=0 AND isDel=0",
                new String[] {"BillsBookItem"}), new String[] {String.valueOf(bookId)});
        double money = 0;
        if (cursor.moveToFirst()) {
            money = cursor.getDouble(0);
        }
        cursor.close();
        return money;
    }

    /**
     * Gives spending totals per type in [from, to), joined to userId's category rows through
     * b.typeValue=a.itemType. Items whose type has no category row for that user drop out. Rows
     * come largest total first, each with its item count.
     */
    public List<DbCategoryData> getCategorySummary(long userId, long bookId, long from, long to) {
        List<DbCategoryData> totals = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(replaceTables(
                "SELECT COUNT(1) as itemCount, a.itemType as itemType,a.itemTypeName as itemTypeName1, b.typeName as itemTypeName2,b.typeAlias AS typeAlias,SUM(a.itemMoney) AS money FROM :tb1 AS a,:tb2 AS b WHERE a.bookLocalId=? AND a.isDel=0 AND a.itemCreate>=? AND a.itemCreate<? AND a.itemType>0 AND b.typeValue=a.itemType AND b.user_id=?  GROUP BY itemType  ORDER BY money DESC",
                new String[] {"BillsBookItem", "category_level_1"}), new String[] {
                String.valueOf(bookId),
                String.valueOf(from),
                String.valueOf(to),
                String.valueOf(userId)
        });
        while (cursor.moveToNext()) {
            String typeName;
            String typeName1 = cursor.getString(cursor.getColumnIndex("itemTypeName1"));
            String typeName2 = cursor.getString(cursor.getColumnIndex("itemTypeName2"));
            String typeAlias = cursor.getString(cursor.getColumnIndex("typeAlias"));
            // Picks the display name. When the category's typeName is the literal "自定义", a
            // non-empty typeAlias wins and otherwise the item's own itemTypeName is used; any
            // other typeName is used as is. itemTypeName1 comes from whichever item row SQLite
            // supplies for the group.
            if (typeName2.equals("自定义")) {
                if (!TextUtils.isEmpty(typeAlias)) {
                    typeName = typeAlias;
                } else {
                    typeName = typeName1;
                }
            } else {
                typeName = typeName2;
            }
            int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
            Double money = cursor.getDouble(cursor.getColumnIndex("money"));
            int count = cursor.getInt(cursor.getColumnIndex("itemCount"));
            totals.add(new DbCategoryData(itemType, typeName, money, count));
        }
        cursor.close();
        return totals;
    }

    /**
     * Same as getCategorySummary, except HAVING money>0 drops types whose total is zero or
     * negative. Example: a type with entries of +10 and -10 in range disappears.
     */
    public List<DbCategoryData> getPositiveCategorySummary(long userId, long bookId, long from, long to) {
        List<DbCategoryData> totals = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(replaceTables(
                        "SELECT COUNT(1) as itemCount, a.itemType as itemType,a.itemTypeName as itemTypeName1, b.typeName as itemTypeName2,b.typeAlias AS typeAlias,SUM(a.itemMoney) AS money FROM :tb1 AS a,:tb2 AS b WHERE a.bookLocalId=? AND a.isDel=0 AND a.itemCreate>=? AND a.itemCreate<? AND a.itemType>0 AND b.typeValue=a.itemType AND b.user_id=?  GROUP BY itemType HAVING money>0 ORDER BY money DESC",
                        new String[] {"BillsBookItem", "category_level_1"}),
                new String[] {String.valueOf(bookId), String.valueOf(from), String.valueOf(to),
                        String.valueOf(userId)});
        while (cursor.moveToNext()) {
            String typeName1 = cursor.getString(cursor.getColumnIndex("itemTypeName1"));
            String typeName2 = cursor.getString(cursor.getColumnIndex("itemTypeName2"));
            String typeAlias = cursor.getString(cursor.getColumnIndex("typeAlias"));
            String typeName;
            // Applies the same display-name rule as getCategorySummary.
            if (typeName2.equals("自定义")) {
                if (!TextUtils.isEmpty(typeAlias)) {
                    typeName = typeAlias;
                } else {
                    typeName = typeName1;
                }
            } else {
                typeName = typeName2;
            }
            int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
            Double money = cursor.getDouble(cursor.getColumnIndex("money"));
            int count = cursor.getInt(cursor.getColumnIndex("itemCount"));
            totals.add(new DbCategoryData(itemType, typeName, money, count));
        }
        cursor.close();
        return totals;
    }

    /**
     * Income counterpart (itemType<=0) of getCategorySummary. There is no HAVING clause, so types
     * with zero totals stay in the list.
     */
    public List<DbCategoryData> getIncomeCategorySummary(long userId, long bookId, long from, long to) {
        List<DbCategoryData> totals = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(replaceTables(
                "SELECT COUNT(1) as itemCount, a.itemType as itemType,a.itemTypeName as itemTypeName1, b.typeName as itemTypeName2,b.typeAlias AS typeAlias,SUM(a.itemMoney) AS money FROM :tb1 AS a,:tb2 AS b WHERE a.bookLocalId=? AND a.isDel=0 AND a.itemCreate>=? AND a.itemCreate<? AND a.itemType<=0 AND b.typeValue=a.itemType AND b.user_id=? GROUP BY itemType ORDER BY money DESC",
                new String[] {"BillsBookItem", "category_level_1"}), new String[] {
                String.valueOf(bookId), String.valueOf(from), String.valueOf(to),
                String.valueOf(userId)
        });
        while (cursor.moveToNext()) {
            String typeName1 = cursor.getString(cursor.getColumnIndex("itemTypeName1"));
            String typeName2 = cursor.getString(cursor.getColumnIndex("itemTypeName2"));
            String typeAlias = cursor.getString(cursor.getColumnIndex("typeAlias"));
            String typeName;
            if (typeName2.equals("自定义")) {
                if (!TextUtils.isEmpty(typeAlias)) {
                    typeName = typeAlias;
                } else {
                    typeName = typeName1;
                }
            } else {
                typeName = typeName2;
            }
            int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
            Double money = cursor.getDouble(cursor.getColumnIndex("money"));
            int count = cursor.getInt(cursor.getColumnIndex("itemCount"));
            totals.add(new DbCategoryData(itemType, typeName, money, count));
        }
        cursor.close();
        return totals;
    }

    /**
     * Grouping by itemType while filtering on a single itemType yields at most one row. When
     * nothing matches there is no row, and the method returns 0.
     */
    public double sumMoneyByTypeGroup(long bookId, int itemType, long from, long to) {
        double money = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT SUM(itemMoney) AS money FROM :tb1 WHERE bookLocalId=? AND isDel=0 AND itemType=? AND itemCreate>=? AND itemCreate<? GROUP BY itemType",
                new String[] {"BillsBookItem"}), new String[] {
                String.valueOf(bookId), String.valueOf(itemType), String.valueOf(from), String.valueOf(to)
        });
        if (cursor.moveToFirst()) {
            money = cursor.getDouble(cursor.getColumnIndex("money"));
        }
        cursor.close();
        return money;
    }

    /**
     * Returns every row of userId marked synced (isSync=1). Soft-deleted rows are included because
     * isDel is not filtered.
     */
    public List<Item> getSyncedItems(long userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("BillsBookItem", null, "user_id=? AND isSync=1", new String[] {String.valueOf(userId)},
                null, null, null);
        List<Item> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(BillManager.itemFromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    /**
     * Removes only rows of userId that are marked synced and whose globalId is in gids. An
     * unsynced row with the same globalId survives. Returns the number of rows deleted.
     */
    public int deleteSyncedByGlobalIds(Set<Long> gids, long userId) {
        int result = 0;
        // The early return matters. With an empty set the builder stays empty, and
        // deleteCharAt(-1) would throw.
        if (gids.size() == 0) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder gidStringBuilder = new StringBuilder();
        // The Long ids go straight into the IN list as decimal text. Example: {4, 9} builds "4,9,"
        // and the trailing comma is trimmed next.
        for (Long gid : gids) {
            gidStringBuilder.append(gid);
            gidStringBuilder.append(",");
        }
        gidStringBuilder.deleteCharAt(gidStringBuilder.length() - 1);
        result = db.delete("BillsBookItem", "user_id=? AND isSync=1 AND globalId IN ("
                + gidStringBuilder.toString() + ")", new String[] {String.valueOf(userId)});
        return result;
    }

    /**
     * Moves all items of one local book to another. When the target has a server id (newBookId>0),
     * rows are updated in place. Otherwise each item is inserted again as a new local row, and the
     * old rows stay where they were.
     */
    public void reassignBook(long oldBookLocalId, long newBookLocalId, long newBookId,
                             boolean keepSync) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        if (newBookId > 0) { // 目标账本已同步
            // The default statement clears isSync so the moved rows count as pending.
            // keepSync=true swaps in a statement that leaves isSync as it was.
            String sql = replaceTables(
                    "UPDATE :tb1 SET bookLocalId=?,bookId=?, isSync=0 WHERE bookLocalId=?",
                    new String[] {"BillsBookItem"});
            if (keepSync) {
                sql = replaceTables(
                        "UPDATE :tb1 SET bookLocalId=?,bookId=? WHERE bookLocalId=?",
                        new String[] {"BillsBookItem"});
            }
            sqLiteDatabase.execSQL(
                    sql,
                    new Object[] {newBookLocalId, newBookId, oldBookLocalId});
        }
        else {
            // 目标账本未同步：以新账目重新保存
            List<Item> items = getItemsByBook(oldBookLocalId, true);
            // Resetting ID to 0 makes saveItem's itemExists lookup miss, unless a live row has ID
            // 0, so each copy takes the insert path. That path writes the new ID back into the
            // item and sets customDate when itemCreate is not today. bookId and itemId become 0
            // and globalId comes fresh from IdGenerator, so the copy carries no server ids.
            for (Item item : items) {
                item.setBookId(0);
                item.setBookLocalId(newBookLocalId);
                item.setItemId(0);
                item.setGlobalId(IdGenerator.create(UserSession.getInstance().getUserId(),
                        System.currentTimeMillis()));
                item.setID(0);
                saveItem(item);
            }
        }
    }

    /**
     * A row that is synced, has a server itemId, or cannot be read is soft-deleted with isDel=1
     * and isSync=0, so the deletion remains as a pending change. Only never-synced local rows are
     * removed outright. Returns the number of rows affected, which is 0 when no row has this ID.
     */
    public int deleteOrMarkItem(long id) {
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Item item = getItemById(id);
        if (item == null || item.isSync() || item.getItemId() > 0) {
            ContentValues values = new ContentValues();
            values.put("isSync", 0);
            values.put("isDel", 1);
            result = db.update("BillsBookItem", values, "ID=?", new String[] {String.valueOf(id)});
        } else {
            result = db.delete("BillsBookItem", "ID=?", new String[] {String.valueOf(id)});
        }
        return result;
    }

    /**
     * Looks up by local ID and ignores soft-deleted rows. As a result, saveItem treats an item
     * whose row has isDel=1 as new.
     */
    public boolean itemExists(long itemId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT 1 FROM :tb1 WHERE ID=? AND isDel=0", new String[] {"BillsBookItem"}), new String[] {String.valueOf(itemId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * 创建 | 更新一条账目项。
     */
    public long saveItem(Item item) {
        long id = 0;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("globalId", item.getGlobalId());
            values.put("itemMoney", item.getItemMoney());
            values.put("itemType", item.getItemType());
            values.put("itemPic", item.getItemPic());
            values.put("localImage", item.getLocalImage());
            values.put("remark", item.getRemark());
            values.put("customDate", item.isCustomDate());
            values.put("itemTypeName", item.getItemTypeName());
            // Update path: the row is marked unsynced. itemCreate and itemCreateYMD change only
            // when the rule below finds a different day.
            if (itemExists(item.getID())) {
                values.put("isSync", 0);

                // 这条逻辑是，想再次设置时间，而且原来时间和修改后时间不一样，则将customDate置为true
                // 这个逻辑的前提是：修改时间是不区分具体时分秒的，只区分年月日。
                boolean needSetCustomDateTrue = item.getOldClientCreateTime() != -1
                        && !ObjectUtils.isEqual(DateUtils.formatDay(item.getOldClientCreateTime()),
                        item.getItemCreateYMD()); //不是同一天。修改后才能有此逻辑。
                // getOldClientCreateTime of -1 means there is no earlier time. Otherwise the old
                // time's formatDay text is compared with the new itemCreateYMD. Example: moving an
                // item to the next day writes the new time, day key and customDate=true, while
                // changing only the hour on the same day keeps the stored itemCreate.
                if (needSetCustomDateTrue) {
                    values.put("itemCreate", item.getItemCreate());
                    values.put("itemCreateYMD", item.getItemCreateYMD());
                    values.put("customDate", true);
                }

                // id is assigned before the update runs, so the method returns the existing ID
                // even if the update throws.
                id = item.getID();
                sqLiteDatabase.update("BillsBookItem", values, "ID=?", new String[] {String.valueOf(item.getID())});
            } else {
                // Insert path: the row also gets its book, user, and both the client and server
                // creation times.
                values.put("bookId", item.getBookId());
                values.put("user_id", item.getUserId());
                values.put("bookLocalId", item.getBookLocalId());
                String createTimeDay = DateUtils.formatTime(item.getItemCreate(), "yyyyMMdd");
                String today = DateUtils.formatTime(new Date().getTime(), "yyyyMMdd");
                // Compares the yyyyMMdd text of itemCreate with that of now. An item dated on any
                // other day is stored with customDate=true, whatever the item itself held.
                if (!createTimeDay.equals(today)) {
                    // 如果不是今日的，这里标志为customDate = true
                    values.put("customDate", true);
                }
                values.put("itemCreate", item.getItemCreate());
                values.put("itemCreateYMD", item.getItemCreateYMD());
                values.put("serverCreate", item.getServerCreate());
                values.put("serverCreateYMD", item.getServerCreateYMD());
                // insertOrThrow throws instead of returning -1. A failed insert therefore ends in
                // the catch below, the method returns 0, and the item's ID stays unchanged.
                id = sqLiteDatabase.insertOrThrow("BillsBookItem", null, values);
                item.setID(id);
            }
        } catch (Exception e) {
            LogUtils.log("新建账目失败");
        }
        return id;
    }

    /**
     * Moves every row of oldUserId to newUserId, soft-deleted rows included, and marks them
     * unsynced.
     */
    public void reassignUser(long oldUserId, long newUserId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(replaceTables(
                "UPDATE :tb1 SET user_id=?, isSync=0 WHERE user_id=?",
                new String[] {"BillsBookItem"}),
                new Object[] {newUserId, oldUserId});
    }

    /**
     * Finds local books that already have a server bookId while some of their items still carry
     * bookId=0. Returns (bookLocalId, server bookId) once per book through GROUP BY. Each pair
     * matches the argument order of updateBookIdByLocalId.
     */
    public List<Pair<Long, Long>> getBookLocalIdPairs(long userId) {
        List<Pair<Long, Long>> result = new ArrayList<>();
        String sql = replaceTables(
                "SELECT bookLocalId,b.bookId AS bookId FROM :tb1 AS b,:tb2 AS i WHERE i.user_id=? AND b.user_id=? AND i.bookId=0 AND b.bookId>0 AND i.bookLocalId=b.ID GROUP BY bookLocalId",
                new String[] {"BillsBook", "BillsBookItem"});
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(userId), String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                result.add(new Pair<>(cursor.getLong(cursor.getColumnIndex("bookLocalId")),
                        cursor.getLong(cursor.getColumnIndex("bookId"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * 取得图片上传对象。
     */
    public List<RequestUploadImage> getLocalImageUploads() {
        List<RequestUploadImage> result = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Selects the session user's rows whose itemPic starts with '/', the form of a local file
        // path, deleted rows included. Each becomes an upload request keyed by the server itemId,
        // with fileLocalPath taken from itemPic.
        Cursor cursor = sqLiteDatabase.rawQuery(
                replaceTables(
                        "SELECT ID,itemId,itemPic FROM :tb1 WHERE user_id=? AND itemPic LIKE '/%'",
                        new String[] {"BillsBookItem"}),
                new String[] {String.valueOf(UserSession.getInstance().getUserId())});
        while (cursor.moveToNext()) {
            RequestUploadImage upload = new RequestUploadImage();
            upload.type = 3;
            upload.typeId = cursor.getLong(cursor.getColumnIndex("itemId"));
            upload.fileLocalPath = cursor.getString(cursor.getColumnIndex("itemPic"));
            result.add(upload);
        }
        cursor.close();
        return result;
    }

    /**
     * Keyed by the server itemId rather than the local ID, so every row carrying that itemId
     * changes. localImage is cleared and the row is marked unsynced.
     */
    public void updateItemPic(long itemId, String pic) {
        String sql = replaceTables(
                "UPDATE :tb1 SET isSync=0,itemPic=?,localImage='' WHERE itemId=?",
                new String[] {"BillsBookItem"});
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(sql, new Object[] {pic, itemId});
    }

    /**
     * 某账本某月各类型支出 / 收入的汇总。
     */
    public synchronized List<DbCategoryData> getMonthCategorySummary(long bookId, int year,
                                                                     int month, boolean income) {
        // Totals per category for one calendar month of the book, joined with the current user's
        // categories. income picks itemType<=0, otherwise itemType>0.
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1: month=1 sets the first of January at
        // 00:00:00 local time. Milliseconds are zeroed next because Calendar.getInstance keeps the
        // current ones.
        cal.set(year, month - 1, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // next starts as a copy of cal. Adding one month rolls December into January of the
        // following year, so [cal, next) always covers exactly one calendar month.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(cal.getTimeInMillis());
        next.add(Calendar.MONTH, 1); // one month after.
        String sql;
        if (income) {
            sql = replaceTables(
                    "SELECT COUNT(1) as itemCount, a.itemType as itemType, a.itemTypeName as itemTypeName1, b.typeName as itemTypeName2,b.typeAlias as typeAlias,sum(a.itemMoney) as money "
                            + "FROM :tb1 as a,:tb2 as b "
                            + " WHERE a.bookLocalId=? AND a.isDel=0 AND a.itemCreate>=? AND a.itemCreate<? AND a.itemType<=0 AND b.typeValue=a.itemType AND b.user_id=?"
                            + " GROUP BY itemType ORDER BY money DESC",
                    new String[] {"BillsBookItem", "category_level_1"});
        } else {
            sql = replaceTables(
                    "SELECT COUNT(1) as itemCount, a.itemType as itemType, a.itemTypeName as itemTypeName1, b.typeName as itemTypeName2,b.typeAlias as typeAlias,sum(a.itemMoney) as money "
                            + "FROM :tb1 as a,:tb2 as b "
                            + " WHERE a.bookLocalId=? AND a.isDel=0 AND a.itemCreate>=? AND a.itemCreate<? AND a.itemType>0 AND b.typeValue=a.itemType AND b.user_id=?"
                            + " GROUP BY itemType ORDER BY money DESC",
                    new String[] {"BillsBookItem", "category_level_1"});
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // The category join uses the session user, not a parameter, and bookId is matched against
        // bookLocalId.
        Cursor cursor = sqLiteDatabase.rawQuery(sql,
                new String[] {String.valueOf(bookId), String.valueOf(cal.getTimeInMillis()),
                        String.valueOf(next.getTimeInMillis()), String.valueOf(UserSession.getInstance().getUserId())});
        List<DbCategoryData> totals = new ArrayList<>();
        while (cursor.moveToNext()) {
            String typeName1 = cursor.getString(cursor.getColumnIndex("itemTypeName1"));
            String typeName2 = cursor.getString(cursor.getColumnIndex("itemTypeName2"));
            String typeAlias = cursor.getString(cursor.getColumnIndex("typeAlias"));
            String typeName;
            // Applies the same display-name rule as getCategorySummary.
            if (typeName2.equals("自定义")) {
                if (!TextUtils.isEmpty(typeAlias)) {
                    typeName = typeAlias;
                } else {
                    typeName = typeName1;
                }
            } else {
                typeName = typeName2;
            }
            DbCategoryData total = new DbCategoryData(cursor.getInt(cursor.getColumnIndex("itemType")),
                    typeName,
                    cursor.getDouble(cursor.getColumnIndex("money")),
                    cursor.getInt(cursor.getColumnIndex("itemCount")));
            totals.add(total);
        }
        cursor.close();
        return totals;
    }

    /**
     * Writes the server bookId into every row of the local book, soft-deleted rows included.
     * isSync is left as it is.
     */
    public void updateBookIdByLocalId(long bookLocalId, long bookId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues itemValues = new ContentValues();
        itemValues.put("bookId", bookId);
        sqLiteDatabase
                .update("BillsBookItem", itemValues, "bookLocalId=?", new String[] {String.valueOf(bookLocalId)});
    }

    /**
     * Reads a row by local ID whether or not it is soft-deleted. Returns null when no row has that
     * ID.
     */
    public Item getItemById(long id) {
        Item item = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("BillsBookItem", null, "ID=?",
                new String[] {String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            item = BillManager.itemFromCursor(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * 某账本中在某个时间区间内的账目
     */
    public List<Item> findItemsByBookInRange(long bookLocalId, long start, long end) {
        // start is inclusive and end exclusive. There is no ORDER BY, so rows come in whatever
        // order SQLite returns them.
        String selection = "bookLocalId=? AND isDel=0 AND ?<=itemCreate AND itemCreate<?";
        String[] selectionArgs = new String[] {
                String.valueOf(bookLocalId), String.valueOf(start), String.valueOf(end)
        };
        List<Item> items = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("BillsBookItem",
                null, selection, selectionArgs,
                null,
                null, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(BillManager.itemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Applies the same half-open range across all books of the session user.
     */
    public List<Item> findItemsByUserInRange(long from, long to) {
        String selection = "user_id=? AND isDel=0 AND ?<=itemCreate AND itemCreate<?";
        String[] selectionArgs = new String[] {
                String.valueOf(UserSession.getInstance().getUserId()),
                String.valueOf(from),
                String.valueOf(to)
        };
        List<Item> items = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("BillsBookItem", null, selection, selectionArgs, null,
                null, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(BillManager.itemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * bookId is matched against bookLocalId. ascending=true returns the oldest first, false the
     * newest first.
     */
    public List<Item> getItemsByBook(long bookId, boolean ascending) {
        String selection = "bookLocalId=? AND isDel=0";
        String[] selectionArgs = new String[] {String.valueOf(bookId)};
        String order = "itemCreate " + (ascending ? "ASC" : "DESC");
        List<Item> items = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("BillsBookItem", null, selection, selectionArgs, null,
                null, order);
        if (cursor.moveToFirst()) {
            do {
                items.add(BillManager.itemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Only bookLocalId changes, and deleted rows move too. Unlike reassignBook, bookId and isSync
     * stay as they were.
     */
    public void reassignBookLocal(long oldBookLocalId, long newBookLocalId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(replaceTables(
                        "UPDATE :tb1 SET bookLocalId=? WHERE bookLocalId=?",
                        new String[] {"BillsBookItem"}),
                new String[] {String.valueOf(newBookLocalId), String.valueOf(oldBookLocalId)});
    }

    /**
     * COUNT without GROUP BY returns one row, so the result is whether that count is 0.
     * Soft-deleted rows still waiting to sync count as unsynced.
     */
    public boolean hasNoUnsyncedItems() {
        boolean result = true;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(replaceTables(
                "SELECT COUNT(1) FROM :tb1 WHERE user_id=? AND isSync=0",
                new String[] {"BillsBookItem"}),
                new String[] {String.valueOf(UserSession.getInstance().getUserId())});
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) == 0;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }

    /**
     * Lists bookLocalId values of the session user's items with bookId=0 whose local book row is
     * missing from BillsBook, once per book through GROUP BY. The count column is selected but not
     * read.
     */
    public List<Long> getOrphanBookLocalIds() {
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(replaceTables(
                "SELECT bookLocalId,count(1) FROM :tb2 WHERE bookId = 0 AND user_id=? AND bookLocalId IS NOT NULL "
                        + "GROUP BY bookLocalId HAVING bookLocalId NOT IN (SELECT ID FROM :tb1)",
                new String[] {"BillsBook", "BillsBookItem"}),
                new String[] {String.valueOf(UserSession.getInstance().getUserId())});
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex("bookLocalId")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * True when a live row with user_id=0 exists. COUNT returns one row, and the method checks
     * that its value is above 0.
     */
    public boolean hasGuestItems() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("BillsBookItem", new String[] {"COUNT(1)"}, "user_id=0 AND isDel=0", null,
                null, null, null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Pairs the two daily lists by index. Both come from getDailyTotals for the same year and
     * month, so they always have the same length. Each Triple holds the start of day i+1 from
     * CleanerCalendar.getDay, then the sum from the income=true call, then the sum from the
     * income=false call.
     */
    public List<Triple<Long, Double, Double>> getMonthlyDailyTotals(int year, int month) {
        List<Double> dayXcomes = getDailyTotals(year, month, true);
        List<Double> dayPays = getDailyTotals(year, month, false);
        List<Triple<Long, Double, Double>> totals = new ArrayList<>();
        for (int i = 0; i < dayXcomes.size(); i++) {
            double dayXcome = dayXcomes.get(i);
            double dayPay = dayPays.get(i);
            totals.add(new Triple<>(
                    CleanerCalendar.getDay(year, month, i + 1).getTimeInMillis(), dayXcome, dayPay));
        }
        return totals;
    }

    /**
     * Returns one total per day of the month for the current book, index 0 being day 1; days
     * without items stay 0.0. income=true sums itemType<=0 and false sums itemType>0.
     */
    public List<Double> getDailyTotals(int year, int month, boolean income) {
        // The book comes from BookService, and TimeRange.getMonth supplies the month's bounds used
        // as [first, second).
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        Pair<Long, Long> tm = TimeRange.getMonth(year, month);
        String selection = "bookLocalId=? AND isDel=0 AND itemCreate>=? AND itemCreate<? AND itemType"
                + (income ? "<=" : ">") + "0";
        String[] selectionArgs = new String[] {
                String.valueOf(bookLocalId), String.valueOf(tm.first), String.valueOf(tm.second),
        };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Grouping by itemCreateYMD gives one row per day. The array is filled by day number, so
        // row order does not affect the result.
        Cursor cursor = db.query("BillsBookItem",
                new String[] {"sum(itemMoney) dayXcome", "itemCreateYMD"}, selection, selectionArgs,
                "itemCreateYMD", null, "itemCreateYMD ASC");
        // The array length is the month's real day count, 28 to 31, and every slot no row fills
        // stays 0.0.
        int days = CleanerCalendar.getMonth(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
        double[] result = new double[days];
        if (cursor.moveToFirst()) {
            do {
                double money = cursor.getDouble(0);
                String day = cursor.getString(1);
                // Rows whose day key is empty or not exactly 8 characters are skipped.
                if (TextUtils.isEmpty(day) || day.length() != 8) {
                    continue;
                }
                // Characters at index 6 and 7 hold the day, and a leading zero is dropped first.
                // Example: a key ending in 05 yields "5", stored at index 4; a key ending in 17
                // goes to index 16.
                if (day.charAt(6) == '0') {
                    day = day.substring(7, 8);
                }
                else {
                    day = day.substring(6, 8);
                }
                // A non-numeric day, or one outside the array such as 00, throws here. The
                // exception is printed and only that row is lost.
                try {
                    int d = Integer.valueOf(day);
                    result[d - 1] = money;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Transformer.doubles2DoubleList(result);
    }

    /**
     * Both lists come from getMonthlyTotalsList with the same start and end, so each has one entry
     * per month step and they pair by index. The timestamp is taken from the income list.
     */
    public List<Triple<Long, Double, Double>> getMonthlyTotals(long start, long end) {
        List<Pair<Long, Double>> income = getMonthlyTotalsList(start, end, true);
        List<Pair<Long, Double>> pay = getMonthlyTotalsList(start, end, false);
        List<Triple<Long, Double, Double>> totals = new ArrayList<>();
        for (int i = 0; i < income.size(); i++) {
            double dayXcome = income.get(i).second;
            double dayPay = pay.get(i).second;
            long millis = income.get(i).first;
            totals.add(new Triple<>(millis, dayXcome, dayPay));
        }
        return totals;
    }

    /**
     * Gives one entry per month step from start up to end, and months with no items get 0.0.
     * income=true sums itemType<=0 and false sums itemType>0. The book is read from BookService,
     * not passed in.
     */
    public List<Pair<Long, Double>> getMonthlyTotalsList(long start, long end, boolean income) {
        // Reads the book from BookService rather than from a parameter.
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        String selection = "bookLocalId=? AND isDel=0 AND itemCreate>=? AND itemCreate<? AND itemType"
                + (income ? "<=" : ">") + "0";
        String[] selectionArgs = new String[] {
                String.valueOf(bookLocalId), String.valueOf(start), String.valueOf(end)
        };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Groups on the year-month prefix of itemCreateYMD. itemCreate is a bare column in this
        // grouped query, so SQLite takes it from one row of the month. CleanerCalendar.getMonth
        // then turns that into the key stored with the sum.
        Cursor cursor = db.query("BillsBookItem",
                new String[] {"sum(itemMoney) dayXcome", "substr(itemCreateYMD, 1, 6) month", "itemCreate"},
                selection,
                selectionArgs,
                "month",
                null,
                "month ASC");
        List<Pair<Long, Double>> totals = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                double money = cursor.getDouble(0);
                long itemCreate = cursor.getLong(2);
                long millis = CleanerCalendar.getMonth(itemCreate).getTimeInMillis();
                totals.add(new Pair<>(millis, money));
            } while (cursor.moveToNext());
        }
        cursor.close();
        List<Pair<Long, Double>> result = new ArrayList<>();
        // Walks from start in one-month steps while below end and emits one entry per step. It
        // uses the query total when CollectionUtils.find returns one, and 0.0 otherwise. Example:
        // an end exactly three months after start gives three entries.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        while (cal.getTimeInMillis() < end) {
            Pair<Long, Double> p = CollectionUtils.find(totals, cal.getTimeInMillis(), new Comparator<Long, Pair<Long, Double>>() {
                @Override
                public int compareTo(Long arg1, Pair<Long, Double> arg2) {
                    return (int) (arg1 - arg2.first);
                }
            });
            if (p == null) {
                p = new Pair<>(cal.getTimeInMillis(), 0.0);
            }
            result.add(p);
            cal.add(Calendar.MONTH, 1);
        }
        return result;
    }

    public List<Item> getIncomeItems(long bookId, long start, long end) {
        // 用于支出计算。
        return getItemsByTypeSign(bookId, true, start, end);
    }

    /**
     * Delegates with isIncome=false, so only spending types (itemType>0) in [start, end) are
     * returned.
     */
    public List<Item> getExpenseItems(long bookId, long start, long end) {
        return getItemsByTypeSign(bookId, false, start, end);
    }

    /**
     * 某账本在某段时间的某一类型的所有账目。
     */
    public List<Item> getItemsByTypeSign(long bookLocalId, boolean isIncome, long start, long end) {
        // isIncome=true picks itemType<=0 and false picks itemType>0. The range on itemCreate is
        // half-open, and the rows are unordered.
        String selection = "bookLocalId=? AND itemType" + (isIncome ? "<=" : ">")
                + "0 AND isDel=0 AND ?<=itemCreate AND itemCreate<?";
        String[] selectionArgs = new String[] {
                String.valueOf(bookLocalId), String.valueOf(start), String.valueOf(end)
        };
        List<Item> items = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("BillsBookItem", null, selection, selectionArgs, null,
                null, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(BillManager.itemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Finds remarks containing q for the session user in one book. q is wrapped in %, so any % or
     * _ inside it also acts as a LIKE wildcard. Returns at most 500 rows, newest first.
     */
    public List<Item> searchItemsByRemark(long bookId, String q) {
        List<Item> items = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "BillsBookItem";
        String selection = "bookLocalId=? AND user_id=?  AND isDel=0 AND remark like ? ";
        q = "%" + q + "%";
        String[] selectionArgs = new String[] {String.valueOf(bookId), String.valueOf(UserSession.getInstance().getUserId()), q};
        String orderBy = "itemCreate DESC";
        String limit = "500";
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy, limit);
        if (cursor.moveToFirst()) {
            do {
                items.add(BillManager.itemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Runs the same search and limits as searchItemsByRemark, matched against itemTypeName instead
     * of remark.
     */
    public List<Item> searchItemsByTypeName(long bookId, String q) {
        List<Item> items = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "BillsBookItem";
        String selection = "bookLocalId=? AND user_id=?  AND isDel=0 AND itemTypeName like ? ";
        q = "%" + q + "%";
        String[] selectionArgs = new String[] {String.valueOf(bookId), String.valueOf(UserSession.getInstance().getUserId()), q};
        String orderBy = "itemCreate DESC";
        String limit = "500";
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy, limit);
        if (cursor.moveToFirst()) {
            do {
                items.add(BillManager.itemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

}
