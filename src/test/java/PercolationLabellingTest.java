/*
 * Checks the cluster labels of Distrib and Percolation1 against an independent union-find over the
 * same occupied sites. check builds the sets, finds the spanning cluster before any top-bottom
 * join, then applies the torus join. It then requires a one-to-one match between union-find roots
 * and the applet's proper labels, and black pixels exactly on the spanning cluster. checkSamples
 * feeds it ten fresh samples in each of the three boundary modes.
 */
import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.awt.Choice;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import org.junit.Test;

/**
 * The cluster labelling of Distrib and Percolation1 against a plain union-find over the same sample:
 * cylinder joins left and right, torus also top and bottom, and the spanning cluster (drawn black) is
 * found before the torus join.
 */
public class PercolationLabellingTest extends AppletCase {

	/**
	 * Follows parent links to the root without shortening them.
	 */
	static int find(int[] parent, int i) {
		while (parent[i] != i) i = parent[i];
		return i;
	}

	/**
	 * Joins only when both sites are occupied; rows run 1..L, so site (r, c) has index (r-1)*L+c.
	 */
	static void join(int[] parent, int[][] labels, int L, int r1, int c1, int r2, int c2) {
		if (labels[r1][c1] != -1 && labels[r2][c2] != -1)
			parent[find(parent, (r1 - 1) * L + c1)] = find(parent, (r2 - 1) * L + c2);
	}

	/** Rows 1..L of labels hold the sample, -1 empty; the picture has row 1 at the bottom. */
	static void check(int[][] labels, IntUnaryOperator proper, BufferedImage picture, int L, int d, int mode) {
		int[] parent = new int[L * L];
		for (int i = 0; i < L * L; i++) parent[i] = i;
		for (int r = 1; r <= L; r++)
			for (int c = 0; c < L; c++) {
				// Vertical bonds join row r to r+1 in all modes.
				if (r < L) join(parent, labels, L, r, c, r + 1, c);
				if (c < L - 1) join(parent, labels, L, r, c, r, c + 1);
				else if (mode > 0) join(parent, labels, L, r, c, r, 0);
			}
		int spanning = -1;
		// Spanning is the first column c of row 1 whose set also holds an occupied site of row L;
		// it is found before the torus join so that the wrap cannot fake a span.
		for (int c = 0; c < L && spanning < 0; c++)
			for (int c2 = 0; c2 < L && labels[1][c] != -1 && spanning < 0; c2++)
				if (labels[L][c2] != -1 && find(parent, c) == find(parent, (L - 1) * L + c2)) spanning = c;
		if (mode == 2)
			for (int c = 0; c < L; c++) join(parent, labels, L, 1, c, L, c);
		// With no spanning cluster the root is -1, which no site has, so no pixel may be black.
		int spanningRoot = spanning < 0 ? -1 : find(parent, spanning);

		// The two maps together make the match between roots and proper labels one-to-one.
		Map<Integer, Integer> toApplet = new HashMap<>(), fromApplet = new HashMap<>();
		for (int r = 1; r <= L; r++)
			for (int c = 0; c < L; c++) {
				if (labels[r][c] == -1) continue;
				int root = find(parent, (r - 1) * L + c), label = proper.applyAsInt(labels[r][c]);
				assertEquals((Integer) label, toApplet.computeIfAbsent(root, k -> label));
				assertEquals((Integer) root, fromApplet.computeIfAbsent(label, k -> root));
				// Row 1 is drawn at the bottom, so row r starts at y = L*d - r*d.
				boolean black = (picture.getRGB(c * d + 1, L * d - r * d + 1) & 0xFFFFFF) == 0;
				assertEquals(root == spanningRoot, black);
			}
	}

	/** Ten samples at p=0.59 in each boundary mode, each checked as it is drawn. */
	void checkSamples(String page, String labels, String cellSize) throws Exception {
		Applet a = open(page);
		Choice chB = (Choice) get(a, "chB");
		Method proper = a.getClass().getMethod("proper", int.class);
		for (int mode = 0; mode < 3; mode++) {
			// Modes 0, 1 and 2 follow the order of items on the boundary choice.
			String item = chB.getItem(mode);
			edt(() -> {
				set(a, "p", 0.59);
				((ItemListener) a).itemStateChanged(select(chB, item));
			});
			for (int sample = 0; sample < 10; sample++) {
				edt(() -> ((MouseListener) a).mousePressed(mouse(a, MouseEvent.MOUSE_PRESSED, 10, 100, 0)));
				until(() -> (boolean) get(a, "painted"));
				// A final copy of the loop variable for the lambda.
				int m = mode;
				edt(() -> check((int[][]) get(a, labels), label -> {
					try {
						return (int) proper.invoke(a, label);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}, (BufferedImage) get(a, "buffImage"), (int) num(a, "L"), (int) num(a, cellSize), m));
			}
		}
	}

	@Test
	public void distribLabelsAsAUnionFindDoes() throws Exception {
		checkSamples("004_part/Distrib.html", "cl", "d");
	}

	@Test
	public void percolation1LabelsAsAUnionFindDoes() throws Exception {
		checkSamples("010_part/Percolation1.html", "cluster", "cellSize");
	}
}
