/*
 * Holds the parsed suggest reply as a list of suggestions. Each suggestion keeps its query,
 * description and fact, plus a URL derived when the query looks like a web address. Its display
 * text stays null until applyPart is called with the typed query. The parser does this right after
 * decoding, before anything reads getText.
 */
package ru.yandex.searchlib.search.suggest;

import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Collections;
import java.util.List;

import ru.yandex.searchlib.network.Response;
import ru.yandex.searchlib.util.Log;

public class SuggestResponse implements Response {
    private static final String TAG = "SearchLib:SuggestResponse";

    /**
     * Only mText is mutable; it is filled once by applyPart after construction.
     */
    public static class InstantSuggest {
        @Nullable
        private final String mQuery;
        @Nullable
        private final String mDescription;
        @Nullable
        private final String mFact;
        @Nullable
        private final Uri mUrl;

        @Nullable
        private String mText;

        public InstantSuggest(@Nullable String query, @Nullable String description, @Nullable String fact) {
            mQuery = query;
            mDescription = description;
            mFact = fact;

            Uri uri = null;
            if (mQuery != null && mFact != null && Patterns.WEB_URL.matcher(mQuery.trim()).matches()) {
                try {
                    uri = Uri.parse(query);
                    if (TextUtils.isEmpty(uri.getScheme())) {
                        uri = uri.buildUpon().scheme("http").build();
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "bad uri: " + mQuery);
                    uri = null;
                }
            }
            mUrl = uri;
        }

        /**
         * Sets the display text to the tap-ahead tail for part. If that is null, it falls back to
         * the full query, so text is non-null whenever the query is non-empty.
         */
        void applyPart(@NonNull String part) {
            if (!TextUtils.isEmpty(mQuery)) {
                mText = SuggestHelper.getTapAheadText(part, mQuery);
                if (mText == null) {
                    mText = mQuery;
                }
            }
        }

        @Nullable
        public String getQuery() {
            return mQuery;
        }

        @Nullable
        public String getText() {
            return mText;
        }

        @Nullable
        public String getFact() {
            return mFact;
        }

        @Nullable
        public String getDescription() {
            return mDescription;
        }

        @Nullable
        public Uri getUrl() {
            return mUrl;
        }
    }

    @NonNull
    private final List<InstantSuggest> mSuggests;

    /**
     * A null list is replaced by an empty one, so getSuggests never returns null.
     */
    public SuggestResponse(@Nullable List<InstantSuggest> suggests) {
        mSuggests = suggests == null
                ? Collections.<InstantSuggest>emptyList()
                : suggests;
    }

    @NonNull
    public List<InstantSuggest> getSuggests() {
        return mSuggests;
    }
}
