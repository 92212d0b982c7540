/*
 * Converts the informers JSON blob into an InformersDataResponse and writes such a response back
 * to a stream. Reading parses InformerResponseJson through the shared Jackson mapper. It then
 * turns each recognized informer DTO into its domain Informer with the create*Informer helpers,
 * which return null for incomplete entries, and copies the TTL map into a Ttl. Writing runs the
 * reverse path with the create*InformerJson helpers and createTtlMapForJson, then serializes the
 * assembled DTO. The string form of toJson is not supported.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.yandex.searchlib.json.jackson.dto.InformerJson;
import ru.yandex.searchlib.json.jackson.dto.InformerResponseJson;
import ru.yandex.searchlib.json.jackson.dto.RatesInformerJson;
import ru.yandex.searchlib.json.jackson.dto.TrafficInformerJson;
import ru.yandex.searchlib.json.jackson.dto.WeatherInformerJson;
import ru.yandex.searchlib.network.InformersDataResponse;
import ru.yandex.searchlib.notification.Informer;
import ru.yandex.searchlib.notification.RatesInformer;
import ru.yandex.searchlib.notification.TrafficInformer;
import ru.yandex.searchlib.notification.Ttl;
import ru.yandex.searchlib.notification.WeatherInformer;

/**
 * Parser and generator for the informers blob
 */
public class JacksonInformersResponseAdapter implements JsonAdapter<InformersDataResponse> {

    /**
     * Returns null when the document or its Informers list is missing. When a list is present but
     * no usable informer survives filtering, it throws instead.
     */
    @Override
    @Nullable
    public InformersDataResponse fromJson(@NonNull final InputStream in) throws IOException, JsonException {
        final InformerResponseJson response = JacksonAdapterInternal.get().parse(in, InformerResponseJson.class);
        final InformersDataResponse data;
        if (response == null || response.Informers == null) {
            data = null;
        } else {
            final List<Informer> informers = new ArrayList<>(response.Informers.size());
            for (InformerJson informerJson : response.Informers) {
                // do not allow null items
                if (informerJson == null){
                    continue;
                }
                Informer informer = null;
                // Dispatch is on the concrete DTO subclass Jackson produced. An InformerJson of
                // any other subclass leaves informer null and is dropped silently, and so is any
                // entry whose helper returns null.
                if (informerJson instanceof TrafficInformerJson) {
                    informer = createTrafficInformer((TrafficInformerJson) informerJson);
                } else if (informerJson instanceof WeatherInformerJson) {
                    informer = createWeatherInformer((WeatherInformerJson) informerJson);
                } else if (informerJson instanceof RatesInformerJson) {
                    informer = createRatesInformer((RatesInformerJson) informerJson);
                }
                if (informer != null) {
                    informers.add(informer);
                }
            }
            // data without any informers is rejected
            if (informers.isEmpty()) {
                // For example, a list holding one traffic DTO without Info and one weather DTO
                // without Temperature ends here: both entries are dropped, although the input list
                // had two.
                throw new JsonException("no informers");
            }
            // TTL entries are copied one by one; a missing Ttl map leaves an empty Ttl rather than
            // null.
            final Ttl ttl = new Ttl();
            if (response.Ttl != null) {
                for (Map.Entry<String, Long> ttlEntry : response.Ttl.entrySet()) {
                    ttl.add(ttlEntry.getKey(), ttlEntry.getValue());
                }
            }
            data = new InformersDataResponse(informers, ttl);
        }
        return data;
    }

