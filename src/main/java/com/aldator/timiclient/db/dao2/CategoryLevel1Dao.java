/*
 * Reads and writes a user's first-level expense and income categories in category_level_1,
 * addressing rows by user_id and typeValue. The list queries split the two kinds by sign: income
 * filters on typeValue<=0 and expense on typeValue>0. The flags decide which lists a row appears
 * in: selected feeds querySelected, and isDefault with hasRenamed splits rows between
 * queryDefaults and queryCustom. toValues and fromCursor convert between bean and columns,
 * createTable builds the schema, and a lazily created singleton shares one instance.
 */
package com.aldator.timiclient.db.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldator.timiclient.db.dao.BaseDao;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 支出、收入的一级分类
 */

public class CategoryLevel1Dao extends BaseDao {



    /**
     * Writes every bean field, including the bean's id into the id column. The returned value is
     * the new row ID, or -1 on failure, as SQLiteDatabase.insert returns.
     */
    public long insert(CategoryLevel1Bean category) {
        return dbHelper.getWritableDatabase().insert("category_level_1", null, toValues(category));
    }

    /**
     * Removes both kinds of category for the user.
     */
    public void deleteByUserId(long userId) {
        dbHelper.getWritableDatabase().delete("category_level_1", "user_id=?", new String[]{String.valueOf(userId)});
    }

    /**
     * Overwrites every column of the rows matching the bean's user and typeValue. When no row
     * matches, nothing changes and nothing is inserted.
     */
    public void updateByUserAndType(CategoryLevel1Bean category) {
        ContentValues values = toValues(category);
        dbHelper.getWritableDatabase().update("category_level_1", values, "user_id=? AND typeValue=?",
                new String[]{String.valueOf(category.getUserId()), String.valueOf(category.getTypeValue())});
    }

    /**
     * Changes only the alias and the two flags, leaving name, icon and color as stored.
     */
    public void updateAliasAndFlags(long userId, String typeAlias, int selected, int hasRenamed, int typeValue) {
        ContentValues values = new ContentValues();
        values.put("typeAlias", typeAlias);
        values.put("selected", selected);
        values.put("hasRenamed", hasRenamed);
        dbHelper.getWritableDatabase().update("category_level_1", values, "user_id=? AND typeValue=?",
                new String[]{String.valueOf(userId), String.valueOf(typeValue)});
    }

    /**
     * Both passes clear the alias and hasRenamed. The first selects rows with isDefault=1, and the
     * second deselects rows with isDefault=0. With income=true both run on typeValue<=0, so
     * expense rows are untouched.
     */
    public void resetSelection(long userId, boolean income) {
        String where;
        if (income) {
            where = "user_id=? AND isDefault=? AND typeValue<=0";
        } else {
            where = "user_id=? AND isDefault=? AND typeValue>0";
        }
        ContentValues values = new ContentValues();
        values.put("typeAlias", "");
        values.put("selected", 1);
        values.put("hasRenamed", 0);
        dbHelper.getWritableDatabase().update("category_level_1", values, where,
                new String[]{String.valueOf(userId), "1"});

        ContentValues values2 = new ContentValues();
        values2.put("typeAlias", "");
        values2.put("selected", 0);
        values2.put("hasRenamed", 0);
        dbHelper.getWritableDatabase().update("category_level_1", values2, where,
                new String[]{String.valueOf(userId), "0"});
    }

