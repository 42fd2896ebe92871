/*
 * Checks Cluster3D's P field and New button, and its mouse drags on the cube. Enter with p=0
 * leaves only the centre cell (15,15,15) labelled, as cluster 1. New with p=1 gives one label per
 * cell of the 30-cube. A plain drag turns the view, and a Shift drag zooms it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class Cluster3DTest extends AppletCase {

	@Test
	public void newAndEnterGrowClustersAndDragTurnsOrZooms() throws Exception {
		Cluster3D c = open("002_part/Cluster3D.html");
		edt(() -> {
			c.tfP.setText("0");
			c.keyReleased(enter(c.tfP));
		});
		assertEquals(1, c.maxCl);
		assertEquals(1, c.cl[15][15][15]);

		edt(() -> {
			c.p = 1;
			c.actionPerformed(action(c.btNew, "New"));
		});
		assertEquals(30 * 30 * 30, c.maxCl);

		// Keeps the angles and scale from before the drags, so that the changes can be measured
		// against them.
		double fiX = c.fiX, fiY = c.fiY, scale = c.scale;
		edt(() -> {
			c.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, 100, 100, 0));
			c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, 120, 110, 0));
		});
		// The press and drag move 20 pixels right and 10 down, so fiX gains 10/100 and fiY gains
		// 20/100.
		assertEquals(fiX + 0.1, c.fiX, 1e-9);
		assertEquals(fiY + 0.2, c.fiY, 1e-9);
		until(() -> status(c).equals("fiX=" + (int) (360 * c.fiX) + "   fiY=" + (int) (360 * c.fiY)));

		// With Shift, the drag from y=110 up to 50 is 60 pixels; it leaves fiX alone and
		// multiplies scale by exp(60/400).
		edt(() -> c.mouseDragged(mouse(c, MouseEvent.MOUSE_DRAGGED, 120, 50, InputEvent.SHIFT_DOWN_MASK)));
		assertEquals(fiX + 0.1, c.fiX, 1e-9);
		assertEquals(scale * Math.exp(60.0 / 400), c.scale, 1e-9);
		assertNotEquals(scale, c.scale, 0);
	}
}
