/*
 * Represents one of three fixed subscription plan ids and hands out instances for those ids only,
 * through a static factory.
 */
package com.obsatec.android.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class Subscription {
    public static final String MONTH1 = "1_month";
    public static final String MONTH6 = "6_month";
    public static final String YEAR = "12_month";

    private String id;

    /**
     * Set of accepted ids; because it is a HashSet, getAll and getAllIds return them in no fixed
     * order.
     */
    private final static HashSet<String> allIds = new HashSet<>(Arrays.asList(MONTH1, MONTH6, YEAR));

    /**
     * Returns null for any id outside the set, including null.
     */
    public static Subscription create(String id) {
        if (allIds.contains(id))
            return new Subscription(id);
        return null;
    }
    public static ArrayList<Subscription> getAll() {
        ArrayList<Subscription> subscriptions = new ArrayList<>();
        for (String id : allIds) {
            // Every id comes from allIds, so create never returns null here and the list always
            // holds three plans.
            Subscription sub = create(id);
            if (sub != null)
                subscriptions.add(sub);
        }
        return subscriptions;
    }
    public static ArrayList<String> getAllIds() {
        return new ArrayList<>(allIds);
    }

    private Subscription(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    public static class PrintablePrintResult {
        public long interval;
        public String result;
    }
}
