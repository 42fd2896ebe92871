/*
 * Generates a random terrain by smoothing uniform noise with Gaussian weights, turns it into a
 * grid of shaded triangles and draws it rotated in an applet. The steps must run in the order
 * landscape, make3D, rotate, paint: landscape sets n1 and the heights M, make3D builds vertices,
 * normals and water or land colours from M and the level Vp, rotate projects them for the current
 * angles and scale, and paint redraws the off-screen buffer only after rotate clears painted.
 * Changing a control reruns the whole chain; dragging over the view reruns rotate, and dragging
 * over the right strip moves Vp and reruns make3D.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

public class Random3D extends Applet implements ItemListener,
                                                ActionListener,
                                                MouseListener,
                                                MouseMotionListener{

    /**
     * n is cells per side and n1=n+1 vertices per side; Rc must stay at most 16, because
     * landscape's weight table and padding are 32 wide.
     */
    int n=32, n1, Rc=4, h, w, h2, w2, mx0, my0;
    int[] xPol, yPol;
    int[][][] iCol;
    /**
     * Vp is the water level in height units, Vs the mean height, and m20..m22 the view-depth row
     * of the rotation that rotate uses for shading.
     */
    double Vp=0, Vs, Vmin, Vmax, fiX=0.8, fiY=0.3, dfi=0.01, scale=0.8, m20, m21, m22;
    double[][][] vert, vert1, Norm1z;
    /**
     * One normal per triangle, two triangles per cell, each scaled to length 255.5 so its depth
     * component can index a 256-shade colour table.
     */
    double[][][][] Norm;
    double[] M;
     Image buffImage;
     Graphics buffGraphics;
    Choice chRc, chL;
    Label lbRc, lbL;
    Button btNew;
    Color[][] col;
    /**
     * False whenever the buffer no longer matches the view, so paint rebuilds it; otherwise paint
     * only copies it.
     */
    boolean painted;

    public void init(){
        // Keeps the right 30 pixels for the level bar that paint draws and mouseDragged reads.
        w=getSize().width-30;
        h=getSize().height;
        h2=h/2;
        w2=w/2;
        String pN=getParameter("N");
        if(pN!=null)
            n=Integer.parseInt(pN);
        String pRc=getParameter("Rc");
        if(pRc!=null)
            Rc=Integer.parseInt(pRc);
        xPol=new int[3];
        yPol=new int[3];
        buffImage=createImage(w, h);
        buffGraphics=buffImage.getGraphics();
        col=new Color[2][256];
        for(int i1=0; i1<256; i1++){
            col[0][i1]=new Color(0, 0, i1);
            col[1][i1]=new Color(0, i1, 0);
        }
        String pBg=getParameter("bgColor");
        if(pBg!=null){
            // bgColor is three integers separated by whitespace, in the order red, green, blue.
            StringTokenizer st=new StringTokenizer(pBg);
            int r=Integer.parseInt(st.nextToken());
            int g=Integer.parseInt(st.nextToken());
            int b=Integer.parseInt(st.nextToken());
            setBackground(new Color(r, g, b));
        }
        else
            setBackground(new Color(255, 255, 255));
        lbL=new Label("L", Label.RIGHT);
        add(lbL);
        chL=new Choice();
        int L=32;
        for(int i1=0; i1<4; i1++){
            chL.addItem(Integer.toString(L));
            L*=2;
        }
        chL.select(""+n);
        chL.addItemListener(this);
        add(chL);
        lbRc=new Label("Rc", Label.RIGHT);
        add(lbRc);
        chRc=new Choice();
        int mRc=1;
        for(int i1=0; i1<5; i1++){
            chRc.addItem(Integer.toString(mRc));
            mRc*=2;
        }
        chRc.select(""+Rc);
        chRc.addItemListener(this);
        add(chRc);
        btNew=new Button("New");
        btNew.addActionListener(this);
        add(btNew);
        addMouseListener(this);
        addMouseMotionListener(this);
        landscape();
        make3D();
    }

    public void make3D(){
        // Vertex x and z run from -w2 to w/2 in steps of w/n; with w=400 and n=32 the step is
        // 12.5.
        vert=new double[n1][n1][3];
        vert1=new double[n1][n1][2];
        double x0=(double)w/n;
        for(int i1=0; i1<n1; i1++)
            for(int j1=0; j1<n1; j1++){
                vert[i1][j1][0]=x0*i1-w2;
                vert[i1][j1][2]=x0*j1-w2;
                // landscape filled M row by row along its inner index, so this index reads it
                // transposed; the surface is only mirrored.
                double vi=M[i1+n1*j1];
                // Clipping at Vp flattens everything below the water level into a plane.
                if(vi<Vp)vi=Vp;
                vert[i1][j1][1]=w*vi-w2/2;
            }
        Norm=new double[n1][n1][2][3];
        Norm1z=new double[n1][n1][2];
        iCol=new int[n][n][2];
        double d;
        for(int ii=0; ii<n; ii++)
            for(int jj=0; jj<n; jj++){
                d=(vert[ii][jj][1]+vert[ii+1][jj][1]+vert[ii+1][jj+1][1])/3+w2/2;
                // Mean height of the triangle, with the offset w2/2 added back, divided by w gives
                // a value in height units; faces at the water level get the blue table, the rest
                // green.
                if( d/w<Vp+0.0001)iCol[ii][jj][0]=0;
                else iCol[ii][jj][0]=1;
                d=(vert[ii][jj][1]+vert[ii][jj+1][1]+vert[ii+1][jj+1][1])/3+w2/2;
                if( d/w< Vp+0.0001)iCol[ii][jj][1]=0;
                else iCol[ii][jj][1]=1;
                // Cross product of the triangle's edges divided by -x0, giving an upward normal
                // whose y part is x0.
                Norm[ii][jj][0][0]=vert[ii][jj][1]-vert[ii+1][jj][1];
                Norm[ii][jj][0][1]=x0;
                Norm[ii][jj][0][2]=vert[ii+1][jj][1]-vert[ii+1][jj+1][1];
                d=Math.sqrt(Norm[ii][jj][0][0]*Norm[ii][jj][0][0]+
                            Norm[ii][jj][0][1]*Norm[ii][jj][0][1]+
                            Norm[ii][jj][0][2]*Norm[ii][jj][0][2])/255.5;
                Norm[ii][jj][0][0]/=d;
                Norm[ii][jj][0][1]/=d;
                Norm[ii][jj][0][2]/=d;
                Norm[ii][jj][1][0]=vert[ii][jj+1][1]-vert[ii+1][jj+1][1];
                Norm[ii][jj][1][1]=x0;
                Norm[ii][jj][1][2]=vert[ii][jj][1]-vert[ii][jj+1][1];
                d=Math.sqrt(Norm[ii][jj][1][0]*Norm[ii][jj][1][0]+
                            Norm[ii][jj][1][1]*Norm[ii][jj][1][1]+
                            Norm[ii][jj][1][2]*Norm[ii][jj][1][2])/255.5;
                Norm[ii][jj][1][0]/=d;
                Norm[ii][jj][1][1]/=d;
                Norm[ii][jj][1][2]/=d;
            }
        rotate();
    }

    public void landscape(){
        n1=n+1;
        int L1=n1*n1;
        M=new double[L1];
        // 32 cells of padding on each side let the filter reach offsets up to 31 without leaving
        // the array.
        double[][] Z=new double[n1+64][n1+64];
        for(int i=0; i<n1+64; i++)
            for(int j=0; j<n1+64; j++)
                Z[i][j]=2*Math.random()-1;
        int R1=2*Rc;
        double Rc2=Rc*Rc;
        // Gaussian weights used to smooth the random field
        double[][] Q=new double[32][32];
        Q[0][0]=1;
        for(int i=1; i<R1; i++){
            Q[0][i]=Math.exp(-(i*i)/Rc2);
            for(int j=1; j<=i; j++)
                Q[j][i]=Q[0][i]*Q[0][j];
        }
        int k=0, ip, jp, im, jm;
        double Zn;
        Vs=0;
        Vmin=100;
        Vmax=-100;
        // Offsets run across the whole square of half-width R1-1; by symmetry Q[0][m] weighs axis
        // points, Q[m][m] diagonals and Q[l][m] the eight points at (±l,±m) and (±m,±l), so each
        // point is counted once.
        for(int i=32; i<n1+32; i++){
            for(int j=32; j<n1+32; j++){
                Zn=Q[0][0]*Z[i][j];
                for(int m=1; m<R1; m++){
                    ip=i+m;
                    im=i-m;
                    jp=j+m;
                    jm=j-m;
                    Zn+=Q[0][m]*(Z[ip][j]+Z[im][j]+Z[i][jp]+Z[i][jm])+
                        Q[m][m]*(Z[ip][jp]+Z[im][jp]+Z[ip][jm]+Z[im][jm]);
                    for(int l=1; l<m; l++){
                        jp=j+l;
                        jm=j-l;
                        Zn+=Q[l][m]*(Z[ip][jp]+Z[im][jp]+Z[ip][jm]+Z[im][jm]+
                                     Z[i+l][j+m]+Z[i-l][j+m]+Z[i+l][j-m]+Z[i-l][j-m]);
                    }
                }
                Zn*=0.02;
                M[k++]=Zn;
                Vs+=Zn;
                if(Zn>Vmax)Vmax=Zn;
                if(Zn<Vmin)Vmin=Zn;
            }
        }
        // Vs becomes the mean height, which paint marks in white on the level bar.
        Vs/=L1;
    }

    public void destroy(){
        removeMouseListener(this);
        removeMouseMotionListener(this);
    }

    public void actionPerformed(ActionEvent e){
        landscape();
        make3D();
        repaint();
    }

    public void itemStateChanged(ItemEvent e){
        Object source=e.getSource();
        if(source==chRc)Rc=Integer.parseInt(chRc.getSelectedItem());
        if(source==chL)n=Integer.parseInt(chL.getSelectedItem());
        landscape();
        make3D();
        repaint();
    }

    public void mouseClicked(MouseEvent e){}

    public void mousePressed(MouseEvent e){
        mx0=e.getX();
        my0=e.getY();
        e.consume();
    }

    public void mouseReleased(MouseEvent e){}

    public void mouseEntered(MouseEvent e){}

    public void mouseExited(MouseEvent e){}

    public void mouseMoved(MouseEvent e){}

    public void mouseDragged(MouseEvent e){
        int ax=e.getX(), ay=e.getY();
        if(e.getX()<w){
            // With Shift held, vertical drag zooms: with w=400, dragging up 40 pixels multiplies
            // scale by exp(0.1), about 1.105.
            if(e.isShiftDown()) scale*=Math.exp(-(ay-my0)/(double)w);
            else fiX+=dfi*(ay-my0);
            // Horizontal drag always turns the view by 0.01 radian per pixel.
            fiY+=dfi*(ax-mx0);
            mx0=ax;
            my0=ay;
            rotate();
        }
        else{
            // Inverse of paint's bar mapping: y=0 gives Vmax and y=h gives Vmin; with Vmin=-0.5,
            // Vmax=0.5 and h=300, y=150 sets Vp to 0.
            Vp=Vmax-ay*(Vmax-Vmin)/h;
            make3D();
        }
        repaint();
        e.consume();
    }

    public void rotate(){
        double cos1=Math.cos(fiX), cos2=Math.cos(fiY), sin1=Math.sin(fiX), sin2=Math.sin(fiY);
        // The first two rows of a rotation about the x and y axes, scaled, give screen x and y;
        // the third row, m20..m22, is the depth direction.
        double Wxi=scale*cos2, Wyi=scale*sin2, Wx=scale*sin1*sin2, Wy=scale*cos1, Wz=-scale*sin1*cos2;
        m20=-cos1*sin2;
        m21=sin1;
        m22=cos1*cos2;
        int i, j, l;
        for(i=0; i<n1; i++)
            for(j=0; j<n1; j++){
                vert1[i][j][0]=Wxi*vert[i][j][0]+Wyi*vert[i][j][2];
                vert1[i][j][1]=Wx*vert[i][j][0]+Wy*vert[i][j][1]+Wz*vert[i][j][2];
            }
        for(i=0; i<n; i++)
            for(j=0; j<n; j++)
                for(l=0; l<2; l++)
                    Norm1z[i][j][l]=m20*Norm[i][j][l][0]+m21*Norm[i][j][l][1]+m22*Norm[i][j][l][2];
        painted=false;
    }

    public void paint(Graphics g){
        if(!painted){
            buffGraphics.clearRect(0, 0, w, h);
            int i, j, dx0=0, dx=n, dx1=1, dy0=0, dy=n, dy1=1;
            // Draws far cells first by walking each axis against the sign of its depth direction,
            // so nearer triangles overwrite them. When walking backward the loop starts at index
            // n, whose Norm1z entries stay zero, so those faces fail the test below.
            if(m20<0){
                dx0=n;
                dx=-1;
                dx1=-1;
            }
            if(m22<0){
                dy0=n;
                dy=-1;
                dy1=-1;
            }
            for(i=dx0; i!=dx; i+=dx1)
                for(j=dy0; j!=dy; j+=dy1){
                    if(Norm1z[i][j][0]>0.){
                        xPol[0]=w2+(int)vert1[i][j][0];
                        xPol[1]=w2+(int)vert1[i+1][j][0];
                        xPol[2]=w2+(int)vert1[i+1][j+1][0];
                        yPol[0]=h2-(int)vert1[i][j][1];
                        yPol[1]=h2-(int)vert1[i+1][j][1];
                        yPol[2]=h2-(int)vert1[i+1][j+1][1];
                        buffGraphics.setColor(col[iCol[i][j][0]][(int)Norm1z[i][j][0]]);
                        buffGraphics.fillPolygon(xPol, yPol, 3);
                    }
                    if(Norm1z[i][j][1]>0.){
                        xPol[0]=w2+(int)vert1[i][j][0];
                        xPol[1]=w2+(int)vert1[i][j+1][0];
                        xPol[2]=w2+(int)vert1[i+1][j+1][0];
                        yPol[0]=h2-(int)vert1[i][j][1];
                        yPol[1]=h2-(int)vert1[i][j+1][1];
                        yPol[2]=h2-(int)vert1[i+1][j+1][1];
                        buffGraphics.setColor(col[iCol[i][j][1]][(int)Norm1z[i][j][1]]);
                        buffGraphics.fillPolygon(xPol, yPol, 3);
                    }
                }
            painted=true;
        }
        g.drawImage(buffImage, 0, 0, this);
        g.setColor(Color.blue);
        g.fillRect(w+10, 0, 20, h);
        g.setColor(Color.white);
        // Maps a height to bar y, with Vmax at the top and Vmin at the bottom; white marks the
        // mean, yellow the water level.
        int Y=h-(int)(h*(Vs-Vmin)/(Vmax-Vmin));
        g.drawLine(w+10, Y, w+30, Y);
        g.setColor(Color.yellow);
        Y=h-(int)(h*(Vp-Vmin)/(Vmax-Vmin));
        g.drawLine(w+10, Y, w+30, Y);
    }

    /**
     * Skips Component.update's clear-then-paint, since the buffer image covers the whole view.
     */
    public void update(Graphics g){
        paint(g);
    }

}
