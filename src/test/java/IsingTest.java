/*
 * Runs three tests over the four Ising pages through their listener interfaces and reflected
 * fields. Clicks, Run, Enter in the T field and the choices drive the sweeps. The running M and E
 * must match a recount of the spins. Print must give averages over the sweeps since Clear or a new
 * lattice. The helpers wait for painted or a change of it before reading, because sweeps and
 * repaints finish after the listener returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** The four Ising applets share their controls and field names; each keeps its own bookkeeping. */
@RunWith(Parameterized.class)
public class IsingTest extends AppletCase {

	@Parameters(name = "{0}")
	public static List<Object[]> pages() {
		// Each page is paired with the sign of E against the sum of bond products.
		return Arrays.asList(new Object[][] {
			{"006_part/IsingM.html", -1}, {"007_part/IsingMA.html", 1},
			{"008_part/IsingR.html", -1}, {"009_part/IsingT.html", -1}});
	}

	final String page;
	/** The sign of E against the sum of bond products: IsingMA keeps +(sum)/2, the others -(sum)/2. */
	final int energySign;

	public IsingTest(String page, int energySign) {
		this.page = page;
		this.energySign = energySign;
	}

	static int it(Applet a) throws Exception {
		return (int) num(a, "it");
	}

	/**
	 * Waits for the previous repaint, clicks once, and waits until the sweep counter has gone up
	 * by exactly one; flM is narrowed to float as Print's checks compare it.
	 */
	static float sweep(Applet a) throws Exception {
		until(() -> (boolean) get(a, "painted"));
		int it = it(a);
		edt(() -> ((MouseListener) a).mousePressed(mouse(a, MouseEvent.MOUSE_PRESSED, 10, 100, 0)));
		until(() -> it(a) == it + 1);
		return (float) num(a, "flM");
	}

