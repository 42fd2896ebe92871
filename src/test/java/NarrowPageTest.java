/*
 * Opens each lattice page at a narrower width, where the picture is 300 pixels wide. It picks the
 * largest L on the choice, 160, and checks that a site is then one pixel. Only applets that are
 * ActionListeners are also sent Clear, which must leave the status ending in "=0".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Choice;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** The lattice applets on a page narrower than their own, so that the picture is 300 pixels wide. */
@RunWith(Parameterized.class)
public class NarrowPageTest extends AppletCase {

	@Parameters(name = "{0}")
	public static List<Object[]> pages() {
		// Each row gives the page, the page width that leaves a 300-pixel picture, and the name of
		// the field that holds the pixel size of a site.
		return Arrays.asList(new Object[][] {
			{"001_part/Cluster.html", 300, "d"}, {"004_part/Distrib.html", 450, "d"},
			{"006_part/IsingM.html", 500, "d"}, {"007_part/IsingMA.html", 500, "d"},
			{"008_part/IsingR.html", 500, "d"}, {"009_part/IsingT.html", 500, "d"},
			{"010_part/Percolation1.html", 300, "cellSize"}});
	}

	final String page, cellSize;
	final int width;

	public NarrowPageTest(String page, int width, String cellSize) {
		this.page = page;
		this.width = width;
		this.cellSize = cellSize;
	}

	@Test
	public void theLargestLatticeOnTheChoiceFitsThePictureAndClearWorks() throws Exception {
		Applet a = openAt(page, width);
		Choice chL = (Choice) get(a, "chL");
		String largest = chL.getItem(chL.getItemCount() - 1);
		assertEquals("160", largest);
		edt(() -> ((ItemListener) a).itemStateChanged(select(chL, largest)));
		// Waits for the repaint, because the new L and cell size are read only after the lattice
		// has been redrawn.
		until(() -> (boolean) get(a, "painted"));
		assertEquals(160, num(a, "L"), 0);
		assertEquals(1, num(a, cellSize), 0);
		// Clear is sent with the applet as the source, so only the command string selects it.
		if (a instanceof ActionListener) {
			edt(() -> ((ActionListener) a).actionPerformed(action(a, "Clear")));
			assertTrue(status(a).endsWith("=0"));
		}
	}
}
