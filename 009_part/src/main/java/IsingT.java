/*
 * Simulates a two-dimensional lattice of ±1 spins with Glauber single-spin-flip dynamics, drawing
 * the lattice and a scrolling trace of magnetisation and energy. Controls set temperature, lattice
 * size, border value and starting state; each change rebuilds the lattice through setup, which
 * fixes the frame, M and E before any sweep. One sweep happens whenever paint runs with painted
 * cleared, so the run thread, mouse presses and Enter all advance the simulation by requesting a
 * repaint. Per-sweep sums of m and e feed the Print readout.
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

//2-D Ising spin system, Glauber dynamics

public class IsingT extends Applet implements MouseListener, ItemListener,
                                      KeyListener, ActionListener, Runnable{
   Thread   thCycle;
   /**
    * M and E hold half the total magnetisation and half the total bond energy, so a flip adds the
    * new spin (±1) to M and m1 to E; d is the cell size in pixels and hd the y of the bottom
    * lattice row.
    */
   int      L = 50, L1, M, E, d, w, hd, hBut = 30, border = 0, nInit = 1, it;
   int[]    Mi, Ei;
   /**
    * Rows and columns 0 and L1 form a fixed frame holding the border value (0 acts as a free edge,
    * 1 as a +1 wall); only indices 1..L are ever flipped.
    */
   int[][]  spin;
   double   T = 2.291;
   double[] wi;                 // Glauber probabilities
   boolean  painted = false, bCycle = false;
   long     generTime;
   float    flM, flE;
   double   avM, avMM, avE, avEE;
   Image    buffImage;
   Graphics buffGraphics;
   Choice   chL, chBorder, chInit;
   Label    lbL, lbT, lbBorder, lbInit;
   TextField tfT;
   Button   btRun, btClear, btPrint;

   public void init(){
      int i, k;
      String s;
      // The lattice fills a w by w square; the 200 pixels to its right hold the M/E plot.
      w = getSize().width - 200;
      // Sized for L up to w, with one extra cell per side for the frame.
      spin = new int[w + 2][w + 2];
      Mi = new int[w];
      Ei = new int[w];
      if ((s = getParameter("L")) != null) L = Integer.parseInt(s);
      d = w / L;
      hd = w - d;
      L1 = L + 1;
      setup();
      if ((s = getParameter("T")) != null) T = Double.valueOf(s).doubleValue();
      wi = new double[9];
      // wi[m1+4] is the flip probability 1/(1+exp(dE/T)) with dE = 2*m1, for m1 from -4 to 4 (odd
      // values occur next to a free edge); at T=2.291 a spin agreeing with all four neighbours
      // flips with probability about 0.03.
      for (i = 0; i < 9; i++) wi[i] = 1 / (1 + Math.exp(2 * (i - 4) / T ));
      lbT = new Label("T", Label.RIGHT);
      add(lbT);
      tfT = new TextField((float)T + "", 5);
      add(tfT);
      tfT.addKeyListener(this);
      lbL = new Label("L", Label.RIGHT);
      add(lbL);
      chL = new Choice();
      // For a 400 px lattice the sizes 20, 50, 100, 200, 400 all divide 400 evenly; otherwise
      // sizes double from 20 while they fit in w.
      if (w == 400) {
         chL.addItem("20");
        for (i = 50, k = 0; k < 4; k++, i *= 2) chL.addItem(Integer.toString(i));
      } else {
         for (i = 20, k = 0; k < 6 && i <= w; k++, i *= 2) chL.addItem(Integer.toString(i));
      }
      chL.select(L + "");
      chL.addItemListener(this);
      add(chL);
      lbBorder = new Label("border", Label.RIGHT);
      add(lbBorder);
      chBorder = new Choice();
      chBorder.addItem("free");
      chBorder.addItem(" +1 ");
      chBorder.select(border);
      chBorder.addItemListener(this);
      add(chBorder);
      lbInit = new Label("init", Label.RIGHT);
      add(lbInit);
      chInit = new Choice();
      chInit.addItem(" -1 ");
      chInit.addItem("rand");
      chInit.addItem(" +1 ");
      // Indices 0, 1, 2 stand for nInit -1, 0 (random), +1, the same mapping itemStateChanged
      // uses.
      chInit.select(nInit + 1);
      chInit.addItemListener(this);
      add(chInit);
      btRun = new Button("Run ");
      btRun.addActionListener(this);
      add(btRun);
      btClear = new Button("Clear");
      btClear.addActionListener(this);
      add(btClear);
      btPrint = new Button("Print");
      btPrint.addActionListener(this);
      add(btPrint);
      // paint draws everything here first, and the buffer is copied to the screen hBut pixels
      // down, below the controls.
      buffImage = createImage(w + 200, w);
      buffGraphics = buffImage.getGraphics();
      addMouseListener(this);
   }

   public void setup(){
      int i, j;
      // Setting every history entry to w puts the trace points on the plot's left edge.
      for (it = 0; it < w; it++) Mi[it] = Ei[it] = w;
      for (i = 0; i <= L1; i++ ) spin[0][i] = spin[L1][i] = spin[i][0] =
                                                        spin[i][L1] = border;
      it = E = M = 0;
      avMM = avM = avE = avEE = 0;
      for (i = 1; i < L1; i++ ) {
         for (j = 1; j < L1; j++){
            if (nInit != 0) {
               M += (spin[i][j] = nInit);
            }else{
               if (Math.random() > 0.5){
                  M += (spin[i][j] = 1);
               }else{
                  M += (spin[i][j] = -1);
               }
            }
            // Counts each bond once via the up and left neighbours; in the first row and column
            // this also takes in the top and left frame bonds.
            E -= spin[i][j] * (spin[i - 1][j] + spin[i][j - 1]);
         }
      }
      // Adds the bonds to the bottom and right frame, which the loop above never reaches.
      for (i = 1; i < L1; i++ ) {
         E -= spin[i][L] * spin[i][L1];
         E -= spin[L][i] * spin[L1][i];
      }
      // Halving matches the increments used in paint; for L=50 all +1 with a free edge gives
      // M=1250, E=-2450, so flM=1 and flE=-1.96.
      M /= 2;
      E /= 2;
   }

   public void destroy() {
      removeMouseListener(this);
   }

   public void run() {
      // Ends once stop() or the Stop button replaces thCycle.
      while (Thread.currentThread() == thCycle){
         painted = false;
         repaint();
         try {
            Thread.sleep(20);
         } catch (InterruptedException e){}
      }
   }
   
   public void stop() {
         thCycle = null;
   }

   public void actionPerformed(ActionEvent e){
      int i;
      // Clear resets the trace and the averages but keeps the spins, M and E.
      if (e.getActionCommand().equals("Clear")){
         for (i = 0; i < w; i++) Mi[i] = Ei[i] = w;
         it = 0;
         avMM = avM = avE = avEE = 0;
         showStatus("it=" + it);
         return;
      }
      if (e.getActionCommand().equals("Print")){
         double m, ei;
         // Susceptibility x = L²(<m²>-<m>²)/T and heat capacity C = L²(<e²>-<e>²)/T² come from the
         // per-sweep sums; with it at 0 these divide zero by zero and show NaN.
         m = avM/it;
         ei = avE/it;
         showStatus("T=" + (float)T +
               "  M=" + (float)m +
               "  x=" + (float)(L*L*(avMM/it - m*m)/T) +
               "  E=" + (float)ei +
               "  C=" + (float)((L*L)*(avEE/it - ei*ei)/(T*T)) +
               "  it=" + it);
         System.out.println((float)T + "  " + (float)m +
               "  " + (float)(L*L*(avMM/it - m*m)/T) +
               "  " + (float)ei +
               "  " + (float)((L*L)*(avEE/it - ei*ei)/(T*T)));
         return;
      }
      // Any other command is the Run/Stop toggle; nulling thCycle lets run's loop end.
      if (bCycle) {
         bCycle = false;
         btRun.setLabel("Run ");
         thCycle = null;
      }else {
         bCycle = true;
         btRun.setLabel("Stop");
         thCycle = new Thread(this);
         thCycle.start();
      }
   }

   public void mouseClicked(MouseEvent e){}

   /**
    * Forces exactly one sweep per press.
    */
   public void mousePressed(MouseEvent e){
      painted = false;
      repaint();
      e.consume();
   }

   public void mouseReleased(MouseEvent e){}
   public void mouseEntered(MouseEvent e){}
   public void mouseExited(MouseEvent e){}

   public void keyTyped(KeyEvent e) {}
   public void keyPressed(KeyEvent e) {}
   public void keyReleased(KeyEvent e) {
      int i;
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
         try{
            // Unparsable text leaves T unchanged; the table is rebuilt either way and the repaint
            // does one sweep.
            T = Double.valueOf(tfT.getText()).doubleValue();
         }catch(NumberFormatException ee) {}
         for (i = 0; i < 9; i++) wi[i] = 1 / (1 + Math.exp(2 * (i - 4) / T ));
         painted = false;
         repaint();
      }
      e.consume();
   }

   public void itemStateChanged(ItemEvent e) {
      Object o = e.getSource();
      if (o == chL){
         L = Integer.parseInt(chL.getSelectedItem());
         d = w / L;
         hd = w - d;
         L1 = L + 1;
      }
      if (o == chBorder){
         border = chBorder.getSelectedIndex();
      }
      if (o == chInit){
         nInit = chInit.getSelectedIndex() - 1;
      }
      // Every change, even of border or init alone, rebuilds the lattice and its M and E from
      // scratch.
      setup();
      painted = false;
      repaint();
   }

   /**
    * Sweeps the lattice in row order and redraws only when painted is false; later calls just
    * recopy the buffer, so window exposures do not advance the simulation.
    */
   public void paint(Graphics g){
      int i, j, m1;
      if(!painted) {
         generTime = System.currentTimeMillis();
         buffGraphics.setColor(Color.white);
         buffGraphics.fillRect(0, 0, w + 200, w);
         buffGraphics.setColor(Color.black);
         //MC simulation
         for (i = 1; i < L1; i++)
            for (j = 1; j < L1; j++){
               // m1 uses the spin before the flip, so flipping changes total energy by 2*m1 and
               // the halved E by m1.
               m1 = spin[i][j] * (spin[i][j + 1 ] + spin[i][j - 1] +
                                  spin[i + 1][j] + spin[i - 1][j]);
               if (Math.random() < wi[m1 + 4]){
                  M += (spin[i][j] = -spin[i][j]);
                  E += m1;
               }
            }
         for (i = 0; i < L; i++){
            for (j = 0; j < L; j++){
               // Down spins are black; lattice row 1 is drawn at the bottom (y = hd) and later
               // rows above it.
               if (spin[i + 1][j + 1] < 0) buffGraphics.fillRect(j * d, hd - i * d, d, d);
            }
         }
         flM = 2.f * M / (L *L);
         flE = 2.f * E / (L * L);
         avMM += flM * flM;
         avM += flM;
         avEE += flE * flE;
         avE += flE;
         // m from -1 to 1 and e from -2 to 2 both map onto x = w..w+200; y is it mod w, so after w
         // sweeps the trace wraps to the top and overwrites.
         Mi[it % w] = w + (int)(100 * (1 + flM));
         Ei[it % w] = w + (int)(50 * (2 + flE));
         it++;
         buffGraphics.setColor(Color.lightGray);
         for (i = 0; i < 200; i += 20){
            buffGraphics.drawLine(w + i, 0, w + i,w);
         }
         buffGraphics.setColor(Color.gray);
         // This middle line marks m = 0 and e = 0.
         buffGraphics.drawLine(w + 100, 0, w + 100, w);
         buffGraphics.setColor(Color.red);
         for (i = 0; i < w; i++) {
            buffGraphics.drawLine(Mi[i], i, Mi[i], i);
         }
         buffGraphics.setColor(Color.blue);
         for (i = 0; i < w; i++) {
            buffGraphics.drawLine(Ei[i], i, Ei[i], i);
         }
         generTime = System.currentTimeMillis() - generTime;
         painted = true;
      }
      g.drawImage(buffImage, 0, hBut, this);
      showStatus("T=" + (float)T + "  it=" + it + "  M=" + flM +
                 "  E=" + flE + "  t=" + generTime + "ms ");
   }

   /**
    * Skips the default background clear, since paint copies a full buffer.
    */
   public void update(Graphics g){
      paint(g);
   }
}
