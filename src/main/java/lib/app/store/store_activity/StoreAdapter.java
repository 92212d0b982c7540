/*
 * Builds a list of app rows preceded by a one-pixel spacer and usually followed by a progress row
 * that requests the next page. mDatas mixes AppDataHolder entries with the Integer markers -1 for
 * the spacer and -2 for the progress row, and getItemType maps each entry to the view type
 * createHolder switches on. Binding the progress row records the current model count, tells the
 * delegate to load more, and posts a runnable that removes the last row 1500 ms later. setData
 * leaves out the progress row when the new model count equals the count recorded at the last
 * progress bind, so paging stops once a load adds no models.
 */
package lib.app.store.store_activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lib.app.store.models.AppModel;
import lib.app.store.utils.RecyclerViewAdapter;
import lib.app.store.view.ProgressViewHolder;

public class StoreAdapter extends RecyclerViewAdapter {

    public interface StoreAdapterDelegate {

        void onShowProgress();
    }

    /**
     * This Handler is static, so every adapter shares it. It is created on the first progress bind
     * and is tied to the looper of the thread doing that bind.
     */
    private static Handler mHandler = null;
    private int mToolbarHeight;
    /**
     * It starts at -1, so the first setData always adds a progress row, since no list size equals
     * -1.
     */
    private int mProgressModelsCount = -1;
    private StoreAdapterDelegate mStoreAdapterDelegate;
    /**
     * This flag is false only while a removal of the progress row is pending, and the runnable
     * does nothing unless it is false.
     */
    private boolean mIsProgressRemoved = true;

    public StoreAdapter(int toolbarHeight) {
        mToolbarHeight = toolbarHeight;
    }

    public void setData(ArrayList<AppModel> models) {

        mDatas = new ArrayList<>(models.size() + 1);

        mDatas.add(-1);

        int index = 0;

        for (AppModel model : models) {

            // Indices count app rows only, so the spacer at list position 0 does not shift them;
            // the first app row still gets index 0.
            mDatas.add(new AppViewHolder.AppDataHolder(index++, model));
        }

        // For example, the first load of 20 models adds a progress row, and binding it records 20.
        // A later load that again has 20 models omits the row, while a load with 40 models adds it
        // back.
        if (mProgressModelsCount != models.size()) {

            mDatas.add(-2);
        }

        // Setting this flag turns a removal already posted for the previous list into a no-op, so
        // it cannot drop the new list's last row.
        mIsProgressRemoved = true;

        notifyDataSetChangedSafety();
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {

            case -2: {

                holder = ProgressViewHolder.create(parent);

                break;
            }

            case -1: {

                Context context = parent.getContext();
                View view = new View(context);
                // The spacer fills the width and is 1 pixel high.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
                view.setLayoutParams(layoutParams);
                holder = new RecyclerView.ViewHolder(view) {};

                break;
            }

            case 0: {

                holder = AppViewHolder.create(parent);

                break;
            }
        }

        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {

        Object obj = mDatas.get(position);

        if (obj instanceof AppViewHolder.AppDataHolder) {

            ((AppViewHolder)holder).bind((AppViewHolder.AppDataHolder)obj);

        } else if (obj instanceof Integer && ((int)obj == -2)) {

            // The number of app rows at the moment paging was triggered; setData compares it with
            // the next list size.
            mProgressModelsCount = getModelsCountInDatas();

            if (mStoreAdapterDelegate != null) {

                mStoreAdapterDelegate.onShowProgress();
            }

            if (mHandler == null) {

                mHandler = new Handler();
            }

            mIsProgressRemoved = false;
            // If setData has not replaced the list within 1500 ms, the runnable removes the
            // progress row.
            mHandler.postDelayed(mProgressRunnable, 1500);
        }
    }

    @Override
    public int getItemType(int position) {

        Object obj = mDatas.get(position);

        if (obj instanceof AppViewHolder.AppDataHolder) {

            return 0;
        } else if (obj instanceof Integer) {

            // Markers return their own value, so -1 and -2 reach the matching cases in
            // createHolder.
            return (int) obj;
        } else {

            return -1;
        }
    }

    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The progress row is taken to be the last entry, and the size check keeps an empty
            // list from being indexed.
            if (!mIsProgressRemoved && mDatas.size() > 0) {
                mDatas.remove(mDatas.size() - 1);
                mIsProgressRemoved = true;
                notifyDataSetChangedSafety();
            }
        }
    };

    @Override
    public void saveToBundle(Context context, Bundle bundle) {



    }

    @Override
    public void loadFromBundle(Context context, Bundle bundle) {



    }

    /**
     * Only app rows are counted, not the spacer or progress markers; TabFragment uses this count
     * as the next page's offset.
     */
    public int getModelsCountInDatas() {

        int result = 0;

        if (mDatas != null) {

            for (Object obj : mDatas) {

                if (obj instanceof AppViewHolder.AppDataHolder) {

                    result++;
                }
            }
        }

        return result;
    }

    public void setStoreAdapterDelegate(StoreAdapterDelegate delegate) {

        mStoreAdapterDelegate = delegate;
    }
}
