/*
 * Checks Gauss's smoothed curve p1 against a direct sum over the window of each interior point,
 * after the Rc choice and after New.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class GaussTest extends AppletCase {

	static void assertSmoothed(Gauss g) {
		// Only points at least Lc from each end are checked, so that the window stays inside p.
		for (int i = g.Lc; i < g.n - g.Lc; i++) {
			double s = 0;
			for (int j = 1 - g.Lc; j < g.Lc; j++)
				s += Math.exp(-j * j / (double) (g.Rc * g.Rc)) / Math.sqrt(g.Rc) * g.p[i + j];
			assertEquals(0.3 * s, g.p1[i], 1e-12);
		}
	}

	@Test
	public void rcAndNewGiveTheSmoothedCurve() throws Exception {
		Gauss g = open("005_part/Gauss.html");
		edt(() -> g.itemStateChanged(select(g.chRc, "8")));
		// Rc 8 gives a half-width Lc of 16.
		assertEquals(16, g.Lc);
		assertSmoothed(g);
		double p0 = g.p[0];
		edt(() -> g.actionPerformed(action(g.btNew, "New")));
		assertNotEquals(p0, g.p[0], 0);
		assertSmoothed(g);
	}
}
