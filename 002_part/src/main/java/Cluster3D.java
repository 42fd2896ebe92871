/*
 * Grows a random cluster of cubic cells outward from the centre of an L×L×L grid and draws it as
 * grey-shaded cubes that the user turns and zooms by dragging. built fills the grid, packs the
 * cluster cells' doubled coordinates into xi, yi and zi, then calls rotate. rotate projects the
 * cells, picks three visible cube faces with their grey levels, sorts the drawing order in zs and
 * clears painted. paint rebuilds the off-screen image only when painted is false. Enter in the p
 * field or the New button regrows the cluster.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class Cluster3D extends Applet implements MouseListener,MouseMotionListener,KeyListener,ActionListener {
	int w,h,h2,w2,mx0,my0;	
	/**
	 * xi, yi and zi first serve as the growth stack of grid indices in built, then hold the
	 * cluster's cube centres; zs holds cube indices in drawing order.
	 */
	int iCol[],maxCl,hBut=30,

		xi[], yi[], zi[],	x1[], y1[], zs[], Fx[][],Fy[][];
	int L=30,L1;
	int cl[][][];
	
	double p=0.312,
		fiX=0.2,fiY=0.3,dfi=0.01,scale;
	double z1[];
	
	boolean painted=false;
	
	Image buffImage;	
	Graphics buffGraphics;
	Label lbP;
	TextField tfP;	Button btNew;
	
	Color col[];
	
	public void init(){
		w=getSize().width;	h=getSize().height-hBut;
			h2=h/2;	w2=w/2;
		String s=getParameter("L");
		if (s!=null) L=Integer.parseInt(s);
		s=getParameter("p");
		if (s!=null) p=Double.valueOf(s).doubleValue();
		
		int n=L*L*L, L2=L+2;	L1=L+1;
		// Centres lie within about L units of the origin on each axis, so dividing by sqrt(3)*L
		// keeps the farthest corner near w2 pixels from the middle at any rotation.
		scale=w2/(Math.sqrt(3)*L);
		xi=new int[n];	yi=new int[n];	zi=new int[n];
		x1=new int[n];	y1=new int[n];	zs=new int[n];
		z1=new double[n];
		for (int i=0; i<maxCl; i++){
			xi[i]=2*(int)(10*(Math.random() - 0.5));
			yi[i]=2*(int)(10*(Math.random() - 0.5));
			zi[i]=2*(int)(10*(Math.random() - 0.5));
			zs[i]=i;//order
		}
		// The extra layer on each side stays -1, so growth stops at the grid edge without bounds
		// checks.
		cl=new int[L2][L2][L2];
		//-1-exterior, 0-unvisited, 1-cluster, 2-boundary
		for (int i=0; i<L2; i++)
			for (int j=0; j<L2; j++)
				for (int k=0; k<L2; k++) cl[i][j][k]=-1;

		Fx=new int[3][];	Fy=new int[3][];
		for (int i=0; i<3; i++){
			Fx[i]=new int[4];	Fy[i]=new int[4];
		}
		col=new Color[256];
		for (int i=0; i<256; i++) col[i]=new Color(i,i,i);
		iCol=new int[3];
		buffImage=createImage(w,h);
		buffGraphics=buffImage.getGraphics();
		addMouseListener(this);	addMouseMotionListener(this);	
		lbP=new Label("p",Label.RIGHT);	add(lbP);
		tfP=new TextField(""+(float)p,5);	add(tfP);	tfP.addKeyListener(this);
		btNew=new Button("New");	btNew.addActionListener(this);	add(btNew);
		built();
	}
	
	public void built(){
		for (int i=1; i<L1; i++)
			for (int j=1; j<L1; j++)
			for (int k=1; k<L1; k++) cl[i][j][k]=0;
		int L0=L/2;
		int di[]={1,-1,0,0,0,0}, dj[]={0,0,1,-1,0,0}, dk[]={0,0,0,0,1,-1};
		cl[L0][L0][L0]=1;
		for (int m=0; m<6; m++){
			cl[xi[m]=L0+di[m]][yi[m]=L0+dj[m]][zi[m]=L0+dk[m]]=2;//neighbours
		}
		// Stack top index, with the six neighbours at 0..5. A cell is pushed only when it changes
		// from 0 to 2, so at most L*L*L entries are pushed and they fit in xi.
		int m=5;
		do{
			int n=m--, i=xi[n], j=yi[n], k=zi[n];
			if (cl[i][j][k]==2){//may have been already considered
				// A boundary cell joins with probability p; a rejected cell becomes -1 and is
				// never offered again.
				if (Math.random()>p) cl[i][j][k]=-1;//exterior
				else{
					cl[i][j][k]=1;
					for (int l=0; l<6; l++){
						int i0=i+di[l], j0=j+dj[l], k0=k+dk[l];
						if ( cl[i0][j0][k0]==0 ){
							cl[i0][j0][k0]=2;
							xi[++m]=i0;	yi[m]=j0;	zi[m]=k0;
						}
					}
				}
			}
		}while (m>=0);
		// For L=30, L0=15 and cell (16,15,15) gets centre (2,0,0); the spacing of 2 matches the
		// cube half-width of 1 in rotate, so neighbouring cubes touch.
		maxCl=0;
		for (int i=1; i<L1; i++)
			for (int j=1; j<L1; j++)
			for (int k=1; k<L1; k++) {
				if (cl[i][j][k]==1){
					xi[maxCl]=2*(i-L0); 		yi[maxCl]=2*(j-L0);		zi[maxCl++]=2*(k-L0);
				}
			}
		for (int i=0; i<maxCl; i++)	zs[i]=i;
		rotate();
	}

	public void destroy(){
		removeMouseListener(this);	removeMouseMotionListener(this);
	}

	public void mouseClicked(MouseEvent e){}
	public void mousePressed(MouseEvent e){
		mx0=e.getX();	my0=e.getY();	e.consume(); 
	}
	public void mouseReleased(MouseEvent e){
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseDragged(MouseEvent e){ 
		int	mx=e.getX(), my=e.getY();
		// Dragging up by w pixels multiplies scale by e; dragging down by w divides it by e.
		if ( e.isShiftDown() ) scale*=Math.exp((double)(-(my-my0))/w );
		else fiX+=dfi*(my-my0);
		
		fiY+=dfi*(mx-mx0);
		mx0=mx;	my0=my;
		rotate(); repaint();
		e.consume();
	}
	public void mouseMoved(MouseEvent e){}
		
	public void keyTyped(KeyEvent e){}
	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){
		// On Enter an unparsable p keeps the previous value but still rebuilds.
		if ( e.getKeyCode() == KeyEvent.VK_ENTER ){
			try{
				p=Double.valueOf(tfP.getText()).doubleValue();
			}catch (NumberFormatException ex){}
			built();
			repaint();
		}
		e.consume();
	}
	public void actionPerformed(ActionEvent e){built(); repaint();}
	public void rotate(){
		double cX=Math.cos(fiX),cY=Math.cos(fiY),sX=Math.sin(fiX),sY=Math.sin(fiY);
		double Wxi=scale*cY, Wyi=scale*sY;
		double Wx=scale*sX*sY, Wy=scale*cX, Wz=-scale*sX*cY;
		//normal components
		double nx=-255*cX*sY, ny=255*sX, nz=255*cX*cY;
		// Corners of a cube of half-width 1 in the order (1,1,1),(1,-1,1),(1,-1,-1),(1,1,-1), then
		// the same four with x=-1, projected with the same weights as the centres.
		int Xc[]={(int)(Wxi+Wyi),(int)(Wxi+Wyi),(int)(Wxi-Wyi),(int)(Wxi-Wyi),
					(int)(-Wxi+Wyi),(int)(-Wxi+Wyi),(int)(-Wxi-Wyi),(int)(-Wxi-Wyi)};
		int Yc[]={(int)(Wx+Wy+Wz),(int)(Wx-Wy+Wz),(int)(Wx-Wy-Wz),(int)(Wx+Wy-Wz),
					(int)(-Wx+Wy+Wz),(int)(-Wx-Wy+Wz),(int)(-Wx-Wy-Wz),(int)(-Wx+Wy-Wz)};
		int Xf[]={Xc[0],Xc[1],Xc[2],Xc[3]}, Yf[]={Yc[0],Yc[1],Yc[2],Yc[3]};
		int Xb[]={Xc[4],Xc[5],Xc[6],Xc[7]}, Yb[]={Yc[4],Yc[5],Yc[6],Yc[7]};
		int Xh[]={Xc[0],Xc[3],Xc[7],Xc[4]}, Yh[]={Yc[0],Yc[3],Yc[7],Yc[4]};
		int Xu[]={Xc[1],Xc[2],Xc[6],Xc[5]}, Yu[]={Yc[1],Yc[2],Yc[6],Yc[5]};
		int Xl[]={Xc[0],Xc[4],Xc[5],Xc[1]}, Yl[]={Yc[0],Yc[4],Yc[5],Yc[1]};
		int Xr[]={Xc[3],Xc[7],Xc[6],Xc[2]}, Yr[]={Yc[3],Yc[7],Yc[6],Yc[2]};
		// For each axis only the face whose outward direction agrees in sign with n is kept; for
		// example, nx>0 keeps the x=+1 face, shaded with grey level |nx|.
		if (nx>0){
			Fx[0]=Xf;	Fy[0]=Yf;
		}else{
			Fx[0]=Xb;	Fy[0]=Yb;
		}
		if (ny>0){
			Fx[1]=Xh;	Fy[1]=Yh;
		}else{
			Fx[1]=Xu;	Fy[1]=Yu;
		}
		if (nz>0){
			Fx[2]=Xl;	Fy[2]=Yl;
		}else{
			Fx[2]=Xr;	Fy[2]=Yr;
		}
		iCol[0]=(int)Math.abs(nx);	iCol[1]=(int)Math.abs(ny);	iCol[2]=(int)Math.abs(nz);
		for (int i=0; i<maxCl; i++){
			int x=xi[i], y=yi[i], z=zi[i];
			x1[i]=(int)(Wxi*x+Wyi*z);
			y1[i]=(int)(Wx*x+Wy*y+Wz*z);
			z1[i]=(nx*x+ny*y+nz*z);
		}
		// Bubble sort by ascending z1 with early exit, starting from the previous order, so a
		// small drag usually needs few passes; cubes with lower z1 are painted first and covered
		// by later ones.
		for (int m=maxCl-1; --m>=0; ){
			boolean flag=false;
			for (int i=0; i<=m; i++){
				int n=zs[i], n2=zs[i+1];
				if (z1[n]>z1[n2]){
					zs[i+1]=n;	zs[i]=n2;	flag=true;
				}
			}
			if (!flag) break;
		}
		painted=false;
	}
	
	public void paint(Graphics g){
		// The cached buffer is copied below the control strip every time, but cubes are redrawn
		// only after rotate resets painted.
		if (!painted){
			int Xc[]=new int[4], Yc[]=new int[4];
			buffGraphics.setColor(Color.blue);
			buffGraphics.fillRect(0, 0, w, h);
			for (int j=0; j<maxCl; j++){
				int i=zs[j];
				for (int l=0; l<3; l++){
					for (int k=0; k<4; k++){
						Xc[k]=w2+x1[i]+Fx[l][k];
						Yc[k]=h2-y1[i]-Fy[l][k];
					}
					buffGraphics.setColor(col[iCol[l]]);
					buffGraphics.fillPolygon(Xc, Yc, 4);
				}
			}
			painted=true;
		}
		g.drawImage(buffImage, 0, hBut, this);
		showStatus("fiX="+(int)(360*fiX)+"   fiY="+(int)(360*fiY));
	}
	
	/**
	 * Calls paint directly so the default background clear is skipped.
	 */
	public void update(Graphics g){paint(g);}

}
