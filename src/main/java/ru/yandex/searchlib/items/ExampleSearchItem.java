/*
 * A search item with no state of its own. It reports statistics type 0, and its title-only
 * constructor leaves the address null, so opening it searches for the title.
 */
package ru.yandex.searchlib.items;

import androidx.annotation.Nullable;

public class ExampleSearchItem extends BaseSearchItem {

    public ExampleSearchItem(@Nullable String title, @Nullable String url) {
        super(title, url);
    }

    public ExampleSearchItem(@Nullable String title) {
        this(title, null);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
