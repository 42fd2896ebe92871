/*
 * Shows the lattice through an off-screen buffer and lets the user turn a rectangular block of
 * spins by hand while the simulation is stopped. paint redraws the spins into the buffer, copies
 * it with a 15 pixel margin and refreshes the applet readouts. Mouse handling alternates two
 * phases, toggled on each release. With spinsSet false, a press and drag selects a grid-aligned
 * box drawn in XOR mode. With spinsSet true, a press and drag around the box centre turns every
 * spin in it by the change in pointer angle. Leaving the canvas cancels the selection.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class XYCanvas extends Canvas
        implements MouseListener, MouseMotionListener {
    XYApplet app;
    int oldWidth = -1;
    int oldHeight = -1;
    int imageOffset = 15;
    int startX, startY;   //mouse position relative to image
    int endX, endY;       //  "      "        "      "   "
    int boxXStartIndex, boxYStartIndex;
    int boxXEndIndex, boxYEndIndex;
    int boxX, boxY;
    int boxWidth, boxHeight;
    int centerX, centerY;
    double initialAngle, finalAngle;
    boolean spinsSet = false;
    Image image = null;

    public XYCanvas(XYApplet app) {
        this.app = app;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    // avoid flicking
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        // add a bit around the edge of the image.
        // display a 3D frame
        g.draw3DRect(imageOffset - 5, imageOffset - 5,
                d.width - 2 * imageOffset + 10,
                d.height - 2 * imageOffset + 10, true);

        int imgWidth;  //image width
        int imgHeight; //image height
        // Before Start creates a model, only the frame is drawn.
        if (app.experiment == null) return;

        imgWidth = d.width - 2 * imageOffset;
        imgHeight = d.height - 2 * imageOffset;

        // The buffer is rebuilt only when the drawable size changes; oldWidth and oldHeight also
        // feed the cell arithmetic in mouseDragged.
        if (oldWidth != imgWidth || oldHeight != imgHeight
                || image == null) {
            image = createImage(imgWidth, imgHeight);
            oldWidth = imgWidth;
            oldHeight = imgHeight;
        }

        Graphics ig = image.getGraphics();  //spin image
        ig.clearRect(0, 0, imgWidth, imgHeight);   //white background

        app.experiment.drawSpins(ig, 0, 0, imgWidth, imgHeight);

        ig.dispose();
        g.drawImage(image, imageOffset, imageOffset, this);
        app.displayVariables();
    }

    public void mousePressed(MouseEvent e) {

        // Hand editing is possible only while stopped. In the rotation phase the pointer angle is
        // measured about the box centre with y flipped to point up. Both angles start equal, so a
        // drag applies only movement made after the press.
        if (app.status != 's' || app.experiment == null || image == null)
            return;
        if (spinsSet) {
            //fix 2 fixed points on the circle
            initialAngle = finalAngle =
                    computeAngle(e.getX() - imageOffset - centerX,
                            centerY - e.getY() + imageOffset);
        } else {
            startX = e.getX() - imageOffset;
            startY = e.getY() - imageOffset;
            boxXStartIndex = boxYStartIndex =
                    boxXEndIndex = boxYEndIndex = boxX = boxY =
                            boxWidth = boxHeight = 0;
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (app.status != 's' || app.experiment == null) return;

        if (image == null) return;

        Graphics ig = image.getGraphics();
        Graphics g = getGraphics();
        if (!spinsSet) {
            //clear the old box
            ig.setXORMode(Color.white);
            ig.setColor(Color.gray);
            ig.drawRect(boxX, boxY, boxWidth, boxHeight);
            endX = e.getX() - imageOffset;
            endY = e.getY() - imageOffset;

            int x1 = startX, x2 = endX, y1 = startY, y2 = endY;
            if (endX < startX) {   //switch x1 and x2
                x1 = endX;
                x2 = startX;
            }
            if (endY < startY) {   //switch y1 and y2
                y1 = endY;
                y2 = startY;
            }
            // Box in image coordinates
            double dx = oldWidth / (double) app.L;
            double dy = oldHeight / (double) app.L;
            boxXStartIndex = (int) (x1 / dx);
            boxYStartIndex = (int) (y1 / dy);
            boxXEndIndex = (int) (x2 / dx);
            boxYEndIndex = (int) (y2 / dy);
            boxX = ((int) (boxXStartIndex * dx)) + 1;
            boxY = ((int) (boxYStartIndex * dy)) + 1;
            boxWidth = ((int) (dx * (boxXEndIndex - boxXStartIndex + 1))) - 2;
            boxHeight = ((int) (dy * (boxYEndIndex - boxYStartIndex + 1))) - 2;
            centerX = boxX + boxWidth / 2;
            centerY = boxY + boxHeight / 2;
            // draw the new box
            ig.drawRect(boxX, boxY, boxWidth, boxHeight);
            g.drawImage(image, imageOffset, imageOffset, this);
        } else {
            // The turn is applied as the difference from the previous pointer angle, so successive
            // drag events add up to the total rotation.
            double previousAngle = finalAngle;
            finalAngle = computeAngle(e.getX() - imageOffset - centerX,
                    centerY - e.getY() + imageOffset);
            app.experiment.rotateSpinBloc(boxXStartIndex, boxYStartIndex,
                    boxXEndIndex, boxYEndIndex,
                    finalAngle - previousAngle);
            // The repaint only schedules a redraw from the model; drawing the outline and a red
            // centre mark straight onto the buffer and screen gives immediate feedback.
            this.repaint(boxX + imageOffset, boxY + imageOffset, boxWidth, boxHeight);
            ig.setPaintMode();
            ig.setColor(Color.gray);
            ig.drawRect(boxX, boxY, boxWidth, boxHeight);
            ig.setColor(Color.red);
            ig.drawOval(centerX - 3, centerY - 3, 6, 6);
            g.drawImage(image, imageOffset, imageOffset, this);
        }
        ig.dispose();
        g.dispose();
    }

    /**
     * The final drag call applies the release position before the phase flips. Leaving the
     * rotation phase repaints to clear the outline.
     */
    public void mouseReleased(MouseEvent e) {
        if (app.status != 's' || app.experiment == null || image == null)
            return;
        // update box position and size before switch
        mouseDragged(e);
        spinsSet = !spinsSet;
        if (spinsSet)
            image.getGraphics().setPaintMode();
        else
            // disable drawing on image
            repaint();
    }

    public void mouseMoved(MouseEvent e) {

        if (app.status != 's' || app.experiment == null || image == null)
            return;
        if (!spinsSet)
            app.showStatus("Mouse press, drag, and release on the canvas" +
                    " selects a bloc of spins.");
        else
            app.showStatus("Mouse press, drag, and release changes the" +
                    " orientation of the selected spins.");
    }

    /**
     * Leaving the canvas drops back to box selection and repaints to remove any outline.
     */
    public void mouseExited(MouseEvent e) {
        app.showStatus("");
        if (app.status != 's' || app.experiment == null || image == null)
            return;
        spinsSet = false;
        image.getGraphics().setPaintMode();
        repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Returns the polar angle of (x, y) in [-π/2, 3π/2). For x = -1, y = 1, atan(-1) = -π/4, and
     * adding π gives 3π/4. The origin maps to 0.
     */
    private double computeAngle(double x, double y) {
        // Note that the y axis of any computer grahics system
        // is pointing downward.
        if (x == 0.0) {
            if (y > 0.0) return Math.PI / 2.0;
            else if (y < 0.0) return -Math.PI / 2.0;
            else return 0.0;
            // Now that x is not 0, can calculate angle
        } else {
            double theta = Math.atan(y / x);
            if (x < 0) theta += Math.PI;
            return theta;
        }
    }
}
