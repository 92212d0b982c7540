/*
 * Static string helpers built on TextUtils and lists.
 */
package ru.yandex.searchlib.util;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    private StringUtils() {
    }

    @NonNull
    public static String join(@NonNull String delimiter, @NonNull Object... parts) {
        // Parts are turned into text by TextUtils.join. For example, join(", ", "a", 1) gives "a,
        // 1", and no parts give an empty string.
        return TextUtils.join(delimiter, Arrays.asList(parts));
    }

    /**
     * @return the strings without surrounding white space; null entries are dropped
     */
    @NonNull
    public static List<String> trim(@NonNull List<String> strings) {
        // The result is a new list and the input is not changed. For example, [" a ", null, "b"]
        // gives ["a", "b"].
        final List<String> result = new ArrayList<>(strings.size());
        for (String string : strings) {
            if (string != null) {
                result.add(string.trim());
            }
        }
        return result;
    }
}
