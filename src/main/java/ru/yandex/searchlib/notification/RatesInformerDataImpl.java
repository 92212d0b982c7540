/*
 * Adapts a RatesInformer to RatesInformerData by taking its first two items once, at construction.
 * Each getter reads through to its item, or returns null (0 for values) when that item is missing.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

class RatesInformerDataImpl implements RatesInformerData {

    @Nullable
    private final RatesInformer.RatesItem mFirst;
    @Nullable
    private final RatesInformer.RatesItem mSecond;

    RatesInformerDataImpl(@NonNull RatesInformer informer) {
        final List<RatesInformer.RatesItem> items = informer.getItems();
        // An empty list leaves both slots null, a single item fills only mFirst, and items past
        // the second are dropped; for example, three items fill the slots from indices 0 and 1.
        mFirst = items.size() > 0 ? items.get(0) : null;
        mSecond = items.size() > 1 ? items.get(1) : null;
    }

    @Nullable
    @Override
    public String getFirstCurrency() {
        return mFirst != null ? mFirst.getCurrency() : null;
    }

    @Override
    public double getFirstValue() {
        // 0 stands both for a missing rate and for a real zero rate; getFirstCurrency tells the
        // two apart.
        return mFirst != null ? mFirst.getValue() : 0;
    }

    @Nullable
    @Override
    public String getFirstFormat() {
        return mFirst != null ? mFirst.getFormat() : null;
    }

    @Nullable
    @Override
    public String getFirstTrend() {
        return mFirst != null ? mFirst.getTrend() : null;
    }

    @Nullable
    @Override
    public String getSecondCurrency() {
        return mSecond != null ? mSecond.getCurrency() : null;
    }

    @Override
    public double getSecondValue() {
        // The same rule applies here: 0 with a null getSecondCurrency means there is no second
        // item.
        return mSecond != null ? mSecond.getValue() : 0;
    }

    @Nullable
    @Override
    public String getSecondFormat() {
        return mSecond != null ? mSecond.getFormat() : null;
    }

    @Nullable
    @Override
    public String getSecondTrend() {
        return mSecond != null ? mSecond.getTrend() : null;
    }
}
