/*
 * Checks how Distrib's clicks, choices and buttons change its run totals, and what Print writes. A
 * click labels a new sample and adds one run to distr[0]. Changing the boundary, L or the ln box
 * clears the totals and starts over with one run. Print writes one line of averages and one line
 * per cluster size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class DistribTest extends AppletCase {

	/**
	 * Notes the run count first and waits until it grows, so a check never reads the totals of an
	 * earlier sample.
	 */
	static void click(Distrib d, int modifiers) throws Exception {
		int runs = d.distr[0];
		edt(() -> d.mousePressed(mouse(d, MouseEvent.MOUSE_PRESSED, 10, 100, modifiers)));
		until(() -> d.painted && d.distr[0] > runs);
	}

	@Test
	public void clicksLabelSamplesAndChoicesClearTheTotals() throws Exception {
		Distrib d = open("004_part/Distrib.html");
		until(() -> d.painted);
		edt(() -> d.p = 1);
		click(d, 0);
		// With p=1 every site of the 25×25 lattice is in the spanning cluster.
		assertEquals(25 * 25, d.nSpan);
		assertEquals(1, d.Pi, 0);
		assertTrue(status(d).startsWith("p=1.0  P=1.0  S=0.0  avr=" + d.distr[0]));

		edt(() -> d.itemStateChanged(select(d.chB, "torus   ")));
		until(() -> d.painted);
		// The torus choice sets periodic to 2 and restarts the totals from a single new run.
		assertEquals(2, d.periodic);
		assertEquals(1, d.distr[0]);
		assertEquals(1, d.avW);
		// An Alt click is asserted to add 100 runs to the one already there: 1+100 = 101.
		click(d, InputEvent.ALT_DOWN_MASK);
		assertEquals(101, d.distr[0]);
		assertEquals(101, d.avW);

		// At L=50 and p=1 the new single run spans all 2500 sites.
		edt(() -> d.itemStateChanged(select(d.chL, "50")));
		until(() -> d.painted);
		assertEquals(50, d.L);
		assertEquals(1, d.distr[0]);
		assertEquals(50 * 50, d.nSpan);
	}

	@Test
	public void printWritesTheAveragesAndSizeDistributionAndClearResetsThem() throws Exception {
		Distrib d = open("004_part/Distrib.html");
		until(() -> d.painted);
		edt(() -> {
			d.p = 1;
			d.actionPerformed(action(d.btClear, "Clear"));
		});
		assertEquals(0, d.distr[0]);
		assertEquals("avr=0", status(d));
		click(d, 0);
		click(d, 0);
		// After Clear and two runs at p=1, Print writes 400 lines: the averages, then sizes 1 to
		// 399.
		String[] lines = printed(() -> edt(() -> d.actionPerformed(action(d.btPrint, "Print")))).split("\n");
		assertEquals(400, lines.length);
		assertEquals("1.0  1.0  1.0  0.0", lines[0]);
		// With no finite clusters, the size-1 line reads "1  -20" in ln mode.
		assertEquals("1  -20", lines[1]);

		// Unticking ln switches to linear mode and starts a new single run at p=0.5.
		edt(() -> {
			d.p = 0.5;
			d.cbLn.setState(false);
			d.itemStateChanged(new ItemEvent(d.cbLn, ItemEvent.ITEM_STATE_CHANGED, d.cbLn, ItemEvent.DESELECTED));
		});
		until(() -> d.painted && d.distr[0] == 1);
		lines = printed(() -> edt(() -> d.actionPerformed(action(d.btPrint, "Print")))).split("\n");
		assertTrue(lines[0].startsWith("0.5  "));
		// Linear mode prints n_s = (clusters of size s)/L^2 for one run, so s*n_s*L^2 adds up to the
		// sites of the finite clusters.
		double sites = 0, expected = 0;
		for (int i = 1; i < 400; i++) {
			String[] cols = lines[i].split("  ");
			assertEquals(i, Integer.parseInt(cols[0]));
			sites += i * Double.parseDouble(cols[1]) * 25 * 25;
		}
		// The clusters listed in d.size that are smaller than 400 are the finite ones the print
		// covers.
		for (int s : d.size) if (s < 400) expected += s;
		assertEquals(expected, sites, 1e-3 * expected);
	}
}
