/*
 * Adapts a list of DataHolder items to a RecyclerView, picking each row's layout through a static
 * registry of creators keyed by the item's class hash code. Binding stores a weak link from each
 * item back to its holder, and attach and detach events keep the set of holders currently on
 * screen. The setData variants replace the list and then do one of three things: notify a full
 * change, notify ranges worked out from the old size, or wait with retries while the RecyclerView
 * is computing layout.
 */
package com.obsatec.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class RecyclerViewAdapter2 extends RecyclerView.Adapter<RecyclerViewAdapter2.ViewHolder> {

    /**
     * Shared by all adapters, with keys taken from getItemViewType, so each DataHolder subclass in
     * use needs a creator stored under its class's hashCode before its rows are created.
     */
    public static SparseArray<ViewHolderCreator> CREATORS = new SparseArray<>();

    protected ArrayList<DataHolder> mDatas;
    protected HashSet<ViewHolder> mViewHolders = new HashSet<>();

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CREATORS.get(viewType).create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataHolder dataHolder = mDatas.get(position);
        holder.bind(dataHolder);
        // Weak, so the item does not keep the holder alive; getViewHolder returns null once the
        // holder is collected.
        dataHolder.mViewHolder = new WeakReference<>(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item of the same DataHolder subclass shares one view type.
        return mDatas.get(position).getClass().hashCode();
    }

    public void notifyDataSetChangedSafety() {
        // Any Throwable is swallowed, so setData keeps the new list even when the notify fails.
        try {
            notifyDataSetChanged();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only holders on screen are kept, since detached ones are removed below.
        mViewHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mViewHolders.remove(holder);
    }

    public ArrayList<DataHolder> getData() {
        return mDatas;
    }

    public void setData(ArrayList<DataHolder> datas) {
        mDatas = datas;
        notifyDataSetChangedSafety();
    }

    public void setData(final int oldSize, final int immutableCount, final ArrayList<DataHolder> datas) {
        mDatas = datas;
        try {
            // Example: going from oldSize 5 to 8 items inserts 3 at position 5, while going from 8
            // down to 5 removes 3 starting at the new size 5.
            final int nSize = datas.size() - oldSize;
            if (nSize > 0) {
                notifyItemRangeInserted(oldSize, nSize);
            } else if (nSize < 0) {
                notifyItemRangeRemoved(mDatas.size(), Math.abs(nSize));
            }
            // Rows before immutableCount are left as they are, and the max keeps the count at 0
            // when immutableCount exceeds the list size.
            notifyItemRangeChanged(immutableCount, Math.max(0, mDatas.size() - immutableCount));
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public void setData(final RecyclerView recyclerView, final int oldSize, final int immutableCount, final ArrayList<DataHolder> datas) {
        // When recyclerView is null, neither the list nor any notification changes.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.postDelayed(new Runnable() {
                private int tries = 0;

                @Override
                public void run() {
                    if (recyclerView.isComputingLayout()) {
                        tries++;
                        // tries is kept per update, so each update waits at most ten times.
                        if (tries < 10)
                            recyclerView.postDelayed(this, 100);
                    } else {
                        setData(oldSize, immutableCount, datas);
                    }
                }
            }, 100);
        } else if (recyclerView != null)
            setData(oldSize, immutableCount, datas);
    }

    public HashSet<ViewHolder> getViewHolders() {
        return mViewHolders;
    }

    public void saveToBundle(Context context, Bundle bundle) {
    }

    public void loadFromBundle(Context context, Bundle bundle) {
    }

    public interface ViewHolderCreator {
        ViewHolder create(ViewGroup parent);
    }

    public static abstract class DataHolder {
        private WeakReference<ViewHolder> mViewHolder = null;
        private Float mPositionY = null;

        public ViewHolder getViewHolder() {
            return mViewHolder == null ? null : mViewHolder.get();
        }

        public void setPositionY(Float y) {
            mPositionY = y;
        }

        public Float getPositionY() {
            return mPositionY;
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View view) {
            super(view);
        }

        public abstract void bind(DataHolder holder);
    }
}
