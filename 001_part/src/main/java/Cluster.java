/*
 * Grows a random cluster on an L by L square lattice from its centre, accepting each newly reached
 * site with probability p, and draws it as black squares into an off-screen image. init reads the
 * L and p parameters, sizes the arrays and adds the controls. A mouse press, Enter in the p field
 * or a new L from the list clears painted and repaints, so paint grows a fresh cluster; other
 * repaints just copy the buffer.
 */
import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class Cluster extends Applet 
      implements MouseListener, ItemListener, KeyListener {
   int L=25;        //demo cluster size
   int L1, L2, d, w, hd;
   int hBut=30;
   int cl[], nb[], maxCl;
   double p=0.5;  //probability to accept point
   Image buffImage;
   Graphics buffGraphics;
   boolean painted=false;
   Choice chL;
   Label lbL, lbP;
   TextField tfP;
   long generTime;
   
   public void init() {        
      w=this.getSize().width;
      // Sized so that maxCl=(L+1)*(L+2) fits for any L up to w.
      cl=new int[(w+1)*(w+2)];   //cluster array
      nb=new int[w*w];   //stack for neighbourd
      String parL=getParameter("L");
      if (parL!=null) L=Integer.parseInt(parL);
      // d is the cell size in pixels and hd the top of the lowest cell row, so lattice row 0 is
      // drawn at the bottom; w=400, L=25 gives d=16, hd=384.
      d=w/L;
      hd=w-d;   
      L1=L+1; L2=L+2; 
      maxCl=L1*L2;    //max cluster size
      String parP=getParameter("p");
      if (parP!=null) p=Double.valueOf(parP).doubleValue();
      //create image buffer
      buffImage=createImage(w, w);
      buffGraphics =buffImage.getGraphics();
      addMouseListener(this);
      chL=new Choice();
      if (w==400) {   //for big canvas
         // Offers 25, 50, 100, 200 and 400; the else branch offers 20, 40 and so on, up to six
         // values no larger than w.
         for (int L=25, i=0; i<5; i++, L*=2)
            chL.addItem(Integer.toString(L));
      } else { 
         for (int L=20, i=0; i<6 && L<=w; i++, L*=2)
            chL.addItem(Integer.toString(L));
      }
      chL.select(""+L);
      chL.addItemListener(this);
      lbL=new Label("L");
      add(lbL);
      add(chL);
      lbP=new Label("p");
      add(lbP);
      tfP=new TextField(""+(float)p, 5);
      add(tfP);
      tfP.addKeyListener(this);
   }

   public void destroy() {
      removeMouseListener(this);
   }

   public void mouseClicked(MouseEvent e) {}
   public void mousePressed(MouseEvent e) {
      painted=false;
      repaint();
      e.consume();
   }
   public void mouseReleased(MouseEvent e) {}
   public void mouseEntered(MouseEvent e) {}
   public void mouseExited(MouseEvent e) {}
   public void keyTyped(KeyEvent e) {
   }
   public void keyPressed(KeyEvent e) {
   }
   public void keyReleased(KeyEvent e) {
      if (e.getKeyCode()==KeyEvent.VK_ENTER) {
         try {
            // If the text is not a number, p keeps its old value, but a new cluster is still
            // grown.
            p=Double.valueOf(tfP.getText()).doubleValue();
         } catch (NumberFormatException nfe) {}
         painted=false;
         repaint();
      }   
      e.consume();
   }  
  
   public void itemStateChanged(ItemEvent e) {
      L=Integer.parseInt(chL.getSelectedItem());
      d=w/L;
      hd=w-d;   
      L1=L+1; L2=L+2;
      maxCl=L1*L2;    //max cluster size
      painted=false;
      repaint();   
   }

   public void paint(Graphics g) {
      if (!painted) {
         generTime=System.currentTimeMillis();
         showStatus("growing cluster");
         buffGraphics.setColor(Color.white);
         buffGraphics.fillRect(0, 0, w, w);
         // Row stride is L1, so column 0 of each row serves as both the left border and the right
         // border of the previous row; rows 0 and L+1 are the bottom and top borders.
         for (int i=L1; i<maxCl; i++) cl[i]=0;
         // -1 marks a border or rejected site, 0 an unvisited site, 1 a cluster site.
         for (int i=0; i<L1; i++) cl[maxCl-1-i]=cl[i]=-1;   //add all boundary
         for (int i=L1; i<maxCl; i+=L1) cl[i]=-1;
         // For L=25 this is 27*13=351, which is row 13, column 13 with stride 26.
         int whereAccept=L2*(L/2+1);     //start at center
         int dl[]={   //definite dirrection
            1, -1, L1, -L1
         };
         cl[whereAccept]=1; int csp=3;
         for (int i=0; i<4; i++)  //brunch to 4 sides
             nb[i]=whereAccept+dl[i];     //add 4 sides of this point
         do {             //while stack is not empty
              int cp=nb[csp--];     //take one from stack
              // A site can be pushed by several neighbours before it is popped; this skips the
              // later copies, and a rejected site is never retried.
              if (cl[cp]!=0) continue;  //check if excluded
              if (Math.random()>p)      //if excluding cluster
              {    cl[cp]=-1; continue;}
              cl[cp]=1;    //if accepted
              for (int i=0; i<4; i++)  //brunch to 4 sides
                 if (cl[cp+dl[i]]==0) nb[++csp]=cp+dl[i];
         } while (csp>=0);
         
         //drawing cluster
         showStatus("drawing");
         buffGraphics.setColor(Color.black);
         for (int i=0; i<L; i++)
            for (int j=0; j<L; j++) {
               // Indices are shifted by one row and one column to skip the border.
               if (cl[j+1+(i+1)*L1]>0)
                  buffGraphics.fillRect(j*d, hd-i*d, d, d);
            }
         generTime=System.currentTimeMillis()-generTime;
         painted=true;
      }   
      g.drawImage(buffImage, 0, hBut, this);  
      showStatus("p="+(float)p+"  t="+generTime+"ms");
   }

   /**
    * Calls paint directly, so the area is not cleared first.
    */
   public void update(Graphics g) {
      paint(g);   
   }

}
