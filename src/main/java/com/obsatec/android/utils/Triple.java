/*
 * An immutable holder for three values of any types, each possibly null. Equality compares the
 * values position by position, and the hash combines all three, so equal triples work together as
 * map keys or set members.
 */
package com.obsatec.android.utils;

public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Triple))
            return false;
        else {
            Triple triple = (Triple) obj;
            // The raw cast accepts a triple with any type arguments, so equality depends only on
            // the stored values. Two null values count as equal.
            return objectsEqual(triple.first, this.first) && objectsEqual(triple.second, this.second) && objectsEqual(triple.third, this.third);
        }
    }

    private static boolean objectsEqual(Object obj, Object other) {
        return (obj == other) || (obj != null && obj.equals(other));
    }

    @Override
    public int hashCode() {
        // The three hashes are XORed, with null counted as 0. Equal hashes therefore cancel: (x,
        // x, null) hashes to 0.
        int code = (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
        code = code ^ (third == null ? 0 : third.hashCode());
        return code;
    }

    public static <A, B, C> Triple<A, B, C> create(A first, B second, C third) {
        return new Triple<A, B, C>(first, second, third);
    }
}
