/*
 * Plain Jackson DTO; its public field names must match the JSON keys exactly, capital letters
 * included.
 */
package ru.yandex.searchlib.json.jackson.dto;

/**
 * The library's config answer: {"SearchLib": {"InstallType": "..."}}.
 */
public class ConfigResponseJson {

    public SearchLibJson SearchLib;

    public static class SearchLibJson {
        public String InstallType;
    }
}
