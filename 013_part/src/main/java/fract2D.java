/*
 * Draws a random one-dimensional midpoint-displacement curve in an applet, with a text field for
 * the roughness factor m and a button for a new curve. init sizes the plotting area from the
 * applet size, reads n and m, allocates n+1 points and builds once. Enter or the button rebuilds p
 * and repaints.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// compile 
// $ javac fract2D.java 

public class fract2D extends Applet 
implements ActionListener, KeyListener {

int n = 256;
int n1, w, h, h2, h0;
int lbSize = 50;

double[] p;
double m = 2;

Label lbM;
Button btNew;
TextField tfM;



public void init() {

w = getSize().width;
h = getSize().height - lbSize;
h2 = h / 2;
// h0 is the vertical midline of the plotting area below the control strip, so a value of 0 sits
// mid-plot.
h0 = h2 + lbSize;

String nParam, mParam;
if((nParam = getParameter("n")) != null) {
  n = Integer.parseInt(nParam);
}
if((mParam = getParameter("m")) != null) {
  m = Double.valueOf(mParam).doubleValue();
}
// points
n1 = n+1;
p = new double[n1];

lbM = new Label("m", Label.RIGHT);
add(lbM);
tfM = new TextField(""+(float)m, 5);
add(tfM); tfM.addKeyListener(this);
btNew = new Button("New");
btNew.addActionListener(this);
add(btNew);
  
build();

}


//##### BUILD #####
// midpoint displacement: each level halves the step and divides the amplitude by m
public void build() {

int i, i1, lev = n; 
double e;

i1 = lev/2;
e = 2.0;
// p[0] and p[n] are never set here and stay 0. For n=4 it sets p[2], then with e=2/m sets p[1] and
// p[3] as neighbour averages plus noise, then stops.
p[i1] = e*(Math.random() - 0.5);
while (i1>1) {
  i = i1;  i1 /= 2;
  e /= m;
  for(int j=i1; j<n; j+=i) {
    p[j] = (p[j-i1] + p[j+i1]) / 2.0
         + e*(Math.random() - 0.5);
  }
}

} // build


//##### PAINT #####
public void paint(Graphics g) {

int i;
g.setColor(Color.white);
g.fillRect(0, 0, w, h+lbSize);

i = 0;
int pX = 0, pY = 0;

g.setColor(Color.red);
int cX = 0, cY;
pY = (int)(h2*p[0]) + h0;
// x advances 2 pixels before each segment, so the first segment runs from x=0 to x=2 at p[0]'s
// height.
for(i=0; i<n1; i++) {
  cX += 2; cY =(int)(h2*p[i]) + h0;
  g.drawLine(pX, pY, cX, cY);
  pX = cX; pY = cY;
}

} // paint


//##### ACTION PERFORMED #####
public void actionPerformed(ActionEvent e) {
  build(); repaint();
}


//##### KEYBOARD #####
  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {}
  public void keyReleased(KeyEvent e) {
    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
      // Unparsable text leaves m unchanged, but the curve is still rebuilt.
      try {m = Double.valueOf(tfM.getText()).doubleValue();}
      catch (NumberFormatException nfe) {}
      build(); repaint();
    }
    e.consume();
  }

// update for flickering
public void update(Graphics g) {paint(g);}


} // fract2D
