/*
 * Checks Contour's smoothed field V against a direct Gaussian sum, and the burn mode that colours
 * regions under the level Vp. Changing Rc or pressing New must recompute V and the image. Turning
 * burn on and dragging on the level bar sets Vp and repaints the colours in iV.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class ContourTest extends AppletCase {

	/** The Gaussian average at image pixel (x, y), summed directly over the whole window. */
	static double smoothed(Contour c, int x, int y) {
		// f has a margin of 32 on each side, so pixel (x, y) is f[32+y][32+x], and the window runs
		// from 1-Lc to Lc-1 on each axis.
		double sum = 0;
		for (int dy = 1 - c.Lc; dy < c.Lc; dy++)
			for (int dx = 1 - c.Lc; dx < c.Lc; dx++)
				sum += Math.exp(-(dx * dx + dy * dy) / (double) (c.Rc * c.Rc)) * c.f[32 + y + dy][32 + x + dx];
		return sum;
	}

	static void assertSmoothed(Contour c) {
		// Three points: the two corners and one inside, at (57, 123).
		for (int[] p : new int[][] {{0, 0}, {c.w - 1, c.h - 1}, {57, 123}})
			assertEquals(smoothed(c, p[0], p[1]), c.V[p[0] + c.w * p[1]], 1e-9);
	}

	@Test
	public void rcAndNewRecomputeTheSmoothedField() throws Exception {
		Contour c = open("003_part/Contour.html");
		Image before = c.img;
		edt(() -> c.itemStateChanged(select(c.chRc, "4")));
		// Rc 4 gives a window half-width Lc of 8.
		assertEquals(8, c.Lc);
		assertSmoothed(c);
		assertNotEquals(before, c.img);

		double f0 = c.f[40][40];
		edt(() -> c.actionPerformed(action(c.btNew, "New")));
		assertNotEquals(f0, c.f[40][40], 0);
		assertSmoothed(c);
	}

	@Test
	public void burnBlackensTheWhiteRegionsTouchingTheTopAndStopsAtOtherColours() throws Exception {
		Contour c = open("003_part/Contour.html");
		edt(() -> {
			c.cbBurn.setState(true);
			c.itemStateChanged(new ItemEvent(c.cbBurn, ItemEvent.ITEM_STATE_CHANGED, c.cbBurn, ItemEvent.SELECTED));
			// A drag at x=w+15 and 3/5 of the way down the bar sets the level, asserted next to be
			// about -0.2.
			c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, c.w + 15, c.lbSize + 3 * c.hBar / 5, 0));
		});
		assertEquals(-0.2, c.Vp, 0.01);
		int white = 0, black = 0;
		for (int i = 0; i < c.w * c.h; i++) {
			// iV has one extra row of w entries ahead of the image, so pixel i is iV[i+w].
			int colour = c.iV[i + c.w];
			if (c.V[i] < c.Vp * c.Vo) {
				assertTrue(colour == c.cWhite || colour == c.cBlack);
				// Every pixel of the top row under the level is black.
				if (i < c.w) assertEquals(c.cBlack, colour);
				if (colour == c.cBlack) black++;
				else white++;
				// A white pixel has no black neighbour, or the burn would have gone on into it.
				if (colour == c.cWhite)
					for (int d : c.delNb) assertNotEquals(c.cBlack, c.iV[i + c.w + d]);
			} else {
				// Pixels above the level keep a contour colour, at most maxColor.
				assertTrue(colour <= c.maxColor);
			}
		}
		assertTrue(black > 0 && white > 0);
	}
}
