/*
 * Compares two objects by a list of key-extracting functions, trying each in turn and using
 * natural ordering with nulls sorted first.
 */
package app.comparison;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

abstract class ComparisonHelper {
    public static int compareNatural(Comparable a, Comparable b) {
        // Identical references, including two nulls, are equal; otherwise a null sorts before any
        // value.
        if(a == b) {
            return 0;
        } else if(a == null) {
            return -1;
        } else if(b == null) {
            return 1;
        } else {
            return a.compareTo(b);
        }

    }

    public static int compareBySelectors(Object o1, Object o2, Function1... selectors) {
        Intrinsics.checkNotNullParameter(selectors, "selectors");
        // At least one selector is required.
        if(selectors.length == 0) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            return compareWithSelectors(o1, o2, selectors);
        }
    }

    private static final int compareWithSelectors(Object o1, Object o2,Function1[] selectors) {
        int count = selectors.length;

        // The first selector with a nonzero result decides. With selectors (age, name) on (30,"b")
        // and (30,"a"), age ties, so the result is "b".compareTo("a"), which is positive.
        for(int index = 0; index < count; ++index) {
            Function1 selector = selectors[index];
            // Each selector's result must be Comparable, or the cast throws.
            int comparison = SelectorComparators.compareNatural((Comparable)selector.invoke(o1), (Comparable)selector.invoke(o2));
            if(comparison != 0) {
                return comparison;
            }
        }

        return 0;
    }
}
