/*
 * History JSON for ExampleSearchItem; it stores only the shared title and address.
 */
package ru.yandex.searchlib.json.jackson.dto.history;

public class ExampleSearchItemJson extends SearchItemJson {
}
