/*
 * Jackson DTO for the suggest answer: a list of suggestions, each with query, description and fact
 * text.
 */
package ru.yandex.searchlib.json.jackson.dto;

import java.util.List;

public class SuggestsResponseJson {

    public List<SuggestJson> Suggests;

    public static class SuggestJson {
        public String Query;
        public String Description;
        public String Fact;
    }
}
