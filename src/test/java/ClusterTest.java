/*
 * Drives Cluster's controls and checks the count of occupied sites after each one redraws. Each of
 * Enter in the P field, the L choice and a mouse click grows a new sample. The test waits for
 * painted before each check.
 */
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class ClusterTest extends AppletCase {

	/**
	 * cl is flat with a one-site border and rows of length L1, so site (i, j) of the L×L lattice
	 * sits at j+1+(i+1)*L1.
	 */
	static int occupied(Cluster c) {
		int n = 0;
		for (int i = 0; i < c.L; i++)
			for (int j = 0; j < c.L; j++)
				if (c.cl[j + 1 + (i + 1) * c.L1] > 0) n++;
		return n;
	}

	@Test
	public void clickEnterAndLGrowNewClusters() throws Exception {
		Cluster c = open("001_part/Cluster.html");
		until(() -> c.painted);
		edt(() -> {
			c.tfP.setText("1");
			c.keyReleased(enter(c.tfP));
		});
		until(() -> c.painted);
		assertEquals(25 * 25, occupied(c));
		assertEquals("p=1.0  t=" + c.generTime + "ms", status(c));

		edt(() -> c.itemStateChanged(select(c.chL, "50")));
		until(() -> c.painted);
		assertEquals(50 * 50, occupied(c));

		edt(() -> {
			c.p = 0;
			c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, 10, 100, 0));
		});
		until(() -> c.painted);
		assertEquals(1, occupied(c));

		// Text that is not a number leaves p at 0, and the redrawn sample still holds one site.
		edt(() -> {
			c.tfP.setText("half");
			c.keyReleased(enter(c.tfP));
		});
		until(() -> c.painted);
		assertEquals(0, c.p, 0);
		assertEquals(1, occupied(c));
	}
}
