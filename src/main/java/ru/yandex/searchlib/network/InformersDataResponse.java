/*
 * Sorts a mixed informer list into three typed slots when it is constructed, and keeps the time to
 * live as given. A slot stays null when no informer of its kind appears. Informers that are none
 * of the three kinds are skipped.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.yandex.searchlib.notification.RatesInformer;
import ru.yandex.searchlib.notification.TrafficInformer;
import ru.yandex.searchlib.notification.Ttl;
import ru.yandex.searchlib.notification.WeatherInformer;

/**
 * The informers' answer: at most one weather, rates and traffic informer, and their time to live.
 */
public class InformersDataResponse implements Response {

    /**
     * Assigned only by the constructor loop, which is why these three slots are not final; there
     * are no setters.
     */
    @Nullable
    private WeatherInformer mWeather;
    @Nullable
    private RatesInformer mRates;
    @Nullable
    private TrafficInformer mTraffic;
    @Nullable
    private final Ttl mTtl;

    public InformersDataResponse(@NonNull List<? extends InformerData> informers, @Nullable Ttl ttl) {
        // A later informer of the same kind replaces an earlier one; for example, with two weather
        // entries the second is kept. An empty list leaves all three slots null.
        for (InformerData informer : informers) {
            if (informer instanceof WeatherInformer) {
                mWeather = (WeatherInformer) informer;
            } else if (informer instanceof RatesInformer) {
                mRates = (RatesInformer) informer;
            } else if (informer instanceof TrafficInformer) {
                mTraffic = (TrafficInformer) informer;
            }
        }
        mTtl = ttl;
    }

    @Nullable
    public WeatherInformer getWeather() {
        return mWeather;
    }

    @Nullable
    public RatesInformer getRates() {
        return mRates;
    }

    @Nullable
    public TrafficInformer getTraffic() {
        return mTraffic;
    }

    @Nullable
    public Ttl getTtl() {
        return mTtl;
    }
}
