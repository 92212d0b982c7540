/*
 * Three independent switches, one for each informer kind, so any combination can be turned on.
 */
package ru.yandex.searchlib.notification;

/**
 * Which informers the bar shows.
 */
public interface InformersConfiguration {

    boolean isWeatherInformerEnabled();

    boolean isTrafficInformerEnabled();

    boolean isRatesInformerEnabled();
}
