/*
 * Single callback that receives an event name together with its attribute map.
 */
package ru.yandex.searchlib;

import androidx.annotation.NonNull;

import java.util.Map;

/*
 * Reports statistics events.
 */
public interface StatEventReporter {
    void reportEvent(@NonNull String eventName, @NonNull Map<String, Object> attributes);
}
