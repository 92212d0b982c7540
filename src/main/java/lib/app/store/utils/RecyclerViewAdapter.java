/*
 * Base adapter that forwards RecyclerView's create, bind and view-type calls to abstract hooks and
 * counts its items from mDatas, reporting zero while it is null. Subclasses also save and restore
 * their data through a Bundle.
 */
package lib.app.store.utils;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /***************** Protected *****************/
    protected ArrayList<Object> mDatas;
    /**
     * Holds the view holders currently attached to the window: each is added on attach and removed
     * on detach.
     */
    protected HashSet<RecyclerView.ViewHolder> mViewHolders = new HashSet<>();


    @Override
    public int getItemCount() {
        return (mDatas == null) ? 0 : mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    /**
     * Exceptions from notifyDataSetChanged, such as RecyclerView's error when it is notified
     * during layout or scrolling, are printed instead of thrown.
     */
    public void notifyDataSetChangedSafety() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }


    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemType(int index);

    public abstract void loadFromBundle(Context context, Bundle inState);

    public abstract void saveToBundle(Context context, Bundle outState);


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        mViewHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mViewHolders.remove(holder);
    }
}
