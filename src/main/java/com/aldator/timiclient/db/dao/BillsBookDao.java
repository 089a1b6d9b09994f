/*
 * Reads and updates a local SQLite ledger: books in BillsBook, their entries in BillsBookItem, and
 * level-one categories. Many queries scope to the current user from UserSession and skip rows
 * flagged isDel. Monthly figures come from one calendar month of item timestamps, either per day
 * through queryDailyAmounts or per category through queryCategories. Public wrappers pick which
 * itemType sign each of these uses. Cursors are closed after use, but the helper's database stays
 * open so a method can run further queries on the same handle.
 */
package com.aldator.timiclient.db.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanbelio.lang.Transformer;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.model.DbCategoryData;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
@Deprecated
public class BillsBookDao {

    /**
     * Static, so each constructor call reassigns the helper that all instances share.
     */
    private static BillsBookDbHelper dbHelper;

    /**
     * Prefers the application's shared helper and only builds one from the given context when that
     * is null.
     */
    public BillsBookDao(Context context) {
        dbHelper = TimiApplication.helper;
        if (dbHelper == null) {
            dbHelper = BillsBookDbHelper.getInstance(context);
        }
    }

    /**
     * 获取用于显示的用户账本总数 <p> 被本方法统计的账本，需要满足以下条件：<br> 1. 属于当前的用户 2.未被删除
     * </p>
     *
     * @return 账本总数
     */
    public synchronized int getBookCount() {
        // count(1) always yields one row, so the zero default only survives an empty cursor.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(1) from BillsBook where user_id=? and isDel=0;",
                new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        closeCursor(db, cursor);
        return count;
    }

    /**
     * 获取已记录的正在使用的帐本的消费总额
     *
     * @param bookLocalId 帐本本地id
     * @param isIncome    true:查询收入，false:查询花销
     * @return double 这个帐本的总额
     */
    public synchronized double getTotalAmount(long bookLocalId, boolean isIncome) {
        double total = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Income is itemType <= 0 and spending is itemType > 0; deleted items and other users'
        // items are excluded.
        String sql = "select sum(itemMoney) total from BillsBookItem where bookLocalId=? and "
                + (isIncome ? "itemType<=0" : "itemType>0")
                + " and user_id=? and isDel=0";
        Cursor cursor = db.rawQuery(sql,
                new String[]{String.valueOf(bookLocalId), String.valueOf(UserSession.getInstance().getUserId())});
        // The aggregate produces a single row, so the loop reads it once.
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        closeCursor(db, cursor);
        return total;
    }

    /**
     * 获取预算异常的帐本
     */
    public synchronized List<Book> getBudgetAlertBooks() {
        // Works in two passes. The first collects books with alerts on and not yet notified,
        // together with their budget cycle day. The second checks each of those books against its
        // last billing cycle.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.query("BillsBook", new String[] { "ID", "budgetTimeDay" },
                "user_id=? and isBudgetAlert=1 and hasNoti=0",
                new String[] { String.valueOf(UserSession.getInstance().getUserId()) },
                null, null, "bookCreate DESC");
        // Keyed by book ID, so each candidate book is checked once even if the map is filled from
        // several rows.
        Map<Long, Integer> bookLocalIdAndTimeMap = new HashMap<>();
        while (cursor.moveToNext()) {
            bookLocalIdAndTimeMap.put(cursor.getLong(0), cursor.getInt(1));
        }
        closeCursor(db, cursor);


