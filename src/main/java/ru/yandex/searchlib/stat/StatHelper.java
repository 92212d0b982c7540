/*
 * Static date arithmetic for usage statistics; there are no instances.
 */
package ru.yandex.searchlib.stat;

import java.util.concurrent.TimeUnit;

public class StatHelper {

    private StatHelper() {
    }

    /**
     * @return the day of use since the start time: 1 on the day it started, 2 the next, ...
     */
    public static int calculateDayUse(long startTime, long currentTime) {
        // This is the whole days elapsed, plus one. Start at 10:00 and current at 09:00 the next
        // day is 23 hours: toDays gives 0, so the result is 1. After 25 hours the result is 2.
        return (int) TimeUnit.MILLISECONDS.toDays(currentTime - startTime) + 1;
    }
}
