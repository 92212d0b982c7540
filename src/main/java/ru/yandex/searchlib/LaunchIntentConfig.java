/*
 * Pairs the launch-intent builder with the handler that later reads those intents;
 * BaseSearchLibImpl gets both from here.
 */
package ru.yandex.searchlib;

import androidx.annotation.NonNull;

public interface LaunchIntentConfig {
    @NonNull
    LaunchIntentBuilder getIntentBuilder();

    @NonNull
    LaunchIntentHandler getIntentHandler();
}
