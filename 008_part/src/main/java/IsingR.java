/*
 * Simulates a two-dimensional Ising lattice with single-spin-flip heat-bath updates and shows it
 * as an applet. init sizes the arrays from the applet width, reads the L and T parameters and
 * builds the controls, and setup fills the lattice and its totals. Each paint call with painted
 * false does one sweep, records magnetization and energy per spin into ring buffers and redraws an
 * off-screen image. The run thread, mouse presses and control changes all clear painted and call
 * repaint. The run loop continues only while thCycle is the current thread.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class IsingR
   extends Applet
   implements MouseListener, ItemListener, KeyListener, ActionListener, Runnable
{   Thread thCycle;
    /**
     * M and E hold half the total magnetization and bond energy. L1 indexes the far border row, d
     * is the cell size in pixels, and hd is the y of row 0, so rows are drawn bottom up.
     */
    int L=50,L1,M,E,d,w,hd,hBut=30,border=0,nInit=1,it;
    int[] Mi,lnM,Ei;
    int[][] spin;
    double T=2.291,avM,avMM,avE,avEE;
    double wi[];
    boolean painted=false,bCycle=false;
    long generTime;
    float tau=0.5f,flM,flE,flMi[];
    Image buffImage;  Graphics buffGraphics;
    Choice chL,chBorder,chInit;  Label lbL, lbT, lbBorder, lbInit;
    TextField tfT;  Button btRun, btClear, btPrint;

public void init()
{  w=getSize().width-200;
   // The lattice has a one-cell frame at indices 0 and L1 holding the border value, so neighbour
   // sums need no bounds checks. Sizing it w+2 allows any L up to w.
   spin=new int[w+2][w+2];  Mi=new int[w];  lnM=new int[w];  Ei=new int[w];
   flMi=new float[w];
   String param=getParameter("L");
   if (param != null) L=Integer.parseInt(param);
   // Integer division truncates, e.g. w=400 and L=50 give 8-pixel cells.
   d=w/L;  hd=w-d;
   L1=L+1;
   setup();
   param=getParameter("T");
   if (param != null) T=Double.valueOf(param).doubleValue();
   // Heat-bath probability 1/(1+exp(2*dE/T)): with dE=4 and T=2 it is 1/(1+e^4), about 0.018.
   wi=new double[9];
   // flip probabilities indexed by spin*(sum of neighbours)+4
   for (int i=0;i<9;i++) wi[i]=1/(1+Math.exp(2*(i-4)/T));
   lbT=new Label("T",Label.RIGHT);  add(lbT);
   tfT=new TextField(""+(float)T,5);  add(tfT);  tfT.addKeyListener(this);
   lbL=new Label("L",Label.RIGHT);  add(lbL);
   chL=new Choice();
   // A 400-pixel lattice gets sizes 20, 50, 100, 200, 400; otherwise doubling from 20 up to w.
   if (w==400)
   {  chL.addItem("20");  int i=50;
      for (int k=0;k<4;k++) {chL.addItem(Integer.toString(i));i=2*i;}
   }
   else
   {  int i=20;
      for (int k=0;k<6 && i<=w;k++) {chL.addItem(Integer.toString(i));i=2*i;}
   }
   chL.select(""+L);  chL.addItemListener(this);  add(chL);
   lbBorder=new Label("border",Label.RIGHT);  add(lbBorder);
   chBorder=new Choice();
   chBorder.addItem("free");  chBorder.addItem(" +1 "); 
   chBorder.select(border);  chBorder.addItemListener(this);  add(chBorder);
   lbInit=new Label("init",Label.RIGHT);  add(lbInit);
   chInit=new Choice();
   chInit.addItem(" -1 ");  chInit.addItem("rand");  chInit.addItem(" +1 "); 
   // Index 0..2 maps to nInit -1, 0, +1, where 0 means random.
   chInit.select(nInit+1);  chInit.addItemListener(this);  add(chInit);
   btRun=new Button("Run ");  btRun.addActionListener(this);  add(btRun);
   btClear=new Button("Clear");  btClear.addActionListener(this);
   add(btClear);  
   btPrint=new Button("Print");  btPrint.addActionListener(this);
   add(btPrint);  
   buffImage=createImage(w+200,w);  buffGraphics=buffImage.getGraphics();
   addMouseListener(this);
}

