/*
 * Fills an array with uniform random values in [-1, 1) and plots it beside a centered moving
 * average of it. The controls hold the window half-width Rc and redraw new random data. Each
 * change recomputes the average before repainting.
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

public class noise extends Applet implements ItemListener, ActionListener {
    int n=300, n1=n-1;
    int Rc=32;
    int w, h, h2, h0;
    int lbSize=50;
    double[] p, p1;
    Choice chRc;
    Label lbRc;
    Button btNew;

    public void init() {
        // The top lbSize pixels hold the controls; a value v is drawn at y=h2*v+h0, so -1 lands at
        // lbSize and +1 at the bottom edge.
        w=getSize().width;  h=getSize().height-lbSize;  h2=h/2;  h0=h2+lbSize;
        p=new double[n];  p1=new double[n];
        for (int i=0; i<n; i++)
            p[i]=2*Math.random()-1;
        String Rc_s=getParameter("Rc");
        if (Rc_s!=null) Rc=Integer.parseInt(Rc_s);
        lbRc=new Label("Rc",Label.RIGHT); add(lbRc);
        chRc=new Choice();
        for (int i=1, k=0; k<8; i*=2, k++)
            chRc.addItem(Integer.toString(i));
        chRc.select(""+Rc);
        chRc.addItemListener(this);  add(chRc);
        btNew=new Button("New");  btNew.addActionListener(this);  add(btNew);
        averaging();
    }

    public void averaging() {
        // The sum of 2Rc+1 uniform values has spread growing with sqrt(2Rc+1), so this factor
        // keeps the average's amplitude the same for every Rc; for Rc=32 it is 0.5/sqrt(65), about
        // 0.062.
        double v=0.5/Math.sqrt(2*Rc+1);
        // Only indices with a full window are filled, so Rc=128 gives just i=128..171; other p1
        // entries are not drawn.
        for (int i=Rc; i<n-Rc; i++) {
            double s=0;
            for (int j=-Rc; j<=Rc; j++)
                s+=p[i+j];
            p1[i]=v*s;
        }
    }

    public void paint(Graphics g) {
        g.setColor(Color.white);  g.fillRect(0, 0, w, h+lbSize);
        g.setColor(Color.black);  g.drawLine(0, h0, w, h0);
        int x=0, x1=0, y=(int)(h2*p[0])+h0, y1;
        // プロット
        g.setColor(new Color(200, 200, 255));
        for (int i=1; i<n; i++) {
            x+=2;  y1=(int)(h2*p[i])+h0;
            g.drawLine(x1, y, x, y1);  x1=x;  y=y1;
        }
        // 移動平均
        g.setColor(Color.red);  x=2*Rc;  x1=x;  y=(int)(h2*p1[Rc])+h0;
        for (int i=Rc+1; i<n-Rc; i++) {
            x+=2;  y1=(int)(h2*p1[i])+h0;
            g.drawLine(x1, y, x, y1);  x1=x;  y=y1;
        }
    }

    public void itemStateChanged(ItemEvent e) {
        Rc=Integer.parseInt(chRc.getSelectedItem());
        averaging();  repaint();
    }

    public void actionPerformed(ActionEvent e) {
        for (int i=0; i<n; i++)
            p[i]=2*Math.random()-1;
        averaging();  repaint();
    }

    /**
     * paint already fills the whole area white, so the default clear is skipped.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
