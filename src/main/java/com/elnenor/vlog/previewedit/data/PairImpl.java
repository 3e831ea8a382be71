/*
 * A mutable, serializable holder for two values, with equality and hashing based on both of them.
 */
package com.elnenor.vlog.previewedit.data;

import java.io.Serializable;
import java.util.Objects;

public class PairImpl<F, S> implements Serializable, Cloneable {
    public F first;
    public S second;

    public PairImpl(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> PairImpl<A, B> create(A a, B b) {
        return new PairImpl<>(a, b);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PairImpl)) {
            return false;
        }
        PairImpl<?, ?> other = (PairImpl<?, ?>) obj;
        // Objects.equals treats two nulls as equal. The type parameters are not checked, so any
        // two PairImpl objects with equal components are equal.
        return Objects.equals(other.first, first) && Objects.equals(other.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes: (a, b) and (b, a) get the same hash, and two components with
        // equal hashes give 0. The fields are public and mutable, so changing a pair that sits in
        // a hash-based collection changes its hash.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    public void set(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
