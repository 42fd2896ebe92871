/*
 * Renders a vector field into an off-screen image and copies that image to the applet whenever it
 * paints. init reads the size and the optional XY, alpha and ins parameters, builds the buffer and
 * the alpha field, then draws once. The mouse and key handlers change the view centre, the scale
 * st, the cross point or alpha, and each one calls drawField and then repaint. For every grid
 * point, drawField calls N to set dx, dy, dz and the colour, and then arrow draws with those
 * values, so N must run before each arrow.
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

/*
Applet drawing an instanton vector field.
Ctrl+click zooms out, Alt+click zooms in (Shift: factor 3 instead of 2),
dragging moves the cross point, Enter in the text field sets alpha.
*/

public class inst2 extends Applet implements MouseListener, MouseMotionListener, KeyListener {
  Image buffImage;
  Graphics buffGraphics;

  int n=25;  // Number of arrows
  int ins=1;  // number of instantons

  int w, h, h1, w2;
  int max=450, m2=max/2;
  /**
   * With max=450 and n=25, a=18 pixels per cell, a2=9 and ar=8, which is the half-length of an
   * arrow.
   */
  int a=max/n;  // Arrow size
  int a2=a/2, ar=a2-1;
  // arrow components
  int dx, dy, dz;

  double xo=0, yo=0;   // central point
  double xr=0, yr=0;   // cross point (r,Theta)
  double st=0.3;       // drawing step
  double al=0;
  Label    lbA;
  TextField tfA;

  public void init() {
    w=Integer.parseInt(getParameter("width"));
    h=Integer.parseInt(getParameter("height"));
    h1=h-1;
    w2=w/2;
    // reading parameters
    String str=getParameter("XY");
    if( str!=null ) {
      StringTokenizer tok=new StringTokenizer(str);
      xo=Double.valueOf(tok.nextToken());
      yo=Double.valueOf(tok.nextToken());
      // The third token is the world width of the view, so st is world units per pixel; for
      // example, "0 0 3" gives st=3/450.
      st=Double.valueOf(tok.nextToken())/max;
    }
    str=getParameter("alpha");
    if( str!=null ) al=Double.valueOf(str);
    str=getParameter("ins");
    if( str!=null ) ins=Integer.parseInt(str);

    buffImage=createImage(w, h);
    buffGraphics=buffImage.getGraphics();
    addMouseListener(this);
    addMouseMotionListener(this);

    setLayout( new FlowLayout(FlowLayout.LEFT,0,0));
    lbA =new Label("a");
    add(lbA);
    tfA =new TextField(""+(float)al, 5);
    add(tfA);

    tfA.addKeyListener(this);

    drawField();
  }

  public void destroy() {
    removeMouseListener(this);
    removeMouseMotionListener(this);
  }

  // Mouse Listener methods
  public void mouseClicked(MouseEvent e) {};
  public void mousePressed(MouseEvent e) {};
  public void mouseEntered(MouseEvent e) {};
  public void mouseExited(MouseEvent e) {};
  public void mouseMoved(MouseEvent e) {};

  // Key Listener methods
  public void keyTyped( KeyEvent e){};
  public void keyPressed( KeyEvent e){};
  public void keyReleased( KeyEvent e){
    // On Enter, text that does not parse leaves alpha unchanged but the field is still redrawn.
    if( e.getKeyCode()==KeyEvent.VK_ENTER ) {
      try {
        al=Double.valueOf(tfA.getText());
      }
      catch( NumberFormatException nfe) {
      }
      drawField();
      repaint();
    }
  }

  public void mouseReleased( MouseEvent e) {
    double x, y;
    // The clicked point is converted using the old st, so it becomes the new centre before the
    // zoom changes the scale.
    x=xo+(e.getX()-m2)*st;
    y=yo-(e.getY()-m2)*st;

    // A release without Ctrl or Alt returns early, so a plain click or the end of a drag leaves
    // the view as it is.
    if(e.isControlDown()) {
      if(e.isShiftDown()) st*=3.0;
      else st*=2.0;
    }
    else {
      if(e.isAltDown()) {
        if(e.isShiftDown()) st/=3.0;
        else st/=2.0;
      }
      else return;
    }
    xo=x;
    yo=y;
    drawField();
    repaint();
  }

