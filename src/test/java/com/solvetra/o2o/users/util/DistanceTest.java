/*
 * Checks that LatlngToDistance gives 0 for identical coordinates and that MathUtil.getDistance's
 * metre labels survive a comma-decimal default locale.
 */
package com.solvetra.o2o.users.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class DistanceTest {
	@Test
	public void samePointIsZeroAwayAndMetresReadInACommaLocale() {
		assertEquals(0, DistanceUtil.LatlngToDistance(120.16, 30.27, 120.16, 30.27), 0);
		Locale l = Locale.getDefault();
		// Germany writes decimals with a comma, and the finally block restores the old default so
		// that later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("100米以内", MathUtil.getDistance(0.09876));
			assertEquals("123米", MathUtil.getDistance(0.12345));
		} finally {
			Locale.setDefault(l);
		}
	}
}