        List<Book> books = new ArrayList<>();
        Set<Map.Entry<Long, Integer>> entrySet = bookLocalIdAndTimeMap.entrySet();
        for (Map.Entry<Long, Integer> entry : entrySet) {
            // 获取账期
            long[] lastCycle = DateUtils.getMonthRange(entry.getValue());
            // A null range from DateUtils skips the book without marking it.
            if (null != lastCycle) {
                // 获取预算异常帐本的的信息
                final Cursor books_cursor = db.query("BillsBook",
                        new String[] { "isAlert", "budgetTimeDay", "budget",
                                "bookName", "ID", "bookId", "bookType",
                                "bookImage", "localImage", "bookCreate" },
                        "ID=? and notiedTime!=?", new String[] {
                                String.valueOf(entry.getKey()),
                                DateUtils.formatTime(lastCycle[1],"yyyyMM") },
                        null, null, "bookCreate DESC");
                // No row comes back when notiedTime already equals the cycle end formatted as
                // yyyyMM, so such a book falls to the else branch and is only closed.
                if (books_cursor.moveToFirst()) {
                    long bookLocalId = books_cursor.getLong(4);
                    Book book = new Book(bookLocalId,
                            books_cursor.getDouble(2), 0, books_cursor.getInt(1),
                            books_cursor.getInt(0), books_cursor.getString(3),
                            books_cursor.getLong(5), books_cursor.getInt(6),
                            books_cursor.getString(7),
                            books_cursor.getString(8),
                            books_cursor.getLong(9));
                    closeCursor(db, books_cursor);
                    // Only books created before the cycle ended are reported and marked. Newer
                    // books stay unmarked and are checked again on the next call.
                    if (lastCycle[1] > book.getBookCreate()) {
                        // 获取异常帐本的花销信息
                        final Cursor pay_cursor = db
                                .query("BillsBookItem",
                                        new String[] { "sum(itemMoney) as pay" },
                                        "bookLocalId=? and itemType>? and itemCreate>? and itemCreate<?",
                                        new String[] {
                                                String.valueOf(bookLocalId),
                                                String.valueOf(0),
                                                String.valueOf(lastCycle[0]),
                                                String.valueOf(lastCycle[1]) },
                                        null, null, null);
                        if (pay_cursor.moveToFirst()) {
                            book.setPay(pay_cursor.getDouble(0));
                        }
                        books.add(book);
                        closeCursor(db, pay_cursor);

                        // Setting hasNoti=1 takes the book out of the first query's hasNoti=0
                        // filter, so later calls do not report it again.
                        db.execSQL("update BillsBook set hasNoti=? where ID=?",
                                new Object[] { 1, bookLocalId });
                    }
                } else {
                    closeCursor(db, books_cursor);
                }
            }
        }
        return books;
    }

    /**
     * The null check covers getReadableDatabase failing in saveCategories before db is assigned.
     */
    private void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    /**
     * 获取账本中的所有记账项
     *
     * @param bookLocalId 帐本本地id
     * @param itemType 如果itemType传入null, 则会返回帐本的所有项, 否则只返回该类型的记账项
     * @return List<Item> 一个记账项列表
     */
    public synchronized List<Item> getItems(long bookLocalId, Integer itemType) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;
        // itemType为空的时候表示查找帐本下的所有消费项
        if (itemType != null) {
            // Both branches select the same twelve columns in the same order, which the Item
            // constructor reads by index. Changing one column list means changing the other list
            // and the constructor call too.
            cursor = db.query("BillsBookItem", new String[]{"ID",
                            "itemId", "bookId", "itemMoney", "itemType", "itemPic",
                            "localImage", "remark", "customDate", "itemCreate",
                            "itemTypeName", "user_id"},
                    "bookLocalId=? and isDel=? and itemType=?",
                    new String[]{String.valueOf(bookLocalId), "0",
                            String.valueOf(itemType)}, null, null,
                    "itemCreate DESC");
        } else {
            cursor = db.query("BillsBookItem", new String[]{"ID",
                            "itemId", "bookId", "itemMoney", "itemType", "itemPic",
                            "localImage", "remark", "customDate", "itemCreate",
                            "itemTypeName", "user_id"}, "bookLocalId=? and isDel=?",
                    new String[]{String.valueOf(bookLocalId), "0"}, null,
                    null, "itemCreate DESC");
        }

        List<Item> items = new ArrayList<>();
        while (cursor.moveToNext()) {

            // Rows come newest first. customDate goes through isOne, so only a stored 1 becomes
            // true.
            Item item = new Item(cursor.getLong(0), cursor.getLong(1),
                    cursor.getLong(2), (int) bookLocalId, cursor.getDouble(3),
                    cursor.getInt(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7),
                    isOne(cursor.getInt(8)), cursor.getLong(9),
                    cursor.getString(10), cursor.getLong(11));
            items.add(item);
        }
        closeCursor(db, cursor);
        return items;
    }


    /**
     * 获取指定账本的数据
     * @return book
     */
    public synchronized Book getBook(long bookLocalId){
        Book book = null ;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Columns are looked up by name, so their order in the table does not matter. Only a
        // non-deleted book of the current user matches; otherwise null is returned.
        Cursor cursor = db.rawQuery("select * from BillsBook where ID=? and user_id=? and isDel=0",
                new String[] { String.valueOf(bookLocalId),
                        String.valueOf(UserSession.getInstance().getUserId()) }
        );
        if(cursor.moveToFirst()){
            book = new Book(cursor.getLong(cursor.getColumnIndex("ID")),
                    cursor.getLong(cursor.getColumnIndex("bookId")),
                    cursor.getString(cursor.getColumnIndex("bookName")),
                    cursor.getInt(cursor.getColumnIndex("bookType")),
                    cursor.getLong(cursor.getColumnIndex("bookCreate")),
                    cursor.getLong(cursor.getColumnIndex("user_id")),
                    cursor.getInt(cursor.getColumnIndex("isSync")) != 0,
                    cursor.getInt(cursor.getColumnIndex("isDel")) != 0,
                    cursor.getDouble(cursor.getColumnIndex("budget")),
                    cursor.getString(cursor.getColumnIndex("bookCover")),
                    cursor.getString(cursor.getColumnIndex("bookImage")),
                    cursor.getString(cursor.getColumnIndex("localImage")),
                    cursor.getInt(cursor.getColumnIndex("budgetTimeDay")),
                    cursor.getInt(cursor.getColumnIndex("isBudgetAlert")),
                    cursor.getInt(cursor.getColumnIndex("isAlert")),
                    cursor.getInt(cursor.getColumnIndex("itemCount")),
                    cursor.getString(cursor.getColumnIndex("currency")),
                    cursor.getString(cursor.getColumnIndex("exchange_rate")));
        }
        cursor.close();
        // Because of group by, a book with no live items yields no row, and the consumption count
        // is left as the Book default.
        Cursor cp = db.rawQuery("select count(1) from BillsBookItem"
                + " where bookLocalId=? and isDel=0 group by bookLocalId", new String[] { String.valueOf(bookLocalId) });
        if (book != null && cp != null && cp.moveToNext()) {
            book.setNumberOfConsumption(cp.getInt(0));
        }
        cp.close();
        return book ;

    }

    /*
     * 获取所有账目条目
     */
    public synchronized List<Item> getAllItems(long bookLocalId) {
        // The cast selects this overload with a null type, which getItems treats as all types.
        return getItems(bookLocalId, (Integer) null);
    }


    /**
     * 获取一个账本下面所有分类的统计结果
     *
     * @param bookLocalId 帐本本地id
     * @return List<Map<String,Number>> 一个分类里面的统计结果集合
     */
    public synchronized List<Map<String, Number>> getItemTypeStatistics(int bookLocalId) {

        List<Map<String, Number>> itemType = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 统计是根据分类进行
        // 每个分类new一个Map,key为"itemType"表示选项的类型,key为"money"表示在这个分类里面的记账总额
        Map<String, Number> itemTypeData;
        // 显示在前台的数据结构
        /*
         * 1.结构：是一个List集合里面存放很多个Map对象， 这个Map是以自定义为key值，以float类型为值的数据结构
         * 2.形式：key值为"itemType"表示选项的类型，key为"money"表示在这个分类里面的记账总额
         */
        Cursor c = db.query("BillsBookItem",
                new String[]{"itemType", "sum(itemMoney) as money"},
                "bookLocalId = ? and isDel=0",
                new String[]{String.valueOf(bookLocalId)}, "itemType", null,
                "money DESC");
        while (c.moveToNext()) {
            itemTypeData = new HashMap<>();
            // Both values are stored as Float, so a type of 3 comes back as 3.0f and callers must
            // convert it.
            itemTypeData
                    .put("itemType", c.getFloat(0));
            itemTypeData.put("money", c.getFloat(1));
            itemType.add(itemTypeData);
        }
        closeCursor(db, c);
        return itemType;
    }

    /**
     * A viewType of 4 maps typeValue to typeName, and 5 maps typeValue to typeColor. A passed-in
     * database is reused; otherwise the helper's readable one is used.
     */
    public synchronized Map<Integer, String> getCategoryNames(int viewType, SQLiteDatabase readableDatabase) {
        SQLiteDatabase db = readableDatabase;
        if (db == null) {
            db = dbHelper.getReadableDatabase();
        }
        String sql = null;
        if (viewType == 4) {
            sql = "select typeValue, typeName from category_level_1";
        } else if (viewType == 5) {
            sql = "select typeValue, typeColor from category_level_1";
        }
        Cursor cursor = db.rawQuery(sql, null);
        Map<Integer, String> categoryNames = new HashMap<>();
        while (cursor.moveToNext()) {
            categoryNames.put(cursor.getInt(0), cursor.getString(1));
        }
        closeCursor(db, cursor);
        if (viewType == 4) {
            // 自定义分类的值，名称取自用户分类表
            db = dbHelper.getReadableDatabase();
            // Only values above 1000 are looked up in the user type table. put on an existing key
            // only replaces its value, so changing entries while iterating keySet is allowed.
            for (Integer typeValue : categoryNames.keySet()) {
                if (typeValue > 1000) {
                    cursor = db.rawQuery(
                            "select typeName from BillsBookItemUserType where typeValue=? and user_id=?",
                            new String[]{Integer.toString(typeValue), String.valueOf(UserSession.getInstance().getUserId())});
                    // If no user row matches, the name read from category_level_1 stays in place.
                    if (cursor.moveToFirst()) {
                        categoryNames.put(typeValue, cursor.getString(0));
                    }
                    closeCursor(db, cursor);
                }
            }
        }
        LogUtils.log("map:" + categoryNames.size());
        return categoryNames;
    }

    /**
     * Stricter than BaseDao.intToBoolean: only exactly 1 is true, so 2 gives false.
     */
    protected boolean isOne(int num) {
        return num == 1;
    }


    /**
     * 指定账本下面的有图片的账目信息
     *
     * @param bookLocalId 帐本本地id
     * @return List<Item> 一个账目列表
     */
    public synchronized List<Item> getItemsWithImages(long bookLocalId) {
        List<Item> items = getAllItems(bookLocalId);
        List<Item> itemImages = new ArrayList<>();
        // The position stored is the index in the full newest-first list, not in the filtered
        // result.
        for (int i = 0; i < items.size(); ++i) {
            // A localImage longer than four characters wins. The continue keeps the same item from
            // being added a second time through itemPic.
            if (null != items.get(i).getLocalImage()
                    && items.get(i).getLocalImage().length() > 4) {
                itemImages.add(items.get(i).setPosition(i));
                continue;
            }
            if (null != items.get(i).getItemPic()
                    && items.get(i).getItemPic().length() > 4) {
                itemImages.add(items.get(i).setPosition(i));
            }
        }
        return itemImages;
    }

    /**
     * 获取一个帐本下的月总记账项数据(支出部分）
     *
     * @param bookLocalId 帐本本地id
     * @param year 月份信息中的“年”字段
     * @param month 月份信息中的“月”字段
     * @return List<Double> 当月每天的支出合计
     */
    public synchronized List<Double> getMonthlyExpenses(long bookLocalId, int year, int month) {

        return queryDailyAmounts(bookLocalId, year, month, true);
    }

    /**
     * 获取一个帐本下的月总记账项数据（收入部分）
     *
     * @param bookLocalId 帐本本地id
     * @param year     月份信息中的“年”字段
     * @param month    月份信息中的“月”字段
     * @return List<Double> 当月每天的收入合计
     */
    public synchronized List<Double> getMonthlyIncomes(long bookLocalId, int year, int month) {

        return queryDailyAmounts(bookLocalId, year, month, false);
    }

    /**
     * 按天来查询帐本每日的统计数据
     *
     * @param bookLocalId 帐本本地id
     * @param year     月份信息中的“年”字段
     * @param month    月份信息中的“月”字段
     * @param isExpense true:查询花销项，false:查询收入项
     * @return List<Double> 每天的金额合计，下标为日期减1
     */
    private synchronized List<Double> queryDailyAmounts(long bookLocalId, int year,
                                           int month, boolean isExpense) {
        // clear() zeroes the time fields, so cal becomes local midnight on day one. For example,
        // month 3 sets Calendar month index 2.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);

        // 计算下个月开始的时间
        Calendar cal2 = Calendar.getInstance();
        cal2.clear();
        cal2.setTimeInMillis(cal.getTimeInMillis());
        // Adding one month gives the exclusive upper bound, and it rolls into the next year after
        // month 12.
        cal2.add(Calendar.MONTH, 1);

        String[] conditionArgs = new String[]{String.valueOf(bookLocalId),
                String.valueOf(cal.getTimeInMillis()),
                String.valueOf(cal2.getTimeInMillis())};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows are grouped per itemCreateYMD, and each row's itemCreate is one timestamp from its
        // group, used only to find the day. When isExpense is true, the filter is itemType<=0.
        Cursor cursor = db
                .query("BillsBookItem",
                        new String[]{"itemCreate",
                                "sum(itemMoney) total"},
                        "bookLocalId=? and "
                                + (isExpense ? "itemType<=0"
                                : "itemType>0")
                                + " and isDel=0 and itemCreate>=? and itemCreate<?",
                        conditionArgs, "itemCreateYMD", null,
                        "itemCreate ASC");
        // 日期（天）-> 金额合计
        Map<Long, Double> itemCreateMoneyMap = new HashMap<>();
        Calendar temp = Calendar.getInstance();
        while (cursor.moveToNext()) {
            // Each key is normalised to the start of its day, so two groups falling on the same
            // day overwrite each other rather than add up.
            itemCreateMoneyMap.put(DateUtils.startOfDay(temp, cursor.getLong(0)), cursor.getDouble(1));
        }

        // There are always 31 slots; days past the month's length stay 0, and getMonthlyTotals
        // relies on that when summing.
        double[] monthly = new double[31];

        Set<Map.Entry<Long, Double>> entrySet = itemCreateMoneyMap
                .entrySet();

        for (Map.Entry<Long, Double> entry : entrySet) {

            long itemCreate = entry.getKey();
            double itemMoney = entry.getValue();
            temp.setTimeInMillis(itemCreate);

            // 1号记下标0,依次类推后面记1~30
            int day = temp.get(Calendar.DAY_OF_MONTH) - 1;
            // 累加这一天的金额
            monthly[day] += itemMoney;
        }
        closeCursor(db, cursor);
        // All 31 slots are handed to Transformer to build the returned list, so its index is the
        // day minus one.
        return Transformer.doubles2DoubleList(monthly);
    }

    /**
     * 获取这个月的开销统计分类
     *
     * @param bookLocalId 帐本本地id
     * @param year     月份信息中的“年”字段
     * @param month    月份信息中的“月”字段
     * @return List<DbCategoryData> 支出类别数据
     */
    public synchronized List<DbCategoryData> getExpenseCategories(long bookLocalId, int year, int month) {

        return queryCategories(bookLocalId, year, month, true);
    }

    /**
     * 获取月收入统计分类
     *
     * @param bookLocalId 帐本本地id
     * @param year     月份信息中的“年”字段
     * @param month    月份信息中的“月”字段
     * @return List<DbCategoryData> 收入类别数据
     */
    public synchronized List<DbCategoryData> getIncomeCategories(long bookLocalId, int year, int month) {

        return queryCategories(bookLocalId, year, month, false);
    }

    /**
     * 按类别统计一个帐本某个月的收入\支出项数据
     *
     * @param bookLocalId  帐本本地id
     * @param year     月份信息中的“年”字段
     * @param month    月份信息中的“月”字段
     * @param isExpense true:查询花销项，false:查询收入项
     * @return List<DbCategoryData> 一个类别数据
     */
    private synchronized List<DbCategoryData> queryCategories(long bookLocalId,
                                                 int year, int month, boolean isExpense) {

        // getInstance starts from the current time, so every field down to milliseconds is set
        // explicitly to reach midnight on day one.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // 计算下个月开始的时间
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(cal.getTimeInMillis());
        cal2.add(Calendar.MONTH, 1);

        // The inner join with category_level_1 on typeValue and user_id drops items whose type has
        // no category row for the current user. COUNT(1) gives the number of entries per type.
        final String sql = new StringBuilder()
                .append("SELECT COUNT(1) as itemCount, a.itemType as itemType, b.typeName as itemTypeName,b.typeAlias as typeAlias,sum(a.itemMoney) as money FROM BillsBookItem as a, category_level_1 as b WHERE a.bookLocalId=? AND a.isDel=0 AND a.itemCreate>=? AND a.itemCreate<? AND ")
                .append(isExpense ? "a.itemType<=0 " : "a.itemType>0 ")
                .append("AND b.typeValue=a.itemType AND b.user_id=? GROUP BY itemType ORDER BY money DESC")
                .toString();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{
                String.valueOf(bookLocalId),
                String.valueOf(cal.getTimeInMillis()),
                String.valueOf(cal2.getTimeInMillis()),
                String.valueOf(UserSession.getInstance().getUserId())
        });

        List<DbCategoryData> categories = new ArrayList<>();
        while (cursor.moveToNext()) {

            String name = cursor
                    .getString(cursor
                            .getColumnIndex("itemTypeName"));
            String typeAlias = cursor.getString(cursor.getColumnIndex("typeAlias"));
            name = TextUtils.isEmpty(typeAlias) ? name : typeAlias;//优先使用别名
            categories.add(new DbCategoryData(cursor.getInt(cursor.getColumnIndex("itemType")),
                    name,
                    cursor.getDouble(cursor.getColumnIndex("money")),
                    cursor.getInt(cursor.getColumnIndex("itemCount"))));
        }

        closeCursor(db, cursor);

        return categories;
    }

    /**
     * 一个月的总消费与总收入<p>
     *
     * @param bookLocalId 帐本本地id
     * @param year     which year
     * @param month    which month
     * @return result.get(0): totalSpend; result.get(1): totalIncome
     */
    public synchronized List<Double> getMonthlyTotals(long bookLocalId,
                                                          int year, int month) {
        double totalSpend = 0;
        double totalIncome = 0;
        // Each total sums the 31 daily slots: index 0 is the getMonthlyExpenses total and index 1
        // the getMonthlyIncomes total. For example, daily values of 10 and 5 give 15.
        List<Double> expenses = getMonthlyExpenses(bookLocalId, year, month);
        List<Double> incomes = getMonthlyIncomes(bookLocalId, year, month);

        for (double e : expenses) {
            totalSpend += e;
        }

        for (double i : incomes) {
            totalIncome += i;
        }

        // add the monthly totals
        return Arrays.asList(totalSpend, totalIncome);
    }

    /**
     * 一个账本某个月的总消费与总收入<p>
     * result.get(0): totalSpend; result.get(1): totalIncome; result.get(2):
     * totalSpend-totalIncome
     *
     * @param bookLocalId 帐本本地id
     * @param year     which year?
     * @param month    which month?
     * @return 总消费、总收入及两者之差
     */
    public synchronized List<Double> getMonthlyTotalsWithBalance(long bookLocalId,
                                                              int year, int month) {
        double totalSpend = 0;
        double totalIncome = 0;
        // Runs both daily queries and then appends their difference. For example, spending of 120
        // and income of 50 give [120, 50, 70].
        List<Double> expenses = getMonthlyExpenses(bookLocalId, year, month);
        List<Double> incomes = getMonthlyIncomes(bookLocalId, year, month);

        for (double e : expenses) {
            totalSpend += e;
        }

        for (double i : incomes) {
            totalIncome += i;
        }

        // add the monthly totals
        return Arrays.asList(totalSpend, totalIncome, totalSpend - totalIncome);
    }

    /**
     * 获取指定的帐本最早的相关消费记账项信息
     *
     * @param bookLocalId 帐本本地id
     * @return 消费记录中最早的日期（如果指定的帐本连第一笔消费都没有为null）
     */
    public synchronized Calendar getEarliestDate(long bookLocalId) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Calendar earliestDate = null;
        Cursor cursor = db.query("BillsBookItem",
                new String[]{"min(itemCreate) as earliestDate"},
                "bookLocalId = ? and isDel=0",
                new String[]{String.valueOf(bookLocalId)}, null, null, null);

        // min() returns one row even when the book has no items. A zero value is treated as no
        // date, so null is returned.
        if (cursor.moveToFirst()) {
            long earliestDateLong = cursor.getLong(cursor.getColumnIndex("earliestDate"));
            if (earliestDateLong != 0) {
                earliestDate = Calendar.getInstance();
                earliestDate.setTimeInMillis(earliestDateLong);
            }
        }

        closeCursor(db, cursor);

        return earliestDate;
    }

    /**
     * 獲取指定帐本中的消費記錄，最早在什麼時候記錄的和最晚在什麼時候記錄的
     *
     * @param bookLocalId 帐本本地id
     * @return 返回Calendar[] array = new Calendar[2]，array[0]：最早的記帳時間，array[1]：最晚的記帳時間
     */
    public synchronized Calendar[] getDateRange(long bookLocalId) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both aggregates are passed in one column string, and both aliases are read back by name
        // below.
        Cursor cursor = db.query(
                "BillsBookItem",
                new String[]{"min(itemCreate) as earliestDate, max(itemCreate) as latestDate"},
                "bookLocalId = ? and isDel=0",
                new String[]{String.valueOf(bookLocalId)}, null, null, null);

        Calendar[] dateRange = new Calendar[2];

        if (cursor.moveToFirst()) {
            long earliestDateLong = cursor.getLong(cursor.getColumnIndex("earliestDate"));
            long latestDateLong = cursor.getLong(cursor.getColumnIndex("latestDate"));

            // Each end is set independently, and a zero leaves its slot null. The array always has
            // two elements.
            if (earliestDateLong != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(earliestDateLong);
                dateRange[0] = calendar;
            }

            if (latestDateLong != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(latestDateLong);
                dateRange[1] = calendar;
            }
        }
        closeCursor(db, cursor);

        return dateRange;
    }

    /**
     * Closes only the cursor; the database handle stays open for later queries in the same method.
     */
    private void closeCursor(SQLiteDatabase db, Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }

    public synchronized void saveCategories(long id, List<List<CategoryLevel1Bean>> categories) {
        if (categories == null || categories.isEmpty())
            return;

        // Appends the second list into the first, so the caller's first list is changed. Lists
        // after index 1 are ignored.
        if(categories.size() > 1) {
            categories.get(0).addAll(categories.get(1));
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Rows are matched by user_id and typeValue, so a bean with no existing row changes
            // nothing and nothing is inserted.
            String sqlUpdate = "update category_level_1 set "
                    + "typeName=?,"
                    + "typeAlias=?,"
                    + "selected=?"
                    + " where "
                    + "user_id=?"
                    + " and "
                    + "typeValue=?";

            for (CategoryLevel1Bean bean : categories.get(0)) {
                db.execSQL(sqlUpdate, new Object[]{
                        bean.getTypeName(),
                        bean.getTypeAlias(),
                        bean.isSelected(),
                        String.valueOf(UserSession.getInstance().getUserId()),
                        bean.getTypeValue()});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // On SQLException the transaction was never marked successful, so endTransaction in
            // finally rolls back every update before the method returns silently.
            return;
        } finally {
            endTransaction(db);
        }
    }

}
