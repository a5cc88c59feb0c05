package app.comparison;

import d6.l_2;

import e6.h_2;

abstract class ComparisonHelper {
    public static int compareNatural(Comparable a, Comparable b) {
        // Identical references, including two nulls, compare equal.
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

    public static int compareBySelectors(Object o1, Object o2, l_2... selectors) {
        h_2.e(selectors, "selectors");
        boolean hasSelectors = selectors.length > 0;
        String message = "Failed requirement.";
        // An empty selector list is rejected.
        if(!hasSelectors) {
            throw new IllegalArgumentException(message.toString());
        } else {
            return compareWithSelectors(o1, o2, selectors);
        }
    }

    private static final int compareWithSelectors(Object o1, Object o2,l_2[] selectors) {
        int count = selectors.length;

        // Selectors are applied in order, and the first non-zero result decides. Each selected
        // value must be null or Comparable, or the cast throws ClassCastException.
        for(int index = 0; index < count; ++index) {
            l_2 selector = selectors[index];
            int comparison = SelectorComparators.compareNatural((Comparable)selector.d(o1), (Comparable)selector.d(o2));
            if(comparison != 0) {
                return comparison;
            }
        }

        return 0;
    }
}
