/*
 * Draws a 25 by 25 grid of arrows into an off-screen image, one per cell, each showing a direction
 * that N derives from the cell's world point (x, y), the angle al and the integer ins. World
 * coordinates map to pixels through the centre xo, yo and the per-pixel scale st, with pixel 225
 * at the view centre. Dragging moves a crosshair at (xr, yr), and a right column and a bottom row
 * of arrows show the out-of-plane component along those lines. Ctrl or Alt clicks zoom about the
 * click point, and Enter in the text field sets al; each change redraws the buffer, then repaints.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

public class inst extends Applet implements MouseListener, MouseMotionListener, KeyListener {

	public void init() {
		// The width and height parameters must be present and integral, or parseInt throws and
		// init fails.
		w  = Integer.parseInt( getParameter( "width" ));
		h  = Integer.parseInt( getParameter( "height" ));
		h1 = h - 1;
		w2 = w / 2;
		String str = getParameter( "XY" );
		if(str != null) {
			StringTokenizer tok = new StringTokenizer(str);
			xo = Double.valueOf(tok.nextToken()).doubleValue();
			yo = Double.valueOf(tok.nextToken()).doubleValue();
			// XY holds three numbers: the centre x, the centre y and the world width of the
			// 450-pixel square, so a width of 135 gives st = 0.3.
			st = Double.valueOf(tok.nextToken()).doubleValue()/max;
		}
		str = getParameter( "alpha" );
		if(str != null) al = Double.valueOf(str).doubleValue();
		str = getParameter( "ins" );
		if(str != null) ins = Integer.parseInt(str);

		buffImage = createImage(w, h);
		buffGraphics = buffImage.getGraphics();

		addMouseListener(this);
		addMouseMotionListener(this);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		lbA = new Label("a");
		add(lbA);
		tfA = new TextField(new Float(al).toString(), 5);
		add(tfA);
		tfA.addKeyListener(this);

		drawField();
	}

	public void destroy() {
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	public void mouseClicked  (MouseEvent evt) {}
	public void mousePressed  (MouseEvent evt) {}
	public void mouseEntered  (MouseEvent evt) {}
	public void mouseExited   (MouseEvent evt) {}
	public void mouseMoved    (MouseEvent evt) {}
	
	public void keyTyped      (KeyEvent  evt) {}
	public void keyPressed    (KeyEvent  evt) {}
	public void keyReleased   (KeyEvent  evt) {
		if(evt.getKeyCode() == KeyEvent.VK_ENTER){
			try{
				// A malformed entry leaves al unchanged, but the field is still redrawn.
				al = Double.valueOf(tfA.getText()).doubleValue();
			} catch(NumberFormatException e){}
			drawField();
			repaint();
		}
	}

	public void mouseReleased (MouseEvent evt) {
		// The click is converted to world coordinates before st changes, so that point becomes the
		// new centre.
		double x = xo + (evt.getX() - m2) * st;
		double y = yo - (evt.getY() - m2) * st;
		// Ctrl multiplies st, which widens the view by 2, or by 3 with Shift, and Alt divides it;
		// a plain click changes nothing.
		if(evt.isControlDown()){
			if(evt.isShiftDown()) st *= 3;
			else                  st *= 2;
		}
		else if(evt.isAltDown()) {
			if(evt.isShiftDown()) st /= 3;
			else                  st /= 2;
		}
		else return;
		xo = x;
		yo = y;
		drawField();
		repaint();
	}

	public void mouseDragged(MouseEvent evt) {
		xr = xo + st * (evt.getX() - m2);
		yr = yo - st * (evt.getY() - m2);
		drawField();
		repaint();
	}

	public void drawField() {
		buffGraphics.setColor(Color.white);
		buffGraphics.fillRect(0, 0, w, h);
		buffGraphics.setColor(Color.lightGray);
		buffGraphics.drawRect(0, 0, max, max);
		// The oval is one world unit across, and the -0.5 corner offsets centre it at
		// 0.5(cos(al*ins), sin(al*ins)).
		int size = (int) (1 / st);
		int x =  m2 + (int) (( 0.5 * Math.cos( - al * ins) - xo - 0.5) / st);
		int y =  m2 - (int) ((-0.5 * Math.sin( - al * ins) - yo + 0.5) / st);
		buffGraphics.drawOval( x, y, size, size );
		x =  m2 + (int) ((xr - xo) / st);
		y =  m2 - (int) ((yr - yo) / st);
		buffGraphics.drawLine( x, 0, x, max);
		buffGraphics.drawLine( 0, y, max, y);
		// Rows run from 441 down to 9 in steps of 18, giving 25 cell centres; the local yr shadows
		// the crosshair field.
		for(int yp = max - a2; yp > 0; yp -= a) {
			double yr = yo - st * (yp - m2);
			// N must run before each arrow, because arrow uses the dx, dy, dz and colour that N
			// sets.
			N(xr, yr);
			// The right margin evaluates the crosshair column xr and draws dz horizontally.
			arrow( max + a, yp, -dz, dy);
			for(int xp = max - a2; xp > 0; xp -= a) {
				double xr = xo + st * (xp - m2);
				N(xr, yr);
				arrow( xp, yp, dx, dy);
			}
		}
		// The bottom margin evaluates the crosshair row yr and draws dz vertically.
		for(int xx = max - a2; xx > 0; xx -= a) {
			double xr = xo + st * (xx - m2);
			N(xr, yr);
			arrow( xx, max + a, dx, -dz);
		}
	}

	// Sets the arrow components dx, dy, dz for the point (x, y) and picks the drawing colour
	public void N(double x, double y) {
		double r  = Math.sqrt(x * x + y * y);
		double fi = ins * Math.atan2(y, x) - al;
		double cf = Math.cos(fi);
		double sf = Math.sin(fi);
		double z = r - cf;
		double b  = Math.atan2( sf, z);
		double a  = 2 * Math.atan( r / Math.sqrt( z * z + sf * sf));
		// dx takes ar cos a, and the rest of the length, ar sin a, is split by angle b between dy
		// and dz.
		dx =   (int) (ar * Math.cos( a ));
		double d  =        ar * Math.sin( a );
		    dy = - (int) (d * Math.sin( b ));
		    dz =   (int) (d * Math.cos( b ));
		// Red is used where z > 0, which makes dz non-negative.
		if(Math.abs(b) < Math.PI / 2) buffGraphics.setColor(Color.red);
		else                          buffGraphics.setColor(Color.blue);
	}

	/**
	 * The shaft is centred on (x, y); the head lines return to points offset a third sideways, so
	 * ddx 8, ddy 0 gives a tip at x+8 and head ends at (x, y±2).
	 */
	public void  arrow(int x, int y, int ddx, int ddy) {
		int xt = x + ddx;
		int yt = y + ddy;
		buffGraphics.drawLine( x - ddx, y - ddy, xt, yt);
		ddx /=3;
		ddy /=3;
		buffGraphics.drawLine( xt, yt, x + ddy, y - ddx);
		buffGraphics.drawLine( xt, yt, x - ddy, y + ddx);
	}

	public void paint(Graphics g) {
		g.drawImage(buffImage, 0, 0, this);
		showStatus("x="+ (float)xr +"   y="+ (float)yr);
	}

	/**
	 * Skips the default background clear, which would otherwise flicker before the buffer is
	 * copied.
	 */
	public void update(Graphics g) {
		paint(g);
	}

    Image buffImage;
    Graphics buffGraphics;
    int n = 25, dx, dy, dz, ins = 1;
    int w, h, h1, w2, max = 450, m2 = max/2;
    /**
     * With max 450 and n 25, a cell is 18 px, a2 is 9 and the arrow half-length ar is 8.
     */
    int a = max / n, a2 = a / 2, ar = a2 - 1;
    double xo = 0, yo = 0, xr = 0, yr = 0, st = 0.3, al = 0;
	Label lbA;
	TextField tfA;
}
