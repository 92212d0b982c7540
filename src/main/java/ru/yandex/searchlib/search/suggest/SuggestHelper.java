/*
 * Computes the tail of a suggestion that the user has not yet typed, cut at a word boundary, by
 * walking the query and suggestion together case-insensitively. Runs of spaces in the query are
 * collapsed, and trailing spaces in the suggestion are ignored.
 */
package ru.yandex.searchlib.search.suggest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class SuggestHelper {
    private SuggestHelper() {
    }

    @Nullable
    static String getTapAheadText(@NonNull String query, @NonNull String suggest) {
        final int queryLen = query.length();
        if (queryLen == 0) {
            return null;
        }

        int suggestLen = suggest.length();
        // Trailing spaces are excluded so that a suggestion ending in a space never produces an
        // empty or blank tail.
        while (suggestLen > 0 && Character.isSpaceChar(suggest.charAt(suggestLen - 1))) {
            --suggestLen;
        }
        if (queryLen > suggestLen) {
            return null;
        }
        int queryPos = 0;
        int suggestPos = 0;
        boolean wasQuerySpace = false;
        int suggestResultPos = -1;
        while (suggestPos < suggestLen) {
            char queryChar = query.charAt(queryPos);
            boolean isQuerySpaceChar = Character.isSpaceChar(queryChar);
            // The last query character is never skipped, so queryPos cannot run past the end.
            if (wasQuerySpace && isQuerySpaceChar && queryPos < queryLen - 1) { // skip repeated spaces in query
                ++queryPos; // same pos in suggest
                continue;
            }
            wasQuerySpace = isQuerySpaceChar;

            char suggestChar = suggest.charAt(suggestPos);
            boolean isSuggestSpaceChar = Character.isSpaceChar(suggestChar);
            ++suggestPos;
            ++queryPos;

            // if both chars are spaces, then the position after them could be ok
            if (isSuggestSpaceChar && isQuerySpaceChar) {
                // Position just past a space that both strings share, such as 4 in "new york". A
                // later mismatch still leaves this cut point in place.
                suggestResultPos = suggestPos;
            }

            if (Character.toLowerCase(suggestChar) != Character.toLowerCase(queryChar)) {
                break;
            }

            if (queryPos >= queryLen) {
                // When the query ends exactly at a word end, the cut moves past the following
                // space. It is skipped if that space is the last character.
                if (suggestPos < suggestLen - 1 && Character.isSpaceChar(suggest.charAt(suggestPos))) {
                    suggestResultPos = suggestPos + 1;
                }
                break;
            }
        }

        if (suggestResultPos == -1) {
            suggestResultPos = 0;
        } else if (suggestResultPos >= suggestLen || suggestPos >= suggestLen) {
            return null;
        }

        return suggestResultPos < suggestLen ? suggest.substring(suggestResultPos, suggestLen) : null;
    }
}
