/*
 * A PromoLauncher built from a Context. The constructor keeps nothing, so an instance serves only
 * as the argument that maybeShowSearchAppPromo takes.
 */
package ru.yandex.searchlib.promo;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Shows the search app's promotion from the search screen, with the application's context.
 */
public class ActivityPromoLauncher implements PromoLauncher {

    public ActivityPromoLauncher(@NonNull Context context) {
    }
}
