/*
 * Jackson DTO for the informer whose Id is traffic. Info holds its colour, description and integer
 * level.
 */
package ru.yandex.searchlib.json.jackson.dto;

public class TrafficInformerJson extends InformerJson {

    public Info Info;

    public static class Info {
        public String Color;
        public String Description;
        public int Value;
    }
}
