/*
 * Adds three things to a search item: whether the query was typed, its statistics type and an
 * optional voice query. The title-and-address constructor fixes input to false and the type to 1.
 * The query constructors leave the address null, so getIntent builds a search address from the
 * query and these flags.
 */
package ru.yandex.searchlib.items;

import androidx.annotation.Nullable;

/**
 * A query: typed, chosen from the suggestions or the trends, or a fact's address.
 */
public class SuggestSearchItem extends BaseSearchItem {

    private static final int TYPE_SUGGEST = 1;

    private final boolean mInput;
    private final int mType;
    @Nullable
    private String mVoiceQuery;

    public SuggestSearchItem(@Nullable String title, @Nullable String url) {
        super(title, url);
        mInput = false;
        mType = TYPE_SUGGEST;
    }

    public SuggestSearchItem(@Nullable String query, boolean input) {
        this(query, input, TYPE_SUGGEST);
    }

    public SuggestSearchItem(@Nullable String query, boolean input, int type) {
        super(query, null);
        mInput = input;
        mType = type;
    }

    public void setVoiceQuery(@Nullable String voiceQuery) {
        mVoiceQuery = voiceQuery;
    }

    @Override
    public int getItemType() {
        return mType;
    }

    @Override
    protected boolean isVoiceQuery() {
        // Only whether a voice query is present matters here; this class never reads its text.
        return mVoiceQuery != null;
    }

    @Override
    protected boolean isInput() {
        return mInput;
    }
}
