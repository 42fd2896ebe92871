/*
 * Drives XYApplet by calling the buttons' first listeners directly and reading its text fields,
 * and checks the XY model behind it. Start builds a model and runs it with status 'r'; Stop, Step
 * and Continue act on that same model. When stopped, the canvas lets a drag pick a block of spins
 * and a second drag turn only that block. The running E and M must match the recount made by a
 * rotation of nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class XYAppletTest extends AppletCase {

	static void press(XYApplet a, String button) throws Exception {
		Button b = (Button) get(a, button);
		// Only the first registered listener is called, so a button with more listeners would not
		// be fully exercised.
		edt(() -> b.getActionListeners()[0].actionPerformed(action(b, b.getLabel())));
	}

	static void type(XYApplet a, String field, String text) throws Exception {
		((TextField) get(a, field)).setText(text);
	}

	static String shown(XYApplet a, String field) throws Exception {
		return ((TextField) get(a, field)).getText();
	}

	/**
	 * Truncates toward zero to two decimals, as the fields show: -0.567 gives -0.56.
	 */
	static double twoDigits(double x) {
		return ((int) (x * 100)) / 100.0;
	}

	/** Starts an L=8 model and stops it once it has run, with the canvas drawn. */
	static XY startAndStop(XYApplet a, String t, String h) throws Exception {
		((Choice) get(a, "linearDimension")).select("8");
		type(a, "temperature", t);
		type(a, "field", h);
		type(a, "angle", "0.5");
		press(a, "start");
		// Start has set status 'r' by the time the listener returns.
		assertEquals('r', a.status);
		until(() -> a.experiment.time_counter > 3);
		press(a, "stop");
		// Waits for a sweep still in progress, then for mctime to show the final count, so the
		// readouts are up to date.
		Thread.sleep(100);
		int t0 = a.experiment.time_counter;
		until(() -> shown(a, "mctime").equals("" + t0));
		return a.experiment;
	}

	@Test
	public void startStepContinueAndStopRunTheModelAndShowItsReadOuts() throws Exception {
		XYApplet a = open("012_part/XYApplet.html");
		// Continue before any Start makes no model and leaves status 's'.
		press(a, "cont");
		assertNull(a.experiment);
		assertEquals('s', a.status);

		XY xy = startAndStop(a, "0.5", "0.2");
		assertEquals(8, a.L);
		assertEquals(0.5, num(xy, "T"), 0);
		assertEquals(0.2, num(xy, "H"), 0);
		int t = xy.time_counter;
		Thread.sleep(150);
		assertEquals(t, xy.time_counter);
		assertEquals("" + twoDigits(xy.Mx), shown(a, "mx"));
		// The my field shows the length of (Mx, My), not My.
		assertEquals("" + twoDigits(Math.hypot(xy.Mx, xy.My)), shown(a, "my"));
		assertEquals("" + twoDigits(xy.E), shown(a, "energy"));
		// meanE is the summed energy over the number of steps.
		assertEquals("" + twoDigits(xy.ave_E / t), shown(a, "meanE"));

		press(a, "step");
		// Step runs one step and leaves status 's'; the counter must then stay still.
		until(() -> a.status == 's' && xy.time_counter == t + 1);
		Thread.sleep(150);
		assertEquals(t + 1, xy.time_counter);

		type(a, "temperature", "2");
		type(a, "angle", "4");
		press(a, "cont");
		assertEquals('r', a.status);
		assertEquals(2, num(xy, "T"), 0);
		// An angle of 4 is stored as 4 - π.
		assertEquals(4 - Math.PI, num(xy, "dtheta"), 1e-12);
		until(() -> xy.time_counter > t + 3);
		press(a, "stop");
		assertEquals('s', a.status);
		// Continue reuses the model it finds rather than making a new one.
		assertTrue(a.experiment == xy);
	}

	@Test
	public void startWithAnotherLWhileRunningKeepsTheModelRunning() throws Exception {
		XYApplet a = open("012_part/XYApplet.html");
		Choice size = (Choice) get(a, "linearDimension");
		Button start = (Button) get(a, "start");
		edt(() -> {
			// For 500 ms, Start is pressed again and again on the event thread while the size
			// switches between 128 and 256 on each pass.
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
				size.select(size.getSelectedIndex() == 5 ? "256" : "128");
				start.getActionListeners()[0].actionPerformed(action(start, "Start"));
			}
		});
		// The model built by the last Start must still run afterwards.
		until(() -> a.experiment.time_counter > 3);
	}

	@Test
	public void whenStoppedADragSelectsABlockAndASecondDragTurnsOnlyIt() throws Exception {
		XYApplet a = open("012_part/XYApplet.html");
		XY xy = startAndStop(a, "0.5", "0");
		XYCanvas c = (XYCanvas) get(a, "canvas");
		until(() -> c.image != null);
		double[][] angles = (double[][]) get(xy, "spinAngle"), before = new double[8][];
		for (int i = 0; i < 8; i++) before[i] = angles[i].clone();
		// Cell widths in pixels, so that (k+0.5)*dx is the middle of column k.
		double dx = c.oldWidth / 8.0, dy = c.oldHeight / 8.0;
		int o = c.imageOffset;
		edt(() -> {
			// The drag from cell (1, 2) to (3, 4) selects columns 1-3 and rows 2-4.
			c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, o + (int) (1.5 * dx), o + (int) (2.5 * dy), 0));
			c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, o + (int) (3.5 * dx), o + (int) (4.5 * dy), 0));
			c.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, o + (int) (3.5 * dx), o + (int) (4.5 * dy), 0));
		});
		assertTrue(c.spinsSet);
		edt(() -> {
			// A drag from 40 pixels right of the centre to 40 pixels above it turns the selection
			// by a quarter turn.
			c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, o + c.centerX + 40, o + c.centerY, 0));
			c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, o + c.centerX, o + c.centerY - 40, 0));
			c.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, o + c.centerX, o + c.centerY - 40, 0));
		});
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++) {
				boolean inBlock = i >= 1 && i <= 3 && j >= 2 && j <= 4;
				// The change is wrapped into (-π, π], so a full turn counts as none.
				double turn = Math.IEEEremainder(angles[i][j] - before[i][j], 2 * Math.PI);
				assertEquals(inBlock ? Math.PI / 2 : 0, turn, 1e-9);
			}
	}

	@Test
	public void runningEAndMEqualAFullRecount() throws Exception {
		XYApplet a = open("012_part/XYApplet.html");
		XY xy = startAndStop(a, "1", "0.7");
		// Five more steps run directly, off the event thread and without the applet.
		for (int i = 0; i < 5; i++) xy.onestep();
		double e = xy.E, mx = xy.Mx, my = xy.My;
		// A zero rotation of an empty block recomputes E, Mx and My, which must equal the running
		// totals.
		xy.rotateSpinBloc(0, 0, 0, 0, 0);
		assertEquals(xy.E, e, 1e-9);
		assertEquals(xy.Mx, mx, 1e-9);
		assertEquals(xy.My, my, 1e-9);
	}
}
