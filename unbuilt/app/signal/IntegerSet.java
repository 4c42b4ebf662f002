/*
 * Holds a mutable set of ints with value-based equals and hashCode. The factories, setValues and
 * copy install fresh HashSets, but getValues hands out the live internal set, so changes made
 * through it alter this object and its hash.
 */
package app.signal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class IntegerSet {
    private HashSet<Integer> values = new HashSet<>();

    public static IntegerSet of(int... intValues) {
        IntegerSet integerSet = new IntegerSet();
        // Null or zero-length input, as from empty(), keeps the initial empty set.
        if (intValues == null || intValues.length == 0) {
            return integerSet;
        }
        HashSet<Integer> set = new HashSet<>();
        for (int value : intValues) {
            set.add(value);
        }
        integerSet.setValues(set);
        return integerSet;
    }

    public static IntegerSet empty() {
        return of();
    }

    public IntegerSet copy() {
        IntegerSet set = new IntegerSet();
        set.values = new HashSet<>(this.values);
        return set;
    }

    public Object copyAsObject() {
        return copy();
    }

    public Set<Integer> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a plain
        // IntegerSet.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        IntegerSet that = (IntegerSet) other;
        return values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public void setValues(Set<Integer> values) {
        this.values = new HashSet<>(values);
    }

    public void setValuesFromCollection(Collection<Integer> collection) {
        setValues(new HashSet(collection));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
