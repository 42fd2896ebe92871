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

// Модель Изинга, моделирование по цепям Маркова
public class IsingMA extends Applet implements MouseListener,ItemListener,KeyListener,ActionListener, Runnable
{
  Thread thCycle;//нить дайнамики системы
  int L=50,L1,M,E,d,w,hd,hBut=30; //M,E - полные магнитный момент и энергия
  int it,border=0,nInit=1,Mi[],Ei[];
  int spin[][];
  double T=2.291,avM,avMM,avE,avEE,wi[];
  boolean painted=false;
  boolean bCycle=false;
  long generTime;
  float flM, flE;
  Image buffImage;
  Graphics buffGraphics;
  Choice chL, chBorder, chInit;
  Label lbL, lbT, lbBorder, lbInit;
  TextField tfT;
  Button btRun, btClear, btPrint;

  public void init()
  {
    int i=0, k=0;
    String str;
    
    w = getSize().width-200;
    // There is one extra row and column on each side for border spins. Because of this, the side L
    // must never exceed w.
    spin = new int[w+2][w+2];
    Mi = new int[w];
    Ei = new int[w];
    str = getParameter("L");
    if(str != null)         L = Integer.parseInt(str);
    // d is the cell size in pixels, e.g. w=400, L=50 gives d=8. hd=392 puts row 0 at the bottom of
    // the picture.
    d = w/L; hd = w - d; L1=L+1;
    
    setup();
    str = getParameter("T");
    if(str != null)     T = Double.valueOf(str).doubleValue();
    wi = new double[5]; wi[0]=1.;
    // wi[i] holds exp(-2i/T) for the negative DE = -i used in paint; wi[0] is never read there.
    // With T=2.291, wi[4] = exp(-8/2.291), about 0.03.
    for(i = 1;i < 5;++i) wi[i] = Math.exp(-2*i/T);
    lbT = new Label("T", Label.RIGHT); add(lbT);
    tfT = new TextField(""+(float)T, 5); add(tfT); tfT.addKeyListener(this);
    lbL = new Label("L", Label.RIGHT); add(lbL);
    chL = new Choice();
    if(w == 400)
    {
      chL.addItem("20");
      int Ll=50; for(k = 0;k < 4;++k) {chL.addItem(Integer.toString(Ll));Ll*=2;}
    }
    else
    {
      int Ll=20; for(k = 0;k < 6 && Ll <= w;++k) {chL.addItem(Integer.toString(Ll));Ll*=2;}
    }
    chL.select(""+L); chL.addItemListener(this); add(chL);
    lbBorder = new Label("border", Label.RIGHT); add(lbBorder);
    chBorder = new Choice();
    chBorder.addItem("free"); chBorder.addItem(" +1 ");
    chBorder.select(border); chBorder.addItemListener(this); add(chBorder);
    lbInit = new Label("init", Label.RIGHT); add(lbInit);
    chInit = new Choice();
    chInit.addItem(" -1 ");chInit.addItem("rand");chInit.addItem(" +1 ");
    chInit.select(nInit+1); chInit.addItemListener(this); add(chInit);
    btRun = new Button("Run "); btRun.addActionListener(this); add(btRun);
    btClear = new Button("Clear"); btClear.addActionListener(this); add(btClear);
    btPrint = new Button("Print"); btPrint.addActionListener(this); add(btPrint);
    buffImage = createImage(w+200,w);
    buffGraphics = buffImage.getGraphics();
    addMouseListener(this);
  }//init
  
  public void setup()
  {
    int i=0,j=0,s=0;
    it=0; avEE = avE = avMM = avM = 0.;
    // The value w puts the unused plot points at the left edge of the graph area.
    for(i = 0;i < w;++i) Mi[i] = Ei[i] = w; //фон
    // Border cells hold 0 ("free", so no coupling) or +1, taken straight from the chBorder index.
    for(i=0;i<=L1;++i) spin[0][i] = spin[L1][i] = spin[i][L1] = spin[i][0] = border;
    it=0; E=0; M=0;
    for(i = 1;i < L1;++i)
      for(j = 1;j < L1;++j)
      {
        // nInit is -1, 0 or +1, shifted from the chInit index; 0 means random spins.
        if(nInit != 0)
          spin[i][j] = s = nInit;
        else if(Math.random() > 0.5){spin[i][j] = 1; s = 1;}
        else     {spin[i][j] = -1; s = -1;}
        M += s; E += s * (spin[i-1][j] + spin[i][j-1]);
      }
    // связи с правой и верхней границей
    for(i = 1;i < L1;++i)
    {
      E += spin[i][L]*spin[i][L1]; E += spin[L][i]*spin[L1][i];
    }
    // Each spin adds 2 to M's double count. Halving keeps M at half the moment, so a single flip
    // changes it by 1 in paint and flM = 2M/L² lies in [-1, 1].
    M /= 2; E /= 2;
  }//setup
  
  // Called when the browser stops displaying the document
  public void destroy()
  {
    removeMouseListener(this);
  }
  
  // While running, requests a new simulation step and repaint every 20 ms
  public void run()
  {
    // The loop ends once stop() or the Stop button sets thCycle to another value. Each pass marks
    // the picture dirty so the next paint does one sweep.
    while (Thread.currentThread() == thCycle)
    {
      painted = false;
      repaint();
      try  { Thread.sleep(20); } catch (InterruptedException e){}
    }
  }//run
  
  /** Called by the browser or applet viewer to inform
  this applet that it should stop its execution. */
  public void stop()
  {
    thCycle = null;
  }//stop
  
