package ru.yandex.searchlib.items;

import androidx.annotation.Nullable;

public class ExampleSearchItem extends BaseSearchItem {

    public ExampleSearchItem(@Nullable String title, @Nullable String url) {
        super(title, url);
    }
}
