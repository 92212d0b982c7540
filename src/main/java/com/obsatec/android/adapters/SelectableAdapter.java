/*
 * Keeps a per-adapter set of selected positions in a SparseBooleanArray and notifies the affected
 * rows so they redraw after toggling or clearing. Subclasses read the selection through isSelected
 * and getSelectedItems, and mToogleIndex holds the last toggled position.
 */
package com.obsatec.android.adapters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "SelectableAdapter";

    /**
     * Per instance, so each adapter keeps its own selection.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Stays -1 until the first toggleSelection call.
     */
    protected int mToogleIndex = -1;
    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public boolean isSelected(int position) {
        // Builds the whole key list on each call, so the cost grows with the size of the
        // selection.
        return getSelectedItems().contains(position);
    }

    public void toggleSelection(int index) {
        if (selectedItems.get(index, false)) {
            selectedItems.delete(index);
        } else {
            selectedItems.put(index, true);
        }
        mToogleIndex = index;
        notifyItemChanged(index);
    }

    public void clearSelection() {
        // The snapshot is taken before clearing so the previously selected rows can still be
        // notified.
        ArrayList<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            // Keys come out in ascending order, so the returned positions are sorted.
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void setSelectedItems(ArrayList<Integer> mSelected) {
        // Adds to the current selection without clearing it and without notifying any row.
        for(int position: mSelected){
            selectedItems.put(position, true);
        }
    }
}