  /** Invoked when an action occurs. */
  public void actionPerformed(ActionEvent e)
  {
    if(e.getActionCommand().equals("Clear"))
    {
      // This resets only the plots and averages, not the spins.
      for(int i = 0;i < w;++i) Mi[i] = Ei[i] = w; it=0;
      avEE = avE = avMM = avM = 0.;
      showStatus("it="+it);
      return;
    }
    else if(e.getActionCommand().equals("Print"))
    {
      // The averages are divided by it, so Print reads them only after at least one step.
      double avEt=avE/it, avMt=avM/it;
      double N=L*L;
      showStatus("T="+(float)T+"  M="+
        (float)avMt+"  x="+(float)(N*(avMM/it-avMt*avMt)/T)+
        "  E="+(float)avEt+"  C="+(float)(N*(avEE/it-avEt*avEt)/(T*T))
        +"  it="+it
      );
      System.out.println( ""+(float)T+"  "+
        (float)avMt+"  "+(float)(N*(avMM/it-avMt*avMt)/T)+
        "  "+(float)avEt+"  "+(float)(N*(avEE/it-avEt*avEt)/(T*T))
      );
    }
    else if(bCycle){ bCycle = false;  btRun.setLabel("Run ");   thCycle = null; }
    else  //если выбор любой, кроме STOP, то стартуем поток
    {
      bCycle = true; 
      btRun.setLabel("Stop"); 
      thCycle = new Thread(this); 
      thCycle.start(); 
    }
  }
  
// mouse methods
public void mouseClicked(MouseEvent event){}
public void mousePressed(MouseEvent event){painted = false; repaint(); event.consume();}
public void mouseReleased(MouseEvent event){}
public void mouseEntered(MouseEvent event){}
public void mouseExited(MouseEvent event){}
public void keyTyped(KeyEvent e){}
public void keyPressed(KeyEvent e){}
public void keyReleased(KeyEvent e)
{
  if(e.getKeyCode() == KeyEvent.VK_ENTER)
  {
    try{T=Double.valueOf(tfT.getText()).doubleValue();}catch(java.lang.NumberFormatException nfe){}
    // The table must be rebuilt whenever T changes, or paint keeps using the old temperature. If
    // the text fails to parse, T keeps its old value.
    for(int i = 1;i < 5;++i)     wi[i] = Math.exp(-2*i/T);
    painted = false; repaint();
  }
  e.consume();
}
  
  public void itemStateChanged(ItemEvent e)
  {
    Object source = e.getSource();
    if(source == chL)
    {
      L = Integer.parseInt(chL.getSelectedItem()); d = w/L; hd = w - d; L1=L+1;
    }
    if(source == chBorder) border = chBorder.getSelectedIndex();
    if(source == chInit) nInit = chInit.getSelectedIndex()-1;
    // Any choice change rebuilds the lattice with the new settings.
    setup();
    painted = false; repaint();
  }
  
  // paints the whole applet's window:текст, линии
  public void paint(Graphics g)
  {
    // Simulation steps run only while painted is false. A plain window repaint just redraws the
    // buffer without advancing the system.
    if(!painted)
    {
      generTime = System.currentTimeMillis();
      buffGraphics.setColor(Color.white);
      buffGraphics.fillRect(0,0,w+200,w);
      buffGraphics.setColor(Color.black);
      //вычисление конфигурации сети
      for(int i = 1;i < L1;++i)for(int j = 1;j < L1;++j)
      {
        // DE is minus the spin times the sum of its four neighbours, so it takes only the values
        // -4, -2, 0, 2 or 4 (fewer with free borders, where edge neighbours are 0). A flip
        // changes the energy by -2*DE, so only a negative DE reaches wi[-DE], within 1..4.
        int DE = - spin[i][j] * (spin[i][j+1] + spin[i][j-1] + spin[i+1][j] + spin[i-1][j]);
        if(DE >= 0 || Math.random() < wi[-DE])
        {
          spin[i][j] = -spin[i][j];
          // M moves by 1 per flip, matching the halved scale set up in setup.
          M += spin[i][j]; E += DE;
        }
      }
      // отрисовка конфигурации сети
      for(int i=0;i<L;++i)for(int j=0;j<L;++j) if(spin[i+1][j+1] < 0) buffGraphics.fillRect(j*d,hd-i*d,d,d);
      
      //вычисление средних значений энергии и намагниченности
      flM = 2.f*M/(L*L); avM += flM; avMM += flM*flM;
      flE = 2.f*E/(L*L); avE += flE; avEE += flE*flE;
      //отрисовка точек зависимости энергии и намагниченности от времени
      Mi[it%w] = w + (int)(100.f*(flM+1.f)); Ei[it%w] = w + (int)(50.f*(flE+2.f)); 
      ++it;
      buffGraphics.setColor(Color.lightGray);
      for(int i = 0;i < 200;i += 20) buffGraphics.drawLine(w+i,0,w+i,w);
      buffGraphics.setColor(Color.gray);
      buffGraphics.drawLine(w+100,0,w+100,w);
      buffGraphics.setColor(Color.red);
      for(int i = 0;i < w;++i) buffGraphics.drawLine(Mi[i],i,Mi[i],i);
      buffGraphics.setColor(Color.blue);
      for(int i = 0;i < w;++i) buffGraphics.drawLine(Ei[i],i,Ei[i],i);
      
      generTime = System.currentTimeMillis() - generTime;
      painted = true;
    } //if(!painted)
    g.drawImage(buffImage, 0,hBut,this);
    showStatus("T="+(float)T+"  it="+it+"  M="+
    flM+"  E="+flE+"  t="+generTime+"ms "
    );
  }//paint
  
  /**
   * Overriding update skips the background clear, avoiding flicker with the off-screen buffer.
   */
  public void update(Graphics g)
  {
    paint(g);
  }//update
  
}//IsingMA
