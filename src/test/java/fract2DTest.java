/*
 * Checks that entering a new m in tfM, or pressing New, rebuilds the midpoint-displacement curve
 * in p with both ends at 0 and each level's offsets bounded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class fract2DTest extends AppletCase {

	/** Ends at 0; a point at step i1 strays from its neighbours' mean by at most half of 2/m^level. */
	static void assertCurve(fract2D a) {
		assertEquals(0, a.p[0], 0);
		assertEquals(0, a.p[a.n], 0);
		double e = 2;
		// Halving i1 halves the step, and e shrinks by a factor of m per level; with m=2, i1=4, 2,
		// 1 give bounds 1, 0.5 and 0.25, and 1e-12 absorbs rounding.
		for (int i1 = a.n / 2; i1 >= 1; i1 /= 2, e /= a.m)
			for (int j = i1; j < a.n; j += 2 * i1)
				assertTrue(Math.abs(a.p[j] - (a.p[j - i1] + a.p[j + i1]) / 2) <= e / 2 + 1e-12);
	}

	@Test
	public void enterAndNewBuildNewCurves() throws Exception {
		fract2D a = open("013_part/fract2D.html");
		double mid = a.p[a.n / 2];
		edt(() -> {
			a.tfM.setText("4");
			a.keyReleased(enter(a.tfM));
		});
		assertEquals(4, a.m, 0);
		// A changed midpoint shows that the enter key replaced the curve, not just m.
		assertNotEquals(mid, a.p[a.n / 2], 0);
		assertCurve(a);
		mid = a.p[a.n / 2];
		edt(() -> a.actionPerformed(action(a.btNew, "New")));
		assertNotEquals(mid, a.p[a.n / 2], 0);
		assertCurve(a);
	}
}
