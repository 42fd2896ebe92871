/*
 * Generates random site-percolation configurations on an L by L grid, labels their clusters, and
 * draws them, with a histogram of cluster sizes in a 150-pixel strip on the right. Each site is
 * occupied with probability p, and occupied sites are labelled row by row using the parent array
 * np, which proper resolves to root labels. Optional wraparound joins edge clusters for cylinder
 * or torus boundaries. After each run, paint records whether a cluster spans bottom to top, along
 * with its share P and the mean finite-cluster size S. Running sums over runs are kept in avW,
 * avP, avS and distr, where distr[0] counts runs, until L, p, boundary, ln or Clear resets them.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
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

public class Distrib  extends Applet implements MouseListener, ItemListener, KeyListener, ActionListener {

    int L=25, L1, d, w, hd, hBut=30;
    int nSpan, nFin;
    int avW;
    int iter;
    int[][]    cl;
    int[]      np, size, distr;
    /**
     * Labels index np and size, so they must stay below maxCl; periodic is the index chosen in
     * chB, where 0 is square, 1 is cylinder and 2 is torus.
     */
    int maxCl = 100000, periodic=0;
    double p=0.5, ss, ss2, avP, avS, Pi, Si;
    Image buffImage;
    Graphics buffGraphics;
    Color[] col;
    boolean painted = false, ln=true;
    Checkbox cbLn;
    Button btClear, btPrint;
    Choice chL, chB;
    Label lbL, lbP;
    TextField tfP;
    long generTime;

    public void init(){
        w = getSize().width-150;
        // Row 0 stays all -1 as an empty row below the lattice, so lattice rows are 1..L; w+1 rows
        // of w columns hold any L up to w.
        cl    = new int[w+1][w];
        np    = new int[maxCl];
        size  = new int[maxCl];
        distr = new int[400];
  
        String lStr = getParameter("L"); 
	if (lStr!= null) L = Integer.parseInt(lStr);
	// d is the pixel size of one site and hd is the top pixel of the bottom lattice row; for
	// example, w=400 and L=25 give d=16 and hd=384.
	d = w/L; hd = w-d;
        L1 = L+1;
        String pStr = getParameter("p"); 
	if (pStr!= null) p = Double.valueOf(pStr).doubleValue();
        // maxColor is initialised where it is declared, before init runs, so this array has 18
        // slots.
        col = new Color[maxColor];
        col[0]              = Color.red;
        col[3]              = new Color(0,200,0);
        col[6]              = Color.blue;
        col[9]              = new Color(220,220,0);
        col[12]             = new Color(0,220,220);
        col[15]             = new Color(255,0,255);
        col[1]              = new Color(255,150,150);
        col[4]              = new Color(120,255,120);
        col[7]              = new Color(150,150,255);
        col[10]             = new Color(255,255,120);
        col[13]             = new Color(120,255,255);
        col[16]             = new Color(255,150,255);

        // Slots i+2 are darker shades of base colours i, so col holds six hues in three shades
        // each.
        for (int i=0; i<maxColor; i+=3)        col[i+2]  = col[i].darker();
        buffImage = createImage(w, w);
        buffGraphics = buffImage.getGraphics();
        addMouseListener(this);
	lbP = new Label("p"); add(lbP);
        tfP = new TextField(""+(float)p,5);
	add(tfP); 
	tfP.addKeyListener(this);
        chL = new Choice();
	if (w == 400){
		int Lb=25;
		for (int i=0; i<5; i++){
			chL.addItem(Integer.toString(Lb));
			Lb*=2;
		}
	} else {
		int Lb=20;
		for (int i=0; i<6 && Lb<=w; i++){
			chL.addItem(Integer.toString(Lb));
			Lb*=2;
		}

	}
	chL.select(""+L);
        chL.addItemListener(this);
	lbL = new Label("L"); add(lbL);
        add(chL);
        chB = new Choice();
        chB.addItem("square  "); chB.addItem("cylinder"); chB.addItem("torus   "); 
        chB.select(periodic);
        chB.addItemListener(this);
        add(chB);
	 cbLn = new Checkbox("ln", ln); add(cbLn);
         cbLn.addItemListener(this);
        btClear = new Button("Clear");
        btClear.addActionListener(this);
        add(btClear); 
        btPrint = new Button("Print");
        btPrint.addActionListener(this);
        add(btPrint); 
    }
    public void destroy() {
        removeMouseListener(this);
    }
    public void mouseClicked (MouseEvent e) {}
    public void mousePressed (MouseEvent e) {
	// With Alt held, paint repeats the generation 100 times in one call, adding each run to the
	// averages.
	if(e.isAltDown()) iter = 100;
	painted = false;
        repaint();
	e.consume();
    }
    public void mouseReleased (MouseEvent e) {}
    public void mouseEntered (MouseEvent e) {}
    public void mouseExited  (MouseEvent e) {}
    public void keyTyped     (KeyEvent e)  {}
    public void keyPressed   (KeyEvent e)  {}
    public void keyReleased  (KeyEvent e)  {
        if(e.getKeyCode()==KeyEvent.VK_ENTER){
	   // Text that does not parse leaves p unchanged, but the statistics are still cleared.
	   try { p = Double.valueOf(tfP.getText()).doubleValue(); } catch (NumberFormatException ee){}
	   for (int i=0; i<400; i++) distr[i] = 0; avW = 0; avS = 0.; avP = 0.;
 	   painted = false;
    	   repaint();
        }
      e.consume();
    }
    public void actionPerformed  (ActionEvent ae) {
      if(ae.getActionCommand().equals("Clear")) {
	   for (int i=0; i<400; i++) distr[i] = 0; avW = 0; avS = 0.; avP = 0.;
           showStatus("avr="+distr[0]);
      }
      if(ae.getActionCommand().equals("Print")) {
           showStatus("p="+(float)p+"  W="+(float)avW/distr[0]+"  P="+(float)avP/distr[0]
	   +"  S="+(float)avS/distr[0]+"  avr="+distr[0]);
           System.out.println(""+(float)p+"  "+(float)avW/distr[0]+"  "+(float)avP/distr[0]+"  "+(float)avS/distr[0]);
           for (int i=1; i<400; i++) {
	     int di=distr[i];
	     if (ln){
	        if(di>0)System.out.println(i+"  "+(float)Math.log(di/((double)distr[0]*L*L)));
	        else System.out.println(i+"  -20");
	     } else {
	      System.out.println(i+"  "+(float)di/((float)distr[0]*L*L));

             }
	   }
      }
    }
    public void itemStateChanged(ItemEvent ie){
        L = Integer.parseInt( chL.getSelectedItem()); d = w/L; hd = w-d; L1=L+1; 
        periodic = chB.getSelectedIndex(); ln = cbLn.getState();
	for (int i=0; i<400; i++) distr[i] = 0; avW = 0; avS = 0.; avP = 0.;
        painted = false;     repaint();
    }
    public void paint(Graphics g) {
     do{
      if((!painted ) || (iter > 0) ) {
        generTime = System.currentTimeMillis();

        showStatus("labeling clusters");

        buffGraphics.setColor(Color.white);
        buffGraphics.fillRect(0, 0, w, w);

        // Label 0 is never handed out, so a zero in np marks a root label.
        for (int i=0; i<maxCl; np[i]=size[i++]=0);
        for (int i=0; i<L1; i++)
         for (int j=0; j<L; j++) cl[i][j] = -1;
//tree Up
        int ic=1;
	int iCl=-1, max=maxCl-1;
	// x is the lattice row and y the column; iCl is the label of the occupied site to the left in
	// this row, or -1.
	for (int x=1; x<L1; x++){
	 iCl=-1;
	 for (int y=0; y<L; y++){
	  // An empty site breaks the horizontal run, so the next occupied site cannot join to its
	  // left.
	  if (Math.random()> p) { iCl=-1;            continue; }
          int nUp = cl[x-1][y];
	  if (nUp == -1)        { 
            // The label counter stops at maxCl-1, so np and size are never indexed past their
            // ends.
            if      (iCl ==-1)  { cl[x][y]=ic; iCl=ic; if(ic<max)ic++; continue;}
            else                { cl[x][y]=iCl;        continue;  }
	  }
          // When the left and upper clusters differ, the larger root is pointed at the smaller, so
          // every chain in np runs to lower labels and proper ends.
          nUp=proper(nUp);
          if (iCl !=-1)       {
		   if(iCl > nUp){
			    cl[x][y] = np[iCl] = nUp;
			    iCl = nUp;
		   } else if(iCl < nUp) {
			    cl[x][y] = np[nUp] = iCl;
		   } else
			    cl[x][y] = iCl;
	  }

         else		   cl[x][y]=iCl=nUp;
	 }
        }
// periodic cond.
        int nx;
	nx = L-1;
	// For cylinder and torus, the first and last column of each row are joined by linking the
	// larger root to the smaller.
	if (periodic >0)
          for (int y=1; y<L1; y++){
           int x=0, c1, c2;
           if ((c1 = cl[y][x])  !=-1  &&  
              (c2 = cl[y][nx]) != -1  &&  
               (c1 = proper(c1)) != (c2 = proper(c2))) {
		    if (c1 > c2) np[c1 ] = c2; else np[c2] = c1;          
            }
	   }
 // Spanning cluster   
        int ySpan=-1;
	boolean ySp = false;

        // The lattice spans when any root found in row 1 also appears in row L; this is tested
        // before the torus joins rows 1 and L, so wraparound cannot fake spanning.
        check:
        for(int x=0 ; x<L; x++) {
          if( (ySpan = cl[1][x] )  != -1) {
           ySpan = proper(ySpan);
           for (int j=0; j<L; j++) {
             int n1  = cl[L][j];
             if ((n1!=-1) && (ySpan == proper(n1))){
              avW++; ySp = true; break check;
             }
          }
       }
    }
      if  (periodic > 1) {
          int c1,c2;
          for(int x=0 ; x<L; x++) 
		if( (c1 = cl[1][x]) != -1 && 
                    (c2 = cl[L][x]) != -1 && 
		    (c1 = proper(c1)) != (c2 = proper(c2))) {
			if (c1 > c2) np[c1 ] = c2; else np[c2] = c1;          
          }

       // The torus joins can make ySpan a non-root, so it is resolved again before sites are
       // compared with it.
       if (ySp ) ySpan = proper(ySpan);
	} 

        showStatus("drawing  avr="+distr[0]);

        nFin = 0; nSpan = 0; ss2 = 0.; ss = 0.;
        for (int x=0; x<L; x++)
         for (int y=0; y<L; y++) {
         int label = cl[x+1][y];
         // Only labels above 0 are counted, because empty sites hold -1; x grows upwards on screen
         // from hd.
         if (label > 0) {
	  label = proper(label);
          if (ySp && (label == ySpan)) {
           nSpan++; 	      buffGraphics.setColor(Color.black);
          }
          else { 
                  // The spanning cluster is drawn black and left out of size, so distr, ss and S
                  // cover only finite clusters.
                  nFin++;      size[label]++;
	          buffGraphics.setColor(col[label % maxColor]);
	  }
           buffGraphics.fillRect(d*y, hd-d*x, d, d);
         }
       }
        for (int i=0; i<maxCl; i++) {
         int si = size[i];
         if (si > 0) {
	    ss += si;  ss2 += ((double)si)*si;
            // Sizes of 400 or more still count in ss and ss2 but get no histogram bin.
            if(si<400) distr[si]++;
         }
       }
       // Cluster sizes start at 1, so slot 0 is free to count runs.
       distr[0]++;

        // Pi is the fraction of occupied sites in the spanning cluster, and S is 0 with no finite
        // clusters, so an empty run adds 0 to the totals rather than NaN.
        Pi = (nSpan+nFin > 0) ? (double) nSpan/(nSpan+nFin) : 0;
        avP+=Pi;
        // S = sum of s squared over sum of s; clusters of sizes 1 and 3 give 10/4 = 2.5.
        Si  = (ss > 0) ? ss2/ss : 0;
        avS+=Si;
        generTime = System.currentTimeMillis()-generTime;
        painted=true;
      }
        g.setColor(Color.white);
        g.fillRect(w, hBut, 150, w);
        g.drawImage(buffImage, 0, hBut, this);
        // Bars are scaled so the bin of size 1 is 149 pixels long; if distr[1] is 50, sc is 2.98,
        // and a bin of 25 draws 74 pixels right of w.
        double sc = 149./distr[1];
        // In ln mode, bar length is proportional to the log of the count per run, relative to that
        // of size 1, with negative lengths clipped to zero.
        if (ln) sc = 149./Math.log((double)distr[1]/distr[0]);
        g.setColor(Color.red);
	int st=2;
        if (w==640) st=3;
        // Each size from 1 to 199 gets a vertical segment st pixels high, below the button row.
        for (int i=1; i<200; i++){
          int  di = distr[i];
	  if (di!=0) {
          int iMax;
	  if (ln){
                  iMax = (int)(sc*Math.log((double)di/distr[0]));
		   if(iMax<0) iMax=0;
		   iMax+=w;
          } else  iMax  = w+(int)(sc*di);
          g.drawLine(iMax, hBut+st*(i-1), iMax, hBut+st*i);}
        }
        showStatus("p="+(float)p+"  P="+(float)Pi+"  S="+(float)Si+"  avr="+distr[0]
	  +"  n1="+(float)distr[1]/(distr[0]*L*L)+"  t="+generTime+"ms");
        } while(--iter>0);
    }
    // follows the label chain to its root label
    public int proper(int x){
     // Walks np from a label until it reaches a label whose entry is 0.
     for ( ; ; ){
         int y = np[x];
        if(y==0) return x;
        else     x=y;
     }
    }
    /**
     * AWT update would clear the applet before painting; calling paint directly avoids that, since
     * paint fills its own areas.
     */
    public void update(Graphics g) {
        paint(g);
    }

    int maxColor = 18; 

}
