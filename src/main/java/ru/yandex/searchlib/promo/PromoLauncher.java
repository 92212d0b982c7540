package ru.yandex.searchlib.promo;

/**
 * What shows the search app's promotion for PromoManager.
 */
public interface PromoLauncher {
}