	/** Chooses the item and returns M as the rebuilt lattice has it, before the next sweep. */
	static double choose(Applet a, String choice, String item) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		double[] m = new double[1];
		edt(() -> {
			((ItemListener) a).itemStateChanged(select((Choice) get(a, choice), item));
			m[0] = num(a, "M");
		});
		return m[0];
	}

	static void press(Applet a, String button) throws Exception {
		Button b = (Button) get(a, button);
		edt(() -> ((ActionListener) a).actionPerformed(action(b, b.getLabel())));
	}

	static void setT(Applet a, String t) throws Exception {
		TextField tf = (TextField) get(a, "tfT");
		edt(() -> {
			tf.setText(t);
			((KeyListener) a).keyReleased(enter(tf));
		});
	}

	@Test
	public void clickRunEnterAndChoicesDriveTheSweeps() throws Exception {
		Applet a = open(page);
		until(() -> it(a) >= 1);
		int it = it(a);
		// From init +1 at T=2.291 the magnetisation decays slowly.
		assertTrue(sweep(a) > 0.7);
		assertTrue(status(a).contains("  it=" + (it + 1) + "  M="));

		// The first Run starts sweeping and the second stops it; 200 ms without a new sweep shows
		// it has stopped.
		press(a, "btRun");
		until(() -> it(a) >= it + 5);
		press(a, "btRun");
		until(() -> (boolean) get(a, "painted"));
		int stopped = it(a);
		Thread.sleep(200);
		assertEquals(stopped, it(a));

		setT(a, "1.5");
		assertEquals(1.5, num(a, "T"), 0);
		// M is half the spin sum, so a +1 start on 50×50 gives 2500/2 = 1250.
		assertEquals(50 * 50 / 2, choose(a, "chInit", " +1 "), 0);
		// At T=1.5 an ordered lattice stays above 0.9. After 30 sweeps at T=5 it must have fallen
		// below 0.25 in size.
		for (int i = 0; i < 20; i++) assertTrue(sweep(a) > 0.9);
		setT(a, "5");
		for (int i = 0; i < 30; i++) sweep(a);
		assertTrue(Math.abs(sweep(a)) < 0.25);

		// A new L rebuilds the lattice with the +1 start still chosen: 20×20/2 = 200.
		assertEquals(20 * 20 / 2, choose(a, "chL", "20"), 0);
		assertEquals(20, num(a, "L"), 0);
		choose(a, "chBorder", " +1 ");
		// With the +1 border, row 0 of spin, outside the lattice, holds +1.
		assertEquals(1, ((int[][]) get(a, "spin"))[0][5]);
		assertEquals(-20 * 20 / 2, choose(a, "chInit", " -1 "), 0);
	}

	@Test
	public void runningMAndEEqualTheSpinsRecounted() throws Exception {
		Applet a = open(page);
		choose(a, "chBorder", " +1 ");
		choose(a, "chInit", "rand");
		for (int sweep = 0; sweep < 5; sweep++) {
			sweep(a);
			int[][] s = (int[][]) get(a, "spin");
			int L = (int) num(a, "L"), m = 0, bonds = 0;
			// Each site adds its bonds up and left, and the last row and column add their bonds to
			// the border beyond, so each bond is counted once.
			for (int i = 1; i <= L; i++)
				for (int j = 1; j <= L; j++) {
					m += s[i][j];
					bonds += s[i][j] * (s[i - 1][j] + s[i][j - 1]);
					if (i == L) bonds += s[i][j] * s[i + 1][j];
					if (j == L) bonds += s[i][j] * s[i][j + 1];
				}
			assertEquals(m / 2, num(a, "M"), 0);
			assertEquals(energySign * bonds / 2, num(a, "E"), 0);
			// flE is E per site, doubled: 2E/L².
			assertEquals(2 * num(a, "E") / (L * L), num(a, "flE"), 1e-6);
		}
	}

	@Test
	public void printWritesTheAveragesOverTheSweepsSinceClearOrANewLattice() throws Exception {
		Applet a = open(page);
		until(() -> it(a) >= 1);
		sweep(a);
		// Clear sets the counter to 0 and shows "it=0".
		press(a, "btClear");
		assertEquals(0, it(a));
		assertEquals("it=0", status(a));
		assertPrinted(a, sweep(a), sweep(a), sweep(a));

		// A new random lattice also resets the averages; its flM before any sweep is the first
		// value.
		choose(a, "chInit", "rand");
		until(() -> (boolean) get(a, "painted"));
		assertPrinted(a, (float) num(a, "flM"), sweep(a), sweep(a));
	}

	/** Presses Print and checks that it writes the averages over the sweeps m, the only ones since the last reset. */
	void assertPrinted(Applet a, float... m) throws Exception {
		// Only IsingR writes several lines; the others write "T  mean  chi" on one line.
		String[] lines = printed(() -> press(a, "btPrint")).split("\n");
		if (page.contains("IsingR")) {
			// IsingR writes T and tau, then the M(t) series from M(0)=1.
			assertEquals(5, lines.length);
			assertEquals("2.291  " + get(a, "tau"), lines[0]);
			assertEquals("0  1", lines[1]);
			for (int i = 0; i < 3; i++) assertEquals((i + 1) + "  " + m[i], lines[i + 2]);
			return;
		}
		String[] values = lines[0].split("  ");
		assertEquals(1, lines.length);
		assertEquals("2.291", values[0]);
		assertEquals((m[0] + m[1] + m[2]) / 3, Double.parseDouble(values[1]), 1e-6);
		double mean = (m[0] + m[1] + m[2]) / 3.0, spread = 0;
		for (float mi : m) spread += (mi - mean) * (mi - mean) / 3;
		// chi is 2500 (L² at L=50) times the variance of the three M values, divided by T=2.291.
		assertEquals(2500 * spread / 2.291, Double.parseDouble(values[2]), 1e-3);
		assertTrue(status(a).startsWith("T=2.291  M=" + values[1]));
	}
}
