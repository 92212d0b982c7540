/*
 * Source tags for launch intents, inherited by both the builder and handler interfaces so they use
 * the same values.
 */
package ru.yandex.searchlib;

public interface LaunchIntentConstants {
    String SOURCE_SEARCH_BUTTON = "search_button";
    String SOURCE_VOICE_BUTTON = "mic_button";
    String SOURCE_CONTENT = "content";
    String SOURCE_SETTINGS_BUTTON = "settings_button";
    String SOURCE_QUERY = "query";
}
