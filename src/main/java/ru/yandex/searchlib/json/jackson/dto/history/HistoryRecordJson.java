/*
 * Jackson DTO for one history record: the item's class name, the item's own JSON kept as a nested
 * string, and the date it was stored.
 */
package ru.yandex.searchlib.json.jackson.dto.history;

import java.util.Date;

public class HistoryRecordJson {

    public String ClassName;

    public String Json;

    public Date Date;

    public HistoryRecordJson() {
    }

    public HistoryRecordJson(String className, String json, Date date) {
        ClassName = className;
        Json = json;
        Date = date;
    }
}
