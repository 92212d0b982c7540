/*
 * Holds the parsed currency informer: its id and an ordered list of rate items. Each item has a
 * currency, a numeric value, a trend and a format; all but the value may be null.
 * RatesInformerDataImpl reads only the first two items.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class RatesInformer extends Informer {

    @NonNull
    private final List<RatesItem> mItems;

    public RatesInformer(@NonNull String id, @NonNull List<RatesItem> items) {
        super(id);
        // The list is kept as given rather than copied, so later changes the caller makes to it
        // show through getItems.
        mItems = items;
    }

    @NonNull
    public List<RatesItem> getItems() {
        return mItems;
    }

    public static class RatesItem {

        @Nullable
        private final String mCurrency;
        /**
         * A primitive, so it always has a number; an absent rate is told apart by a null currency
         * or a missing item.
         */
        private final double mValue;
        @Nullable
        private final String mTrend;
        @Nullable
        private final String mFormat;

        public RatesItem(@Nullable String currency, double value, @Nullable String trend,
                         @Nullable String format) {
            mCurrency = currency;
            mValue = value;
            mTrend = trend;
            mFormat = format;
        }

        @Nullable
        public String getCurrency() {
            return mCurrency;
        }

        public double getValue() {
            return mValue;
        }

        @Nullable
        public String getTrend() {
            return mTrend;
        }

        @Nullable
        public String getFormat() {
            return mFormat;
        }
    }
}
