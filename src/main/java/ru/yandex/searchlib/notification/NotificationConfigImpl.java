/*
 * Fixed notification configuration in which rival-app checks, the default ask-for-turn-off value
 * and trends all return false.
 */
package ru.yandex.searchlib.notification;

import ru.yandex.searchlib.NotificationConfig;

public class NotificationConfigImpl implements NotificationConfig {

    @Override
    public boolean shouldCheckOnRivalApplications() {
        return false;
    }

    @Override
    public boolean getDefaultIsAskForTurnOff() {
        return false;
    }

    @Override
    public boolean isTrendsEnabled() {
        return false;
    }
}
