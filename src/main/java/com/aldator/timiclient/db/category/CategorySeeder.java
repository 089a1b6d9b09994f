/*
 * Brings the user's stored first-level categories up to a built-in catalogue revision.
 * syncCategories compares the revision saved in UserSession with a fixed one. When the saved one
 * is behind, it either merges each catalogue bean from DefaultCategories into the user's existing
 * rows through mergeCategory, or wipes those rows and inserts the whole catalogue. It then saves
 * the new revision, or 0 after a failure.
 */
package com.aldator.timiclient.db.category;

import android.text.TextUtils;

import com.aldator.timiclient.db.dao2.CategoryLevel1Dao;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.UserSession;

public class CategorySeeder {

    public static void syncCategories() {
        boolean update = false;
        int version = UserSession.getInstance().getCategoryUpgradeVersion();
        long userId = UserSession.getInstance().getUserId();
        int svrVer = 360;
        // Example: a saved 0 becomes 360 and triggers the rewrite, while a saved 360 or higher is
        // written back unchanged.
        if (version < svrVer) {
            update = true;
            version = svrVer;
        } else {
            update = false;
        }
        if (update) {
            CategoryLevel1Bean[] categories = DefaultCategories.defaultCategories();
            try {
                // Merging happens only for a signed-in user who already has rows; otherwise this
                // id's rows are deleted and the full catalogue is inserted fresh.
                if(UserSession.getInstance().isLoggedIn() && CategoryLevel1Dao.getInstance().hasCategories(userId)) {
                    for(CategoryLevel1Bean cat : categories) {
                        cat.setUserId(userId);
                        CategoryLevel1Bean dbCat = CategoryLevel1Dao.getInstance().queryByUserAndType(userId, cat.getTypeValue());
                        if(dbCat == null) {
                            CategoryLevel1Dao.getInstance().insert(cat);
                        } else {
                            // The fresh catalogue bean takes the stored row's selection and rename
                            // state, then overwrites the stored row matched by user and type
                            // value.
                            dbCat = mergeCategory(dbCat, cat);
                            CategoryLevel1Dao.getInstance().updateByUserAndType(dbCat);
                        }
                    }
                } else {
                    CategoryLevel1Dao.getInstance().deleteByUserId(userId);
                    for (CategoryLevel1Bean category : categories) {
                        category.setUserId(userId);
                        // On a fresh set, beans reporting isDefault start out selected.
                        if (category.isDefault()) {
                            category.setSelected(true);
                        }
                        CategoryLevel1Dao.getInstance().insert(category);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Saving 0 makes the next call redo the whole sync, since 0 is below 360.
                version = 0;
            }
        }
        UserSession.getInstance().setCategoryUpgradeVersion(version);
    }

    /**
     * Returns local after copying the stored row's selection onto it and setting its alias and
     * renamed flag. A type name of "自定义" on the stored row marks it as not renamable.
     */
    private static CategoryLevel1Bean mergeCategory(CategoryLevel1Bean server, CategoryLevel1Bean local) {
        boolean serverCanRenamed = !"自定义".equals(server.getTypeName());
        boolean serverSelected = server.isSelected();
        // The ternary binds after &&. On a renamable row with a non-empty alias, the alias counts
        // as renamed unless it is "编辑"; in every other case it counts as renamed unless it is
        // "自定义".
        boolean serverRenamed = !TextUtils.isEmpty(server.getTypeAlias()) && serverCanRenamed ?
                !"编辑".equals(server.getTypeAlias()) :
                !"自定义".equals(server.getTypeAlias());
        boolean localCanRenamed = local.isDefault();
        local.setSelected(serverSelected);
        // Combinations no branch matches leave the flags as the catalogue set them, for example a
        // non-renamable stored row paired with a default bean.
        if (serverCanRenamed && localCanRenamed && serverRenamed){
            //已重命名且为默认分类，不操作
        }else if (serverCanRenamed && localCanRenamed && !serverRenamed) {
            //未重命名，清除重命名标记
            local.setHasRenamed(false);
        } else if (serverCanRenamed && !localCanRenamed && serverRenamed && serverSelected) {
            //非默认分类且被选中，同步别名
            local.setTypeAlias(server.getTypeAlias());
            local.setHasRenamed(true);
        } else if (serverCanRenamed && !localCanRenamed &&

                !serverSelected) {
            //非默认分类且未被选中，清除重命名标记
            local.setHasRenamed(false);
        } else if (serverCanRenamed && !localCanRenamed &&
                !serverRenamed && serverSelected) {
            //非默认分类、未重命名且被选中，以名称作为别名
            local.setTypeAlias(server.getTypeName());
            local.setHasRenamed(true);
        } else if (!serverCanRenamed && !localCanRenamed &&
                serverRenamed && serverSelected) {
            //自定义分类，非默认且被选中，同步别名
            local.setTypeAlias(server.getTypeAlias());
            local.setHasRenamed(true);
        } else if (!serverCanRenamed && !localCanRenamed &&
                !serverSelected) {
            //自定义分类，非默认且未被选中，清除重命名标记
            local.setHasRenamed(false);
        }
        return local;
    }

}
