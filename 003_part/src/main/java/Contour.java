import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public class Contour
	extends Applet implements ItemListener, ActionListener, MouseMotionListener {

int	Rc = 8,		// Averaging radius
	Lc,		// (integer) Length of Gaussian table
	w, h,		// Image width and height
	lbSize = 30,	// Height for top label
	iV[],		// Representation of V for making image
	maxColor = 9,	// Number of colors in the color bar
	cWhite = maxColor, cBlack = maxColor+1,
	hBar, hCol,	// Height of bar and hieht of each color
	nb[], delNb[];	// Neighbours for burning the limbs

double  V[],		// Averaged random image
	f[][],		// Random numbers with a 32 pixel margin
	G[][],		// Symmetic truncated half matrix speeds up averaging
	Vo,		// Max absolut value of V
	sV,		// average of V
	Vp = -0.95;	// Level for black/white separation

Choice chRc;
Label lbRc;
Button btNew;
Image img, imBar;

IndexColorModel iColor;
long generTime;

boolean bBurn = false;
Checkbox cbBurn;

///////////////////////// Init = constructor, but applet //////////

public void init() {

// 30 pixels on the right hold the colour bar; lbSize at the top holds the controls.
w = getSize().width - 30;
h = getSize().height - lbSize;
nb = new int[w*h];
delNb = new int[4];
delNb[0] = 1;	// right
delNb[1] = -1;	// left
delNb[2] = w;	// up
delNb[3] = -w;	// down

String param = getParameter("Rc");
if (param != null) Rc =  Integer.parseInt(param);

param = getParameter("Vp");
if (param != null) Vp = (Double.valueOf(param)).doubleValue();

V = new double[w*h];
// Two extra rows give a band of zeros above and below the image, so the burn's up/down neighbours
// of border pixels stay inside the array and never equal cWhite.
iV = new int[w*(h+2)];

f = new double[h+64][w+64];
for (int i=0; i<h+64; i++) {
	for (int j=0; j<w+64; j++) {
		f[i][j] = 2*Math.random()-1.0;
	}
}

G = new double[32][32];
Lc = 2*Rc;
double r2 = Rc*Rc;
G[0][0] = 1.0;
// Only G[j][k] with j<=k is filled; averaging() reads G[j][k] with j<k, so the lower half is never
// needed. With Rc=8, G[0][8] = exp(-1).
for (int k=1; k<Lc; k++) {
	int k2 = k*k;
	G[0][k] = Math.exp( - k2 / r2 );
	for (int j=1; j<=k; j++) { G[j][k] = G[0][k]*G[0][j]; }
}

// 		Colorful LUT
byte red[] = new byte[maxColor+2];
byte green[] = new byte[maxColor+2];
byte blue[] = new byte[maxColor+2];

int rm=maxColor/2,  rm4=rm*rm*rm*rm;
for (int r1=0; r1<rm; r1++) {
	// Intensity falls as r1^4: with rm=4, r1=0..3 gives 255, 239, 175, 0.
	int delta = 255-(255*r1*r1*r1*r1)/rm4;
	red[maxColor-1-r1] = (byte) delta;
	green[rm-r1] = 
	green[rm+r1] = 
	blue[r1] = (byte) delta;
}
green[rm] = (byte) 0xDC;
red[maxColor] = red[cWhite] = (byte) 0xFF;
green[maxColor] = green[cWhite] = (byte) 0xFF;
blue[maxColor] = blue[cWhite] = (byte) 0xFF;
iColor = new IndexColorModel(8, maxColor+2, red, green, blue);

hCol = h/maxColor;
hBar = hCol*maxColor;
int imbar[] = new int[20*hBar], lbp = 0;
for (int k=maxColor-1; k>=0; k--) {
	for (int y=0; y<hCol; y++) {
		for (int x=0; x<20; x++) {
			imbar[lbp++] = k;
		}
	}
}
imBar = createImage(new MemoryImageSource(20, hBar, iColor, imbar, 0, 20));

// 		User interface
lbRc = new Label("Rc", Label.RIGHT);
add(lbRc);
chRc = new Choice();

int rc = 1;	// Values of Rc
for (int i=0; i<5; i++) {
	chRc.addItem(Integer.toString(rc));
	rc *= 2;
}
chRc.select("" + Rc);
chRc.addItemListener(this);
add(chRc);
btNew = new Button("New");
btNew.addActionListener(this);
add(btNew);

param = getParameter("Burn");
if (param != null) bBurn = true;
cbBurn = new Checkbox("Burn", bBurn);
add(cbBurn);
cbBurn.addItemListener(this);

addMouseMotionListener(this);
averaging();
}
///////////////////////////////////////////////////////////

public void destroy() {
removeMouseMotionListener(this);
}
//////////////////////////////////////////////////////////

public void averaging() {
// This summation is faster because of symmetry of matrix G

generTime = System.currentTimeMillis();
double maxP=-100, maxN=100;
sV = 0.0;
// The 32-cell margin in f lets the window reach x-k and y-k without bounds checks; Lc-1 must stay
// at most 32, so Rc at most 16 (Lc 32, G 32x32).
int ip = 0, w0=32+w;
for (int y=32; y<(32+h); y++) {
	for (int x=32; x<w0; x++) {
		double sum = G[0][0]*f[y][x];
		for (int k=1; k<Lc; k++) {
			int x1 = x-k, x2=x+k, y1=y-k, y2=y+k;
			double sk;
			// Each k adds the ring at Chebyshev distance k: four axis points, four corners, and
			// eight points per j for the rest, each weighted by G[j][k] = exp(-(j*j+k*k)/Rc^2).
			sum += G[0][k]*(f[y2][x]+f[y1][x]+f[y][x2]+f[y][x1])
			        + G[k][k]*(f[y2][x2]+f[y1][x2]+f[y2][x1]+f[y1][x1]);
			// Off-diagonal points of the square of half-size k (+=sk)
			for (int j=1; j<k; j++) {
				int xm = x-j, xp=x+j, ym=y-j, yp=y+j;
				sk = f[y2][xp]+f[y1][xp]+f[y2][xm]+f[y1][xm]
				   + f[yp][x2]+f[ym][x2]+f[yp][x1]+f[ym][x1];
				sum += G[j][k]*sk;
			}
		}
		V[ip++] = sum;
		if (sum > maxP) maxP = sum;
		if (sum < maxN) maxN = sum;
		sV += sum;
	}
}
sV /= (w*h);
Vo = maxP;
// Vo is the larger of |max| and |min|, so the colour scale stays symmetric about zero.
if (maxN < -maxP) Vo = -maxN;
makeImg();
generTime = System.currentTimeMillis() - generTime;	
}
///////////////////////////////////////////////////////////

public void makeImg() {
// Maps v in [-Vo, Vo] to colour 0..maxColor. For maxColor 9, v=Vo gives 9, which indexes the white
// entry; v=0 gives 4.
double k = 0.5 * maxColor/Vo;
// Vp is relative: pixels below Vp*Vo become white. Vp=-0.95 whitens only the deepest minima.
double vp = Vp*Vo;
for (int i=0; i<w*h; i++) {
	double v; 
		if ((v = V[i]) < vp) {
			iV[i+w] = cWhite;
		} else {
			iV[i+w] = (int) (k * (v+Vo) );
		}
}
//////////////////// Burning limbs //////////////////////////
if (bBurn) {
int sp = -1;	// Top of the stack in nb
// The burn seeds from the first image row (offset w) and floods through 4-connected white pixels,
// turning every white region touching the top edge black.
for (int i=w; i<2*w; i++) {
	if(iV[i] == cWhite) nb[++sp] = i;
}
while (sp >= 0) {
	int p0 = nb[sp--];
	// A pixel can be pushed more than once; the recheck skips it once it is already black.
	if (iV[p0]!=cWhite) continue;
	iV[p0] = cBlack;
	for (int j=0; j<4; j++) {
		int np = p0+delNb[j];
		// Left/right steps wrap across row ends, so regions can join through the opposite edge.
		if (iV[np]==cWhite) nb[++sp] = np;
	}
}
}
//////////////////// end burning limbs //////////////////////
if(img != null) img.flush();
img = createImage(new MemoryImageSource(w, h, iColor, iV, w, w));
}
//////////////////// Methods for user interface ////////////////

public void  paint(Graphics g) {
g.drawImage(img, 0, lbSize, this);
g.drawImage(imBar, w+10, lbSize, this);
g.setColor(Color.white);
// The white marker shows the mean sV on the same scale as the bar.
int y0 = lbSize + (int) (hBar*(1-sV/Vo)/2);
g.drawLine(w+10, y0, w+30, y0);	
g.setColor(Color.black);
y0 = lbSize + (int) (hBar*(1-Vp)/2);
g.drawLine(w+10, y0, w+30, y0);	
showStatus( "T=" + generTime + "ms " );
}
/////////////////////////////////////////////////////////////

public void mouseMoved(MouseEvent e) {}
/////////////////////////////////////////////////////////////

public void mouseDragged(MouseEvent e) {
if (e.getX() > w) {		// Moving joystick
	// Maps drag height on the colour bar to Vp: bar top gives 1, bottom -1, matching the black
	// line drawn in paint().
	Vp = 1.0 - 2.0*(e.getY()-lbSize)/hBar;
	if (Vp < -1) Vp = -1;
	if (Vp >1) Vp = 1;
	makeImg();
	repaint();
}
}
/////////////////////////////////////////////////////////////

public void itemStateChanged(ItemEvent e) {
Object source = e.getSource();

if (source == cbBurn) {
	bBurn = cbBurn.getState();
	makeImg();
}

if(source == chRc) {
	Rc = Integer.parseInt(chRc.getSelectedItem());
	// Copy of the Gaussian table setup in init()
	Lc = 2*Rc;
	double r2 = Rc*Rc;
	G[0][0] = 1.0;
	for (int k=1; k<Lc; k++) {
		int k2 = k*k;
		G[0][k] = Math.exp( - k2 / r2 );
		for (int j=1; j<=k; j++) { G[j][k] = G[0][k]*G[0][j]; }
	}
	// End of copy/paste
	averaging();
}
repaint();
}
//////////////////////////////////////////////////////////
public void actionPerformed(ActionEvent e) { // "New" button 
for (int j=0; j<h+64; j++) {
	for (int i=0; i<w+64; i++) {
		f[j][i] = 2*Math.random()-1.0;
	}
}
averaging();
repaint();
}
//////////////////////////////////////////////////////////
public void update(Graphics g) {paint(g);} // override
}
