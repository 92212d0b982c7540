package ru.yandex.searchlib.items;

import androidx.annotation.Nullable;

/**
 * An entry of the search screen's lists: its title and the address it opens.
 */
public abstract class BaseSearchItem {

    @Nullable
    private final String mTitle;
    @Nullable
    private final String mUrl;

    protected BaseSearchItem(@Nullable String title, @Nullable String url) {
        mTitle = title;
        mUrl = url;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }
}
