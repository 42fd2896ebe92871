/*
 * Simulates a classical XY spin model on an L by L periodic lattice with Metropolis Monte Carlo
 * and draws it with AWT. Each site holds one angle. reinitialize randomizes the angles, and getME
 * then recomputes the totals Mx, My and E from scratch. After that, rotate keeps those totals
 * current by adding only the change from each accepted single-site move. onestep runs L*L such
 * moves as one sweep and adds the totals to running sums, while rotateSpinBloc turns a rectangle
 * of spins by hand and recounts the totals. drawSpins renders arrows and marks plaquettes that
 * identifyVortex rates as +1 or -1.
 */
import java.awt.Color;
import java.awt.Graphics;

public class XY {
	private final int J = 1;
	private double[][] spinAngle;
	private int L;
	private double T;
	private double H;
	private double dtheta;
	public int time_counter;
	public double E, Mx, My;
	public double ave_Mx, ave_My, ave_E;

	public XY() {
	}

	public XY(int L, double T, double H, double delta_theta) {
		reinitialize(L, T, H, delta_theta);
	}

	/**
	 * Shares its lock with onestep, so a restart cannot interleave with a running sweep. A
	 * negative T is replaced by its absolute value, angles are drawn uniformly from [0, 2π), and
	 * the totals are recomputed before returning.
	 */
	public synchronized boolean reinitialize(int L, double T, double H, double delta_theta) {
		this.L = L;
		if (T < 0.0) {
			System.out.println("\nTemperature is negative, automatically negated!");
			T *= -1.0;
		}
		this.T = T;
		this.H = H;
		dtheta = delta_theta;
		time_counter = 1;
		ave_E = 0;
		ave_My = 0;
		ave_Mx = 0;
		spinAngle = new double[L][L];
		for (int i = 0; i < L; i++)
			for (int j = 0; j < L; j++)
				spinAngle[i][j] = Math.random() * 2.0 * Math.PI;
		getME();
		return true;
	} // end reinitialize

	public void resetT(double T) {
		if (T < 0.0) {
			System.out.println("\nTemperature is negative, automatically negated!");
			T *= -1.0;
		}
		this.T = T;
	} // end resetT


	public void resetH(double H) {
		this.H = H;
	}

	/**
	 * Keeps the maximum trial rotation below π by removing whole multiples of π: 4.0 becomes 4.0 -
	 * π ≈ 0.858, and exactly π becomes 0.
	 */
	public void resetDtheta(double delta_theta) {
		if (delta_theta < 0.0)
			delta_theta *= -1.0;
		if (delta_theta < Math.PI)
			dtheta = delta_theta;
		else
			dtheta = delta_theta - (int) (delta_theta / Math.PI) * Math.PI;
	} // end resetDtheta

	/**
	 * Wraps only one step past an edge, which is enough because every caller passes an index plus
	 * or minus 1: with L = 32, 32 maps to 0 and -1 maps to 31.
	 */
	private int pbc(int i) {
		if (i >= L)
			return i - L;
		else if (i < 0)
			return i + L;
		else
			return i;
	} // end pbc

	private void getME() { // re-compute M and E from rotated angle
		My = 0;
		Mx = 0;
		E = 0;
		for (int i = 0; i < L; i++)
			for (int j = 0; j < L; j++) {
				Mx += Math.cos(spinAngle[i][j]);
				My += Math.sin(spinAngle[i][j]);
				E += Math.cos(spinAngle[i][j] - spinAngle[i][pbc(j + 1)]);
				E += Math.cos(spinAngle[i][j] - spinAngle[pbc(i + 1)][j]);
			}
		E = -1.0 * J * E - H * My;
	} // end getME

	/**
	 * One Metropolis trial at a random site. The angle is shifted by a uniform amount in [-dtheta,
	 * dtheta), and only the four bonds to its neighbours and the site's own magnetization are
	 * re-evaluated. Returns whether the move was accepted.
	 */
	private boolean rotate() {
		int i = (int) (Math.random() * L);
		int j = (int) (Math.random() * L);
		double theta_a = spinAngle[i][j];
		// random displacement
		double old_delta_Mx = -Math.cos(theta_a);
		double old_delta_My = -Math.sin(theta_a);
		double old_delta_E = 0.0;
		old_delta_E += Math.cos(spinAngle[pbc(i - 1)][j] - theta_a);
		old_delta_E += Math.cos(spinAngle[pbc(i + 1)][j] - theta_a);
		old_delta_E += Math.cos(spinAngle[i][pbc(j - 1)] - theta_a);
		old_delta_E += Math.cos(spinAngle[i][pbc(j + 1)] - theta_a);
		old_delta_E *= -1.0 * J;
		double randnum = (2.0 * Math.random() - 1.0) * dtheta;
		double delta_Mx = old_delta_Mx + Math.cos(theta_a + randnum);
		double delta_My = old_delta_My + Math.sin(theta_a + randnum);
		double delta_E = old_delta_E;
		delta_E += Math.cos(spinAngle[pbc(i - 1)][j] - theta_a - randnum);
		delta_E += Math.cos(spinAngle[pbc(i + 1)][j] - theta_a - randnum);
		delta_E += Math.cos(spinAngle[i][pbc(j - 1)] - theta_a - randnum);
		delta_E += Math.cos(spinAngle[i][pbc(j + 1)] - theta_a - randnum);
		// With J = 1 this leaves the new local bond energy minus the old one. Because E contains
		// -H·My, the field term then adds -H times the change in My.
		delta_E *= -1.0 * J;
		delta_E -= H * delta_My;
		// Downhill or level moves are always taken; uphill ones pass with probability exp(-ΔE/T).
		// At T = 0 the exponent becomes minus infinity, so only ΔE ≤ 0 is accepted.
		if (delta_E <= 0 || Math.random() < Math.exp(-1.0 * delta_E / T)) {
			spinAngle[i][j] += randnum;
			if (spinAngle[i][j] > 2.0 * Math.PI)
				spinAngle[i][j] -= 2.0 * Math.PI;
			else if (spinAngle[i][j] < -2.0 * Math.PI)
				spinAngle[i][j] += 2.0 * Math.PI;
			Mx += delta_Mx;
			My += delta_My;
			E += delta_E;
			return true;
		} else
			return false;
	} // end rotate

