/*
 * Holds the budget amount of one category type within one book and maps it to and from a database
 * row through the book_local_id, category_type_value and value columns.
 */
package com.aldator.timiclient.model;

import android.content.ContentValues;
import android.database.Cursor;

public class BookCategoryBudget {
    public long _id;
    public long bookLocalId;
    public int categoryTypeValue;
    public double value;

    public BookCategoryBudget(long bookLocalId, int categoryTypeValue, double value) {
        // Uses -1 as _id when no row id is known yet.
        this(-1, bookLocalId, categoryTypeValue, value);
    }

    public BookCategoryBudget(long _id, long bookLocalId, int categoryTypeValue, double value) {
        this._id = _id;
        this.bookLocalId = bookLocalId;
        this.categoryTypeValue = categoryTypeValue;
        this.value = value;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("book_local_id", bookLocalId);
        values.put("category_type_value", categoryTypeValue);
        values.put("value", value);
        return values;
    }

    public static BookCategoryBudget valueOf(Cursor cursor) {
        // Reads no id column, so the result always carries _id -1 from the three-argument
        // constructor; the Cursor must already sit on a row.
        return new BookCategoryBudget(cursor.getLong(cursor.getColumnIndex("book_local_id")), cursor.getInt(cursor.getColumnIndex("category_type_value")), cursor.getDouble(cursor.getColumnIndex("value")));
    }
}
