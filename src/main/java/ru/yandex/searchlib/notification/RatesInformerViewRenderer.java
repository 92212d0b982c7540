/*
 * Renders up to two currency rates into a notification's RemoteViews. show fills each of two slots
 * on its own, only when that slot's currency is non-empty. drawRates makes the slot visible,
 * writes the formatted value and colour, sets a currency icon found by resource name, and shows or
 * hides the trend arrow. formatRatesValue builds a DecimalFormat pattern from a two-character
 * format and falls back to a string resource. canBeShown needs only the first currency.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.yandex.searchlib.common.R;

class RatesInformerViewRenderer implements InformerViewRenderer {

    /**
     * View ids for the two slots. Only the first slot has a divider; the second passes 0 as its
     * divider id.
     */
    public final static RatesViewIdsHolder RATES_VIEW1 =
            new RatesViewIdsHolder(0, R.id.yandex_bar_rates_first_currency,
                    R.id.yandex_bar_rates_first_value, R.id.yandex_bar_rates_first_trend, R.id.yandex_bar_rates_divider);

    public final static RatesViewIdsHolder RATES_VIEW2 =
            new RatesViewIdsHolder(1, R.id.yandex_bar_rates_second_currency,
                    R.id.yandex_bar_rates_second_value, R.id.yandex_bar_rates_second_trend, 0);

    @NonNull
    private final RatesInformerData mRatesInformerData;

    public RatesInformerViewRenderer(@NonNull RatesInformerData ratesInformerData) {
        mRatesInformerData = ratesInformerData;
    }

    /**
     * Hides both slots: currency, value, trend and divider views.
     */
    public static void hide(@NonNull RemoteViews views) {
        setRatesVisible(views, RATES_VIEW1, false);
        setRatesVisible(views, RATES_VIEW2, false);
    }

    @Override
    public void show(@NonNull Context context, @NonNull RemoteViews views, int countAdditional) {
        // A slot with an empty currency is not touched here, so it keeps whatever visibility it
        // had before.
        if (!TextUtils.isEmpty(mRatesInformerData.getFirstCurrency())) {
            String firstValue = formatRatesValue(
                    context,
                    mRatesInformerData.getFirstValue(),
                    mRatesInformerData.getFirstFormat()
            );
            drawRates(context, views, RATES_VIEW1, mRatesInformerData.getFirstCurrency(),
                    firstValue, mRatesInformerData.getFirstTrend());
        }
        if (!TextUtils.isEmpty(mRatesInformerData.getSecondCurrency())) {
            String secondValue = formatRatesValue(
                    context,
                    mRatesInformerData.getSecondValue(),
                    mRatesInformerData.getSecondFormat()
            );
            drawRates(context, views, RATES_VIEW2, mRatesInformerData.getSecondCurrency(),
                    secondValue, mRatesInformerData.getSecondTrend());
        }
    }

    /**
     * Sets the same visibility on all four views of a slot: VISIBLE when isVisible, otherwise
     * GONE.
     */
    protected static void setRatesVisible(@NonNull RemoteViews views,
                                          @NonNull RatesViewIdsHolder ids,
                                          boolean isVisible) {
        int visibility = isVisible
                ? View.VISIBLE
                : View.GONE;
        views.setViewVisibility(ids.currencyId, visibility);
        views.setViewVisibility(ids.valueId, visibility);
        views.setViewVisibility(ids.trendId, visibility);
        views.setViewVisibility(ids.dividerId, visibility);
    }

    @DrawableRes
    private static int getCurrencyRes(@NonNull Context context, @NonNull String currency) {
        // Builds the drawable name from the lower-cased currency, for example "USD" gives
        // "ic_currency_usd". getIdentifier returns 0 when no such drawable exists.
        String currencyName = "ic_currency_" + currency.toLowerCase();
        return context.getResources().getIdentifier(currencyName, "drawable", context.getPackageName());
    }

    @DrawableRes
    protected int getTrendResourceId(@Nullable String trend) {
        int trendResource = 0;
        if (trend != null) {
            switch (trend) {
                case "UPWARD":
                    trendResource = R.drawable.ic_trend_up;
                    break;
                case "DOWNWARD":
                    trendResource = R.drawable.ic_trend_down;
                    break;
                case "ZERO":
                    break;
            }
        }
        return trendResource;
    }

    private void drawRates(
            @NonNull Context context, @NonNull RemoteViews views,
            @NonNull RatesViewIdsHolder ids,
            @NonNull String currency, @NonNull String value,
            @Nullable String trend
    ) {
        // Shows every view of the slot first. The trend view may be hidden again below.
        setRatesVisible(views, ids, true);
        views.setTextViewText(ids.valueId, value);
        views.setTextColor(ids.valueId,
                ContextCompat.getColor(context, R.color.searchlib_bar_text));

        int currencyResId = getCurrencyRes(context, currency);
        // When no matching icon is found, the currency image keeps its previous content.
        if (currencyResId != 0) {
            views.setImageViewResource(ids.currencyId, currencyResId);
        }

        int trendResId = getTrendResourceId(trend);
        if (trendResId != 0) {
            views.setImageViewResource(ids.trendId, trendResId);
            views.setViewVisibility(ids.trendId, View.VISIBLE);
        } else {
            views.setViewVisibility(ids.trendId, View.GONE);
        }
    }

    @Override
    public boolean canBeShown() {
        return isDataValid();
    }

    /**
     * Only the first currency is checked, so data with an empty second currency still counts as
     * showable.
     */
    private boolean isDataValid() {
        return !TextUtils.isEmpty(mRatesInformerData.getFirstCurrency());
    }

    @NonNull
    @VisibleForTesting
    static String formatRatesValue(@NonNull Context context, double value, @Nullable String format) {
        String formattedValue = null;
        if (format != null
                && format.length() == 2) {
            try {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();

                char separator = format.charAt(0);
                symbols.setDecimalSeparator(separator);

                int numberOfDigitsAfterSeparator = Integer.parseInt(format.substring(1));

                StringBuilder f = new StringBuilder();
                if (numberOfDigitsAfterSeparator == 0) {
                    f.append('0');
                } else {
                    f.append("0.");
                    for (int j = 0; j < numberOfDigitsAfterSeparator; ++j) {
                        f.append('0');
                    }
                }

                DecimalFormat df = new DecimalFormat(f.toString(), symbols);
                formattedValue = df.format(value);
            } catch (Exception ignored) {}
        }

        if (formattedValue == null) {
            formattedValue = context.getString(R.string.searchlib_rates_currency_mask, value);
        }
        return formattedValue;
    }

    /**
     * Groups the view ids of one rates slot. The id field stores the slot index (0 or 1), but
     * nothing shown here reads it.
     */
    private static class RatesViewIdsHolder {

        @IdRes
        public final int currencyId;

        @IdRes
        public final int valueId;

        @IdRes
        public final int trendId;

        public final int id;

        @IdRes
        public final int dividerId;

        public RatesViewIdsHolder(int id,
                                  @IdRes int currencyId,
                                  @IdRes int valueId,
                                  @IdRes int trendId,
                                  @IdRes int dividerId) {
            this.currencyId = currencyId;
            this.valueId = valueId;
            this.trendId = trendId;
            this.id = id;
            this.dividerId = dividerId;
        }
    }
}
