/*
 * Checks Percolation1 by reading its drawn picture: Enter with p=1 fills every cell black, a click
 * with p=0 leaves none, and the cylinder choice sets periodic to 1.
 */
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class Percolation1Test extends AppletCase {

	/**
	 * Samples one pixel inside each cell. Row r is drawn upward from the bottom line, so its y is
	 * bottom - r*cellSize + 1.
	 */
	static int blackCells(Percolation1 a) {
		int n = 0;
		for (int r = 0; r < a.L; r++)
			for (int c = 0; c < a.L; c++)
				if ((((BufferedImage) a.buffImage).getRGB(c * a.cellSize + 1, a.bottom - r * a.cellSize + 1) & 0xFFFFFF) == 0) n++;
		return n;
	}

	@Test
	public void enterAndClickLabelNewSamplesAndChoicesSetTheBoundary() throws Exception {
		Percolation1 a = open("010_part/Percolation1.html");
		edt(() -> {
			a.tfP.setText("1");
			a.keyReleased(enter(a.tfP));
		});
		until(() -> a.painted);
		assertEquals(25 * 25, blackCells(a));
		assertEquals("p=1.0  t=" + a.generTime + "ms", status(a));

		edt(() -> {
			a.p = 0;
			a.mousePressed(mouse(a, MouseEvent.MOUSE_PRESSED, 10, 100, 0));
		});
		until(() -> a.painted);
		assertEquals(0, blackCells(a));

		edt(() -> a.itemStateChanged(select(a.chB, "cylinder")));
		assertEquals(1, a.periodic);
	}
}
