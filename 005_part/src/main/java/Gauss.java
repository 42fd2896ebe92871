/*
 * Fills 300 random values in [-1,1), smooths them by convolving with a truncated Gaussian kernel,
 * and draws the noise in light blue and the smoothed curve in red. The Rc choice rebuilds kernel G
 * and the New button draws fresh noise; each then reruns averaging and repaints, so G and Lc must
 * be set before averaging.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class Gauss extends Applet implements ItemListener, ActionListener{

   int n  = 300,
       n1 = n-1,
       Rc = 32,
       Lc,
       w, h, h2,
       h0,
       lbSize = 30;
   double[] p, p1, G;

   Choice chRc;
   Label  lbRc;
   Button btNew;

   public void init() {
      w = getSize().width;
      h = getSize().height - lbSize;
      h2 = h/2; h0 = h2 + lbSize;
      p = new double [n];
      p1= new double [n];
      // Lc = 2*Rc must stay within 128 entries; the choice tops out at Rc = 64, giving Lc = 128.
      G = new double [128];
      for(int i = 0; i < n; i++) p[i] = 2*Math.random()-1;

      String param = getParameter("Rc");
      if(param != null) Rc = Integer.parseInt(param);

      // Gaussian kernel of radius Rc, truncated at 2*Rc
      Lc = 2*Rc;
      double RR = Rc*Rc, S  = Math.sqrt(Rc);
      // For Rc = 32: RR = 1024 and S ≈ 5.66, so G[0] ≈ 0.177 and G[32] = e^-1/S.
      for(int i = 0; i < Lc; i++) 
      	G[i] = Math.exp(-i*i/RR)/S;

      lbRc = new Label("Rc",Label.RIGHT) ;
      add(lbRc);
      chRc = new Choice();
      for(int i = 1, j = 0; j < 7; j++) {
         chRc.addItem(Integer.toString(i));
         i *= 2;
      }
      chRc.select(""+Rc);
      chRc.addItemListener(this);
      add(chRc);
      btNew = new Button("New");
      btNew.addActionListener(this);
      add(btNew);
      averaging();
   }
   // Convolves the noise p with the symmetric kernel G into p1
   public void averaging() {
      // Only indices Lc to n-Lc-1 are filled so that i±j stays inside p; for Lc = 64 that is 64 to
      // 235.
      for(int i = Lc; i < n-Lc; i++) {
      	double s = G[0]*p[i];
      	for(int j = 1; j < Lc; j++)
   			s += G[j]*(p[i+j] + p[i-j]);
      	p1[i] = 0.3*s;
      }
   }
   public void paint(Graphics g) {
      int x  = 0, x1 = 0, y, y1;
      g.setColor(Color.white);
      g.fillRect(0,0,w,h+lbSize);
      g.setColor(Color.black);
      g.drawLine(0,h0,w,h0);

      // Value v maps to h0 + h2*v, so [-1,1) spans half the height each side of the axis.
      y = h0 + (int)(h2*p[0]);
      x1 = 0;
      g.setColor(new Color(200,200,255));
      for(int i = 1; i < n; i++, x1 = x) {
         x += 2;
         y1 = y;
         y = h0 + (int)(h2*p[i]);
         g.drawLine(x1,y1,x,y);
      }
      // Starting at x = 2*Lc keeps p1[i] at the same 2-pixel x position as p[i].
      x = x1 = 2*Lc;
      y = h0 + (int)(h2*p1[Lc]);
      g.setColor(Color.red);
      for(int i = Lc+1; i < n-Lc; i++, x1 = x) {
         x += 2;
         y1 = y;
         y = h0 + (int)(h2*p1[i]);
         g.drawLine(x1,y1,x,y);
      }
   }

   public void itemStateChanged(ItemEvent ie) {
      Rc = Integer.parseInt(chRc.getSelectedItem());
      Lc = 2*Rc;
      double RR = Rc*Rc, S  = Math.sqrt(Rc);
      for(int i = 0; i < Lc; i++) 
      	G[i] = Math.exp(-i*i/RR)/S;
      averaging();
      repaint();
   }
   public void actionPerformed(ActionEvent ve) {
      for(int i = 0; i < n; i++) p[i] = 2*Math.random()-1;
      averaging();
      repaint();
   }
   /**
    * Paint already fills the background white itself.
    */
   public void update(Graphics g) {
      paint(g);
   }
}
