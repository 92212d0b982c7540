/*
 * Tells the opt-in screen which mode to use and how many starts to wait. getSplashCount may block,
 * so it must run off the main thread.
 */
package ru.yandex.searchlib;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.WorkerThread;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How the bar opt-in screen is offered: its mode (0 no screen, the bar is enabled at once;
 * 1 the bar is on and the screen offers OK or settings; 2 the screen asks yes or no) and how
 * many starts pass before it shows.
 */
public interface SplashConfig {

    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    @interface SplashMode {
    }

    @IntRange(from = 0)
    @WorkerThread
    int getSplashCount();

    @SplashMode
    int getMode();
}