  public void mouseDragged( MouseEvent e) {
    xr=xo+st*(e.getX()-m2);
    yr=yo-st*(e.getY()-m2);
    drawField();
    repaint();
  }



  public void drawField () {
    int i,j;
    double x,y;
    // background
    buffGraphics.setColor(Color.white);
    buffGraphics.fillRect(0,0,w,h);
    // frame
    buffGraphics.setColor(Color.lightGray);
    buffGraphics.drawRect(0, 0, max, max);
    // plot of instanton
    // plot instanton trace (diameter=1)
    int rad=(int)(1/st);
    // The circle is centred at (0.5cos(al·ins), 0.5sin(al·ins)), and subtracting 0.5 in x and
    // adding 0.5 in y gives the top-left corner that drawOval expects.
    int ix = (int)((0.5*Math.cos(-al*ins) - xo - 0.5)/st);
    int iy = (int)((-0.5*Math.sin(-al*ins) - yo + 0.5)/st);
    buffGraphics.drawOval(m2+ix,m2-iy,rad,rad);
    // axes
    ix=m2+(int)((xr-xo)/st);
    iy=m2-(int)((yr-yo)/st);
    buffGraphics.drawLine(ix,0,ix,max);
    buffGraphics.drawLine(0,iy,max,iy);

    // vector field
    for(i=max-a2;i>0;i-=a ) {
      y=yo+st*(m2-i);
      N( xr, y );
      arrow(max+a,i,-dz,dy);
      for(j=max-a2;j>0;j-=a ) {
        x=xo+st*(j-m2);
        N( x, y );
        arrow(j,i,dx,dy);
      }
    }
    // An extra bottom row at y=468 samples the line y=yr and shows components (dx,-dz).
    for(j=max-a2;j>0;j-=a) {
      x=xo+st*(j-m2);
      N( x, yr );
      arrow(j,max+a,dx,-dz);
    }
  }


  // vector field
  public void N( double x, double y ) {
    // instanton components
    double Dv, v, r, c, s, b, aa, v_r, v_x;
    // At the origin r=0 gives b=-c and aa=0, so Dv=0. That yields dx=8 and dy=dz=0, which draws a
    // blue arrow pointing right.
    r=Math.sqrt( x*x + y*y );
    v=ins*Math.atan2(y,x) - al;
    c=Math.cos(v);
    s=Math.sin(v);
    b=r-c;
    v_r=Math.atan2(s,b);
    v_x=v_r+v_r;
    aa=r/Math.sqrt(b*b+s*s);
    Dv=2*Math.atan(aa*aa); 
 
    dx=(int)(ar*Math.cos(Dv));
    Dv=ar*Math.sin(Dv);
    dy=-(int)(Dv*Math.sin(v_x));
    dz=(int)(Dv*Math.cos(v_x));
    
    // The colour stays set until the next N call, so it applies to the arrow drawn right after.
    if(dz>0) buffGraphics.setColor(Color.red);
    else  buffGraphics.setColor(Color.blue);
  }

  // arrow centred at (x,y) pointing along (dx,dy)
  public void arrow(int x, int y, int dx, int dy) {
    int x1 = x + dx;
    int y1 = y + dy;
    buffGraphics.drawLine(x-dx, y-dy, x1, y1);
    // The head legs are a third of the shaft, set perpendicular. For dx=8, dy=0, the shaft runs
    // from x-8 to x+8 and the legs end at (x,y-2) and (x,y+2).
    dx=dx/3;
    dy=dy/3;
    buffGraphics.drawLine(x1,y1, x+dy, y-dx);
    buffGraphics.drawLine(x1,y1, x-dy, y+dx);
  }


  public void paint( Graphics g ) {
    g.drawImage(buffImage,0,0,this);
    // The status line reports the cross point in world coordinates.
    showStatus( "x="+((float)xr)+"   y="+((float)yr) );
  }
  /**
   * Skipping the default clear is harmless because paint covers the whole area with the w×h
   * buffer.
   */
  public void update( Graphics g) {
    paint(g);
  }
}
// end of class
