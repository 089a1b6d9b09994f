/*
 * Base for DAOs that share one database helper, kept on the application class and created on first
 * construction if absent.
 */
package com.aldator.timiclient.db.dao;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.BillsBookDbHelper;

public class BaseDao {
    protected transient BillsBookDbHelper dbHelper;

    /**
     * Double-checked under the class lock, so concurrent first constructions create the shared
     * helper only once.
     */
    protected BaseDao() {
        if (TimiApplication.helper == null) {
            synchronized (BaseDao.class) {
                if (null == TimiApplication.helper) {
                    TimiApplication.helper = BillsBookDbHelper.getInstance(TimiApplication.appContext);
                }
            }
        }
        dbHelper = TimiApplication.helper;
    }

    /**
     * Placeholders ":tb1", ":tb2" and so on take the tables in order. For example, ":tb1" with
     * "items" yields "items". Null input returns the SQL unchanged.
     */
    protected String replaceTables(String originalSql, String... tables) {
        if (null == tables || tables.length < 1 || null == originalSql) {
            return originalSql;
        }
        String sql = originalSql;
        for (int i = 0; i < tables.length; ++i) {
            sql = sql.replace(":tb" + (i + 1), tables[i]);
        }
        return sql;
    }

    protected boolean intToBoolean(int num) {
        return 0 != num;
    }
}
