/*
 * Connects screens and sync code to the SQLite store for account books and their bill items. Most
 * methods take the current book from BookService or UserSession and hand off to BillsBookItemDao,
 * BookDao or CategoryLevel1Dao, while the sync and budget paths query and write the BillsBook,
 * BillsBookItem, category_level_1 and book_category_budget tables directly. Upload goes in steps:
 * getUnsyncedBooks and getUnsyncedItems collect rows still marked isSync 0, and
 * applyBookSyncResults and applyItemSyncResults write the server's ids back and set isSync to 1.
 * Download goes through saveBooks, saveItems and the removeStale methods. Category order is a
 * pipe-separated list of typeValues held in UserSession: saveCategoryOrder writes it, and
 * getSortedCategories and getOrderedCategories read it.
 */
package com.aldator.timiclient.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.collection.Triple;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.lang.Transformer;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.cache.CategoryLevel1Cache;
import com.aldator.timiclient.common.idgen.IdGenerator;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.db.category.CategorySeeder;
import com.aldator.timiclient.db.dao2.BillsBookItemDao;
import com.aldator.timiclient.db.dao2.BookDao;
import com.aldator.timiclient.db.dao2.CategoryLevel1Dao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.model.BookCategoryBudget;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.model.DbCategoryData;
import com.aldator.timiclient.network.model.RequestBook;
import com.aldator.timiclient.network.model.RequestItem;
import com.aldator.timiclient.network.model.RequestItemType;
import com.aldator.timiclient.network.model.RequestUploadImage;
import com.aldator.timiclient.network.model.ResponseBook;
import com.aldator.timiclient.network.model.ResponseItem;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance, obtained through getInstance. It keeps no per-call state besides the two
 * daos, so each call picks its book either from an argument or from the current-book session.
 */
public class BillManager {

    /**
     * volatile so that the unsynchronized null test in getInstance can see the write made inside
     * the synchronized block.
     */
    private static volatile BillManager instance;
    /**
     * Both daos are assigned once, in getInstance right after construction, and nothing here
     * reassigns them.
     */
    private BillsBookItemDao itemDao;
    private BookDao bookDao;

    private BillManager() {
    }

    /**
     * Tests for null twice, outside and then inside the lock on the class, so only the first
     * caller builds the instance and later callers never take the lock.
     */
    public static BillManager getInstance() {
        if (instance == null) {
            synchronized (BillManager.class) {
                if (instance == null) {
                    instance = new BillManager();
                    instance.itemDao = BillsBookItemDao.getInstance();
                    instance.bookDao = BookDao.getInstance();
                }
            }
        }
        return instance;
    }

    public void refreshBooks() {
        bookDao.fillDefaultImages();
    }

    /**
     * Asks the dao for bookLocalIds that items use but no book row has. It creates one replacement
     * book per id, with a fixed name, type 10001 and the default cover and background, and then
     * moves that id's items onto the new book.
     */
    public void assignDefaultBook() {
        List<Long> bookLocalIds = itemDao.getOrphanBookLocalIds();
        for (Long bookLocalId : bookLocalIds) {
            Book localBook = new Book();
            localBook.setBookName("迷路的账本");
            localBook.setBookType(10001);
            localBook.setBookCover("book_cover_5.png");
            localBook.setBookImage("background1.png");
            localBook.setBookCreate(System.currentTimeMillis());
            // addBook derives the globalId from the user id and bookCreate, so bookCreate has to
            // be set before this call; when the insert returns 0 or less, the items keep their old
            // id.
            long bookId = addBook(localBook);
            if (bookId > 0) {
                itemDao.reassignBookLocal(bookLocalId, bookId);
            }
        }
        // The analytics report is sent once per run, and only when at least one orphan id was
        // found, whether or not the inserts succeeded.
        if (!bookLocalIds.isEmpty()) {
            AnalyticsReporter.reportFixLost(TimiApplication.appContext);
        }
    }

    /**
     * Duplicate books are merged first. Duplicate items are deleted, and the repair reported, only
     * when the dao says duplicates exist.
     */
    public void clearBookData() {
        bookDao.mergeDuplicateBooks();
        if(itemDao.hasDuplicateItems()) {
            itemDao.deleteDuplicateItems();
            AnalyticsReporter.reportFixRepeat(TimiApplication.appContext);
        }
    }

    /**
     * Sets budget to 0 and the budget day to 1 on every live (isDel 0) book row with user_id 0.
     * Setting isSync to 0 puts those rows back into getUnsyncedBooks, which selects isSync=0, so
     * the change is uploaded.
     */
    public void resetBudgets() {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
        ContentValues itemValues = new ContentValues();
        itemValues.put("isSync", 0);
        itemValues.put("budget", 0d);
        itemValues.put("budgetTimeDay", 1);
        db.update("BillsBook", itemValues, "user_id=0 AND isDel=0", null);
    }

    /**
     * A budget start day outside 1..28 is reset to 1, so a row with 31 or 0 becomes 1 and a row
     * with 15 is left alone. Changed rows get isSync 0 so the next upload sends the corrected
     * value, and deleted rows are skipped.
     */
    public void fixInvalidBudgetDays() {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
        ContentValues itemValues = new ContentValues();
        itemValues.put("isSync", 0);
        itemValues.put("budgetTimeDay", 1);
        db.update("BillsBook", itemValues, "(budgetTimeDay<1 OR budgetTimeDay>28) AND isDel=0", null);
    }

    /**
     * first is the current book's earliest create time, unchanged. second is the latest create
     * time plus one, so 1500 becomes 1501, while a latest of 0 stays 0 instead of becoming 1.
     */
    public Pair<Long, Long> getBillRange() {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        Pair<Long, Long> pair = itemDao.getEarliestAndLatestCreate(bookLocalId);
        return new Pair<>(pair.first, pair.second == 0 ? 0 : (pair.second + 1));
    }

    public Pair getIncomeTimeRange() {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.getIncomeTimeRange(bookLocalId);
    }

    public Pair<Long, Long> getExpenseTimeRange() {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.getExpenseTimeRange(bookLocalId);
    }

