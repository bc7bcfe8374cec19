/*
 * A transparent overlay that draws a progress image with the text "Loading. Please wait" beside
 * it, at 80% opacity, only while showProgress is true. setShowProgressImg only sets the flag,
 * which paintComponent reads on the next repaint. A Shift + right click hides the pane.
 */
package telnerex.cte.common;

import telnerex.cte.util.Application;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Glasspane class for progress indicator image
 */
public class CompGlassPane extends JPanel {

    private static final String PROGRESS_BLUE_IMG_KEY = "Progress-Blue";

    private static final String PROGRESS_RED_IMG_KEY = "Progress-Red";

    private static final String PROGRESS_GREEN_IMG_KEY = "Progress-Green";

    private AlphaComposite composite;

    /**
     * The centre of the image. Example: a 20x20 image at (25,10) is drawn from (15,0), and its
     * text starts at x=50, y=20.
     */
    private Point location = new Point(25, 10);

    private static final Toolkit tk = Toolkit.getDefaultToolkit();

    private Image dragged = Application.instance().getIconSource().getImage(
        PROGRESS_BLUE_IMG_KEY);

    private boolean showProgress;

    private static final Random random = new Random();

    public CompGlassPane() {
        setOpaque(false);
        // SRC_OVER at 0.8 blends both the text and the image over what lies beneath.
        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // BUTTON3 is the right mouse button; both conditions must hold to hide.
                if (e.getButton() == MouseEvent.BUTTON3 && e.isShiftDown()) {
                    setVisible(false);
                }
            }
        });
    }

    public void setImage(Image i) {
        this.dragged = i;
    }

    public void setPoint(Point p) {
        this.location = p;
    }

    /**
     * Overriden method which gets repeatedly called after setVisible or repaint
     */
    public void paintComponent(Graphics g) {
        if (showProgress) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setComposite(composite);

            double x = (location.getX() - dragged.getWidth(this) / 2);
            double y = (location.getY() - dragged.getHeight(this) / 2);

            // Draw the message to the right of the image
            g2.drawString("Loading. Please wait",
                (int) x + dragged.getWidth(this) + 15, (int) y + 20);
            g2.drawImage(dragged, (int) x, (int) y, null);

        }
    }

    public void setShowProgressImg(boolean val) {
        this.showProgress = val;
    }

}