public void setup()
{  it=0;  avEE=0;  avE=0;  avMM=0;  avM=0;
   // Trace buffers restart at x=w, the left edge of the 200-pixel plot panel.
   for (int i=0;i<w;i++) {Mi[i]=lnM[i]=Ei[i]=w; flMi[i]=0;}
   for (int i=0;i<=L1;i++)
   {  spin[0][i]=spin[L1][i]=spin[i][0]=spin[i][L1]=border;}
   it=0;  E=0;  M=0;
   for (int i=1;i<L1;i++)
   for (int j=1;j<L1;j++)
   {  int s;
      if (nInit != 0) s=spin[i][j]=nInit;
      else
      {  if (Math.random()>0.5) s=spin[i][j]=1;
         else s=spin[i][j]=-1;
      }
      // Each spin counts only its up and left bonds, so each bond is counted once. Right and
      // bottom border bonds are added next and vanish for a free (0) border.
      M+=s;  E-=s*(spin[i-1][j]+spin[i][j-1]);
   }
   for (int i=1;i<L1;i++)
   {  E+=-spin[i][L]*spin[i][L1];
      E+=-spin[L][i]*spin[L1][i];
   }
   // Halving puts M and E in the units the flip update uses.
   M/=2;  E/=2;  tau=0.5f;
}

public void destroy(){  removeMouseListener(this);}

/**
 * Requests a sweep and redraw about every 20 ms. Nulling thCycle in stop or via Stop ends the
 * loop.
 */
public void run()
{  while (Thread.currentThread()==thCycle)
   {  painted=false;  repaint();
	   try {Thread.sleep(20);}catch (InterruptedException ie){}
   }
}

public void stop() { thCycle=null;}

public void actionPerformed(ActionEvent event)
{  if (event.getActionCommand().equals("Clear"))
   {  for (int i=0;i<w;i++) {Mi[i]=lnM[i]=Ei[i]=w;flMi[i]=0;}
      it=0;  avEE=0;  avE=0;  avMM=0;  avM=0;
      showStatus("it="+it);  return;
   }
   if (event.getActionCommand().equals("Print"))
   {  showStatus("T="+(float)T+"  tau="+tau+"  it="+it);
      System.out.println(""+(float)T+"  "+tau+"\n0  1");
      // Prints only slots filled so far, at most w.
      int wFlMi=w;  if (it<wFlMi) wFlMi=it;
      for (int i=0;i<wFlMi;i++) System.out.println(""+(i+1)+"  "+flMi[i]);
      return;
   }
   // The Run button toggles between starting and stopping the thread.
   if (bCycle)  {  bCycle=false;  btRun.setLabel("Run ");  thCycle=null;}
   else
   {  bCycle=true;  btRun.setLabel("Stop");
      thCycle=new Thread(this);  thCycle.start();
   }
}

public void mouseClicked(MouseEvent event){}

/**
 * Each mouse press advances exactly one sweep.
 */
public void mousePressed(MouseEvent event)
{  painted=false;  repaint();  event.consume();
}

public void mouseReleased(MouseEvent event){}
public void mouseEntered(MouseEvent event){}
public void mouseExited(MouseEvent event){}
public void keyTyped(KeyEvent event){}
public void keyPressed(KeyEvent event){}

public void keyReleased(KeyEvent event)
{  if (event.getKeyCode()==KeyEvent.VK_ENTER)
   {  try { T=Double.valueOf(tfT.getText()).doubleValue();}
      catch (NumberFormatException e){}
      for (int i=0;i<9;i++) wi[i]=1/(1+Math.exp(2*(i-4)/T));
      painted=false;  repaint();
   }
   event.consume();
}

