/*
 * Book record from the server, with the same fields as RequestBook plus updateTime.
 */
package com.aldator.timiclient.network.model;

public class ResponseBook extends ResponseBase {

    public long bookId;

    public long globalId;

    public String bookName;

    public int bookType;

    public long bookCreate;

    public double budget;

    public int isBudgetAlert;

    public int budgetTimeDay;

    public String bookCover;

    public String bookImage;

    public String currency;

    public String exchange_rate;

    public int isDelete;

    public long updateTime;
    /**
     * Transient, so serialization skips it. It links a RequestBook to this response in memory
     * only.
     */
    public transient RequestBook requestBook;

}
