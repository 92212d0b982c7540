/*
 * Jackson DTO for the informer whose Id is weather. Its nested classes follow the JSON's nesting,
 * so a picture address is reached through Images, then its Images list, then each Image's Url.
 */
package ru.yandex.searchlib.json.jackson.dto;

import java.util.List;

public class WeatherInformerJson extends InformerJson {

    public Temperature Temperature;

    public WeatherCondition WeatherCondition;

    public Images Images;

    public static class Temperature {
        public int Temperature;
        public String Unit;
    }

    public static class WeatherCondition {
        public String Description;
    }

    public static class Images {
        public List<Image> Images;
    }

    public static class Image {
        public String Url;
    }
}