public void itemStateChanged(ItemEvent event)
{  Object obj=event.getSource();
   if (obj==chL)
   {  L=Integer.parseInt(chL.getSelectedItem());
      d=w/L;  hd=w-d;  L1=L+1;
   }
   if (obj==chBorder) border=chBorder.getSelectedIndex();
   if (obj==chInit) nInit=chInit.getSelectedIndex()-1;
   // Any selection change reinitialises the lattice and all statistics.
   setup();  painted=false;  repaint();
}

public void paint(Graphics g)
{  if (!painted)
   {  generTime=System.currentTimeMillis();
      buffGraphics.setColor(Color.white); buffGraphics.fillRect(0,0,w+200,w);
      buffGraphics.setColor(Color.black);
      // Sequential sweep in row order. dE is the spin times its four-neighbour sum, from -4 to 4.
      for (int i=1;i<L1;i++)
      {  for (int j=1;j<L1;j++)
         {  int dE=spin[i][j]*(spin[i][j+1]+spin[i][j-1]+spin[i+1][j]+spin[i-1][j]);
            // The flipped spin's new value adds to half-magnetization M, and dE is half the true
            // energy change; e.g. flipping an aligned +1 spin with sum 4 raises E by 4.
            if (Math.random()<wi[dE+4]) {M+=(spin[i][j]=-spin[i][j]);  E+=dE;}
         }
      }
      for (int i=0;i<L;i++) for (int j=0;j<L;j++)
         if (spin[i+1][j+1]<0)
            buffGraphics.fillRect(j*d,hd-i*d,d,d);
      // The ring buffers have w slots, so it%w overwrites the oldest sample.
      flM=flMi[it%w]=2f*M/(L*L);  flE=2f*E/(L*L);
      avM+=flM;  avMM+=(flM*flM);
      avE+=flE;  avEE+=(flE*flE);
      // tau starts at 0.5 in setup and sums flM every sweep; Clear leaves it alone.
      tau+=flM;
      // Maps M per spin in [-1,1] to x in [w, w+200]; M=0 lands on the grey centre line at w+100.
      Mi[it%w]=w+(int)(100*(flM+1));
      // 29*ln(0.001) is about -200, so M from 0.001 to 1 spans the panel; smaller M pins to w.
      if (flM>0.001) lnM[it%w]=w+200+(int)(29*Math.log(flM)); else lnM[it%w]=w;
      // Energy per spin in [-2,2] maps to x in [w, w+200].
      Ei[it%w]=w+(int)(50*(flE+2));
      it++;
      //graphics
      buffGraphics.setColor(Color.lightGray);
      for (int i=0;i<200;i+=20)
            buffGraphics.drawLine(w+i,0,w+i,w);
      buffGraphics.setColor(Color.gray);
      buffGraphics.drawLine(w+100,0,w+100,w);
      buffGraphics.setColor(Color.red);
      // Slot i is drawn as one pixel on row i, so time runs down the panel and wraps.
      for (int i=0;i<w;i++) buffGraphics.drawLine(Mi[i],i,Mi[i],i);
      buffGraphics.setColor(Color.black);
      for (int i=0;i<w;i++) buffGraphics.drawLine(lnM[i],i,lnM[i],i);
      buffGraphics.setColor(Color.blue);
      for (int i=0;i<w;i++) buffGraphics.drawLine(Ei[i],i,Ei[i],i);
      generTime=System.currentTimeMillis()-generTime;
      painted=true;
   }
   // Drawn below the control row, hBut pixels high.
   g.drawImage(buffImage,0,hBut,this);
   showStatus("T="+(float)T+"  tau="+tau+"  it="+it+"  M="+flM+"  E="+flE
                   +"  t="+generTime+"ms ");
}

/**
 * Skips the default background clear, since paint covers the area from the buffer.
 */
public void update(Graphics g){ paint(g);}

}
