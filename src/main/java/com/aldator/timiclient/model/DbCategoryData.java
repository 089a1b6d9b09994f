package com.aldator.timiclient.model;

/**
 * One row of a per-category sum read from the database: type value, type name (alias first),
 * summed money and number of items.
 */
public class DbCategoryData {
    public int itemType;
    public String itemTypeName;
    public double money;
    public int itemCount;

    public DbCategoryData(int itemType, String itemTypeName, double money, int itemCount) {
        this.itemType = itemType;
        this.itemTypeName = itemTypeName;
        this.money = money;
        this.itemCount = itemCount;
    }
}
