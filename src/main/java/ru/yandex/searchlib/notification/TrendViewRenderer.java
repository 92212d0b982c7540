/*
 * Shows the first trending query of a TrendResponse in the bar's trend text view, and the static
 * hide removes that view. canBeShown is false when that query is null or empty. show sets the text
 * before making the view visible, and uses neither its context nor countAdditional.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import ru.yandex.searchlib.common.R;

/**
 * Puts the first trending query into the bar's search line.
 */
class TrendViewRenderer implements InformerViewRenderer {

    @NonNull
    private final TrendResponse mTrendResponse;

    TrendViewRenderer(@NonNull TrendResponse trendResponse) {
        mTrendResponse = trendResponse;
    }

    /**
     * Static, so the view can be hidden without any response; GONE also frees the view's space in
     * the layout.
     */
    static void hide(@NonNull RemoteViews views) {
        views.setViewVisibility(R.id.yandex_bar_trend_query, View.GONE);
    }

    @Override
    public void show(@NonNull Context context, @NonNull RemoteViews views, int countAdditional) {
        views.setTextViewText(R.id.yandex_bar_trend_query, mTrendResponse.getFirstQuery());
        views.setViewVisibility(R.id.yandex_bar_trend_query, View.VISIBLE);
    }

    @Override
    public boolean canBeShown() {
        // TextUtils.isEmpty is true both for null and for "".
        return !TextUtils.isEmpty(mTrendResponse.getFirstQuery());
    }
}
