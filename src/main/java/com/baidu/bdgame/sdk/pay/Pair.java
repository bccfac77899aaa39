/*
 * Mutable pair of two values whose equality and hash combine both elements. Both fields are public
 * and non-final, so changing one changes the hash.
 */
package com.baidu.bdgame.sdk.pay;

public class Pair<F, S> {

    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair;
        try {
            pair = (Pair) other;
        } catch (ClassCastException e) {
            return false;
        }
        return first.equals(pair.first) && second.equals(pair.second);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // 17, then 31 times the hash plus each element's hash; hash codes 1 and 2 give
        // (527+1)*31+2 = 16370.
        hash = 31 * hash + this.first.hashCode();
        hash = 31 * hash + this.second.hashCode();
        return hash;
    }

    /**
     * Type arguments are inferred from a and b.
     */
    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
