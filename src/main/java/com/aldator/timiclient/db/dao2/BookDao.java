/*
 * Stores and edits the user's account books in the BillsBook table and, when deleting, their
 * entries in BillsBookItem. Each row has a local ID, a server bookId, a user_id and isDel/isSync
 * flags. Most reads filter on the session's user and isDel=0, and most writes set isSync=0 so the
 * row is uploaded again. Books already known to the server are only flagged as deleted, while
 * local-only ones are removed. Maintenance passes fill in missing cover images and merge rows that
 * share a bookId, and a lazily created singleton hands out the one instance.
 */
package com.aldator.timiclient.db.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.dao.BaseDao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.network.model.RequestUploadImage;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 账本
 */

public class BookDao extends BaseDao {



    /**
     * Maps a server bookId to the local ID of a live row. It returns -1 without querying when
     * bookId is zero or negative, and also when no undeleted row matches.
     */
    public long getLocalIdByBookId(long bookId) {
        long localId = -1;

        if (bookId > 0) {
            Cursor cursor2 = dbHelper.getReadableDatabase()
                    .rawQuery(replaceTables("SELECT ID FROM :tb1 WHERE bookId=? AND isDel=0", new String[]{"BillsBook"}),
                            new String[]{String.valueOf(bookId)});
            if (cursor2.moveToFirst()) {
                localId = cursor2.getLong(0);
            }
            cursor2.close();
        }

        return localId;
    }

    /**
     * Returns the server bookId of a live row, or 0 when the row is missing or soft-deleted.
     */
    public long getBookIdByLocalId(long localId) {
        long bookId = 0;
        Cursor cursor1 = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT bookId FROM :tb1 WHERE ID=? AND isDel=0", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(localId)});
        if (cursor1.moveToFirst()) {
            bookId = cursor1.getLong(0);
        }
        cursor1.close();
        return bookId;
    }

    /**
     * Returns how many BillsBook rows were changed or removed (0 or 1). The book is loaded first
     * because its sync state chooses the path: a book the server knows is only flagged so that the
     * deletion can be uploaded, while a local-only book is dropped.
     */
    public int deleteBook(long bookLocalId, boolean deleteConsumption, boolean forceSync) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int c = 0;
        Book book = getBookById(bookLocalId);

        // 如果账本未同步，删除时直接删除；如果已经同步，需要先当作删除，等待同步
        if (book.isSync() || book.getBookId() > 0) {
            ContentValues values = new ContentValues();
            // With forceSync the stored isSync value is kept; otherwise isSync=0 queues the
            // deletion for sync.
            if (!forceSync) {
                values.put("isSync", 0);
            }
            values.put("isDel", 1);
            if (deleteConsumption) {
                // Entries with a server itemId are flagged the same way, and entries with itemId=0
                // are removed outright. The update runs first, so the delete only meets the
                // local-only rows.
                db.update("BillsBookItem", values, "bookLocalId=? AND itemId>0", new String[]{String.valueOf(bookLocalId)});
                // 直接删除没有同步到服务器的账单数据
                db.delete("BillsBookItem", "bookLocalId=? AND itemId=0", new String[]{String.valueOf(bookLocalId)});
            }
            c = db.update("BillsBook", values, "ID=?", new String[]{String.valueOf(bookLocalId)});
        } else {
            if (deleteConsumption) {
                db.delete("BillsBookItem", "bookLocalId=?", new String[]{String.valueOf(bookLocalId)});
            }
            c = db.delete("BillsBook", "ID=?", new String[]{String.valueOf(bookLocalId)});
        }

