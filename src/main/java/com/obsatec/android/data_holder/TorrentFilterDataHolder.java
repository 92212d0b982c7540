/*
 * Holds the torrent list's chosen filter, sort key and sort direction, plus whether the filter or
 * sort drop-down is open, and draws them in one RecyclerView row through its ViewHolder. Tapping
 * either area toggles that drop-down and closes the other. The tap also records both areas'
 * positions into this model, redraws, and calls onClickListener. setFilter and setSort apply a
 * choice, close the drop-down, redraw through the last bound holder if it still exists, then call
 * onClickListener and onFilterChangeListener with null. Both listeners are called without checks,
 * so they must be set before any tap or set call.
 */
package com.obsatec.android.data_holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.utils.Style;
import com.obsatec.android.utils.Utils;

import java.lang.ref.WeakReference;

public class TorrentFilterDataHolder extends RecyclerViewAdapter2.DataHolder {

    /**
     * Inflates item_torrent_filter with attachToRoot false, so the RecyclerView attaches the
     * returned holder's view itself.
     */
    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR = parent -> {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_torrent_filter, parent, false);
        return new ViewHolder(view);
    };

    static {
        // Runs once when this class is initialized and stores CREATOR in the shared CREATORS table
        // under this class's hashCode(). The entry exists only after the class has been loaded.
        RecyclerViewAdapter2.CREATORS.append(TorrentFilterDataHolder.class.hashCode(), CREATOR);
    }

    /**
     * Default for filter
     */
    public Filter filter = Filter.ALL;
    /**
     * Default for sort
     */
    public Sort sort = Sort.TYPE;
    /**
     * Default for direction
     */
    public Direction direction = Direction.ASCENDING;

    /**
     * Drop-down state that bind reads to pick the up or down arrow. Each tap handler clears one
     * flag whenever it toggles the other, so a tap never leaves both true.
     */
    public boolean isFilterShown = false;
    public boolean isSortShown = false;

    /**
     * Left edge in pixels relative to the row's parent layout, and width, of the filter and sort
     * areas. ViewHolder.onClick copies them just before onClickListener runs, and all stay 0 until
     * the first tap.
     */
    public int filterX;
    public int filterWidth;
    public int sortX;
    public int sortWidth;

    /**
     * Called with the row view after a tap and with null after setFilter or setSort, so it must
     * accept a null view.
     */
    public View.OnClickListener onClickListener;

    /**
     * Called with null only from setFilter and setSort, each time after onClickListener.
     */
    public View.OnClickListener onFilterChangeListener;

    /**
     * Points at the holder that last bound this model. Because the reference is weak, that holder
     * can be collected, and then setFilter and setSort skip the redraw.
     */
    private WeakReference<ViewHolder> viewHolder;

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {

        /**
         * Set by bind. The tap handlers use it without a check, so a tap before the first bind
         * would throw.
         */
        private TorrentFilterDataHolder dataHolder;

        private View filterLayout;
        private ImageView filterIcon;
        private TextView filterTextView;
        private ImageView filterMark;

        private View sortLayout;
        private ImageView sortIcon;
        private ImageView sortDirection;
        private ImageView sortMark;

        private ViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            filterLayout = itemView.findViewById(R.id.filter_layout);
            filterIcon = itemView.findViewById(R.id.filter_icon);
            filterTextView = itemView.findViewById(R.id.filter_text_view);
            filterMark = itemView.findViewById(R.id.filter_mark);
            // The arrow tint is chosen once from the theme at creation: white when Style.isDark is
            // true, black otherwise.
            Utils.setTintColor(filterMark, Style.isDark(context) ? Color.WHITE : Color.BLACK);

            // Example: with the sort drop-down open, a filter tap sets isFilterShown true and
            // isSortShown false, and a second filter tap closes it again.
            filterLayout.setOnClickListener(v -> {
                dataHolder.isFilterShown = !dataHolder.isFilterShown;
                dataHolder.isSortShown = false;
                onClick();
            });

            sortLayout = itemView.findViewById(R.id.sort_layout);
            sortIcon = itemView.findViewById(R.id.sort_icon);
            sortDirection = itemView.findViewById(R.id.sort_direction);
            sortMark = itemView.findViewById(R.id.sort_mark);
            Utils.setTintColor(sortMark, Style.isDark(context) ? Color.WHITE : Color.BLACK);

            sortLayout.setOnClickListener(v -> {
                dataHolder.isSortShown = !dataHolder.isSortShown;
                dataHolder.isFilterShown = false;
                onClick();
            });
        }

        /**
         * Geometry is captured before bind and before the listener. That way the listener reads
         * the areas' current left and width, and the arrows already show the new state.
         */
        private void onClick() {
            dataHolder.filterWidth = filterLayout.getWidth();
            dataHolder.filterX = filterLayout.getLeft();
            dataHolder.sortWidth = sortLayout.getWidth();
            dataHolder.sortX = sortLayout.getLeft();
            bind(dataHolder);

            dataHolder.onClickListener.onClick(itemView);
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder data) {
            // Any other DataHolder type is ignored, and the views keep what they showed.
            if (data instanceof TorrentFilterDataHolder) {
                Context context = itemView.getContext();

                dataHolder = ((TorrentFilterDataHolder) data);
                // Each bind replaces the back-reference, so setFilter and setSort redraw whichever
                // holder bound this model most recently.
                dataHolder.viewHolder = new WeakReference<>(this);

                filterIcon.setImageResource(dataHolder.filter.getIcon());
                filterTextView.setText(dataHolder.filter.getTitle(context));
                // Shows the up arrow while the drop-down is open and the down arrow while it is
                // closed.
                filterMark.setImageResource(dataHolder.isFilterShown ? R.drawable.ic_up : R.drawable.ic_down);

                sortIcon.setImageResource(dataHolder.sort.getIcon());
                sortDirection.setImageResource(dataHolder.direction.getIcon());
                sortMark.setImageResource(dataHolder.isSortShown ? R.drawable.ic_up : R.drawable.ic_down);
            }
        }
    }

    /**
     * value is the int form of each constant, and create turns an int back into a constant.
     */
    public enum Filter {
        ALL(0),
        HIGH(1),
        MIDDLE(2),
        OTHER(3),
        ;

        public int value;

        Filter(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in order. An unknown number, such as 7, yields ALL instead of null.
         */
        public static Filter create(int value) {
            for (Filter f : values()) {
                if (f.value == value) {
                    return f;
                }
            }
            return ALL;
        }

        public String getTitle(Context context) {
            switch (this) {
                case ALL:
                    return context.getString(R.string.filter_all);

                case HIGH:
                    return context.getString(R.string.filter_high);

                case MIDDLE:
                    return context.getString(R.string.filter_middle);

                case OTHER:
                    return context.getString(R.string.filter_other);

                default:
                    return "";
            }
        }

        /**
         * HIGH, MIDDLE and OTHER fall through to default, so every constant yields ic_filter_all.
         */
        int getIcon() {
            switch (this) {
                case ALL:
                    return R.drawable.ic_filter_all;

                case HIGH:

                case MIDDLE:

                case OTHER:

                default:
                    return R.drawable.ic_filter_all;
            }
        }
    }

    public enum Sort {
        TYPE(0),
        SIZE(1),
        SPEED(2),
        ;

        public int value;

        Sort(int value) {
            this.value = value;
        }

        /**
         * Unknown numbers, such as -1, map to TYPE.
         */
        public static Sort create(int value) {
            for (Sort s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return TYPE;
        }

        public String getTitle(Context context) {
            switch (this) {
                case TYPE:
                    return context.getString(R.string.sort_type);

                case SIZE:
                    return context.getString(R.string.sort_size);

                case SPEED:
                    return context.getString(R.string.sort_speed);

                default:
                    return "";
            }
        }

        int getIcon() {
            switch (this) {
                case TYPE:
                    return R.drawable.ic_sort_type;

                case SIZE:
                    return R.drawable.ic_sort_size;

                case SPEED:
                    return R.drawable.ic_sort_speed;

                default:
                    return 0;
            }
        }
    }

    public enum Direction {
        ASCENDING(0),
        DESCENDING(1),
        ;

        public int value;

        Direction(int value) {
            this.value = value;
        }

        /**
         * Unknown numbers map to ASCENDING.
         */
        public static Direction create(int value) {
            for (Direction d : values()) {
                if (d.value == value) {
                    return d;
                }
            }
            return ASCENDING;
        }

        int getIcon() {
            switch (this) {
                case ASCENDING:
                    return R.drawable.ic_direction_asc;

                case DESCENDING:
                    return R.drawable.ic_direction_dsc;

                default:
                    return 0;
            }
        }

        /**
         * setSort uses this when the same key is chosen twice.
         */
        Direction invert() {
            return this == ASCENDING ? DESCENDING : ASCENDING;
        }
    }

    /**
     * Applies the value even when it equals the current filter, so both listeners fire on every
     * call.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
        this.isFilterShown = false;
        ViewHolder viewHolder = this.viewHolder != null ? this.viewHolder.get() : null;
        if (viewHolder != null) {
            viewHolder.bind(this);
        }
        // The listeners run after the redraw, with null as the view.
        onClickListener.onClick(null);
        onFilterChangeListener.onClick(null);
    }

    /**
     * Picking the current key flips the direction, and picking another key switches to it in
     * ascending order. Example: from SIZE ascending, setSort(SIZE) gives SIZE descending, then
     * setSort(SPEED) gives SPEED ascending.
     */
    public void setSort(Sort sort) {
        if (this.sort == sort) {
            direction = direction.invert();
        } else {
            this.sort = sort;
            direction = Direction.ASCENDING;
        }
        this.isSortShown = false;
        // get() returns null once the holder has been collected, and the field itself is null
        // until the first bind.
        ViewHolder viewHolder = this.viewHolder != null ? this.viewHolder.get() : null;
        if (viewHolder != null) {
            viewHolder.bind(this);
        }
        onClickListener.onClick(null);
        onFilterChangeListener.onClick(null);
    }
}
