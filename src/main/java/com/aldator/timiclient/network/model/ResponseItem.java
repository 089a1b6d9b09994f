/*
 * Item record from the server, with the same fields as RequestItem plus updateTime.
 */
package com.aldator.timiclient.network.model;

public class ResponseItem extends ResponseBase {
    public long itemId;

    public long globalId;

    public long bookId;

    public double itemMoney;

    public String itemPic;

    public int itemType;

    public String itemTypeName;

    public long itemCreate;

    public String remark;

    public int isCustom;

    public int isDelete;

    public long updateTime;

    /**
     * Transient link to a RequestItem, held in memory only and skipped by serialization.
     */
    public transient RequestItem requestItem;

}