	/**
	 * Bounds are inclusive and used without periodic wrap. Many sites change at once, so the
	 * totals are rebuilt by getME instead of updated incrementally.
	 */
	public void rotateSpinBloc(int i1, int j1, int i2, int j2, double dPhi) {

		for (int i = i1; i <= i2; i++)
			for (int j = j1; j <= j2; j++) {
				spinAngle[i][j] += dPhi;
				if (spinAngle[i][j] > 2.0 * Math.PI)
					spinAngle[i][j] -= 2.0 * Math.PI;
				else if (spinAngle[i][j] < 0.0)
					spinAngle[i][j] += 2.0 * Math.PI;
			}
		getME();
	} // end rotateSpinBloc

	public synchronized void onestep() {
		int i, MCsteps;
		MCsteps = L * L;
		for (i = 0; i < MCsteps; i++)
			rotate();
		ave_Mx += Mx;
		ave_My += My;
		ave_E += E;
		time_counter++;
	} // end onestep

	/**
	 * Examines the plaquette whose top-left corner is (i, j). Each step between consecutive
	 * corners is wrapped into (-π, π] before being added. A sum above π gives 1, a sum below -π
	 * gives -1, and anything else gives 0.
	 */
	private int identifyVortex(int i, int j) {
		double sum = 0.0;
		// corners of the plaquette, walked in order
		double corner[] = {spinAngle[i][j], spinAngle[i][pbc(j + 1)],
				spinAngle[pbc(i + 1)][pbc(j + 1)], spinAngle[pbc(i + 1)][j]};
		for (int k = 0; k < 3; k++) {
			double diff = corner[k + 1] - corner[k];
			if (diff <= Math.PI && diff > -Math.PI)
				sum += diff;
			else if (diff > Math.PI)
				sum += diff - 2.0 * Math.PI;
			else
				sum += diff + 2.0 * Math.PI;
		}
		if (sum > Math.PI)
			return 1;
		else if (sum < -Math.PI)
			return -1;
		else
			return 0;
	} // end identifyVortex

	/**
	 * (i, j) are pixel coordinates of the arrow centre. The sine part is subtracted because screen
	 * y grows downward. The two head strokes, each rpx/4 long, sit 30 degrees either side of the
	 * shaft.
	 */
	private void drawOneSpin(Graphics g, int i, int j, double rpx, double theta) {
		int px = (int) (rpx / 2 * Math.cos(theta));
		int py = (int) (rpx / 2 * Math.sin(theta));
		g.drawLine(i - px, j + py, i + px, j - py);
		g.drawLine(i + px, j - py, i + px - (int) (rpx / 4 * Math.cos(theta + Math.PI / 6)),
				j - py + (int) (rpx / 4 * Math.sin(theta + Math.PI / 6)));
		g.drawLine(i + px, j - py, i + px - (int) (rpx / 4 * Math.cos(theta - Math.PI / 6)),
				j - py + (int) (rpx / 4 * Math.sin(theta - Math.PI / 6)));
	} // end drawOneSpin

	private void drawPlus(Graphics g, int xc, int yc, double rpx) {
		int rpxhalf = (int) (rpx / 2);
		g.fillRect(xc - rpxhalf, yc - rpxhalf, 2 * rpxhalf, 2 * rpxhalf);
	} // end drawPlus

	private void drawMinus(Graphics g, int xc, int yc, double rpx) {
		int rpxhalf = (int) (rpx / 2);
		g.fillRect(xc - rpxhalf, yc - rpxhalf, 2 * rpxhalf, 2 * rpxhalf);
	} // end drawMinus

	public void drawSpins(Graphics g, int left, int top, int width, int height) {
		int i, j;
		double dxx = (double) width / L;
		double dyy = (double) height / L;
		double dx = dxx;
		if (dyy < dx) dx = dyy;
		g.setColor(new Color(200, 200, 255));
		for (i = 0; i < L; i++)
			for (j = 0; j < L; j++) {
				drawOneSpin(g, (left + (int) (i * dxx + dxx / 2.0)),
						(top + (int) (j * dyy + dyy / 2.0)), dx, spinAngle[i][j]);
				int vortex = identifyVortex(i, j);
				if (vortex == 1) {
					g.setColor(Color.red);
					// The mark sits at the shared corner of cells (i, j) and (i+1, j+1), which is
					// the centre of the plaquette just classified. The arrow colour is restored
					// afterwards.
					drawPlus(g, (left + (int) ((i + 1) * dxx)), (top + (int) ((j + 1) * dyy)), dx / 3);
					g.setColor(new Color(200, 200, 255));
				} else if (vortex == -1) {
					g.setColor(new Color(0, 180, 20));
					drawMinus(g, (left + (int) ((i + 1) * dxx)), (top + (int) ((j + 1) * dyy)), dx / 3);
					g.setColor(new Color(200, 200, 255));
				}
			}
	} // end drawSpins

} // end class XY
