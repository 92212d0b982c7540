package ru.yandex.searchlib.items;

import androidx.annotation.Nullable;

public class SuggestSearchItem extends BaseSearchItem {

    public SuggestSearchItem(@Nullable String title, @Nullable String url) {
        super(title, url);
    }
}
