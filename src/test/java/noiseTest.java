/*
 * Checks that choosing Rc in chRc, and pressing New, leave p1 as a scaled moving sum of p.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class noiseTest extends AppletCase {

	static void assertAveraged(noise a) {
		// The first and last Rc points are skipped because their windows would run off p.
		for (int i = a.Rc; i < a.n - a.Rc; i++) {
			double s = 0;
			for (int j = i - a.Rc; j <= i + a.Rc; j++) s += a.p[j];
			// This says p1[i] is the window sum divided by 2*sqrt(2*Rc+1); with Rc=4 that is the
			// sum of 9 points over 6.
			assertEquals(s / (2 * a.Rc + 1), a.p1[i] * 2 * Math.sqrt(2 * a.Rc + 1) / (2 * a.Rc + 1), 1e-12);
		}
	}

	@Test
	public void rcAndNewGiveTheMovingAverage() throws Exception {
		noise a = open("016_part/noise.html");
		edt(() -> a.itemStateChanged(select(a.chRc, "4")));
		assertEquals(4, a.Rc);
		assertAveraged(a);
		double p0 = a.p[0];
		edt(() -> a.actionPerformed(action(a.btNew, "New")));
		assertNotEquals(p0, a.p[0], 0);
		assertAveraged(a);
	}
}
