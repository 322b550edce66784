/*
 * Holds two values of independent types as a value object whose equality and hash depend only on
 * those values, so pairs can serve as composite keys in hash maps and sets.
 */
package io.realm.internal.util;

/**
 * An immutable pair of object references for internal use.
 */
public class Pair<F,S> {
    /**
     * Equality and hashing both read the two fields directly. The fields are final, so a pair
     * stays in the same hash bucket once it is stored.
     */
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Lets the compiler infer both type arguments from the arguments, so callers need not spell
     * them out.
     */
    public static <A,B> Pair<A,B> create(A first, B second) {
        return new Pair<A,B>(first, second);
    }

    /**
     * Null-safe comparison: two nulls count as equal. Otherwise the first argument's equals
     * decides.
     */
    private boolean equals(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        // instanceof also accepts subclasses, and the element types are ignored. Only the two
        // stored values are compared.
        return equals(p.first, first) &&
                equals(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR is order-blind: Pair(1,2) and Pair(2,1) both hash to 1^2 = 3. A pair of two equal
        // values hashes to 0.
        return ((first == null) ? 0 : first.hashCode()) ^
                ((second == null) ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        // Prints both values with one space between, so Pair.create(1, null) gives Pair{1 null}.
        return "Pair{"
                + first + " " + second +
                "}";
    }
}
