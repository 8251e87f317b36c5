package com.chad.library.adapter.base.entity;

/**
 * Working replacement of BaseRecyclerViewAdapterHelper 2.x MultiItemEntity: a row that names its
 * own view type for BaseMultiItemQuickAdapter.
 */
public interface MultiItemEntity {
    int getItemType();
}
