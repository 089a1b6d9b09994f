/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, not served here): a small RecyclerView adapter base.
 * com.chad.library.adapter.base.entity.MultiItemEntity: an item that says which of a
 * BaseMultiItemQuickAdapter's layouts shows it.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
