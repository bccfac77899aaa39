package com.baidu.bdgame.sdk.pay;

/**
 * Mutable pair. equals and hashCode call methods on both fields, so null fields throw
 * NullPointerException.
 */
public class Pair2<F, S> {

    public F first;
    public S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Pair2)) {
            return false;
        }
        // The instanceof check above already rules out a ClassCastException here.
        Pair2 pair;
        try {
            pair = (Pair2) other;
        } catch (ClassCastException e) {
            return false;
        }
        return first.equals(pair.first) && second.equals(pair.second);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + this.first.hashCode();
        hash = 31 * hash + this.second.hashCode();
        return hash;
    }

    public static <A, B> Pair2<A, B> of(A a, B b) {
        return new Pair2<A, B>(a, b);
    }
}
