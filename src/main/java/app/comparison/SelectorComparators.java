/*
 * Public entry points that delegate directly to the package-private ComparisonHelper, with the
 * same null ordering and the same rule against an empty selector list.
 */
package app.comparison;

import kotlin.jvm.functions.Function1;

public abstract class SelectorComparators {
    public static int compareNatural(Comparable a, Comparable b) {
        return ComparisonHelper.compareNatural(a, b);
    }

    public static int compareBySelectors(Object o1, Object o2, Function1... selectors) {
        return ComparisonHelper.compareBySelectors(o1, o2, selectors);
    }

}
