/*
 * Jackson DTO for the informer whose Id is currency. Each item carries a currency, a numeric
 * value, a trend and a format string.
 */
package ru.yandex.searchlib.json.jackson.dto;

import java.util.List;

public class RatesInformerJson extends InformerJson {

    public Rates Rates;

    public static class Rates {
        public List<RatesItem> Items;
    }

    public static class RatesItem {
        public String Currency;
        public double Value;
        public String Trend;
        public String Format;
    }
}
