package com.chad.library.adapter.base;

import java.util.List;

/**
 * Working replacement of BaseRecyclerViewAdapterHelper 2.x BaseItemDraggableAdapter. The project
 * never turns dragging on, so it is the plain BaseQuickAdapter under the draggable name.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
