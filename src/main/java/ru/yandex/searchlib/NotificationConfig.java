/*
 * Notification flags given to BaseSearchLibImpl and, when no wrapper is supplied, to the
 * NotificationPreferencesWrapper it builds.
 */
package ru.yandex.searchlib;

public interface NotificationConfig {
    boolean isTrendsEnabled();

    boolean getDefaultIsAskForTurnOff();

    boolean shouldCheckOnRivalApplications();
}
