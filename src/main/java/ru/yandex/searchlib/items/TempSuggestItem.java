/*
 * Wraps one instant suggestion as a search item. Its title is the suggestion's query and its
 * address is null, so opening it searches for that query. The whole suggestion stays reachable
 * through getSuggest, and its statistics type matches the default suggest type.
 */
package ru.yandex.searchlib.items;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.search.suggest.SuggestResponse;

/**
 * One suggestion of the suggest server's answer, shown as a chip or the fact box; it is never
 * stored in the history.
 */
public class TempSuggestItem extends BaseSearchItem {

    @NonNull
    private final SuggestResponse.InstantSuggest mSuggest;

    public TempSuggestItem(@NonNull SuggestResponse.InstantSuggest suggest) {
        super(suggest.getQuery(), null);
        mSuggest = suggest;
    }

    @NonNull
    public SuggestResponse.InstantSuggest getSuggest() {
        return mSuggest;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
