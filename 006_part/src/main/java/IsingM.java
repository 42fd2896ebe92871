/*
 * Runs a Metropolis Monte Carlo simulation of a two-dimensional Ising model on an L×L grid of ±1
 * spins surrounded by a fixed border. It draws the lattice beside running traces of magnetization
 * and energy. init reads applet parameters and builds the controls, and setup fills the spins and
 * computes the starting M and E. Each unpainted paint call does one full sweep, updates M, E and
 * the running sums, and redraws into an off-screen image. Run starts a thread that requests a
 * repaint every 20 ms, so the sweeps happen on the paint path; a mouse press forces one sweep.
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

public class IsingM
	extends Applet
	implements MouseListener, ItemListener, KeyListener, ActionListener, Runnable {
/**
 * M and E hold half the total magnetization and bond energy, so a flip changes M by the new spin
 * and E by dE; d is the cell size in pixels and hd the y of row 0, so rows stack upward.
 */
int L = 50, L1, M, E, d, w, hd, hBut = 30, border = 0, nInit = 1, it;
int spin[][], Mi[], Ei[];
/**
 * wi[k] is the acceptance probability exp(-2k/T) for a flip with dE=k, since the real energy
 * change is 2·dE.
 */
double T = 2.291, avM, avMM, avE, avEE, wi[];
boolean painted = false, bCycle = false;
long generTime;
float flM, flE;
Image buffImage;
Graphics buffGraphics;
Choice chL, chBorder, chInit;
Label lbL, lbT, lbBorder, lbInit;
TextField tfT;
Button btRun, btClear, btPrint;
Thread thCycle;

public void init(){
	// The 200 pixels right of the lattice hold the M and E traces; spin is sized so any L up to w
	// fits with its two border rows.
	w=getSize().width-200; // length of the side
	spin = new int[w+2][w+2];
	Mi = new int[w]; Ei = new int[w];
	String parL;
	parL = getParameter("L");
	if(parL != null)
		L = Integer.parseInt(parL);
	d = w/L; hd = w-d; L1 = L+1;
	setup();
	String parT;
	parT = getParameter("T");
	if(parT != null)
		T = Double.valueOf(parT).doubleValue();
// weight's initialisation
	wi = new double[5]; wi[0] = 1;
	for(int i=1; i< 5; i++)
		wi[i] = Math.exp(-2*i/T);
// interface 
	lbT = new Label("T", Label.RIGHT); add(lbT);
	tfT = new TextField(""+(float)T, 5); add(tfT);
	tfT.addKeyListener(this);

	lbL = new Label("L", Label.RIGHT); add(lbL);
	chL = new Choice();
	if(w==400){
		chL.addItem("20"); 
		for(int i=50, j=0; j<4; j++, i*=2)
			chL.addItem(Integer.toString(i));
	}else{
		// With w=300 this offers 20, 40, 80 and 160.
		for(int i=20, j=0; j<6 && i<=w; j++, i*=2)
			chL.addItem(Integer.toString(i));
	 }// end if
	chL.select(""+L); chL.addItemListener(this); add(chL);

	lbBorder = new Label("border", Label.RIGHT); add(lbBorder);
	chBorder = new Choice();
	chBorder.addItem("free"); chBorder.addItem(" +1 ");
	chBorder.select(border); chBorder.addItemListener(this); add(chBorder);

	lbInit = new Label("init", Label.RIGHT); add(lbInit);
	chInit = new Choice();
	chInit.addItem(" -1 "); chInit.addItem("rand"); chInit.addItem(" +1 ");
	// nInit runs -1, 0, +1 and maps to choice index nInit+1; 0 means random.
	chInit.select(nInit+1); chInit.addItemListener(this); add(chInit);

	btRun = new Button("Run "); btRun.addActionListener(this); add(btRun);  
	btClear = new Button("Clear"); btClear.addActionListener(this); add(btClear);  
	btPrint = new Button("Print"); btPrint.addActionListener(this); add(btPrint);  

	buffImage = createImage(w+200, w); buffGraphics = buffImage.getGraphics();
	addMouseListener(this);
}// end init

public void setup(){
// initialisation des states des spins:
	it = 0; avMM = avM = avEE = avE = 0;
	for(int i=0; i<w; i++) Mi[i] = Ei[i] = w; // raz les graph
	for(int i=0; i<=L1; i++){
		// border is 0 for "free", which adds no neighbor term, or 1 for "+1".
		spin[0][i] = spin[L1][i] = spin[i][L1] = spin[i][0] = border;
	}
	it = 0; E = 0; M=0; int s;
	for(int i=1; i<L1; i++)
	for(int j=1; j<L1; j++){
		if(nInit!=0) s = spin[i][j] = nInit;
		else if(Math.random()>0.5){ spin[i][j] = 1; s = 1; }
		else { spin[i][j] = -1; s = -1; }
		M += s;
		// Counting only the up and left bonds of each site, plus the far-border bonds added below,
		// takes every bond once; with a +1 border and all spins +1, for example, the loops give
		// E=-2L(L+1) before halving.
		E -= s*(spin[i-1][j]+spin[i][j-1]);
	}// end for
	for(int i=1; i<L1; i++){
		E -= spin[i][L]*spin[i][L1];
		E -= spin[L][i]*spin[L1][i];
	}	
	M /= 2; E /= 2;
}// end setup

public void destroy(){
	removeMouseListener(this);
}// end destroy

//  begin animation 

public void run(){
	while(Thread.currentThread() == thCycle){
		painted = false;
		repaint();
		try{ Thread.sleep(20); }catch(InterruptedException e){}
	}// end while
}// end run

