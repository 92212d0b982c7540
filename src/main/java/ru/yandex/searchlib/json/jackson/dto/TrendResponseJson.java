/*
 * Jackson DTO carrying the same two values as TrendResponse. Jackson needs the no-argument
 * constructor to create it when reading, and the other constructor fills both fields at once.
 */
package ru.yandex.searchlib.json.jackson.dto;

import java.util.List;

/**
 * The trending queries and how long (seconds) they stay fresh.
 */
public class TrendResponseJson {

    public long Age;

    public List<String> Queries;

    public TrendResponseJson() {
    }

    public TrendResponseJson(long age, List<String> queries) {
        Age = age;
        Queries = queries;
    }
}
