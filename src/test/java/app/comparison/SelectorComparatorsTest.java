/*
 * Checks compareBySelectors, which compares two values by a list of Kotlin selector functions
 * taken in order, and how compareNatural orders nulls.
 */
package app.comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import kotlin.jvm.functions.Function1;

import org.junit.Test;

public class SelectorComparatorsTest {
    private static final Function1<String[], Object> FIRST = row -> row[0];
    private static final Function1<String[], Object> SECOND = row -> row[1];

    @Test
    public void theFirstSelectorThatDiffersDecidesAndNullSortsFirst() {
        String[] a = {"kim", "2"};
        String[] b = {"kim", "10"};
        assertEquals(0, Integer.signum(SelectorComparators.compareBySelectors(a, a, FIRST, SECOND)));
        // Both first fields are "kim", so the second field decides. Strings compare character by
        // character and '2' is above '1', so "2" sorts after "10".
        assertEquals(1, Integer.signum(SelectorComparators.compareBySelectors(a, b, FIRST, SECOND)));
        assertEquals(-1, Integer.signum(SelectorComparators.compareBySelectors(b, a, SECOND, FIRST)));
        // A null field sorts before any string, and the result is exactly -1, not just negative.
        assertEquals(-1, SelectorComparators.compareBySelectors(new String[] {null, "z"}, a, FIRST));
        assertEquals(1, SelectorComparators.compareNatural("a", null));
        assertEquals(0, SelectorComparators.compareNatural(null, null));
    }

    @Test
    public void noSelectorsIsRejected() {
        assertThrows(IllegalArgumentException.class,
                () -> SelectorComparators.compareBySelectors("a", "b"));
    }
}
