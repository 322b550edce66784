package io.realm.internal.q;

/**
 * An immutable pair of object references for internal use.
 */
public class a<F,S> {
    /**
     * Equality and hashing both read the two fields directly. The fields are final, so a pair
     * stays in the same hash bucket once it is stored.
     */
    public final F a;
    public final S b;

    public a(F a, S b) {
        this.a = a;
        this.b = b;
    }

    public static <A,B> a<A,B> a(A first, B second) {
        return new a<A,B>(first, second);
    }

    /**
     * Null-safe comparison: two nulls count as equal. Otherwise the first argument's equals
     * decides.
     */
    private boolean b(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a)) {
            return false;
        }
        a p = (a) o;
        // instanceof also accepts subclasses, and the element types are ignored. Only the two
        // stored values are compared.
        return b(p.a, a) &&
                b(p.b, b);
    }

    @Override
    public int hashCode() {
        // XOR is order-blind: a(1,2) and a(2,1) both hash to 1^2 = 3. A pair of two equal values
        // hashes to 0.
        return ((a == null) ? 0 : a.hashCode()) ^
                ((b == null) ? 0 : b.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{"
                + a + " " + b +
                "}";
    }
}
