/*
 * Base history JSON holding the title and address that every stored search item has.
 */
package ru.yandex.searchlib.json.jackson.dto.history;

public class SearchItemJson {

    public String Title;

    public String Url;

    public SearchItemJson() {
    }

    public SearchItemJson(String title, String url) {
        Title = title;
        Url = url;
    }
}
