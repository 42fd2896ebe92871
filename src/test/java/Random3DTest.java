/*
 * Checks Random3D's choices and New, the water level set on the bar, and turning the landscape by
 * a drag. L sets the grid size n, with n+1 vertices per side. Every vertex lies on or above the
 * water height. A triangle lying on the water gets colour 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class Random3DTest extends AppletCase {

	@Test
	public void lRcAndNewBuildLandscapesAndDragsSetTheLevelOrTurnIt() throws Exception {
		Random3D a = open("011_part/Random3D.html");
		edt(() -> a.itemStateChanged(select(a.chL, "64")));
		assertEquals(64, a.n);
		// n=64 gives a 65×65 height array and 65 rows of vertices.
		assertEquals(65 * 65, a.M.length);
		assertEquals(65, a.vert.length);
		edt(() -> a.itemStateChanged(select(a.chRc, "8")));
		assertEquals(8, a.Rc);
		double[] before = a.M;
		edt(() -> a.actionPerformed(action(a.btNew, "New")));
		assertNotSame(before, a.M);

		edt(() -> a.mouseDragged(mouse(a, MouseEvent.MOUSE_DRAGGED, a.w + 15, a.h / 4, 0)));
		// The bar maps y linearly from Vmax at the top to Vmin at y=h; a quarter of the way down
		// gives Vmax minus a quarter of the range.
		assertEquals(a.Vmax - (a.h / 4) * (a.Vmax - a.Vmin) / a.h, a.Vp, 1e-12);
		// Everything under the water level lies flat on it and is coloured as water.
		double water = a.w * a.Vp - a.w2 / 2;
		int flat = 0;
		for (int i = 0; i < a.n; i++)
			for (int j = 0; j < a.n; j++) {
				assertTrue(a.vert[i][j][1] >= water - 1e-9);
				if (a.vert[i][j][1] == water && a.vert[i + 1][j][1] == water && a.vert[i + 1][j + 1][1] == water) {
					assertEquals(0, a.iCol[i][j][0]);
					flat++;
				}
			}
		assertTrue(flat > 0);

		double fiX = a.fiX, fiY = a.fiY;
		edt(() -> {
			a.mousePressed(mouse(a, MouseEvent.MOUSE_PRESSED, 100, 100, 0));
			a.mouseDragged(mouse(a, MouseEvent.MOUSE_DRAGGED, 110, 130, 0));
		});
		// The drag of 10 right and 30 down adds 30/100 to fiX and 10/100 to fiY.
		assertEquals(fiX + 0.3, a.fiX, 1e-9);
		assertEquals(fiY + 0.1, a.fiY, 1e-9);
	}
}
