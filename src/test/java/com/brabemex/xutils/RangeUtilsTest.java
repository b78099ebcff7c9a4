/*
 * Checks hasIntersection as inclusive ranges: a shared endpoint of 3 counts, containment counts in
 * either argument order, and the gap between 2 and 4 does not count.
 */
package com.brabemex.xutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeUtilsTest {

    @Test
    public void hasIntersection() {
        assertTrue(RangeUtils.hasIntersection(1, 3, 3, 5));
        assertTrue(RangeUtils.hasIntersection(3, 5, 1, 3));
        assertTrue(RangeUtils.hasIntersection(1, 10, 4, 6));
        assertTrue(RangeUtils.hasIntersection(4, 6, 1, 10));
        assertFalse(RangeUtils.hasIntersection(1, 2, 4, 5));
    }
}