    /**
     * itemType selects which kind of item the dao ranges over; as with the income and expense
     * variants, the book is BookService's current one.
     */
    public Pair getPeriodRange(int itemType) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.getTimeRangeByType(bookLocalId, itemType);
    }

    /**
     * The dao's month string is parsed with pattern yyyyMM. The month returned is Calendar.MONTH
     * as read, which is zero-based (the first month is 0), while getTopExpenseYearMonth and
     * getEndYearMonthOf add 1.
     */
    public Pair<Integer, Integer> getTopIncomeYearMonth() {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        String yearMonth = itemDao.getTopIncomeMonth(bookLocalId);
        Calendar calendar = DateUtils.parseDate(yearMonth, "yyyyMM");
        return new Pair<>(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    public Pair<Integer, Integer> getTopExpenseYearMonth() {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        String yearMonth = itemDao.getTopExpenseMonth(bookLocalId);
        Calendar calendar = DateUtils.parseDate(yearMonth, "yyyyMM");
        // Adding 1 turns Calendar's zero-based month into 1..12, so the sixth month is returned as
        // 6 rather than 5.
        return new Pair<>(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    public Pair<Integer, Integer> getEndYearMonthOf(int itemType) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        String yearMonth = itemDao.getTopMonthByType(bookLocalId, itemType);
        Calendar calendar = DateUtils.parseDate(yearMonth, "yyyyMM");
        return new Pair<>(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Takes the book from BookService; sumIncomeForBook runs the same dao sum for a book the
     * caller names.
     */
    public double sumIncome(long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return sumIncomeForBook(bookLocalId, beginTime, endTime);
    }

    public double sumIncomeForBook(long bookLocalId, long beginTime, long endTime) {
        return itemDao.sumIncomeInRange(bookLocalId, beginTime, endTime);
    }

    /**
     * Mirrors sumIncome for expenses, with the book again taken from BookService.
     */
    public double sumExpense(long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return sumExpenseForBook(bookLocalId, beginTime, endTime);
    }

    public double sumExpenseForBook(long bookLocalId, long beginTime, long endTime) {
        return itemDao.sumExpenseInRange(bookLocalId, beginTime, endTime);
    }

    /**
     * No book or user is passed, so the dao's getMonthlyDailyTotals alone decides which rows go
     * into each per-day Triple.
     */
    public List<Triple<Long, Double, Double>> getDailyTotals(int year, int month) {
        return itemDao.getMonthlyDailyTotals(year, month);
    }

    public List<Triple<Long, Double, Double>> getMonthlyTotals(long start, long end) {
        return itemDao.getMonthlyTotals(start, end);
    }

    /**
     * Unlike the sums around it, this takes the book from UserSession.getCurrentBookLocalId rather
     * than BookService.getCurrentBookId.
     */
    public double sumByCategory(int type, long beginTime, long endTime) {
        long bookLocalId = UserSession.getInstance().getCurrentBookLocalId();
        return itemDao.sumMoneyByTypeGroup(bookLocalId, type, beginTime, endTime);
    }

    /**
     * The current book id is passed as the bookLocalId argument of getIncomeCategoryDataForBook.
     */
    public List<CategoryData> getIncomeCategoryData(long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return getIncomeCategoryDataForBook(bookLocalId, beginTime, endTime);
    }

    /**
     * Every itemType returned must exist in CategoryLevel1Cache, and its typeColor must be a string
     * Color.parseColor accepts, otherwise it throws IllegalArgumentException.
     */
    public List<CategoryData> getIncomeCategoryDataForBook(long bookLocalId, long beginTime, long endTime) {
        long userId = UserSession.getInstance().getUserId();
        // Each dao row holds one category's total and item count. The row is joined with the
        // cached level-1 category for its typeValue to get the icon, color and typeValue, while
        // the title is the type name stored on the items.
        List<DbCategoryData> cats = itemDao.getIncomeCategorySummary(userId, bookLocalId, beginTime, endTime);
        List<CategoryData> categories = new ArrayList<>();
        for (DbCategoryData cat : cats) {
            CategoryData c = new CategoryData();
            CategoryLevel1Bean l1Bean = CategoryLevel1Cache.getInstance().getByTypeValue(cat.itemType);
            c.icoResId = AppUtils.getTypeBigDrawableId(l1Bean.typeValue);
            c.title = cat.itemTypeName;
            c.color = Color.parseColor(l1Bean.typeColor);
            c.num = cat.money;
            c.typeValue = l1Bean.typeValue;
            c.itemCount = cat.itemCount;
            categories.add(c);
        }
        return categories;
    }

    /**
     * Same mapping as getIncomeCategoryDataForBook, over the dao's getCategorySummary rows.
     */
    public List<CategoryData> getCategorySummary(long beginTime, long endTime) {
        List<CategoryData> categories = new ArrayList<>();
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        long userId = UserSession.getInstance().getUserId();
        List<DbCategoryData> cats = itemDao.getCategorySummary(userId, bookLocalId, beginTime, endTime);
        for (DbCategoryData cat : cats) {
            CategoryData c = new CategoryData();
            CategoryLevel1Bean l1Bean = CategoryLevel1Cache.getInstance().getByTypeValue(cat.itemType);
            c.icoResId = AppUtils.getTypeBigDrawableId(l1Bean.typeValue);
            c.title = cat.itemTypeName;
            c.color = Color.parseColor(l1Bean.typeColor);
            c.num = cat.money;
            c.typeValue = l1Bean.typeValue;
            c.itemCount = cat.itemCount;
            categories.add(c);
        }
        return categories;
    }

    /**
     * Same mapping as getCategorySummary, but over the dao's getPositiveCategorySummary rows for
     * the current book and user.
     */
    public List<CategoryData> getCategoryBreakdown(long beginTime, long endTime) {
        List<CategoryData> categories = new ArrayList<>();
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        long userId = UserSession.getInstance().getUserId();
        List<DbCategoryData> cats = itemDao.getPositiveCategorySummary(userId, bookLocalId, beginTime, endTime);
        for (DbCategoryData cat : cats) {
            CategoryData c = new CategoryData();
            CategoryLevel1Bean l1Bean = CategoryLevel1Cache.getInstance().getByTypeValue(cat.itemType);
            c.icoResId = AppUtils.getTypeBigDrawableId(l1Bean.typeValue);
            c.title = cat.itemTypeName;
            c.color = Color.parseColor(l1Bean.typeColor);
            c.num = cat.money;
            c.typeValue = l1Bean.typeValue;
            c.itemCount = cat.itemCount;
            categories.add(c);
        }
        return categories;
    }

    /**
     * The book is BookService's current one; itemType and both time bounds are passed to the dao
     * unchanged.
     */
    public List<Item> getItemsByType(int itemType, long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.findItemsByTypeInRange(bookLocalId, itemType, beginTime, endTime);
    }

    public List<Item> getItemsInRange(long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.findItemsInRange(bookLocalId, beginTime, endTime);
    }

    public double sumItemsByType(int itemType, long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.sumMoneyByTypeInRange(bookLocalId, itemType, beginTime, endTime);
    }

    /**
     * Same dao sum as sumItemsByType, but for a book id given by the caller instead of the current
     * book.
     */
    public double sumByBookAndType(long bookId, int itemType, long beginTime, long endTime) {
        return itemDao.sumMoneyByTypeInRange(bookId, itemType, beginTime, endTime);
    }

    /**
     * dataType is passed to the dao unchanged; each pair holds a level-1 category and the dao's
     * total for it.
     */
    public List<android.util.Pair<CategoryLevel1Bean, Double>> getCategoryAmounts(long bookId, long fromTime, long toTime, boolean dataType) {
        return itemDao.getCategoryTotals(bookId, fromTime, toTime, dataType);
    }

    /**
     * Returns whatever getTopItemByType picks for the current book, type and range.
     */
    public Item getFirstItemByType(int itemType, long beginTime, long endTime) {
        long bookLocalId = BookService.getInstance().getCurrentBookId();
        return itemDao.getTopItemByType(bookLocalId, itemType, beginTime, endTime);
    }

    /**
     * Builds the selected categories in the user's saved order. The order string is split on '|',
     * and each named typeValue is taken out of a map keyed by typeValue and appended. Categories
     * the string did not name come after, defaults first and then the rest. When no order string
     * is saved (null or ""), the dao's list is returned as is.
     */
    public List<CategoryLevel1Bean> getSortedCategories(long userId, boolean isIncome) {
        List<CategoryLevel1Bean> categories = CategoryLevel1Dao.getInstance().querySelected(userId, isIncome);
        String categoryOrder;
        if (isIncome) {
            categoryOrder = UserSession.getInstance().getIncomeCateOrder();
        } else {
            categoryOrder = UserSession.getInstance().getOutcomeCateOrder();
        }

        List<CategoryLevel1Bean> defaultCategories;
        if (!TextUtils.isEmpty(categoryOrder)) {
            defaultCategories = new ArrayList<>();
            // split drops trailing empty strings, so the trailing '|' written by saveCategoryOrder
            // yields no empty element: "3|1|" gives {"3", "1"}. A non-numeric part makes
            // Integer.parseInt throw NumberFormatException.
            String[] strings = categoryOrder.split("\\|");
            Map<Integer, CategoryLevel1Bean> latestMap = new HashMap<Integer, CategoryLevel1Bean>();
            for (CategoryLevel1Bean category : categories) {
                // Categories that share a typeValue collapse into the last one put.
                latestMap.put(category.getTypeValue(), category);
            }

            for (int i = 0; i < strings.length; i++) {
                // remove is used rather than get, so a typeValue listed twice matches only once.
                // It also means whatever stays in the map afterwards is exactly the set of
                // categories the order did not name.
                CategoryLevel1Bean latest = latestMap.remove(Integer.parseInt(strings[i]));
                if (latest != null) {
                    defaultCategories.add(latest);
                }
            }
            List<CategoryLevel1Bean> defaultList = new ArrayList<CategoryLevel1Bean>();
            List<CategoryLevel1Bean> otherList = new ArrayList<CategoryLevel1Bean>();
            // Leftovers come out in HashMap iteration order, not the dao's order. Example:
            // typeValues 1 to 4 where only 4 is a default, with order "3|1|", give 3, 1, 4, 2.
            for (Map.Entry<Integer, CategoryLevel1Bean> entry : latestMap.entrySet()) {
                if (entry.getValue().isDefault()) {
                    defaultList.add(entry.getValue());
                } else {
                    otherList.add(entry.getValue());
                }
            }
            defaultCategories.addAll(defaultList);
            defaultCategories.addAll(otherList);
        } else {
            defaultCategories = categories;
        }
        return defaultCategories;
    }

    /**
     * A null or empty list changes nothing, not even the selection reset. Otherwise resetSelection
     * runs first for this user and kind, then each listed category gets its alias, selected and
     * renamed flags written back. The order string is rebuilt from the list with '|' after every
     * typeValue, so 3 then 1 gives "3|1|".
     */
    public void saveCategoryOrder(boolean isIncome, long userId, List<RequestItemType> categories) {
        if (!CollectionUtils.isEmpty(categories)) {
            CategoryLevel1Dao.getInstance().resetSelection(userId, isIncome);
            StringBuilder builder = new StringBuilder();
            for (RequestItemType category : categories) {
                builder.append(category.typeValue).append("|");
                CategoryLevel1Dao.getInstance().updateAliasAndFlags(userId, category.typeAlias, category.selected, category.hasRenamed, category.typeValue);
            }
            if (isIncome) {
                UserSession.getInstance().setIncomeCateOrder(builder.toString());
            } else {
                UserSession.getInstance().setOutcomeCateOrder(builder.toString());
            }
        }
    }

    /**
     * Converts getOrderedCategories' result with CategoryLevel1Bean.format; a null list gives an
     * empty result rather than null.
     */
    public List<RequestItemType> getCategoryRequests(long userId, boolean isIncome) {
        List<RequestItemType> result = new ArrayList<RequestItemType>();
        List<CategoryLevel1Bean> l1Beans = getOrderedCategories(userId, isIncome);
        if (l1Beans != null) {
            for (CategoryLevel1Bean l1Bean : l1Beans) {
                result.add(CategoryLevel1Bean.format(l1Bean));
            }
        }
        return result;
    }

    /**
     * Uses the same ordering rule as getSortedCategories, but starts from the dao's queryDefaults
     * instead of querySelected.
     */
    public List<CategoryLevel1Bean> getOrderedCategories(long userId, boolean isIncome) {
        List<CategoryLevel1Bean> l1Beans = CategoryLevel1Dao.getInstance().queryDefaults(userId, isIncome);
        List<CategoryLevel1Bean> sorted;
        String categoryOrder;
        if (isIncome) {
            categoryOrder = UserSession.getInstance().getIncomeCateOrder();
        } else {
            categoryOrder = UserSession.getInstance().getOutcomeCateOrder();
        }

        if (!TextUtils.isEmpty(categoryOrder)) {
            sorted = new ArrayList<>();
            String[] strings = categoryOrder.split("\\|");
            Map<Integer, CategoryLevel1Bean> latestMap = new HashMap<Integer, CategoryLevel1Bean>();
            for (CategoryLevel1Bean category : l1Beans) {
                latestMap.put(category.getTypeValue(), category);
            }

            for (int i = 0; i < strings.length; i++) {
                CategoryLevel1Bean latest = latestMap.remove(Integer.parseInt(strings[i]));
                if (latest != null) {
                    sorted.add(latest);
                }
            }
            List<CategoryLevel1Bean> defaultList = new ArrayList<CategoryLevel1Bean>();
            List<CategoryLevel1Bean> otherList = new ArrayList<CategoryLevel1Bean>();
            for (Map.Entry<Integer, CategoryLevel1Bean> entry : latestMap.entrySet()) {
                if (entry.getValue().isDefault()) {
                    defaultList.add(entry.getValue());
                } else {
                    otherList.add(entry.getValue());
                }
            }
            sorted.addAll(defaultList);
            sorted.addAll(otherList);
        } else {
            sorted = l1Beans;
        }
        return sorted;
    }

    public List<CategoryLevel1Bean> getAllCategories(long userId, boolean isIncome) {
        return CategoryLevel1Dao.getInstance().queryCustom(userId, isIncome);
    }

    public boolean hasCategories(long userId, boolean isIncome) {
        return CategoryLevel1Dao.getInstance().hasCustom(userId, isIncome);
    }

    public void initCategories() {
        CategorySeeder.syncCategories();
    }

    public CategoryLevel1Bean getDefaultCategory(boolean isIncome) {
        return CategoryLevel1Dao.getInstance().queryFirstByTypeFlag(isIncome);
    }

    public CategoryLevel1Bean getCategoryByType(int typeValue) {
        return CategoryLevel1Dao.getInstance().queryLastByType(typeValue);
    }

    /**
     * Sums income for UserSession's current book id, not BookService's.
     */
    public double getTotalIncome() {
        return BillsBookItemDao.getInstance().sumIncomeByBook(UserSession.getInstance().getCurrentBookLocalId());
    }

    /**
     * Same category mapping as the other summaries, here for one year and month of the given book,
     * with true passed as the dao's last argument.
     */
    public List<CategoryData> getMonthCategoryData(long bookLocalId, int year, int month) {
        List<DbCategoryData> cats = itemDao.getMonthCategorySummary(bookLocalId, year, month, true);
        List<CategoryData> categories = new ArrayList<>();
        for (DbCategoryData orig : cats) {
            CategoryData c = new CategoryData();
            CategoryLevel1Bean cat = CategoryLevel1Cache.getInstance().getByTypeValue(orig.itemType);
            c.icoResId = AppUtils.getTypeBigDrawableId(cat.typeValue);
            c.title = orig.itemTypeName;
            c.color = Color.parseColor(cat.typeColor);
            c.num = orig.money;
            c.typeValue = cat.typeValue;
            c.itemCount = orig.itemCount;
            categories.add(c);
        }
        return categories;
    }

    /**
     * Items of bookId are moved to sameBook, carrying sameBook's global id, before bookId is
     * deleted, so no item is left on a removed book. If the deleted book was the current one,
     * sameBook becomes current. isSync is passed through to both dao calls, and book listeners are
     * notified last.
     */
    public void deleteBookWithItems(long bookId, long sameBook, boolean isSync) {
        long bookGlobalId = bookDao.getBookIdByLocalId(sameBook);
        BillsBookItemDao.getInstance().reassignBook(bookId, sameBook, bookGlobalId, isSync);
        bookDao.deleteBook(bookId, false, isSync);
        if (BookService.getInstance().getCurrentBookId() == bookId) {
            UserSession.getInstance().setCurrentBookLocalId(sameBook);
        }
        ChangeNotifier.getInstance().notifyBookChange();
    }

    /**
     * Deletes the user's synced local books whose globalId no longer appears in the server list.
     * Only globalIds above 0 are considered. Example: local {5, 7, 9} against server {5, 9} leaves
     * {7}, which goes to deleteSyncedBooks. When the user has no synced books, serverBooks is not
     * read at all.
     */
    public void removeStaleBooks(long userId, List<ResponseBook> serverBooks) {
        List<Book> localBooks = BookDao.getInstance().listSyncedBooks(userId);
        if (localBooks.size() != 0) {
            Set<Long> localGlobalIds = new HashSet<>();
            for (Book localBook : localBooks) {
                if (localBook.getGlobalId() > 0) {
                    localGlobalIds.add(localBook.getGlobalId());
                }
            }
            for (ResponseBook serverBook : serverBooks) {
                // Removing an id that is not in the set does nothing, so server books unknown
                // locally are ignored.
                localGlobalIds.remove(serverBook.globalId);
            }
            BookDao.getInstance().deleteSyncedBooks(localGlobalIds, userId);
        }
    }

    /**
     * Same rule as removeStaleBooks, applied to the items returned by the dao's getSyncedItems
     * for userId.
     */
    public void removeStaleItems(long userId, List<ResponseItem> serverItems) {
        List<Item> syncedItems = BillsBookItemDao.getInstance().getSyncedItems(userId);
        if (syncedItems.size() != 0) {
            Set<Long> localGlobalSet = new HashSet<>();
            for (Item item : syncedItems) {
                if (item.getGlobalId() > 0) {
                    localGlobalSet.add(item.getGlobalId());
                }
            }
            for (ResponseItem requestItem : serverItems) {
                localGlobalSet.remove(requestItem.globalId);
            }
            BillsBookItemDao.getInstance().deleteSyncedByGlobalIds(localGlobalSet, userId);
        }
    }

    /**
     * Stores server books for userId in one transaction, which a failure rolls back and passes on.
     * Each book is updated by (user_id, globalId) when present, otherwise inserted. A null or empty
     * list does nothing.
     */
    public void saveBooks(long userId, List<ResponseBook> books) {
        if (!CollectionUtils.isEmpty(books)) {
            SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
            db.beginTransaction();
            try {
                for (ResponseBook responseBook : books) {
                    // Every column is filled from the parsed Book except user_id, which comes from
                    // the argument, and isSync, which is fixed at 1 because the row now matches
                    // the server.
                    Book book = Book.parse(responseBook);
                    ContentValues values = new ContentValues();
                    values.put("globalId", book.getGlobalId());
                    values.put("bookId", book.getBookId());
                    values.put("bookName", book.getBookName());
                    values.put("bookType", book.getBookType());
                    values.put("bookCreate", book.getBookCreate());
                    values.put("user_id", userId);
                    values.put("isSync", 1);
                    values.put("isDel", book.isDel());
                    values.put("budget", book.getBudget());
                    // bookImage and bookCover are written only when non-empty, so on update an
                    // empty server value leaves the stored image in place.
                    if(!TextUtils.isEmpty(book.getBookImage())) {
                        values.put("bookImage", book.getBookImage());
                    }
                    values.put("budgetTimeDay", book.getBudgetTimeDay());
                    values.put("isBudgetAlert", book.getIsBudgetAlert());
                    values.put("itemCount", book.getItemCount());
                    values.put("currency", book.getCurrency());
                    values.put("exchange_rate", book.getExchangeRate());
                    if(!TextUtils.isEmpty(book.getBookCover())) {
                        values.put("bookCover", book.getBookCover());
                    }
                    values.put("server_update_time", book.getServerUpdateTime());
                    // existsBook matches any row for this user and globalId, but the update also
                    // requires isSync!=0. A row still marked unsynced locally is therefore neither
                    // overwritten nor duplicated by an insert.
                    if (existsBook(userId, book.getGlobalId())) {
                        db.update("BillsBook", values, "user_id=? AND globalId=? AND isSync!=0", new String[]{String.valueOf(userId), String.valueOf(book.getGlobalId())});
                    } else {
                        // globalId is given as SQLiteDatabase.insert's nullColumnHack, which only
                        // matters for an empty ContentValues; here values always holds the columns
                        // set above.
                        db.insert("BillsBook", "globalId", values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores server items for userId in one transaction, following the same pattern as saveBooks.
     * Rows that are found and synced are updated by (user_id, globalId), and other ids are
     * inserted. A failure is printed, rethrown and rolled back by endTransaction, and a null or
     * empty list does nothing.
     */
    public void saveItems(long userId, List<ResponseItem> items) {
        if (!CollectionUtils.isEmpty(items)) {
            SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
            db.beginTransaction();
            try {
                for (ResponseItem responseItem : items) {
                    Item item = Item.parse(responseItem);
                    ContentValues values = new ContentValues();
                    values.put("itemId", item.getItemId());
                    values.put("globalId", item.getGlobalId());
                    values.put("itemType", item.getItemType());
                    values.put("itemMoney", item.getItemMoney());
                    if(!TextUtils.isEmpty(item.getItemPic())) {
                        values.put("itemPic", item.getItemPic());
                    }
                    values.put("bookId", item.getBookId());
                    values.put("user_id", userId);
                    values.put("customDate", item.isCustomDate());
                    values.put("itemTypeName", item.getItemTypeName());
                    values.put("itemCreate", item.getItemCreate());
                    values.put("isSync", 1);
                    values.put("isDel", item.isDel());
                    values.put("remark", item.getRemark());
                    values.put("itemCreateYMD", item.getItemCreateYMD());
                    values.put("server_update_time", item.getServerUpdateTime());
                    // bookLocalId is looked up from the server book id in the local books table.
                    // That lookup only finds books already stored, so saveBooks must run before
                    // saveItems for the same download. When the server book id is 0 or below, the
                    // column is left out.
                    if (responseItem.bookId > 0) {
                        long bookLocalId = getBookIdByGlobalId(responseItem.bookId);
                        values.put("bookLocalId", bookLocalId);
                    }
                    // As with books, an item still marked unsynced locally is left untouched,
                    // because the update needs isSync!=0 and existsItem stops the insert.
                    if (existsItem(userId, item.getGlobalId())) {
                        db.update("BillsBookItem", values, "user_id=? AND globalId=? AND isSync!=0", new String[]{String.valueOf(userId), String.valueOf(item.getGlobalId())});
                    } else {
                        // serverCreate and serverCreateYMD are written only on insert, so later
                        // updates keep the first stored server creation values.
                        values.put("serverCreate", item.getServerCreate());
                        values.put("serverCreateYMD", item.getServerCreateYMD());
                        db.insert("BillsBookItem", "globalId", values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Notifies the content resolver on the URI that ChangeNotifier builds for the action name,
     * with no observer to skip; the actions used here are bookListChanged and categoryTj.
     */
    private void notifyChange(String action) {
        TimiApplication.appContext.getContentResolver().notifyChange(ChangeNotifier.buildUri(action), null);
    }

    public int getBookCount() {
        return bookDao.countBooks();
    }

    public boolean hasBook(long bookLocalId) {
        return BookDao.getInstance().existsForUser(bookLocalId);
    }

    /**
     * Returns 0 when bookDao has no first book, otherwise that book's local id.
     */
    public long getDefaultBookId() {
        Book book = BookDao.getInstance().getFirstBook();
        return book != null ? book.getId() : 0;
    }

    /**
     * When a listed book's id equals BookService's current book id, that id is written to
     * UserSession as the current book local id before the list is returned.
     */
    public List<Book> getAllBooks() {
        List<Book> books = bookDao.listBooks();
        for (Book book : books) {
            if (BookService.getInstance().getCurrentBookId() == book.getId()) {
                UserSession.getInstance().setCurrentBookLocalId(book.getId());
            }
        }

        return books;
    }

    public void saveCategory(CategoryLevel1Bean category) {
        CategoryLevel1Dao.getInstance().updateByUserAndType(category);
    }

    /**
     * True only when bookDao reports all books synced and itemDao finds no unsynced items; &&
     * skips the item query when the books already fail.
     */
    public boolean isFullySynced() {
        return bookDao.isAllSynced() && itemDao.hasNoUnsyncedItems();
    }

    /**
     * Maps a book's local row id to its server book id; getBookIdByGlobalId below maps the other
     * way, both through bookDao.
     */
    public long getBookGlobalId(long bookLocalId) {
        return bookDao.getBookIdByLocalId(bookLocalId);
    }

    public long getBookIdByGlobalId(long bookGlobalId) {
        return bookDao.getLocalIdByBookId(bookGlobalId);
    }

    public Item getItemById(long bookLocalId) {
        return itemDao.getItemById(bookLocalId);
    }

    public void updateBookCover(long bookLocalId, boolean isBookCover, String local) {
        bookDao.updateBookImageById(bookLocalId, isBookCover, local);
    }

    /**
     * Falls back from the book's localImage to its bookImage and then to the bundled
     * "background1.png". It returns null only when no book has that local id.
     */
    public String getBookImage(long bookLocalId) {
        String localImage = null;
        Book localBook = bookDao.getBookById(bookLocalId);
        if (localBook != null) {
            localImage = localBook.getLocalImage();
            if(TextUtils.isEmpty(localImage)) {
                localImage = localBook.getBookImage();
            }
            if (TextUtils.isEmpty(localImage)) {
                localImage = "background1.png";
            }
        }
        return localImage;
    }

    public Book getBookById(long bookLocalId) {
        return bookDao.getBookById(bookLocalId);
    }

    /**
     * isAsc is passed through to the dao, which decides the order of the book's items.
     */
    public List<Item> getBookItems(long bookLocalId, boolean isAsc) {
        return itemDao.getItemsByBook(bookLocalId, isAsc);
    }

    public List<Item> getItemsForPeriod(long bookLocalId, long beginTime, long endTime) {
        return itemDao.findItemsByBookInRange(bookLocalId, beginTime, endTime);
    }

    public List<Item> getUserItemsInRange(long from, long to) {
        return itemDao.findItemsByUserInRange(from, to);
    }

    /**
     * Groups the book's items in the range by day and totals each day as (income, expense). An
     * itemType of 0 or below counts as income and anything above as expense. The day key is the
     * millisecond time of the Calendar that CleanerCalendar.getDay returns for the item's create
     * time. Example: one day with a type 0 item of 50 and a type 3 item of 20 gives (50.0, 20.0).
     * Days without items get no entry.
     */
    public Map<Long, android.util.Pair<Double, Double>> getDailyAmounts(long bookLocalId, long beginTime, long endTime) {
        List<Item> items = getItemsForPeriod(bookLocalId, beginTime, endTime);
        Map<Long, android.util.Pair<Double, Double>> dailyMonis = new HashMap<>();
        for (Item item : items) {
            long day = CleanerCalendar.getDay(item.getItemCreate()).getTimeInMillis();
            android.util.Pair<Double, Double> pair = dailyMonis.get(day);
            boolean isIncome = item.getItemType() <= 0;
            if (pair == null) {
                pair = new android.util.Pair<>(0d, 0d);
            }
            if (isIncome) {
                // Pair is immutable, so each addition builds a new Pair, which is then put back
                // under the same day key.
                pair = new android.util.Pair<>(pair.first + item.getItemMoney(), pair.second);
            } else {
                pair = new android.util.Pair<>(pair.first, pair.second + item.getItemMoney());
            }
            dailyMonis.put(day, pair);
        }
        return dailyMonis;
    }

    /**
     * Same per-day grouping as getDailyAmounts, but over getUserItemsInRange's items instead of
     * one book's.
     */
    public Map<Long, android.util.Pair<Double, Double>> getUserDailyAmountsInRange(long from, long to) {
        List<Item> items = getUserItemsInRange(from, to);
        Map<Long, android.util.Pair<Double, Double>> dailyMonis = new HashMap<>();
        for (Item item : items) {
            long day = CleanerCalendar.getDay(item.getItemCreate()).getTimeInMillis();
            android.util.Pair<Double, Double> pair = dailyMonis.get(day);
            boolean isIncome = item.getItemType() <= 0;
            if (pair == null) {
                pair = new android.util.Pair<>(0d, 0d);
            }
            if (isIncome) {
                pair = new android.util.Pair<>(pair.first + item.getItemMoney(), pair.second);
            } else {
                pair = new android.util.Pair<>(pair.first, pair.second + item.getItemMoney());
            }
            dailyMonis.put(day, pair);
        }
        return dailyMonis;
    }

    /**
     * Keeps one side of getDailyAmounts for each day: first when isIncome, second otherwise. Days
     * whose chosen total is exactly 0 are left out, so a day of (50.0, 0.0) maps to 50.0 for
     * income and has no entry for expense.
     */
    public Map<Long, Double> getDailyAmountSums(long bookLocalId, boolean isIncome, long beginTime, long endTime) {
        Map<Long, Double> amounts = new HashMap<>();
        Map<Long, android.util.Pair<Double, Double>> dailyMonis = getDailyAmounts(bookLocalId, beginTime, endTime);
        for (Long day : dailyMonis.keySet()) {
            android.util.Pair<Double, Double> pair = dailyMonis.get(day);
            if (isIncome) {
                if (pair.first != 0d) {
                    amounts.put(day, pair.first);
                }
            } else if (pair.second != 0d) {
                amounts.put(day, pair.second);
            }
        }
        return amounts;
    }

    public double getBookBudget(long bookLocalId) {
        return bookDao.getBudget(bookLocalId);
    }

    public void setBookBudget(long bookLocalId, double budget) {
        bookDao.updateBudget(bookLocalId, budget);
    }

    public int getBudgetTimeDay(long bookLocalId) {
        return bookDao.getBudgetTimeDay(bookLocalId);
    }

    public void setBudgetTimeDay(long bookLocalId, int newTimeDay) {
        bookDao.updateBudgetTimeDay(bookLocalId, newTimeDay);
    }

    /**
     * Sets the globalId from IdGenerator, using the current user id and the book's bookCreate,
     * then inserts the book. The return value is insertBook's result, which assignDefaultBook
     * treats as a usable id only when it is above 0.
     */
    public long addBook(Book book) {
        long timeStamp = book.getBookCreate();
        long globalId = IdGenerator.create(UserSession.getInstance().getUserId(), timeStamp);
        book.setGlobalId(globalId);
        return bookDao.insertBook(book);
    }

    /**
     * Listeners on the bookListChanged URI are notified only after the dao update has run.
     */
    public void updateBookInfo(long bookLocalId, String bookName, String bookImage, String bookCover, String currency) {
        bookDao.updateBookInfo(bookLocalId, bookName, bookImage, bookCover, currency);
        notifyChange("bookListChanged");
    }

    public void updateBookSyncFlag(long localId, boolean isSync) {
        bookDao.deleteBook((int)localId, true, isSync);
    }

    /**
     * Saves the item first, then notifies twice: the categoryTj content URI and ChangeNotifier's
     * item change.
     */
    public void addItem(Item item) {
        BillsBookItemDao.getInstance().saveItem(item);
        notifyChange("categoryTj");
        ChangeNotifier.getInstance().notifyItemChange();
    }

    /**
     * Removal goes through the dao's deleteOrMarkItem; listeners are notified the same two ways as
     * in addItem.
     */
    public void deleteItem(long localId) {
        BillsBookItemDao.getInstance().deleteOrMarkItem(localId);
        notifyChange("categoryTj");
        ChangeNotifier.getInstance().notifyItemChange();
    }

    /**
     * Book images come first, then item images. The list returned by listPendingImages is extended
     * in place and returned.
     */
    public List<RequestUploadImage> getPendingUploads() {
        List<RequestUploadImage> images = BookDao.getInstance().listPendingImages();
        images.addAll(BillsBookItemDao.getInstance().getLocalImageUploads());
        return images;
    }

    /**
     * A typeOfObj of 2 stores localImage as a book image by book id, and 3 stores it as an item
     * picture by local id; any other value does nothing.
     */
    public void updateLocalField(long serverId, int typeOfObj, long localId, String localImage) {
        switch (typeOfObj) {
            case 2:
                BookDao.getInstance().updateBookImageByBookId(localId, localImage);
                break;
            case 3:
                BillsBookItemDao.getInstance().updateItemPic(localId, localImage);
                break;
        }
    }

    /**
     * For each dao pair, first is passed as the new and second as the old book local id to
     * updateBookIdByLocalId, with one call per pair.
     */
    public void reassignItems(long userId) {
        List<android.util.Pair<Long, Long>> bookLocalIdPairs = itemDao.getBookLocalIdPairs(userId);
        for (android.util.Pair<Long, Long> pair : bookLocalIdPairs) {
            Long newLocalId = pair.first, oldLocalId = pair.second;
            itemDao.updateBookIdByLocalId(newLocalId, oldLocalId);
        }
    }

    /**
     * Moves the book to userId and then its items, using the same defaultBookId for both dao
     * calls.
     */
    public void updateBookStatus(long defaultBookId, long userId) {
        bookDao.reassignUser(defaultBookId, userId);
        itemDao.reassignUser(defaultBookId, userId);
    }

    public List<Item> getExpenseItems(long bookLocalId, long beginTime, long endTime) {
        return itemDao.getExpenseItems(bookLocalId, beginTime, endTime);
    }

    public List<Item> getIncomeItems(long bookLocalId, long beginTime, long endTime) {
        return itemDao.getIncomeItems(bookLocalId, beginTime, endTime);
    }

    /**
     * Returns the newest server_update_time across the user's books and items, or 0 when the user
     * has none.
     */
    public long getLastSyncTime(long userId) {
        // Reads the top server_update_time of each table with ORDER BY DESC and LIMIT 1, and keeps
        // the larger. A table with no rows for the user leaves lastTime as it was, so books at 300
        // and items at 450 give 450.
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        long lastTime = 0;
        Cursor cursor = db.query(
                "BillsBook",
                new String[]{"server_update_time"},
                "user_id=?", new String[]{String.valueOf(userId)}, null, null,
                "server_update_time DESC",
                "1"
        );
        if (cursor.moveToFirst()) {
            lastTime = cursor.getLong(0);
        }
        cursor.close();
        cursor = db.query(
                "BillsBookItem",
                new String[]{"server_update_time"},
                "user_id=?", new String[]{String.valueOf(userId)}, null, null,
                "server_update_time DESC",
                "1"
        );
        if (cursor.moveToFirst()) {
            long newTime = cursor.getLong(0);
            lastTime = Math.max(lastTime, newTime);
        }
        cursor.close();
        return lastTime;
    }

    /**
     * Books to upload are rows with isSync 0 or with no server bookId yet (bookId 0). All columns
     * are read so that bookFromCursor finds every column it needs.
     */
    public List<Book> getUnsyncedBooks(long userId) {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        List<Book> bookList = new ArrayList<Book>();
        Cursor cursor = db.query(
                "BillsBook",
                null,
                "user_id=? AND (isSync=0 OR bookId=0)", new String[] {String.valueOf(userId)},
                null, null,
                null
        );
        if (cursor.moveToFirst()) {
            do {
                Book book = BillManager.bookFromCursor(cursor);
                bookList.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return bookList;
    }

    /**
     * Items to upload are rows with isSync 0 or itemId 0, but only when bookId is above 0.
     * applyBookSyncResults sets that bookId from the server, so items of a book the server has not
     * accepted yet wait for a later round.
     */
    public List<Item> getUnsyncedItems(long userId) {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        List<Item> itemList = new ArrayList<Item>();
        Cursor cursor = db.query(
                "BillsBookItem",
                null,
                "user_id=? AND (isSync=0 OR itemId=0) AND bookId>0", new String[]{String.valueOf(userId)},
                null, null,
                null
        );
        if (cursor.moveToFirst()) {
            do {
                Item item = BillManager.itemFromCursor(cursor);
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    /**
     * Collects every update first, then applies them all in one transaction that rolls back and
     * rethrows on failure. For each server book with globalId above 0, the local book gets the
     * server bookId and isSync 1, and each of its items gets that bookId. When the server marks
     * the book deleted (isDelete 1), those items are also set to isSync 1 and isDel 1. Responses
     * with globalId 0 or below change nothing.
     */
    public void applyBookSyncResults(long userId, List<ResponseBook> books) {
        List<android.util.Pair<Long, ContentValues>> bookUpdates = new ArrayList<>(),
                itemUpdates = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            ResponseBook book = books.get(i);
            RequestBook requestBook = book.requestBook;
            // The local book is found through the request's bookId, using the same bookDao lookup
            // as getBookIdByGlobalId.
            long orig = getBookIdByGlobalId(requestBook.bookId);
            // The range 0 to Long.MAX_VALUE takes every item of the book, whatever its time.
            List<Item> items = getItemsForPeriod(orig, 0, Long.MAX_VALUE);
            ContentValues bookValues = new ContentValues();
            // One ContentValues object is shared by every item of this book, so all of its items
            // receive identical values.
            ContentValues itemValues = new ContentValues();
            if (book.globalId > 0) {
                bookValues.put("bookId", book.bookId);
                bookValues.put("isSync", 1);
                itemValues.put("bookId", book.bookId);
                if (book.isDelete == 1) {
                    itemValues.put("isSync", 1);
                    itemValues.put("isDel", 1);
                }
                for (Item item : items) {
                    itemUpdates.add(new android.util.Pair<>(item.getGlobalId(), itemValues));
                }
                // The book row is matched by the globalId it was sent with in the request, not the
                // one in the response.
                bookUpdates.add(new android.util.Pair<>(requestBook.globalId, bookValues));
            }
        }
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
        db.beginTransaction();
        try {
            for (android.util.Pair<Long, ContentValues> pair : bookUpdates) {
                long globalId = pair.first;
                ContentValues values = pair.second;
                // Rows are matched by globalId alone, without user_id, in both update loops.
                db.update("BillsBook", values, "globalId=?", new String[]{String.valueOf(globalId)});
            }
            for (android.util.Pair<Long, ContentValues> pair : itemUpdates) {
                long globalId = pair.first;
                ContentValues values = pair.second;
                db.update("BillsBookItem", values, "globalId=?", new String[]{String.valueOf(globalId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Items are matched by the request's globalId. A response with globalId 0 (not taken by the
     * server) leaves its row unsynced.
     */
    public void applyItemSyncResults(long userId, List<ResponseItem> items) {
        List<android.util.Pair<Long, ContentValues>> updates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ResponseItem item = items.get(i);
            RequestItem requestItem = item.requestItem;
            ContentValues values = new ContentValues();
            if (item.globalId != 0) {
                // Writing the server's itemId back means the row no longer matches itemId=0 in
                // getUnsyncedItems, and isSync 1 removes it from the isSync=0 test as well.
                values.put("itemId", item.itemId);
                values.put("isSync", 1);
                updates.add(new android.util.Pair<>(requestItem.globalId, values));
            }
        }
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
        db.beginTransaction();
        try {
            for (android.util.Pair<Long, ContentValues> pair : updates) {
                long globalId = pair.first;
                ContentValues values = pair.second;
                db.update("BillsBookItem", values, "globalId=?", new String[]{String.valueOf(globalId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Any row for the user and globalId counts, whatever its isSync or isDel; saveBooks uses this
     * to choose between update and insert.
     */
    public boolean existsBook(long userId, long globalId) {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        Cursor cursor = db.rawQuery(replaceTableNames("SELECT 1 FROM :tb1 WHERE user_id=? AND globalId=?", "BillsBook"), new String[]{String.valueOf(userId), String.valueOf(globalId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Same existence test on BillsBookItem, which saveItems uses to choose between update and
     * insert.
     */
    public boolean existsItem(long userId, long globalId) {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        Cursor cursor = db.rawQuery(replaceTableNames("SELECT 1 FROM :tb1 WHERE user_id=? AND globalId=?", "BillsBookItem"), new String[]{String.valueOf(userId), String.valueOf(globalId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Replaces each placeholder :tbN with the Nth argument, counting from 1, so ("SELECT 1 FROM
     * :tb1", "BillsBook") gives "SELECT 1 FROM BillsBook". A null sql or an empty argument list
     * returns sql unchanged.
     */
    protected String replaceTableNames(String sql, String... args) {
        if (args != null && args.length > 0 && sql != null) {
            for (int i=0; i<args.length; i++) {
                sql = sql.replace(":tb" + (i+1), args[i]);
            }
        }
        return sql;
    }

    /**
     * Copies the BillsBook row the cursor is on into a Book. The cursor's projection must include
     * every column read here, since getColumnIndex returns -1 for a column it lacks. isSync and
     * isDel become true for any nonzero value.
     */
    public static Book bookFromCursor(Cursor cursor) {
        Book book = new Book();
        book.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        book.setBookId(cursor.getLong(cursor.getColumnIndex("bookId")));
        book.setGlobalId(cursor.getLong(cursor.getColumnIndex("globalId")));
        book.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
        book.setBookType(cursor.getInt(cursor.getColumnIndex("bookType")));
        book.setBookCreate(cursor.getLong(cursor.getColumnIndex("bookCreate")));
        book.setBudget(cursor.getDouble(cursor.getColumnIndex("budget")));
        book.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
        book.setBookImage(cursor.getString(cursor.getColumnIndex("bookImage")));
        book.setBudgetTimeDay(cursor.getInt(cursor.getColumnIndex("budgetTimeDay")));
        book.setIsBudgetAlert(cursor.getInt(cursor.getColumnIndex("isBudgetAlert")));
        book.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        book.setLocalImage(cursor.getString(cursor.getColumnIndex("localImage")));
        book.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        book.setExchangeRate(cursor.getString(cursor.getColumnIndex("exchange_rate")));
        book.setServerUpdateTime(cursor.getLong(cursor.getColumnIndex("server_update_time")));
        book.setSync(cursor.getInt(cursor.getColumnIndex("isSync")) != 0);
        book.setDel(cursor.getInt(cursor.getColumnIndex("isDel")) != 0);
        return book;
    }

    /**
     * Copies one BillsBookItem row into an Item, with the same column requirement as
     * bookFromCursor.
     */
    public static Item itemFromCursor(Cursor cursor) {
        Item item = new Item();
        long itemId = cursor.getLong(cursor.getColumnIndex("itemId"));
        // itemId is set only when it is above 0, so a row not yet accepted by the server leaves
        // the Item's own default in place.
        if (itemId > 0) {
            item.setItemId(itemId);
        }
        item.setID(cursor.getLong(cursor.getColumnIndex("ID")));
        item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        item.setGlobalId(cursor.getLong(cursor.getColumnIndex("globalId")));
        item.setItemType(cursor.getInt(cursor.getColumnIndex("itemType")));
        item.setItemMoney(cursor.getDouble(cursor.getColumnIndex("itemMoney")));
        item.setItemCreate(cursor.getLong(cursor.getColumnIndex("itemCreate")));
        item.setItemCreateYMD(cursor.getString(cursor.getColumnIndex("itemCreateYMD")));
        item.setServerCreate(cursor.getLong(cursor.getColumnIndex("serverCreate")));
        item.setServerCreateYMD(cursor.getString(cursor.getColumnIndex("serverCreateYMD")));
        item.setBookId(cursor.getLong(cursor.getColumnIndex("bookId")));
        item.setBookLocalId(cursor.getLong(cursor.getColumnIndex("bookLocalId")));
        item.setCustomDate(cursor.getInt(cursor.getColumnIndex("customDate")) != 0);
        item.setItemPic(cursor.getString(cursor.getColumnIndex("itemPic")));
        item.setLocalImage(cursor.getString(cursor.getColumnIndex("localImage")));
        item.setItemTypeName(cursor.getString(cursor.getColumnIndex("itemTypeName")));
        String remark = cursor.getString(cursor.getColumnIndex("remark"));
        // A remark stored as SQL null or as the literal text "null" is not copied, so the Item
        // keeps its default remark.
        if (remark != null && !"null".equals(remark)) {
            item.setRemark(remark);
        }
        item.setServerUpdateTime(cursor.getLong(cursor.getColumnIndex("server_update_time")));
        item.setSync(cursor.getInt(cursor.getColumnIndex("isSync")) != 0);
        item.setDel(cursor.getInt(cursor.getColumnIndex("isDel")) != 0);
        return item;
    }

    /**
     * Replaces all category budgets of the book: the delete runs first, then each budget's own
     * ContentValues is inserted. An empty list therefore clears the book's budgets, and budgets
     * must not be null.
     */
    public void saveCategoryBudgets(long localId, List<BookCategoryBudget> budgets) {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
        db.delete("book_category_budget", "book_local_id=?", new String[]{String.valueOf(localId)});
        for (BookCategoryBudget budget : budgets) {
            ContentValues values = budget.toContentValues();
            db.insert("book_category_budget", null, values);
        }
    }

    /**
     * Deletes only the single budget row matching both the book and the category typeValue.
     */
    public void deleteCategoryBudget(long localId, int typeValue) {
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
        db.delete("book_category_budget", "book_local_id=? AND category_type_value=?", new String[]{String.valueOf(localId), String.valueOf(typeValue)});
    }

    /**
     * Returns an empty list when the book has no budget rows; each row is turned into a budget by
     * BookCategoryBudget.valueOf.
     */
    public List<BookCategoryBudget> getCategoryBudgets(long localId) {
        List<BookCategoryBudget> budgetList = new ArrayList<>();
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        Cursor cursor = db.query("book_category_budget", null, "book_local_id=?", new String[]{String.valueOf(localId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                BookCategoryBudget budget = BookCategoryBudget.valueOf(cursor);
                budgetList.add(budget);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return budgetList;
    }

    /**
     * Builds one budget per expense category, in the order getSortedCategories gives with false. A
     * category uses its stored budget when one exists, otherwise a new BookCategoryBudget for the
     * book and typeValue with 0 as its amount argument. The list then goes through
     * CollectionUtils.filter with a Comparable that ranks each budget.
     */
    public List<BookCategoryBudget> getMergedCategoryBudgets(final long bookId) {
        final List<BookCategoryBudget> budgets = getInstance().getCategoryBudgets(bookId);
        List<CategoryLevel1Bean> catCandidates = getInstance().getSortedCategories(UserSession.getInstance().getUserId(), false);
        List<BookCategoryBudget> catBudgets = Transformer.foreach(catCandidates, new Transformer.One2One<CategoryLevel1Bean, BookCategoryBudget>() {
            // Each category is mapped through toBudget, so catBudgets lines up one-to-one with
            // catCandidates.
            @Override
            public BookCategoryBudget transform(CategoryLevel1Bean v) {
                return toBudget(v);
            }

            // Scans the stored budgets in order, and the first one with the same typeValue is
            // returned.
            public BookCategoryBudget toBudget(CategoryLevel1Bean bean) {
                for (BookCategoryBudget budget : budgets) {
                    if (budget.categoryTypeValue == bean.typeValue) {
                        return budget;
                    }
                }
                BookCategoryBudget budget = new BookCategoryBudget(bookId, bean.typeValue, 0);
                return budget;
            }
        });
        List<BookCategoryBudget> sortedBudgets = CollectionUtils.filter(catBudgets, new Comparable<BookCategoryBudget>() {
            // compareTo ignores ordering against any other budget and returns rank for the budget
            // it is given, so only whether its value is above zero counts.
            @Override
            public int compareTo(BookCategoryBudget v) {
                return rank(v);
            }

            public int rank(BookCategoryBudget budget) {
                // 0 for categories with a budget set, -1 otherwise
                return budget.value > 0 ? 0 : -1;
            }
        });
        return sortedBudgets;
    }

    /**
     * Adds up the values of all stored budgets of the book; with none the sum is 0.
     */
    public double sumCategoryBudgets(long localId) {
        double sum = 0;
        for (BookCategoryBudget budget : getCategoryBudgets(localId)) {
            sum += budget.value;
        }
        return sum;
    }

    /**
     * Reads the current user's category_level_1 row for that typeValue straight from the table. It
     * returns null when there is none and the first row when there are several.
     */
    public CategoryLevel1Bean getCategoryLevel1ByType(int typeValue) {
        CategoryLevel1Bean bean = null;
        long userId = UserSession.getInstance().getUserId();
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();
        Cursor cursor = db.query("category_level_1", null, "user_id=? AND typeValue=?", new String[]{String.valueOf(userId), String.valueOf(typeValue)}, null, null, null);
        if (cursor.moveToFirst()) {
            bean = CategoryLevel1Bean.valueOf(cursor);
        }
        cursor.close();
        return bean;
    }

    public boolean hasGuestItems() {
        return itemDao.hasGuestItems();
    }

    /**
     * Remark matches come first, followed by type-name matches not already among them. removeAll
     * relies on Item.equals to spot an item found both ways.
     */
    public List<Item> getMergedItems(long bookLocalId, String keyword) {
        List<Item> remarkItems = itemDao.searchItemsByRemark(bookLocalId, keyword);
        List<Item> typeItems = itemDao.searchItemsByTypeName(bookLocalId, keyword);
        typeItems.removeAll(remarkItems);
        remarkItems.addAll(typeItems);
        return remarkItems;
    }
}
