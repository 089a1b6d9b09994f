/*
 * Caches every level-1 category by its type value, loaded once from CategoryDao on first
 * getInstance call, so lookups need no database access.
 */
package com.aldator.timiclient.cache;

import com.aldator.timiclient.db.dao.CategoryDao;
import com.aldator.timiclient.model.CategoryLevel1Bean;

import java.util.HashMap;
import java.util.Map;

public class CategoryLevel1Cache {

    private static CategoryLevel1Cache instance;

    private Map<Integer, CategoryLevel1Bean> beansByType = new HashMap<>();

    // Indexes all level-1 categories by their type value
    protected CategoryLevel1Cache() {
        // A later category with the same typeValue replaces an earlier one.
        for (CategoryLevel1Bean bean : CategoryDao.getInstance().getAll()) {
            beansByType.put(bean.typeValue, bean);
        }
    }

    /**
     * Lazily builds the single instance; the map is never reloaded afterwards.
     */
    public static CategoryLevel1Cache getInstance() {
        if (instance == null) {
            instance = new CategoryLevel1Cache();
        }
        return instance;
    }

    /**
     * Returns null for a type value with no category.
     */
    public CategoryLevel1Bean getByTypeValue(int typeValue) {
        return beansByType.get(typeValue);
    }
}
