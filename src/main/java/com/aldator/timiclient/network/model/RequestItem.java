/*
 * Copies one Item's fields into a flat request object through parse. The list overload converts
 * each item, in order, through the single-item overload.
 */
package com.aldator.timiclient.network.model;

import com.aldator.timiclient.domain.Item;

import java.util.ArrayList;
import java.util.List;

public class RequestItem {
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

    public static RequestItem parse(Item item) {
        RequestItem requestItem = new RequestItem();
        requestItem.itemId = item.getItemId();
        requestItem.globalId = item.getGlobalId();
        requestItem.bookId = item.getBookId();
        requestItem.itemMoney = item.getItemMoney();
        requestItem.itemPic = item.getItemPic();
        requestItem.itemType = item.getItemType();
        requestItem.itemTypeName = item.getItemTypeName();
        requestItem.itemCreate = item.getItemCreate();
        requestItem.remark = item.getRemark();
        // A set custom-date flag becomes 1 and an unset one becomes 0. The deletion flag on the
        // next line uses the same mapping.
        requestItem.isCustom = item.isCustomDate() ? 1 : 0;
        requestItem.isDelete = item.isDel() ? 1 : 0;
        return requestItem;
    }

    /**
     * Builds a new list with the same size and order as the input. An empty input gives an empty
     * list, and a null input throws NullPointerException in the loop.
     */
    public static List<RequestItem> parse(List<Item> items) {
        List<RequestItem> requestItems = new ArrayList<>();
        for (Item item : items) {
            requestItems.add(parse(item));
        }
        return requestItems;
    }

}
