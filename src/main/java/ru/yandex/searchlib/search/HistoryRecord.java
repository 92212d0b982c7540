/*
 * Holds one stored history entry: the item's class name, its JSON form and a date.
 * HistorySearchProvider loads the named class and decodes the JSON into it. The empty constructor
 * leaves all three fields null.
 */
package ru.yandex.searchlib.search;

import java.util.Date;

public class HistoryRecord {
    private String className;
    private String json;
    private Date date;

    public String getClassName() {
        return className;
    }

    public String getJson() {
        return json;
    }

    public Date getDate() {
        return date;
    }

    public HistoryRecord(String className, String json, Date date) {
        this.className = className;
        this.json = json;
        this.date = date;
    }

    public HistoryRecord() {
    }

    @Override
    public String toString() {
        return "HistoryRecord{" +
                "className='" + className + '\'' +
                ", json='" + json + '\'' +
                ", date=" + date +
                '}';
    }
}