        return c;
    }


    /**
     * The bookId argument is matched against the local ID column, not the server bookId.
     */
    public void updateBookInfo(long bookId, String bookName, String background, String currency, String exchangeRate) {
        dbHelper.getWritableDatabase().execSQL(
                replaceTables("UPDATE :tb1 SET bookName=?, bookCover=?, currency=?, exchange_rate=?, isSync=0 WHERE ID=?", new String[]{"BillsBook"}),
                new Object[]{bookName, background, currency, exchangeRate, bookId});
    }

    /**
     * COUNT always yields one row, so 0 means the user has no live book.
     */
    public int countBooks() {
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT COUNT(1) FROM :tb1 WHERE user_id=? AND isDel=0", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    // 取出第一个账本
    public synchronized Book getFirstBook() {
        // Ordering by ID ascending returns the earliest inserted live book, or null when there is
        // none.
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT * FROM :tb1 WHERE user_id=? AND isDel=0 ORDER BY ID ASC LIMIT 1", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        Book book = null;
        if (cursor.moveToFirst()) {
            book = BillManager.bookFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    /** 取得需要上传的图片 */
    public List<RequestUploadImage> listPendingImages() {
        // LIKE '/%' keeps rows whose bookImage starts with a slash (a file path), and soft-deleted
        // rows are included. Each result is tagged type 2 and keyed by the server bookId.
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT ID,bookId,bookImage FROM :tb1 WHERE user_id=? AND bookImage LIKE '/%'", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        List<RequestUploadImage> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            RequestUploadImage image = new RequestUploadImage();
            image.type = 2;
            image.typeId = cursor.getLong(cursor.getColumnIndex("bookId"));
            image.fileLocalPath = cursor.getString(cursor.getColumnIndex("bookImage"));
            list.add(image);
        }
        cursor.close();

        return list;
    }

    /**
     * 修改账本背景
     */
    public void updateBookImageByBookId(long bookId, String background) {
        // Matches on the server bookId, so every local row sharing that bookId is changed.
        dbHelper.getWritableDatabase()
                .execSQL(replaceTables("UPDATE :tb1 SET isSync=0, bookImage=? WHERE bookId=?", new String[]{"BillsBook"}),
                        new Object[]{background, bookId});
    }

    /**
     * Matches on the local ID. An empty or null background leaves the row as it is, and forceSync
     * does not affect what is written.
     */
    public void updateBookImageById(long bookId, boolean forceSync, String background) {
        if (!TextUtils.isEmpty(background)) {
            dbHelper.getWritableDatabase()
                    .execSQL(replaceTables("UPDATE :tb1 SET isSync=0, bookImage=? WHERE ID=?", new String[]{"BillsBook"}),
                            new Object[]{background, bookId});
        }
    }

    /**
     * Soft-deleted rows still count as existing.
     */
    public boolean existsForUser(long bookId) {
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT 1 FROM :tb1 WHERE ID=? AND user_id=?", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(bookId), String.valueOf(UserSession.getInstance().getUserId())});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Moves every book of oldUserId, deleted or not, and marks each one unsynced.
     */
    public void reassignUser(long oldUserId, long newUserId) {
        dbHelper.getWritableDatabase().execSQL(
                replaceTables("UPDATE :tb1 SET user_id=?, isSync=0 WHERE user_id=?", new String[]{"BillsBook"}),
                new Object[]{newUserId, oldUserId});
    }

    public List<Book> listBooks() {
        List<Book> results = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("BillsBook", null, "user_id=? AND isDel=0",
                new String[]{String.valueOf(UserSession.getInstance().getUserId())}, null, null, "bookCreate DESC");
        while (cursor.moveToNext()) {
            results.add(BillManager.bookFromCursor(cursor));
        }
        cursor.close();

        for (Book book : results) {
            // GROUP BY yields no row when a book has no live entries, so the count from
            // bookFromCursor is then left untouched rather than set to 0.
            cursor = db.rawQuery(replaceTables("SELECT COUNT(1) FROM :tb1 WHERE bookLocalId=? AND isDel=0 GROUP BY bookLocalId",
                    new String[]{"BillsBookItem"}), new String[]{String.valueOf(book.getId())});
            if (cursor.moveToFirst()) {
                book.setNumberOfConsumption(cursor.getInt(0));
            }
            cursor.close();
        }

        return results;
    }

    /** 是否所有账本都已同步 */
    public boolean isAllSynced() {
        // Soft-deleted rows are counted too, so a pending deletion keeps this false until it is
        // synced.
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT COUNT(1) FROM :tb1 WHERE user_id=? AND isSync=0", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        boolean result = true;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) == 0;
        } else {
            result = false;
        }
        cursor.close();
        return result;
    }

    /**
     * 为没有背景图的账本填入本地图片或默认图片
     */
    public void fillDefaultImages() {
        // Covers every user's rows. The counts are taken before the updates because no row would
        // match afterwards.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("BillsBook", null, "(bookImage='' OR bookImage IS NULL) AND localImage LIKE 'background%.png'", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        cursor = db.query("BillsBook", null, "(bookImage='' OR bookImage IS NULL) AND (localImage='' OR localImage IS NULL)", null, null, null, null);
        count += cursor.getCount();
        cursor.close();
        if (count > 0) {
            AnalyticsReporter.reportFixBookImage(TimiApplication.appContext);
        }

        // Order matters. This update copies a 'background%.png' localImage into bookImage and
        // clears localImage, so those rows are no longer empty when the next one gives
        // background1.png to rows where both columns are empty. Rows with an empty bookImage and
        // any other localImage stay unchanged.
        db.execSQL(replaceTables("UPDATE :tb1 SET bookImage=localImage,localImage='' WHERE (bookImage='' OR bookImage IS NULL) AND localImage LIKE 'background%.png'",
                new String[]{"BillsBook"}));
        db.execSQL(replaceTables("UPDATE :tb1 SET bookImage='background1.png' WHERE (bookImage='' OR bookImage IS NULL) AND (localImage='' OR localImage IS NULL)", new String[]{"BillsBook"}));
    }

    /**
     * 合并重复的账本
     */
    public void mergeDuplicateBooks() {
        // For each bookId held by more than one row of the same user, this keeps one row, passes
        // each other row to reassignBookLocal together with the survivor, and then hard-deletes
        // it. Example: bookId 42 on rows 3, 8 and 12, with 3 returned first, means 8 and 12 go to
        // 3 and are deleted.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        {
            Cursor cursor = db.rawQuery(replaceTables("SELECT bookId FROM :tb1 WHERE bookId>0 GROUP BY bookId,user_id HAVING count(*)>1", new String[]{"BillsBook"}), new String[0]);
            if (cursor.moveToFirst()) {
                do {
                    long bookId = cursor.getLong(0);
                    Pair<Long, List<Long>> pair = getDuplicateIds(bookId);
                    long firstId = pair.first;
                    for (Long dup : pair.second) {
                        BillsBookItemDao.getInstance().reassignBookLocal(dup, firstId);
                        db.delete("BillsBook", "ID=?", new String[]{String.valueOf(dup)});
                    }
                    // If the current book was one of the removed rows, the surviving local ID
                    // becomes the current book.
                    long current = BookService.getInstance().getCurrentBookId();
                    for (Long dup : pair.second) {
                        if (dup == current) {
                            UserSession.getInstance().setCurrentBookLocalId(pair.first);
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * The first ID returned survives and the rest are duplicates. With no ORDER BY, that is
     * whichever row SQLite returns first, across all users. The bookId must exist on at least one
     * row, because result.get(0) needs one.
     */
    private Pair<Long, List<Long>> getDuplicateIds(long bookId) {
        List<Long> result = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("BillsBook", new String[]{"ID"}, "bookId=?", new String[]{String.valueOf(bookId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        long firstId = result.get(0);
        result.remove(0);

        return new Pair<>(firstId, result);
    }

    /**
     * Also finds soft-deleted rows and returns null when the ID is absent.
     */
    public Book getBookById(long bookId) {
        Cursor cursor = dbHelper.getReadableDatabase()
                .query("BillsBook", null, "ID=?", new String[]{String.valueOf(bookId)}, null, null, null);
        Book result = null;
        if (cursor.moveToFirst()) {
            result = BillManager.bookFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    public double getBudget(long bookId) {
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(replaceTables("SELECT budget FROM :tb1 WHERE ID=?", new String[]{"BillsBook"}),
                        new String[]{String.valueOf(bookId)});
        double result = 0.0;
        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    public void updateBudget(long bookId, double budget) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isSync", 0); // 强制同步
        cv.put("budget", budget);
        db.update("BillsBook", cv,"ID=?",new String[]{String.valueOf(bookId)});
    }

    /**
     * Falls back to 1 when the row is missing, the same value insertBook stores for non-positive
     * input.
     */
    public int getBudgetTimeDay(long bookId) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(replaceTables("SELECT budgetTimeDay FROM :tb1 WHERE ID=?", new String[]{"BillsBook"}),
                new String[]{String.valueOf(bookId)});
        int result = 1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public void updateBudgetTimeDay(long bookId, int budgetTimeDay) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isSync", 0); // 强制同步
        cv.put("budgetTimeDay", budgetTimeDay);
        db.update("BillsBook", cv, "ID=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Includes soft-deleted rows.
     */
    public List<Book> listSyncedBooks(long userId) {
        Cursor cursor2 = dbHelper.getReadableDatabase().query("BillsBook", null,"user_id=? AND isSync=1",new String[]{String.valueOf(userId)},null,null,null);
        List<Book> books = new ArrayList<>();
        while (cursor2.moveToNext()) {
            books.add(BillManager.bookFromCursor(cursor2));
        }
        cursor2.close();
        return books;
    }

    /**
     * 清除本地已同步、且服务器ID在给定列表中的账本
     * @param cloudIds
     * 服务器ID列表
     * @return 清除的条目
     */
    public int deleteSyncedBooks(Set<Long> cloudIds, long userId) {
        // The early return is required: on an empty set, deleteCharAt(-1) would throw and "IN ()"
        // would not be valid SQL.
        if (cloudIds.size() == 0) {
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Example: {7, 9} builds "7,9," and trimming the last comma gives "7,9". Rows are matched
        // on globalId, and only synced rows of userId are removed.
        StringBuilder builder = new StringBuilder();
        for (Long id : cloudIds) {
            builder.append(id).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return db.delete("BillsBook",
                "user_id=? AND isSync=1 AND globalId IN (" + builder.toString() + ")",
                new String[]{String.valueOf(userId)});
    }

    /**
     * Volatile so that the double-checked test in getInstance sees a fully built instance.
     */
    private static volatile BookDao instance;

    private BookDao() {
    }

    /**
     * Returns -1 without writing when the name is null or blank. The row takes the session user,
     * and isSync and isDel are not written. insertOrThrow throws when the insert fails. The new
     * row ID is also set on the book, cast to int.
     */
    public long insertBook(Book book) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (book.getBookName() == null || book.getBookName().trim().length() == 0) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("globalId",book.getGlobalId());
        cv.put("bookName",book.getBookName());
        cv.put("bookType",book.getBookType());
        cv.put("bookCreate",book.getBookCreate());
        cv.put("bookCover",book.getBookCover());
        cv.put("bookImage",book.getBookImage());
        int budgetTimeDay = book.getBudgetTimeDay() <= 0 ? 1 : book.getBudgetTimeDay();
        cv.put("budgetTimeDay",budgetTimeDay);
        cv.put("user_id",UserSession.getInstance().getUserId());
        cv.put("currency", book.getCurrency());
        cv.put("exchange_rate", book.getExchangeRate());
        long resultId = db.insertOrThrow("BillsBook", null, cv);
        book.setId((int)resultId);
        return resultId;
    }

    public static BookDao getInstance() {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao();
                }
            }
        }
        return instance;
    }
}
