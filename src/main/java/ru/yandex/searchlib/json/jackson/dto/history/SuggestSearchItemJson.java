/*
 * History JSON for SuggestSearchItem, holding only the shared title and address.
 */
package ru.yandex.searchlib.json.jackson.dto.history;

public class SuggestSearchItemJson extends SearchItemJson {
}
