/*
 * Builds an AWT applet that drives the XY simulation: a top row of inputs and
 * Start/Step/Continue/Stop buttons, a bottom row of read-only readouts, and an XYCanvas in the
 * centre. Buttons only rebuild the model or set the volatile status character ('r' run, 't' single
 * step, 's' stop). A background thread started in init polls that status every 50 ms and calls
 * onestep and repaint to match. Painting the canvas calls displayVariables, so the readouts
 * refresh with every frame. The mouse adapters only post hover help to the status bar.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class XYApplet extends Applet{

	//setup interface 
	public XY experiment;
	private Canvas canvas = new XYCanvas(this);
	private Choice linearDimension = new Choice();
	private Button start = new Button("Start"), 
			step = new Button("Step"), 
			cont = new Button("Continue"), 
			stop = new Button("Stop");
	private TextField temperature = new TextField("0.893", 6);
	private TextField field = new TextField("0", 6);
	private TextField angle = new TextField("1", 6);
	private TextField mctime = new TextField(4);
	private TextField mx = new TextField(5);
	private TextField my = new TextField(5);
	private TextField energy = new TextField(5);
	private TextField meanMx = new TextField(5);
	private TextField meanMy = new TextField(5);
	private TextField meanE = new TextField(5);

	// status
	public volatile char status = 's';	//status only changed by button clicks and the simulation thread.

	// variables
	private int LChoice[] = {4, 8, 16, 32, 64, 128, 256};
	public int L;
	private double T, H;
	private double dtheta;
	private volatile Thread poller;	// the polling thread; destroy() ends it

	/**
	 * This thread polls status every 50 ms and runs in the background until the applet is
	 * destroyed.
	 */
	private static class MyThread extends Thread {
	    /**
	     * Static nested class keeping an explicit reference to the applet.
	     */
		private final XYApplet applet;

        private MyThread(XYApplet applet) {
            this.applet = applet;
        }

        public void run() {
			// The loop ends once destroy clears poller or a newer thread replaces it, after at
			// most one more sweep and sleep.
			while (applet.poller == this) {
				if( applet.experiment != null ) {
					if (applet.status == 'r') {
						applet.experiment.onestep();
						applet.canvas.repaint();
					} else if (applet.status == 't' && applet.experiment != null) {
						// A 't' request runs exactly one sweep and then drops back to stopped. A
						// Step press while running therefore also stops after the next sweep.
						applet.experiment.onestep();
						applet.canvas.repaint();
						applet.status = 's';
					}
				}
				// The sleep limits the rate to one sweep per 50 ms plus the sweep's own time. An
				// interrupt is ignored and polling simply continues.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
	} // end MyThread

	public void init() {

		setBackground(Color.white);
		setLayout(new BorderLayout());

		Panel np = new Panel();
		Panel sp = new Panel();
		np.setLayout(new FlowLayout());
		sp.setLayout(new FlowLayout());

		for (int i = 0; i < LChoice.length; i++)
			linearDimension.addItem("" + LChoice[i]);
		np.add(new Label("L:"));
		np.add(linearDimension);
		np.add(new Label("  T:"));
		np.add(temperature);
		np.add(new Label("  H:"));
		np.add(field);
		np.add(new Label(" dtheta"));
		np.add(angle);
		np.add(start);
		np.add(step);
		np.add(cont);
		np.add(stop);
		add(np, "North");

		sp.add(new Label("t:"));
		sp.add(mctime);
		sp.add(new Label("Mx:"));
		sp.add(mx);
		sp.add(new Label("My:"));
		sp.add(my);
		sp.add(new Label("E:"));
		sp.add(energy);
		sp.add(new Label("<Mx>:"));
		sp.add(meanMx);
		sp.add(new Label("<My>:"));
		sp.add(meanMy);
		sp.add(new Label("<E>:"));
		sp.add(meanE);
		add(sp, "South");
		add(canvas, "Center");

		// register button listeners
		start.addActionListener(new StartListener());
		step.addActionListener(new StepListener());
		stop.addActionListener(new StopListener());
		cont.addActionListener(new ContListener());
		// update status bar
		start.addMouseListener(new StartMouseAdapter(this));

		step.addMouseListener(new StepMouseAdapter(this));
		stop.addMouseListener(new StopMouseAdapter(this));
		cont.addMouseListener(new ContMouseAdapter(this));

		mctime.setEditable(false);
		mx.setEditable(false);
		my.setEditable(false);
		energy.setEditable(false);
		meanMx.setEditable(false);
		meanMy.setEditable(false);
		meanE.setEditable(false);

		// These are only starting values: Start overwrites L, T, H and dtheta from the controls.
		// Continue later compares the fields against these to decide what to pass on.
		L = 32;
		T = 1.5;
		H = 0;
		// Started once per init; later button presses change only status, never the thread.
		poller = new MyThread(this);
		poller.start();

	} // end init

	public void destroy() {
		poller = null;
	}


	/**
	 * Truncates toward zero instead of rounding. 3.14159 with 2 digits gives 314.159, which is
	 * cast to 314 and becomes 3.14; -1.239 gives -1.23. Scaled values beyond int range saturate at
	 * the cast.
	 */
	private double setPrecision(double number, int digit) {
		int multiply = 1;
		for (int i = 0; i < digit; i++) {
			multiply *= 10;
		}
		return ((double) ((int) (number * multiply))) / multiply;
	}

	public void displayVariables() {
		mctime.setText("" + experiment.time_counter);
		mx.setText("" + setPrecision(experiment.Mx, 2));
		// The field labelled My shows the magnitude sqrt(Mx² + My²); for example, Mx = 3 and My =
		// 4 display as 5.
		my.setText("" + setPrecision(Math.sqrt(experiment.My * experiment.My + experiment.Mx * experiment.Mx), 2));
		energy.setText("" + setPrecision(experiment.E, 2));
		// Running sums are divided by time_counter, which reinitialize sets to 1 rather than 0.
		meanMx.setText("" + setPrecision(experiment.ave_Mx / experiment.time_counter, 2));
		meanMy.setText("" + setPrecision(experiment.ave_My / experiment.time_counter, 2));
		meanE.setText("" + setPrecision(experiment.ave_E / experiment.time_counter, 2));
	}

	/**
	 * Hover help only; being static, it holds the applet through an explicit field.
	 */
	private static class StartMouseAdapter extends MouseAdapter {
		private final XYApplet applet;

		private StartMouseAdapter(XYApplet applet) {
			this.applet = applet;
		}

		public void mouseEntered(MouseEvent e) {
			applet.showStatus("Initialize/Reinitialize the system with a random configuration and runs in an infinite loop.");
		}

		public void mouseExited(MouseEvent e) {
			applet.showStatus("");
		}
	}

	/**
	 * Reads all four inputs, then either builds the model or restarts the existing instance under
	 * its lock, and sets running. Text that is not a number makes the Double constructor throw,
	 * which ends the listener before the model or status is touched.
	 */
	private class StartListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			L = LChoice[linearDimension.getSelectedIndex()];
			T = new Double(temperature.getText()).doubleValue();
			H = new Double(field.getText()).doubleValue();
			dtheta = new Double(angle.getText()).doubleValue();
			if( experiment == null) {
				experiment = new XY(L, T, H, dtheta);
			} else {
				experiment.reinitialize(L,T,H,dtheta);
			}

			canvas.repaint();
			status = 'r';
		}
	}


	private static class StepMouseAdapter extends MouseAdapter {
		private final XYApplet applet;

		private StepMouseAdapter(XYApplet applet) {
			this.applet = applet;
		}

		public void mouseEntered(MouseEvent e) {
			applet.showStatus("Advances the simulation by one Monte Carlo step, then stops.");
		}

		public void mouseExited(MouseEvent e) {
			applet.showStatus("");
		}
	}

	/**
	 * Only requests 't'; the polling thread performs the sweep and resets status.
	 */
	private class StepListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			status = 't';
		}
	}


	private static class StopMouseAdapter extends MouseAdapter {
		private final XYApplet applet;

		private StopMouseAdapter(XYApplet applet) {
			this.applet = applet;
		}

		public void mouseEntered(MouseEvent e) {
			applet.showStatus("Stops the simulation.");
		}

		public void mouseExited(MouseEvent e) {
			applet.showStatus("");
		}
	}

	private class StopListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			status = 's';
		}
	}


	private static class ContMouseAdapter extends MouseAdapter {
		private final XYApplet applet;

		private ContMouseAdapter(XYApplet applet) {
			this.applet = applet;
		}

		public void mouseEntered(MouseEvent e) {
			applet.showStatus("Resets magnetic field H and temperature T, and continues the simulation" +
					" with the current configuration.");
		}

		public void mouseExited(MouseEvent e) {
			applet.showStatus("");
		}
	}

	/**
	 * Without a model there is nothing to continue, so it stays stopped. Otherwise only parameters
	 * whose text differs from the last applied value are pushed, and the lattice, counter and
	 * running sums are kept.
	 */
	private class ContListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if( experiment == null ) {
				status = 's';
				return;
			}
			double t = new Double(temperature.getText()).doubleValue();
			double h = new Double(field.getText()).doubleValue();
			double da = new Double(angle.getText()).doubleValue();

			if (t != T) { 
				T = t;
				experiment.resetT(T);
			}
			if (h != H) {
				H = h;
				experiment.resetH(H);
			}
			if (da != dtheta) {
				dtheta = da;
				experiment.resetDtheta(dtheta);
			}
			status = 'r';
		}
	} // end class ContListener

} // end class XYApplet