    public CategoryLevel1Bean queryByUserAndType(long userId, int typeValue) {
        Cursor cursor = dbHelper.getReadableDatabase().query("category_level_1", null,
                "user_id=? AND typeValue=?", new String[]{String.valueOf(userId), String.valueOf(typeValue)},
                null, null, null);
        CategoryLevel1Bean result = null;
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Both kinds are sorted starting from the value nearest zero: income gives 0, -1, -2… and
     * expense gives 1, 2, 3….
     */
    public List<CategoryLevel1Bean> querySelected(long userId, boolean income) {
        List<CategoryLevel1Bean> result = new ArrayList<>();
        String where = "user_id=? AND selected=1 AND typeValue";
        String orderBy;
        if (income) {
            where += "<=0";
            orderBy = "typeValue DESC";
        } else {
            where += ">0";
            orderBy = "typeValue ASC";
        }
        Cursor cursor = dbHelper.getWritableDatabase().query("category_level_1", null, where,
                new String[]{String.valueOf(userId)}, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                CategoryLevel1Bean category = fromCursor(cursor);
                result.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * isDefault DESC puts default rows before renamed non-default ones, then the same nearest-zero
     * order as querySelected.
     */
    public List<CategoryLevel1Bean> queryDefaults(long userId, boolean income) {
        List<CategoryLevel1Bean> result = new ArrayList<>();
        String where = "user_id=? AND (isDefault=1 OR hasRenamed=1) AND typeValue";
        String orderBy;
        if (income) {
            where += "<=0";
            orderBy = "isDefault DESC, typeValue DESC";
        } else {
            where += ">0";
            orderBy = "isDefault DESC, typeValue ASC";
        }
        Cursor cursor = dbHelper.getWritableDatabase().query("category_level_1", null, where,
                new String[]{String.valueOf(userId)}, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                CategoryLevel1Bean category = fromCursor(cursor);
                result.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * When the flags hold 0 or 1, this returns exactly the rows of that kind that queryDefaults
     * leaves out.
     */
    public List<CategoryLevel1Bean> queryCustom(long userId, boolean income) {
        List<CategoryLevel1Bean> result = new ArrayList<>();
        String where = "user_id=? AND isDefault=0 AND hasRenamed=0 AND typeValue";
        String orderBy;
        if (income) {
            where += "<=0";
            orderBy = "typeValue DESC";
        } else {
            where += ">0";
            orderBy = "typeValue ASC";
        }
        Cursor cursor = dbHelper.getWritableDatabase().query("category_level_1", null, where,
                new String[]{String.valueOf(userId)}, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                CategoryLevel1Bean category = fromCursor(cursor);
                result.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Uses the same filter as queryCustom but only checks whether a first row exists.
     */
    public boolean hasCustom(long userId, boolean income) {
        String where = "user_id=? AND isDefault=0 AND hasRenamed=0 AND typeValue";
        if (income) {
            where += "<=0";
        } else {
            where += ">0";
        }
        Cursor cursor = dbHelper.getWritableDatabase().query("category_level_1", null, where,
                new String[]{String.valueOf(userId)}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Uses the session user and fixed typeValues: 0 for income and 1 for expense. Returns null
     * when that row does not exist.
     */
    public CategoryLevel1Bean queryFirstByTypeFlag(boolean income) {
        Cursor cursor;
        CategoryLevel1Bean result = null;
        if (income) {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    replaceTables("SELECT * FROM :tb1 WHERE user_id=? AND typeValue=0", new String[]{"category_level_1"}),
                    new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        } else {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    replaceTables("SELECT * FROM :tb1 WHERE user_id=? AND typeValue=1", new String[]{"category_level_1"}),
                    new String[]{String.valueOf(UserSession.getInstance().getUserId())});
        }
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Steps through every match and keeps the last one, in the cursor's unspecified order. Returns
     * null when nothing matches.
     */
    public  CategoryLevel1Bean queryLastByType(int typeValue) {
        Cursor cursor;
        CategoryLevel1Bean result = null;
        cursor = dbHelper.getReadableDatabase().rawQuery(
                replaceTables("SELECT * FROM :tb1 WHERE user_id=? AND typeValue=?", new String[]{"category_level_1"}),
               new String[]{String.valueOf(UserSession.getInstance().getUserId()), Integer.toString(typeValue)});
        while (cursor.moveToNext()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * COUNT returns one row even when nothing matches, so the result is true only for a positive
     * count.
     */
    public boolean hasCategories(long userId) {
        String where = "user_id=?";
        Cursor cursor = dbHelper.getReadableDatabase().query("category_level_1", new String[]{"COUNT(1)"},
                where, new String[]{String.valueOf(userId)},
                null, null, null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * _ID is never put, so the database assigns it on insert.
     */
    private ContentValues toValues(CategoryLevel1Bean category) {
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("typeName", category.getTypeName());
        values.put("typeAlias", category.getTypeAlias());
        values.put("typeIcon", category.getTypeIcon());
        values.put("typeColor", category.getTypeColor());
        values.put("typeValue", category.getTypeValue());
        values.put("selected", category.isSelected());
        values.put("other", category.isOther());
        values.put("user_id", category.getUserId());
        values.put("isDefault", category.isDefault());
        values.put("hasRenamed", category.isHasRenamed());

        return values;
    }

    /**
     * _ID is not read, so the bean's id comes from the separate id column.
     */
    private CategoryLevel1Bean fromCursor(Cursor cursor) {
        CategoryLevel1Bean category = new CategoryLevel1Bean();
        category.setId(cursor.getLong(cursor.getColumnIndex("id")));
        category.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
        category.setTypeAlias(cursor.getString(cursor.getColumnIndex("typeAlias")));
        category.setTypeIcon(cursor.getString(cursor.getColumnIndex("typeIcon")));
        category.setTypeColor(cursor.getString(cursor.getColumnIndex("typeColor")));
        category.setTypeValue(cursor.getInt(cursor.getColumnIndex("typeValue")));
        category.setSelected(intToBoolean(cursor.getInt(cursor.getColumnIndex("selected"))));
        category.setDefault(intToBoolean(cursor.getInt(cursor.getColumnIndex("isDefault"))));
        category.setHasRenamed(intToBoolean(cursor.getInt(cursor.getColumnIndex("hasRenamed"))));
        category.setOther(intToBoolean(cursor.getInt(cursor.getColumnIndex("other"))));
        category.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        return category;
    }


    /**
     * The private constructor below leaves getInstance as the only way to obtain an instance.
     */
    private static CategoryLevel1Dao instance = null;

    private CategoryLevel1Dao() {
    }

    public static CategoryLevel1Dao getInstance() {
        if (instance == null) {
            synchronized (CategoryLevel1Dao.class) {
                if (instance == null) {
                    instance = new CategoryLevel1Dao();
                }
            }
        }
        return instance;
    }

    /**
     * IF NOT EXISTS leaves an existing table unchanged on repeated calls. _ID is the autoincrement
     * key and id is a separate plain column. user_id is declared Varchar, while callers compare it
     * with numbers turned into strings.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS category_level_1 (_ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT 1,"+
                "id integer  DEFAULT 0,"+
                "typeName Varchar ,"+
                "typeAlias Varchar ,"+
                "typeIcon Varchar,"+
                "typeColor Varchar,"+
                "typeValue INTEGER DEFAULT 0,"+
                "selected Boolean DEFAULT 0,"+
                "isDefault Boolean DEFAULT false,"+
                "hasRenamed Boolean DEFAULT false,"+
                "other Boolean DEFAULT 0," +
                "user_id Varchar DEFAULT NULL)");
    }
}
