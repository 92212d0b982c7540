/*
 * Renders the search bar notification into RemoteViews. drawNotification first hides the
 * additional area, every informer view and the trend view. It then builds a renderer for each of
 * weather, rates and traffic that has data, is enabled in the configuration and reports it can be
 * shown. Each of these renderers draws itself with the count of informers shown, and the
 * additional area becomes visible only if at least one exists. A trend that is present and
 * showable is drawn separately. The trend query, search and optional settings click intents are
 * attached last.
 */
package ru.yandex.searchlib.notification;

import android.app.PendingIntent;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.UiConfig;
import ru.yandex.searchlib.common.R;

public class NotificationBar {
    @NonNull
    RemoteViews drawNotification(@NonNull final Context context,
                                 @NonNull final InformerDataProvider informerDataProvider,
                                 @NonNull final InformersConfiguration informersConfiguration,
                                 @NonNull final UiConfig uiConfig,
                                 @Nullable final PendingIntent queryIntent,
                                 @Nullable final PendingIntent searchButtonIntent,
                                 @Nullable final PendingIntent settingsButtonIntent) {
        // The same uiConfig flag picks the layout here and later decides whether prefs_button gets
        // its click intent.
        final RemoteViews smallView = makeRemoteViews(context, uiConfig.showPrefsButtonOnBar());
        drawNotification(context, smallView, informerDataProvider, informersConfiguration, uiConfig, queryIntent,
                searchButtonIntent, settingsButtonIntent);

        return smallView;
    }

    /**
     * Draws into a RemoteViews supplied by the caller, so the hide calls first clear whatever an
     * earlier draw into the same views left visible.
     */
    public void drawNotification(@NonNull final Context context,
                                 @NonNull final RemoteViews smallView,
                                 @NonNull final InformerDataProvider informerDataProvider,
                                 @NonNull final InformersConfiguration informersConfiguration,
                                 @NonNull final UiConfig uiConfig,
                                 @Nullable final PendingIntent queryIntent,
                                 @Nullable final PendingIntent searchButtonIntent,
                                 @Nullable final PendingIntent settingsButtonIntent) {
        smallView.setViewVisibility(R.id.yandex_bar_additional, View.GONE);
        TrafficInformerViewRenderer.hide(smallView);
        RatesInformerViewRenderer.hide(smallView);
        WeatherInformerViewRenderer.hide(smallView);
        TrendViewRenderer.hide(smallView);

        final List<InformerViewRenderer> informerRenderers = getInformerViewRenderers(context, smallView,
                informerDataProvider, informersConfiguration);

        // The additional area is shown only when at least one informer renderer was added. A null
        // list, which happens when the context has no resources, keeps it hidden.
        smallView.setViewVisibility(R.id.yandex_bar_additional, informerRenderers != null && informerRenderers.size() > 0 ? View.VISIBLE : View.GONE);

        final TrendResponse trendResponse = informerDataProvider.getTrendResponse();
        if (trendResponse != null) {
            InformerViewRenderer trendViewRenderer = new TrendViewRenderer(trendResponse);
            if (trendViewRenderer.canBeShown()) {
                trendViewRenderer.show(context, smallView, 0);
            }
        }

        // Both click intents are attached whether or not a trend was drawn.
        smallView.setOnClickPendingIntent(R.id.yandex_bar_trend_query, queryIntent);
        smallView.setOnClickPendingIntent(R.id.yandex_bar_search_btn, searchButtonIntent);

        if (uiConfig.showPrefsButtonOnBar()) {
            smallView.setOnClickPendingIntent(R.id.prefs_button, settingsButtonIntent);
        }
    }

    @NonNull
    private RemoteViews makeRemoteViews(final Context context, final boolean showPrefsButtonOnBar) {
        final int barLayout = showPrefsButtonOnBar ? R.layout.yandex_bar_settings : R.layout.yandex_bar;
        return new RemoteViews(context.getPackageName(), barLayout);
    }

    /**
     * Checks weather, then rates, then traffic, and returns null when the context has no
     * resources. Every renderer is shown with the final list size, so with weather and traffic
     * present, both receive 2.
     */
    @Nullable
    private List<InformerViewRenderer> getInformerViewRenderers(@NonNull final Context context,
                                                                @NonNull final RemoteViews remoteViews,
                                                                @NonNull final InformerDataProvider informerDataProvider,
                                                                @NonNull final InformersConfiguration informersConfiguration) {
        List<InformerViewRenderer> availableRenderers = null;
        if (context.getResources() != null) {
            availableRenderers = new ArrayList<>();

            final WeatherInformerData weatherInformerData = informerDataProvider.getWeatherInformerData();
            if (weatherInformerData != null && informersConfiguration.isWeatherInformerEnabled()) {
                final WeatherInformerViewRenderer weatherView = new WeatherInformerViewRenderer(weatherInformerData);
                if (weatherView.canBeShown()) {
                    availableRenderers.add(weatherView);
                }
            }

            final RatesInformerData ratesInformerData = informerDataProvider.getRatesInformerData();
            if (ratesInformerData != null && informersConfiguration.isRatesInformerEnabled()) {
                final RatesInformerViewRenderer ratesView = new RatesInformerViewRenderer(ratesInformerData);
                if (ratesView.canBeShown()) {
                    availableRenderers.add(ratesView);
                }
            }

            final TrafficInformerData trafficInformerData = informerDataProvider.getTrafficInformerData();
            if (trafficInformerData != null && informersConfiguration.isTrafficInformerEnabled()) {
                final TrafficInformerViewRenderer trafficView = new TrafficInformerViewRenderer(trafficInformerData);
                if (trafficView.canBeShown()) {
                    availableRenderers.add(trafficView);
                }
            }

            // Drawing waits until the list is complete so that each renderer gets the total count
            // rather than its own position.
            for (final InformerViewRenderer informerViewRenderer : availableRenderers) {
                informerViewRenderer.show(context, remoteViews, availableRenderers.size());
            }
        }
        return availableRenderers;
    }
}
