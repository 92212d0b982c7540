/*
 * Jackson reads the existing Id property to choose the subclass. Because visible is true, the same
 * value is also written into the Id field, so every subclass keeps its id after reading.
 */
package ru.yandex.searchlib.json.jackson.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One informer; its Id (weather, currency, traffic) picks its form. An unknown Id reads as this
 * plain class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "Id", visible = true, defaultImpl = InformerJson.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = WeatherInformerJson.class, name = "weather"),
        @JsonSubTypes.Type(value = RatesInformerJson.class, name = "currency"),
        @JsonSubTypes.Type(value = TrafficInformerJson.class, name = "traffic")
})
public class InformerJson {

    // Holds the type key and is also the id that InformerData exposes.
    public String Id;
}
