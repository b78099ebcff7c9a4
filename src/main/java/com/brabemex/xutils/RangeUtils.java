/*
 * Tests whether the closed integer ranges [start, end] and [targetStart, targetEnd] overlap; a
 * shared endpoint counts.
 */
package com.brabemex.xutils;

public class RangeUtils {

	/**
	 * 判断是否相交
	 */
	public static boolean hasIntersection(int start, int end, int targetStart, int targetEnd) {
		if (targetStart <= end && end <= targetEnd) {
		    return true;
        }
        if (targetStart <= start && start <= targetEnd) {
		    return true;
        }
        // For (1, 9, 3, 4) neither endpoint lies in 3..4, but the target sits inside.
        if (targetStart >= start && targetEnd <= end) {
		    return true;
        }
		return false;
	}
}
