package app.comparison;

import d6.l_2;

public abstract class SelectorComparators extends w5.d_2 {
    /**
     * Null sorts before any non-null value.
     */
    public static int compareNatural(Comparable a, Comparable b) {
        return ComparisonHelper.compareNatural(a, b);
    }

    /**
     * Throws IllegalArgumentException when no selectors are given.
     */
    public static int compareBySelectors(Object o1, Object o2, l_2... selectors) {
        return ComparisonHelper.compareBySelectors(o1, o2, selectors);
    }

}
