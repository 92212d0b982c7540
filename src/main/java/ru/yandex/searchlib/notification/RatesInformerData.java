/*
 * Spreads the first two rate items over separate getters, so the bar can draw them without a list.
 * Values are primitives and cannot be null, so check the currency before trusting a value.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.Nullable;

/**
 * The bar's two currency rates; a missing one has no currency.
 */
public interface RatesInformerData {

    @Nullable
    String getFirstCurrency();

    double getFirstValue();

    @Nullable
    String getFirstFormat();

    @Nullable
    String getFirstTrend();

    @Nullable
    String getSecondCurrency();

    double getSecondValue();

    @Nullable
    String getSecondFormat();

    @Nullable
    String getSecondTrend();
}
