/*
 * Turns a RecyclerView into a three-column photo grid backed by PhotosViewAdapter, capped at nine
 * items. setData replaces the list. addPhoto appends unless the grid is full, and insertPhotoFirst
 * pushes out the last item when it is full. Both add paths then request a layout.
 */
package com.zhy.bylife.ui.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.ImageModel;
import com.zhy.bylife.ui.adapter.PhotosViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridHelper {

    private final RecyclerView recyclerView;
    private final PhotosViewAdapter adapter;

    private int maxCount = 9;

    /**
     * Sets up a vertical three-column grid that neither nest-scrolls nor takes focus. It then
     * binds a fresh adapter with clicks enabled.
     */
    public PhotoGridHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setFocusable(false);

        adapter = new PhotosViewAdapter(null);
        adapter.setClickable(true);
        adapter.bindToRecyclerView(this.recyclerView);
    }

    /**
     * Same setup as the other constructor, but the caller chooses whether items are clickable.
     */
    public PhotoGridHelper(RecyclerView recyclerView, boolean clickable){
        this.recyclerView = recyclerView;
        this.recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setFocusable(false);

        adapter = new PhotosViewAdapter(null);
        adapter.setClickable(clickable);
        adapter.bindToRecyclerView(this.recyclerView);
    }

    public void setItemListener(MessageSink listener) {
        adapter.setRemoveListener(listener);
    }

    public void clear(){
        adapter.setShowError();
    }

    public void setData(ArrayList<ImageModel> items) {
        if (items == null) {
            return;
        }
        // Lists longer than nine are cut to their first nine. subList is a view backed by the
        // caller's list, not a copy.
        if (items.size() > 9) {
            List<ImageModel> subItems = items.subList(0, 9);
            adapter.setNewData(subItems);
        } else {
            adapter.setNewData(items);
        }
    }

    public List<ImageModel> getData() {
        return adapter.getData();
    }

    public void addPhoto(ImageModel item) {
        // Once the count has reached maxCount, the new photo is dropped without notice.
        if (getCount() >= maxCount) {
            return;
        }
        adapter.addData(item);
        recyclerView.requestLayout();
    }

    public void insertPhotoFirst(ImageModel item) {
        // When the grid is full, the last item (index maxCount - 1) is removed first. So with 9
        // items, inserting one still leaves 9, with the new one at index 0.
        if (getCount() >= maxCount) {
            adapter.getData().remove(maxCount - 1);
            adapter.notifyItemRemoved(maxCount - 1);
        }
        adapter.addData(0, item);
        recyclerView.requestLayout();
    }

    public int getCount() {
        return adapter.getItemCount();
    }
}
