/*
 * Serializable, cloneable record of an account book that combines identity (local Id, globalId,
 * bookId), display data (name, cover, images), budget settings, counters and sync flags. Many
 * constructors fill different subsets of fields, and each one that takes a cover maps null or the
 * text "null" to DEFAULT_BOOK_COVER. parse builds a fresh Book from a network ResponseBook, while
 * merge copies the same response fields onto an existing instance and keeps its local-only state.
 * setExchangeRate normalizes the rate to four decimals.
 */
package com.aldator.timiclient.domain;

import com.aldator.timiclient.network.model.ResponseBook;

import java.io.Serializable;
import java.util.Date;

/**
 * 账本model
 */
public class Book implements Serializable, Cloneable {
    /**
     * Also the field's initial value, so constructors without a cover argument keep it.
     */
    public static final String DEFAULT_BOOK_COVER = "book_cover_5.png";
    /**
     * Fixed so that Java serialization does not derive a new id when members change.
     */
    private static final long serialVersionUID = -5139502937379738438L;
    /**
     * Local row id, separate from bookId and globalId; only the constructors that take an id and
     * setId write it.
     */
    private long Id;
    private long globalId;
    private long bookId;
    /**
     * book name
     */
    private String bookName;
    /**
     * book type
     */
    private int bookType;
    /**
     * book cover, falls back to DEFAULT_BOOK_COVER
     */
    private String bookCover = DEFAULT_BOOK_COVER;
    private String bookImage;
    private String localImage;
    /**
     * create time in milliseconds
     */
    private long bookCreate = new Date().getTime();
    private long userId;
    /**
     * Plain flags; parse derives isDel from the response's integer isDelete.
     */
    private boolean isDel;
    private boolean isSync;

    private double budget;
    /**
     * Defaults to 1 for the no-argument constructor and for the others that do not set it.
     */
    private int budgetTimeDay = 1;
    private int isBudgetAlert;
    private int isAlert;
    private double pay;
    private int numberOfConsumption;
    private int numberOfFlash;
    private int itemCount;
    private String currency;
    /**
     * Normally holds a string already formatted by setExchangeRate, but the 18-argument
     * constructor assigns it unformatted.
     */
    private String exchange_rate;

    private String description;
    private int status;
    /**
     * Written by both setUpdateTime and setServerUpdateTime; parse fills it from the response's
     * updateTime.
     */
    private long serverUpdateTime;

    public Book() {
    }

    /**
     * Full constructor. A cover of null or "null" in any letter case, such as "NULL", becomes
     * DEFAULT_BOOK_COVER, while pay, globalId and description keep their defaults.
     */
    public Book(long id, long bookId, String bookName, int bookType, long bookCreate, long userId, boolean isSync, boolean isDel, double budget, String bookCover,
                String bookImage, String localImage, int budgetTimeDay, int isBudgetAlert, int isAlert, int itemCount, String currency, String exchange_rate) {
        this.Id = id;
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        this.bookCreate = bookCreate;
        this.userId = userId;
        this.isSync = isSync;
        this.isDel = isDel;
        this.budget = budget;
        if (bookCover == null || "null".equalsIgnoreCase(bookCover)) {
            this.bookCover = DEFAULT_BOOK_COVER;
        } else {
            this.bookCover = bookCover;
        }
        this.bookImage = bookImage;
        this.localImage = localImage;
        this.budgetTimeDay = budgetTimeDay;
        this.isBudgetAlert = isBudgetAlert;
        this.isAlert = isAlert;
        this.itemCount = itemCount;
        this.currency = currency;
        this.exchange_rate = exchange_rate;
    }