//  end animation 
public void stop(){
	thCycle = null;
}// end stop

public void actionPerformed(ActionEvent event){
	if(event.getActionCommand().equals("Clear")){
		for(int i=0; i<w; i++) Mi[i] = Ei[i] = w; // raz les graph
		it = 0; avMM = avM = avEE = avE = 0;
		showStatus("it="+it);
	}else if(event.getActionCommand().equals("Print")){
		// x is L²(<m²>-<m>²)/T and C is L²(<e²>-<e>²)/T²; with it at zero these quotients are NaN.
		double tt = T*T, mm = avM/it, lll = L*L,
		xx = lll*(avMM/it-mm*mm)/T,
		ee = avE/it, cc = lll*(avEE/it-ee*ee)/tt;
		showStatus("T="+(float)T+"  M="+(float)mm
		+"  x="+(float)xx
		+"  E="+(float)ee
		+"  C="+(float)cc
		+"  it="+it);
		System.out.println(""+(float)T+"  "+(float)mm+"  "+(float)xx
		+"  "+(float)ee+"  "+(float)cc);
	}else{
		if(bCycle){
			bCycle = false; btRun.setLabel("Run ");
			thCycle = null;
		}else{ bCycle = true; btRun.setLabel("Stop");
			thCycle = new Thread(this); thCycle.start();
		}// end if 
	}// end if
}// end actionPerformed

public void mouseClicked(MouseEvent event){} // ne rien faire

public void mousePressed(MouseEvent event){
	painted = false; repaint();
	event.consume();
}// end mousePressed
    
public void mouseReleased(MouseEvent event){} // ne rien faire
    
public void mouseEntered(MouseEvent event){} // ne rien faire
    
public void mouseExited(MouseEvent event){} // ne rien faire

public void keyTyped(KeyEvent event){} // ne rien faire  

public void keyPressed(KeyEvent event){} // ne rien faire  

public void keyReleased(KeyEvent event){
	if(event.getKeyCode() == KeyEvent.VK_ENTER){
		// A bad entry keeps the previous T, and the weights are rebuilt from whichever T remains.
		try{ T = Double.valueOf(tfT.getText()).doubleValue(); }
		catch(NumberFormatException e){};
		for(int i=1; i< 5; i++)
			wi[i] = Math.exp(-2*i/T);
		painted = false; repaint();
	}// end if
	event.consume(); 
}// end keyReleased

public void itemStateChanged(ItemEvent event){
	Object source = event.getSource();
	if(source == chL ){
		L = Integer.parseInt(chL.getSelectedItem()); 
		d = w/L; hd = w-d; L1 = L+1;
	}
	if(source == chBorder ) border = chBorder.getSelectedIndex();
	if(source == chInit ) nInit = chInit.getSelectedIndex()-1;
	// Any choice change restarts the lattice and clears the averages and traces.
	setup();
	painted = false;
	repaint();
}// end itemStateChanged

public void paint(Graphics g){
	if(!painted){
		generTime = System.currentTimeMillis();
		buffGraphics.setColor(Color.white);
		buffGraphics.fillRect(0, 0, w+200, w);
		buffGraphics.setColor(Color.black);
		int dE;
		for(int i=1; i<L1; i++)
		for(int j=1; j<L1; j++){
			// With border 0, edge sites have three neighbors, so dE can be odd and wi[1] or wi[3]
			// is used.
			dE = spin[i][j]*(spin[i][j+1]+spin[i][j-1]+spin[i+1][j]+spin[i-1][j]);
			// Flips lowering or keeping the energy are always taken; others are taken with
			// probability wi[dE].
			if(dE<=0 || (Math.random()<wi[dE])){ // flip spin
				spin[i][j] = -spin[i][j]; M += spin[i][j]; E += dE;
			}// end if
		}// end for
		for(int i=0; i<L; i++){
			for(int j=0; j<L; j++)
				if(spin[i+1][j+1]<0) buffGraphics.fillRect(j*d, hd-i*d, d, d);
		}// end for
		// flM and flE are per-spin values: flM in [-1,1], flE in [-2,2].
		flM = (float)(2*M)/(L*L); 
		flE = (float)(2*E)/(L*L);
		avM += flM; avMM += flM*flM; 
		avE += flE; avEE += flE*flE;
		// Each trace is a 200-pixel strip with one point per row; flM=0 gives w+100, the gray
		// center line, and flE=-2 gives w.
		Mi[it%w] = w+(int)(100*(flM+1)); Ei[it%w] = w+(int)(50*(flE+2));
		it++;
		buffGraphics.setColor(Color.lightGray);
		for(int i=0; i<200; i+=20) buffGraphics.drawLine(w+i,0,w+i,w);
		buffGraphics.setColor(Color.gray);
		buffGraphics.drawLine(w+100,0,w+100,w);
		buffGraphics.setColor(Color.red);
		for(int i=0; i<w; i++)
			buffGraphics.drawLine(Mi[i],i,Mi[i],i);
		buffGraphics.setColor(Color.blue);
		for(int i=0; i<w; i++)
			buffGraphics.drawLine(Ei[i],i,Ei[i],i);
		generTime = System.currentTimeMillis()-generTime;
		painted = true;
	}// end painted
	g.drawImage(buffImage, 0, hBut, this);
	showStatus("T="+(float)T+"  it="+it+"  M="+flM+"  E="+flE+"  t="+generTime+"ms ");
}// end paint

/**
 * Not clearing the background before paint avoids a blank frame between redraws.
 */
public void update(Graphics g){ paint(g); }

}// end class IsingM