    @Override
    @Nullable
    public String toJson(@NonNull final InformersDataResponse obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only non-null informers are written, always in the order rates, weather, traffic, whatever
     * their order when read; the list stays empty, not null, when none is present.
     */
    @Override
    public void toJson(@NonNull final InformersDataResponse obj,
                       @NonNull final OutputStream out) throws IOException, JsonException {
        final InformerResponseJson response = new InformerResponseJson();
        response.Informers = new ArrayList<>();
        if (obj.getRates() != null) {
            response.Informers.add(createRatesInformerJson(obj.getRates()));
        }
        if (obj.getWeather() != null) {
            response.Informers.add(createWeatherInformerJson(obj.getWeather()));
        }
        if (obj.getTraffic() != null) {
            response.Informers.add(createTrafficInformerJson(obj.getTraffic()));
        }
        // When the response carries no Ttl, response.Ttl is left unset and so is omitted.
        if (obj.getTtl() != null) {
            response.Ttl = createTtlMapForJson(obj.getTtl());
        }
        // Each DTO is serialized with its runtime class, since this path uses the mapper's plain
        // writer without a declared type.
        JacksonAdapterInternal.get().write(out, response);
    }

    /**
     * Reverses createTrafficInformer: it writes the id plus a nested Info holding color,
     * description and value.
     */
    @NonNull
    private InformerJson createTrafficInformerJson(@NonNull TrafficInformer traffic) {
        final TrafficInformerJson trafficJson = new TrafficInformerJson();
        trafficJson.Id = traffic.getId();

        final TrafficInformerJson.Info info = new TrafficInformerJson.Info();
        info.Color = traffic.getColor();
        info.Description = traffic.getDescription();
        info.Value = traffic.getValue();
        trafficJson.Info = info;

        return trafficJson;
    }

    /**
     * Expects getTemperature() and getImages() to be non-null, since both are dereferenced
     * directly; each image URL becomes its own Image object, keeping list order.
     */
    @NonNull
    private InformerJson createWeatherInformerJson(@NonNull WeatherInformer weather) {
        final WeatherInformerJson weatherJson = new WeatherInformerJson();
        weatherJson.Id = weather.getId();

        final WeatherInformerJson.Temperature temperature = new WeatherInformerJson.Temperature();
        temperature.Temperature = weather.getTemperature().getTemperature();
        temperature.Unit = weather.getTemperature().getUnit();
        weatherJson.Temperature = temperature;

        weatherJson.WeatherCondition = new WeatherInformerJson.WeatherCondition();
        weatherJson.WeatherCondition.Description = weather.getDescription();

        final WeatherInformerJson.Images images = new WeatherInformerJson.Images();
        images.Images = new ArrayList<>(weather.getImages().size());
        for (String url : weather.getImages()) {
            final WeatherInformerJson.Image image = new WeatherInformerJson.Image();
            image.Url = url;
            images.Images.add(image);
        }
        weatherJson.Images = images;

        return weatherJson;
    }

    /**
     * Expects getItems() to be non-null; each rate item is copied field by field into a new
     * RatesInformerJson.RatesItem, in list order.
     */
    @NonNull
    private InformerJson createRatesInformerJson(@NonNull RatesInformer ratesInformer) {
        final RatesInformerJson ratesJson = new RatesInformerJson();
        ratesJson.Id = ratesInformer.getId();
        ratesJson.Rates = new RatesInformerJson.Rates();
        ratesJson.Rates.Items = new ArrayList<>(ratesInformer.getItems().size());
        for (RatesInformer.RatesItem item : ratesInformer.getItems()) {
            final RatesInformerJson.RatesItem ratesItemJson = new RatesInformerJson.RatesItem();
            ratesItemJson.Currency = item.getCurrency();
            ratesItemJson.Format = item.getFormat();
            ratesItemJson.Trend = item.getTrend();
            ratesItemJson.Value = item.getValue();
            ratesJson.Rates.Items.add(ratesItemJson);
        }
        return ratesJson;
    }

    /**
     * Copies into a new HashMap so the DTO does not hold the map returned by Ttl.toMap().
     */
    @NonNull
    private Map<String, Long> createTtlMapForJson(@NonNull Ttl ttl) {
        return new HashMap<>(ttl.toMap());
    }

    /**
     * Returns null when the Rates block or its Items list is missing; an empty Items list still
     * yields a RatesInformer with no rates.
     */
    @Nullable
    private Informer createRatesInformer(final @NonNull RatesInformerJson ratesInformer) {
        Informer informer;
        if (ratesInformer.Rates == null || ratesInformer.Rates.Items == null) {
            informer = null;
        } else {
            final ArrayList<RatesInformer.RatesItem> rates = new ArrayList<>(ratesInformer.Rates.Items.size());
            for (RatesInformerJson.RatesItem ratesItem : ratesInformer.Rates.Items) {
                // The RatesItem constructor takes currency, value, trend and format, which is a
                // different order from the field assignments in createRatesInformerJson.
                rates.add(new RatesInformer.RatesItem(
                        ratesItem.Currency,
                        ratesItem.Value,
                        ratesItem.Trend,
                        ratesItem.Format
                ));
            }
            informer = new RatesInformer(ratesInformer.Id, rates);
        }
        return informer;
    }

    /**
     * Only Temperature is required: missing Images fall back to an immutable empty list, and a
     * missing WeatherCondition gives a null description.
     */
    @Nullable
    private Informer createWeatherInformer(final @NonNull WeatherInformerJson weatherInformer) {
        final Informer informer;
        if (weatherInformer.Temperature == null) {
            informer = null;
        } else {
            final List<String> images;
            if (weatherInformer.Images == null || weatherInformer.Images.Images == null) {
                images = Collections.emptyList();
            } else {
                images = new ArrayList<>(weatherInformer.Images.Images.size());
                for (WeatherInformerJson.Image image : weatherInformer.Images.Images) {
                    images.add(image.Url);
                }
            }
            final String description;
            if (weatherInformer.WeatherCondition != null) {
                description = weatherInformer.WeatherCondition.Description;
            } else {
                description = null;
            }
            informer = new WeatherInformer(
                    weatherInformer.Id,
                    new WeatherInformer.Temperature(
                            weatherInformer.Temperature.Temperature,
                            weatherInformer.Temperature.Unit
                    ),
                    images,
                    description
            );
        }
        return informer;
    }

    /**
     * Returns null when the Info block is missing; otherwise copies id, color, value and
     * description.
     */
    @Nullable
    private Informer createTrafficInformer(final @NonNull TrafficInformerJson trafficInformer) {
        return trafficInformer.Info == null ? null : new TrafficInformer(
                trafficInformer.Id,
                trafficInformer.Info.Color,
                trafficInformer.Info.Value,
                trafficInformer.Info.Description
        );
    }

}