    /**
     * Sets only identity and budget settings; bookCover and bookCreate keep their field defaults,
     * so bookCreate is the time of construction.
     */
    public Book(long bookId, String bookName, double budget, int budgetTimeDay, int isBudgetAlert) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.budget = budget;
        this.budgetTimeDay = budgetTimeDay;
        this.isBudgetAlert = isBudgetAlert;
    }

    /**
     * Also sets pay, which only this constructor and the six-argument one without an id set.
     */
    public Book(long id, double budget, double pay, int budgetTimeDay, int isAlert, String bookName, long bookId, int bookType, String bookImage, String localImage, long bookCreate) {
        Id = id;
        this.budget = budget;
        this.pay = pay;
        this.budgetTimeDay = budgetTimeDay;
        this.isAlert = isAlert;
        this.bookName = bookName;
        this.bookId = bookId;
        this.bookType = bookType;
        this.bookImage = bookImage;
        this.localImage = localImage;
        this.bookCreate = bookCreate;
    }

    public Book(long id, long bookId, String bookName, int bookType, String bookImage, String localImage) {
        Id = id;
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        this.bookImage = bookImage;
        this.localImage = localImage;
    }

    public Book(double budget, double pay, int budgetTimeDay, int isAlert, String bookName, long bookCreate) {
        this.budget = budget;
        this.pay = pay;
        this.budgetTimeDay = budgetTimeDay;
        this.isAlert = isAlert;
        this.bookName = bookName;
        this.bookCreate = bookCreate;
    }

    /**
     * The only constructor that sets description, status and serverUpdateTime; bookCover keeps the
     * default.
     */
    public Book(long bookId, String bookName, int bookType, long bookCreate, long userId, double budget, String description, int status, long updateTime) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        this.bookCreate = bookCreate;
        this.userId = userId;
        this.budget = budget;
        this.description = description;
        this.status = status;
        this.serverUpdateTime = updateTime;
    }

    public Book(String bookName, int bookType, String bookCover, String bookImage, long bookCreate, double budget, long userId) {
        this.bookName = bookName;
        this.bookType = bookType;
        if (bookCover == null || "null".equalsIgnoreCase(bookCover)) {
            this.bookCover = DEFAULT_BOOK_COVER;
        } else {
            this.bookCover = bookCover;
        }
        this.bookImage = bookImage;
        this.bookCreate = bookCreate;
        this.budget = budget;
        this.userId = userId;
    }

    public Book(long bookId, String bookName, int bookType, String bookCover, String bookImage, long bookCreate,
                double budget, long userId, int budgetTimeDay, int isBudgetAlert, int isAlert) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        if (bookCover == null || "null".equalsIgnoreCase(bookCover) || "null".equalsIgnoreCase(bookCover)) {
            this.bookCover = DEFAULT_BOOK_COVER;
        } else {
            this.bookCover = bookCover;
        }
        this.bookImage = bookImage;
        this.bookCreate = bookCreate;
        this.budget = budget;
        this.userId = userId;
        this.budgetTimeDay = budgetTimeDay;
        this.isBudgetAlert = isBudgetAlert;
        this.isAlert = isAlert;
    }

    /**
     * Sets itemCount along with the budget settings; Id, globalId and the sync flags keep their
     * defaults.
     */
    public Book(long bookId, String bookName, int bookType, String bookCover, String bookImage, long bookCreate, double budget, int itemCount, String extra, int budgetTimeDay, int isBudgetAlert) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookType = bookType;
        if (bookCover == null || "null".equalsIgnoreCase(bookCover)) {
            this.bookCover = DEFAULT_BOOK_COVER;
        } else {
            this.bookCover = bookCover;
        }
        this.bookImage = bookImage;
        this.bookCreate = bookCreate;
        this.budget = budget;
        this.userId = userId;
        this.budgetTimeDay = budgetTimeDay;
        this.isBudgetAlert = isBudgetAlert;
        this.itemCount = itemCount;
    }


    /**
     * Minimal constructor for an id, a name and a cover, with the same null and "null" cover
     * fallback; bookCreate is the time of construction.
     */
    public Book(long bookId, String bookName, String bookCover) {
        this.bookId = bookId;
        this.bookName = bookName;
        if (bookCover == null || "null".equalsIgnoreCase(bookCover)) {
            this.bookCover = DEFAULT_BOOK_COVER;
        } else {
            this.bookCover = bookCover;
        }

    }

    /**
     * Shallow copy through Object.clone: primitives are copied and String fields share the same
     * immutable instances. If cloning throws, the stack trace is printed and null is returned.
     */
    @Override
    public Book clone() {
        Book r = null;
        try {
            r = (Book) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Returns null for a null response. Unlike merge, it also copies userId from requestUserId,
     * the update time and the delete flag. The cover goes through setBookCover, so a null cover
     * stays null instead of becoming the default.
     */
    public static Book parse(ResponseBook book) {
        Book result;
        if (book == null) {
            result = null;
        } else {
            result = new Book();
            result.setBookId(book.bookId);
            result.setGlobalId(book.globalId);
            result.setBookName(book.bookName);
            result.setBookType(book.bookType);
            result.setBookCreate(book.bookCreate);
            result.setBudget(book.budget);
            result.setIsBudgetAlert(book.isBudgetAlert);
            result.setBudgetTimeDay(book.budgetTimeDay);
            result.setBookCover(book.bookCover);
            result.setBookImage(book.bookImage);
            result.setCurrency(book.currency);
            // Goes through setExchangeRate, so "6.5" is stored as "6.5000" and an unparsable value
            // as "1.0000".
            result.setExchangeRate(book.exchange_rate);
            result.setUserId(book.requestUserId);
            result.setUpdateTime(book.updateTime);
            // isDelete is an integer: 0 means not deleted and any other value means deleted.
            result.setDel(book.isDelete != 0);
        }
        return result;
    }

    /**
     * Overwrites the response-owned fields in place and ignores a null response. Id, userId, the
     * update time, the delete and sync flags, localImage and the counters are left untouched.
     */
    public void merge(ResponseBook book) {
        if (book != null) {
            setGlobalId(book.globalId);
            setBookId(book.bookId);
            setBookName(book.bookName);
            setBookType(book.bookType);
            setBookCreate(book.bookCreate);
            setBudget(book.budget);
            setIsBudgetAlert(book.isBudgetAlert);
            setBudgetTimeDay(book.budgetTimeDay);
            setBookCover(book.bookCover);
            setBookImage(book.bookImage);
            setCurrency(book.currency);
            setExchangeRate(book.exchange_rate);
        }
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        this.Id = id;
    }

    public long getGlobalId() {
        return globalId;
    }

    public void setGlobalId(long globalId) {
        this.globalId = globalId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public long getBookCreate() {
        return bookCreate;
    }

    public void setBookCreate(long bookCreate) {
        this.bookCreate = bookCreate;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getBudget() {
        return budget;
    }

    public void setBudget(double budget) {
        this.budget = budget;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getServerUpdateTime() {
        return serverUpdateTime;
    }

    /**
     * Same effect as setServerUpdateTime; both write serverUpdateTime.
     */
    public void setUpdateTime(long updateTime) {
        this.serverUpdateTime = updateTime;
    }

    public String getBookCover() {
        return bookCover;
    }

    /**
     * No fallback here: null or "null" is stored as given, unlike in the constructors.
     */
    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookImage() {
        return bookImage;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }


    public int getNumberOfConsumption() {
        return numberOfConsumption;
    }

    public void setNumberOfConsumption(int numberOfConsumption) {
        this.numberOfConsumption = numberOfConsumption;
    }

    public String getLocalImage() {
        return localImage;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }


    public int getBudgetTimeDay() {
        return budgetTimeDay;
    }

    public void setBudgetTimeDay(int budgetTimeDay) {
        this.budgetTimeDay = budgetTimeDay;
    }

    public int getIsBudgetAlert() {
        return isBudgetAlert;
    }

    public void setIsBudgetAlert(int isBudgetAlert) {
        this.isBudgetAlert = isBudgetAlert;
    }

    public int getIsAlert() {
        return isAlert;
    }

    public void setIsAlert(int isAlert) {
        this.isAlert = isAlert;
    }

    public double getPay() {
        return pay;
    }

    public void setPay(double pay) {
        this.pay = pay;
    }

    public int getNumberOfFlash() {
        return numberOfFlash;
    }

    public void setNumberOfFlash(int numberOfFlash) {
        this.numberOfFlash = numberOfFlash;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExchangeRate() {
        return exchange_rate;
    }

    /**
     * Parses the input as a double and keeps four decimals, so "7" gives "7.0000" and "6.123456"
     * gives "6.1235"; the decimal separator follows the default locale. A null or non-numeric
     * input throws inside the try, and the rate then falls back to "1.0000".
     */
    public void setExchangeRate(String exchange_rate) {
        try {
            this.exchange_rate = String.format("%.4f", Double.valueOf(exchange_rate));
        } catch (Exception e) {
            e.printStackTrace();
            this.exchange_rate = "1.0000";
        }
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }
}
