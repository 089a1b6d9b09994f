/*
 * Reads level-one categories from category_level_1 through one lazily created instance. The helper
 * is taken from the application when it is set, and otherwise built from the application context.
 * Each row becomes a bean through CategoryLevel1Bean.valueOf.
 */
package com.aldator.timiclient.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.model.CategoryLevel1Bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
    private static CategoryDao instance;
    private BillsBookDbHelper dbHelper = TimiApplication.helper;

    protected CategoryDao(Context context) {
        if (dbHelper == null)
            dbHelper = BillsBookDbHelper.getInstance(context);
    }

    /**
     * The instance is created on the first call; later calls return that same object.
     */
    public static CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao(TimiApplication.appContext);
        }
        return instance;
    }

    /**
     * 获取所有分类
     *
     * @return 所有一级分类
     */
    public List<CategoryLevel1Bean> getAll() {
        return queryByCondition(null, null);
    }

    /**
     * A null condition and null args select every row, in whatever order SQLite returns.
     */
    private List<CategoryLevel1Bean> queryByCondition(String cause, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("category_level_1",
                null,
                cause,
                args,
                null, null, null);

        List<CategoryLevel1Bean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            CategoryLevel1Bean item = CategoryLevel1Bean.valueOf(cursor);
            list.add(item);
        }
        cursor.close();
        return list;
    }
}
