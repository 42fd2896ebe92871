/*
 * Runs one test over both instanton pages, driving them only through their listener interfaces and
 * reading fields by reflection. A drag moves the crosshair and shows its position. A release with
 * Ctrl or Alt+Shift changes the step st and the centre, and a plain release changes neither. Enter
 * in tfA sets al.
 */
import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** inst and inst2 share their controls and field names, each drawing its own field. */
@RunWith(Parameterized.class)
public class InstantonTest extends AppletCase {

	@Parameters(name = "{0}")
	public static List<Object> pages() {
		return Arrays.asList("014_part/inst.html", "015_part/inst2.html");
	}

	final String page;

	public InstantonTest(String page) {
		this.page = page;
	}

	static void release(Applet a, int x, int y, int modifiers) throws Exception {
		edt(() -> ((MouseListener) a).mouseReleased(mouse(a, MouseEvent.MOUSE_RELEASED, x, y, modifiers)));
	}

	@Test
	public void dragMovesTheCrosshairReleaseZoomsAndEnterSetsAlpha() throws Exception {
		Applet a = open(page);
		// Both pages give a 480-pixel picture.
		assertEquals(480, num(a, "w"), 0);
		edt(() -> ((MouseMotionListener) a).mouseDragged(mouse(a, MouseEvent.MOUSE_DRAGGED, 235, 205, 0)));
		// The drag to (235, 205) is shown as x=3.0, y=6.0.
		until(() -> status(a).equals("x=3.0   y=6.0"));

		// A Ctrl release at (235, 235) sets st to 0.6 and centres the view on (3, -3).
		release(a, 235, 235, InputEvent.CTRL_DOWN_MASK);
		assertEquals(0.6, num(a, "st"), 1e-12);
		assertEquals(3, num(a, "xo"), 1e-12);
		assertEquals(-3, num(a, "yo"), 1e-12);
		// An Alt+Shift release then divides st by 3, from 0.6 to 0.2.
		release(a, 225, 225, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertEquals(0.2, num(a, "st"), 1e-12);
		// A release with no modifier keeps the step and the centre.
		release(a, 100, 100, 0);
		assertEquals(0.2, num(a, "st"), 1e-12);
		assertEquals(3, num(a, "xo"), 1e-12);

		TextField tfA = (TextField) get(a, "tfA");
		edt(() -> {
			tfA.setText("1.5");
			((KeyListener) a).keyReleased(enter(tfA));
		});
		assertEquals(1.5, num(a, "al"), 0);
	}
}
