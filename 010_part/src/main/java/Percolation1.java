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

public class Percolation1 extends Applet
    implements MouseListener, ItemListener, KeyListener
{
    int L = 25; //linear size of field
    int L1; //L+1
    int cellSize; //size of one cell in pixels
    int size; //size of square picture
    int maxColor = 18; //number of colors
    int bottom; //lowest row
    int hBut = 30;          //button hight
    int[][] cluster; //index of cluster to which point belongs
    int[] parent; //clusters tree
    int maxCl = 100000; //max number of clusters
    int periodic = 0; //periodic boundary condition
    double p = 0.5; //occupation probability
    Image buffImage; //img for double bufferung
    Graphics buffGraphics; //graphics for buffImage
    Color[] col; //pallette
    boolean painted = false; //=false if a new pattern has to be generated
    Choice chL; //choice element for L
    Choice chB; //boundary condition choice element
    Label lbL; //label before chL
    Label lbP; //label before tfP
    TextField tfP; //text field for p
    long generTime; //time of pattern generation

    public void init()
    {
        size = getSize().width;
        // The array is sized from pixels, not from L, so any L up to size fits, including the
        // extra sentinel row.
        cluster = new int[size + 1][size];
        parent = new int[maxCl];
        String parameter = getParameter("L");
        if (parameter != null)
            L = Integer.parseInt(parameter);
        // Integer division; if L does not divide size, a strip at the right and top stays white.
        // With size 400 and L 100, cellSize is 4.
        cellSize = size / L;
        bottom = size - cellSize; //lowest row
        L1 = L + 1;
        //read p
        parameter = getParameter("p");
        if (parameter != null)
            p = Double.valueOf(parameter).doubleValue();
        //define pallette
        col = new Color[maxColor];
        col[0] = Color.red;
        col[3] = new Color(0, 200, 0);
        col[6] = Color.blue;
        col[9] = new Color(220, 220, 0);
        col[12] = new Color(0, 220, 220);
        col[15] = new Color(255, 0, 255);
        col[1] = new Color(255, 150, 150);
        col[4] = new Color(120, 255, 120);
        col[7] = new Color(150, 150, 255);
        col[10] = new Color(255, 255, 120);
        col[13] = new Color(120, 255, 255);
        col[16] = new Color(255, 150, 255);
        for (int k = 0; k < maxColor; k += 3)
            col[k + 2] = col[k].darker();
        //create and add buffImage
        buffImage = createImage(size, size);
        buffGraphics = buffImage.getGraphics();
        //add mouse listener
        addMouseListener(this);
        //add label lbP
        lbP = new Label("p");
        add(lbP);
        //add tf for p
        tfP = new TextField("" + (float) p, 5);
        add(tfP);
        tfP.addKeyListener(this);
        //add choice chL
        chL = new Choice();
        int k, value;
        // With a 400-pixel picture the choices are 25 to 400, and otherwise the doublings of 20 up
        // to 640 that fit the picture, so each cell is at least one pixel. If the parameter L is
        // not in the list, select leaves the current item unchanged.
        if (size == 400)
        {
            for (k = 0, value = 25; k < 5; k++, value *= 2)
                chL.addItem(Integer.toString(value));
        }
        else
        {
            for (k = 0, value = 20; k < 6 && value <= size; k++, value *= 2)
                chL.addItem(Integer.toString(value));
        }
        chL.select("" + L);
        chL.addItemListener(this);
        lbL = new Label("L");
        add(lbL);
        add(chL);
        //add choice chB
        chB = new Choice();
        chB.addItem("square  ");
        chB.addItem("cylinder");
        chB.addItem("torus   ");
        chB.select(periodic);
        chB.addItemListener(this);
        add(chB);
    } //init
        public void destroy()
        {
            removeMouseListener(this);
        }
        public void mouseClicked(MouseEvent event)
        {
        }
        public void mousePressed(MouseEvent event)
        {
            //before next repaint generate next pattern
            painted = false;
            repaint(); //rise paint()
            event.consume();
        }
        public void mouseReleased(MouseEvent event)
        {
        }
        public void mouseEntered(MouseEvent event)
        {
        }
        public void mouseExited(MouseEvent event)
        {
        }
        public void keyTyped(KeyEvent event)
        {
        }
        public void keyPressed(KeyEvent event)
        {
        }
        public void keyReleased(KeyEvent event)
        //for keyListener
        {
            if (event.getKeyCode() == KeyEvent.VK_ENTER)
            {
                try
                {
                    // Text that does not parse keeps the previous p, but the field is still
                    // regenerated.
                    p = Double.valueOf(tfP.getText()).doubleValue();
                }
                catch (NumberFormatException e)
                {
                }
                //after that generate next pattern
                painted = false;
                repaint(); //need paint to generate pattern
            }
            event.consume();
        }
        public void itemStateChanged(ItemEvent event)
        {
            // Both choices share this listener, so L and the boundary mode are both re-read
            // whatever changed.
            L = Integer.parseInt(chL.getSelectedItem()); //number of cells in row
            cellSize = size / L; //size of one cell
            bottom = size - cellSize; //height of lowest cell's row
            L1 = L + 1; //for finding of clusters in plane
            periodic = chB.getSelectedIndex();
            //after that generate next pattern
            painted = false;
            repaint(); //need paint to generate pattern
        }
        public void paint(Graphics g)
        {
            int row, column; //row and col for for-loops
            int cl; //cluster index
            if (!painted)
            {
                generTime = System.currentTimeMillis();
                showStatus("labeling clusters");
                //labeling of clusters:
                //fill buffImage by white
                buffGraphics.setColor(Color.white);
                buffGraphics.fillRect(0, 0, size, size);
                //init parent
                for (cl = 0; cl < maxCl; cl++)
                {
                    // All labels are reset to roots before each new pattern is labelled.
                    parent[cl] = 0;
                }
                //init cluster
                for (row = 0; row < L1; row++)
                {
                    for (column = 0; column < L; column++)
                        cluster[row][column] = -1;
                }
                //ready for looking for clusters
                //looking for finite clusters
                int cl0, nextCl = 1, maxLabel = maxCl - 1;
                // Row 0 is a permanently empty sentinel row (all -1), so row 1 can read
                // cluster[row - 1] without a bounds test; the occupied lattice is rows 1..L.
                for (row = 1; row < L1; row++)
                {
                    cl0 = -1; //no cluster left of current cell
                    for (column = 0; column < L; column++)
                    {
                        // Each cell is occupied with probability p; p <= 0 leaves the field empty
                        // and p >= 1 fills it, because Math.random() lies in [0, 1).
                        if (Math.random() > p) //in [0, 1]
                        {
                            cl0 = -1; //no cluster left of current cell
                            continue; //to next column
                        }
                        //in case 0 <= r <= p
                        int up = cluster[row - 1][column];
                        // Without an occupied cell above, the cell either starts a new label or
                        // takes the running left label cl0.
                        if (up == -1) //cluster[row][column] is a new
                        {
                            if (cl0 == -1) //no cluster left of current cell
                            {
                                cluster[row][column] = nextCl;
                                cl0 = nextCl;
                                // Once nextCl reaches maxCl - 1, every later new cluster reuses
                                // that same label, so separate clusters may merge into one colour
                                // instead of overflowing parent[].
                                if (nextCl >= maxLabel)
                                    continue; //to next column
                                nextCl++;
                            }
                            else //cluster[row][column] joins left cluster
                                cluster[row][column] = cl0;
                            continue; //to next column
                        }
                        //now we know that up >= 0
                        //now we look for parent of up
                        up = proper(up);
                        if (cl0 == -1) //up is parent of cluster[row][column]
                        {
                            cl0 = up;
                            cluster[row][column] = up;
                            continue;
                        }
                        //left and up clusters have the same parent
                        if (cl0 == up)
                        {
                            cluster[row][column] = cl0;
                            continue;
                        }
                        //cluster[row][column] is a part
                        //of two clusters which have to be joined
                        if (cl0 < up) //so up did not yet join
                        {
                            cluster[row][column] = parent[up] = cl0; //cl0 is parent
                        }
                        else //so up < cl0; join cl0
                        {
                            cluster[row][column] = parent[cl0] = up;
                            // cl0 must follow the new root, or the next cell to the right would
                            // compare against a label that is no longer a root.
                            cl0 = up;
                        }
                    }
                }
                //cluster labeling finished
                //boundary between left and right sides
                //to form cylindrical condition
                //use cluster[row][0] and cluster[row][L-1]
                int cl1, l = L - 1;
                switch (periodic)
                {
                    case 0:
                        break;
                    default: //case 1: case 2:
                        // In cylinder and torus modes column 0 and column L-1 touch, so clusters
                        // occupying both ends of a row are merged, again under the smaller root.
                        for (row = 1; row < L1; row++)
                        {
                            if ((cl0 = cluster[row][0]) == -1)
                                continue;
                            if ((cl1 = cluster[row][l]) == -1)
                                continue;
                            cl0 = proper(cl0);
                            cl1 = proper(cl1);
                            if (cl0 == cl1)
                                continue;
                            if (cl0 > cl1)
                                parent[cl0] = cl1;
                            else
                                parent[cl1] = cl0;
                        }
                }
                //find parent of a presumptive wrapping cluster
                int wClParent = -1; //wrapping cluster parent
                boolean wraps = false;
                int c0, c1;
                // The spanning test runs before the top and bottom are joined in torus mode;
                // otherwise every cluster touching both edges would count as spanning.
                l0:
                for (column = 0; column < L; column++)
                {
                    //in the first step let us look for one cluster
                    //label which may be of a wrapping cluster
                    if ((wClParent = cluster[1][column]) == -1) //no cluster
                        continue;
                    wClParent = proper(wClParent);
                    //in the second step find a cluster which span
                    //the sample in vertical direction
                    for (int col1 = 0; col1 < L; col1++)
                    {
                        if ((c1 = cluster[L][col1]) == -1) //bottom col1 t.
                            continue; // is cluster-free
                        c1 = proper(c1);
                        //minor test
                        if (wClParent != c1) //if not equal clusters
                            continue;
                        wraps = true;
                        break l0;
                    }
                }
                //find parent of a wrapping cluster
                switch (periodic)
                {
                    // In torus mode cells in the same column of the top and bottom rows become
                    // neighbours. This can link wClParent under a smaller root, so it is resolved
                    // again for the drawing comparison.
                    case 2:
                        //we have to join top and bottom
                        for (column = 0; column < L; column++)
                        {
                            cl0 = cluster[1][column]; //might be wClParent label
                            if (cl0 == -1) //no need to test
                                continue;
                            cl1 = cluster[L][column]; //bottom colum
                            if (cl1 == -1) //no need to test
                                continue;
                            c0 = proper(cl0); //parent of cluster with cl0
                            c1 = proper(cl1); //parent of cluster with cl1
                            if (c0 == c1)
                                continue;
                            //parents of two cluster divide
                            if (c0 > c1)
                                parent[c0] = c1;
                            else
                                parent[c1] = c0;
                        }
                        if (wraps)
                            wClParent = proper(wClParent);
                }
                //now cluster labeling finished
                //and all parents is determined
                showStatus("drawing");
                for (row = 0; row < L; row++) //drawing
                {
                    for (column = 0; column < L; column++)
                    {
                        cl0 = cluster[row + 1][column];
                        // Label 0 is never assigned because nextCl starts at 1, so only -1 (empty)
                        // is skipped in practice.
                        if (cl0 <= 0) //if cluster[][] = -1 then it's empty
                            continue;
                        cl0 = proper(cl0);
                        // Colours cycle by root label. For example, root 37 gets col[37 % 18] =
                        // col[1]. Only the spanning cluster is drawn black.
                        if (!wraps || (cl0 != wClParent))
                            buffGraphics.setColor(col[cl0 % maxColor]);
                        else
                            buffGraphics.setColor(Color.black);
                        // Lattice row 0 is drawn at the bottom of the picture and higher rows go
                        // upward. With size 400 and L 25, cellSize is 16 and row 3 is drawn at y =
                        // 384 - 48 = 336.
                        buffGraphics.fillRect(column * cellSize,
                            bottom - row * cellSize, cellSize, cellSize);
                    }
                }
                generTime = System.currentTimeMillis() - generTime;
                painted = true;
            } //if (!painted)
            // The buffer is drawn hBut pixels lower so the controls added in init() do not cover
            // it; the picture keeps the original size by size.
            g.drawImage(buffImage, 0, hBut, this); //show on screen
            showStatus("p=" + (float) p + "  t=" + generTime + "ms");
        } //paint()
        //root label of the cluster tree containing cl0
        public int proper(int cl0)
        {
            int cl1 = parent[cl0];
            while (cl1 != 0)
            {
                cl0 = cl1;
                cl1 = parent[cl0];
            }
            return cl0;
        }
        public void update(Graphics g)
        {
            // Overridden so the window is not cleared first; paint() covers the area with the
            // buffer, which avoids flicker.
            paint(g);
        }
    } //applet Percolation1
