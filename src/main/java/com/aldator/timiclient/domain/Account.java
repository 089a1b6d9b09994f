/*
 * Plain mutable holder for one account entry: an id, a money amount, an integer type, a picture
 * string and a creation value, each read and written through a getter and setter pair that does no
 * checks.
 */
package com.aldator.timiclient.domain;

public class Account {
    private String itemId;
    private double itemMoney;
    private int itemType;
    private String itemPic;
    private long itemCreate;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public double getItemMoney() {
        return itemMoney;
    }

    public void setItemMoney(double itemMoney) {
        this.itemMoney = itemMoney;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemPic() {
        return itemPic;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public long getItemCreate() {
        return itemCreate;
    }

    public void setItemCreate(long itemCreate) {
        this.itemCreate = itemCreate;
    }
}
