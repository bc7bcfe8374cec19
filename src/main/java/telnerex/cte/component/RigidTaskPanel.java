/*
 * Shows a SwingX task pane that cannot be collapsed, drawing its title band to match the look and
 * feel's task pane style. The constructor records which UI class the look and feel installed, then
 * swaps in TaskPanelUI, whose border choice depends on that recorded class. Windows and Glossy
 * styles get their own title painters; any other style keeps the base border.
 */
package telnerex.cte.component;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.border.Border;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneUI;
import org.jdesktop.swingx.plaf.misc.GlossyTaskPaneUI;
import org.jdesktop.swingx.plaf.windows.WindowsTaskPaneUI;

/**
 * 
 * Implements JXTaskPane as fixed height panel and remove expand/contract feature
 */
public class RigidTaskPanel extends org.jdesktop.swingx.JXTaskPane {
	Class uiClass = null;

	public RigidTaskPanel() {
		super();
		// Must run before setUI, because setUI replaces getUI() and the look-and-feel class would
		// be lost.
		uiClass = getUI().getClass();
		setUI(new TaskPanelUI());
	}

	class TaskPanelUI extends BasicTaskPaneUI {
		/**
		 * These copies are taken when the UI object is built, before setUI installs it, so later
		 * changes to the base fields during install are not seen here.
		 */
		final int TITLE_HEIGHT = titleHeight, ROUND_HEIGHT = roundHeight; // SwingX keeps the heights per UI instance

		protected void installDefaults() {
			super.installDefaults();
			group.setOpaque(false);
		}	

		protected Border createPaneBorder() {
			if (uiClass.equals(WindowsTaskPaneUI.class)) {
				return new XPPaneBorder();
			}
			if (uiClass.equals(GlossyTaskPaneUI.class)) {
				return new GlossyPaneBorder();
			}
			return super.createPaneBorder();
		}

		class GlossyPaneBorder extends PaneBorder {
			protected void paintTitleBackground(JXTaskPane group, Graphics g) {
				if (group.isSpecial()) {
				g.setColor(specialTitleBackground);
				// A round rect twice ROUND_HEIGHT tall rounds only the top corners, and the
				// fillRect squares off the rest; with 25 and 5, the round rect spans rows 0 to 10
				// and the rect spans 5 to 25.
				g.fillRoundRect(0, 0, group.getWidth(), ROUND_HEIGHT * 2, ROUND_HEIGHT, ROUND_HEIGHT);
				g.fillRect(0, ROUND_HEIGHT, group.getWidth(), TITLE_HEIGHT - ROUND_HEIGHT);
				} else {
					// The previous paint is saved and restored so the gradient does not leak into
					// later painting.
					Paint oldPp = ((Graphics2D) g).getPaint();
					GradientPaint gp = new GradientPaint(0, 0, titleBackgroundGradientStart, 0, TITLE_HEIGHT,
							titleBackgroundGradientEnd);
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
							RenderingHints.VALUE_COLOR_RENDER_QUALITY);
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,
							RenderingHints.VALUE_RENDER_QUALITY);
					((Graphics2D) g).setPaint(gp);
					g.fillRoundRect(0, 0, group.getWidth(), ROUND_HEIGHT * 2, ROUND_HEIGHT, ROUND_HEIGHT);
					g.fillRect(0, ROUND_HEIGHT, group.getWidth(), TITLE_HEIGHT - ROUND_HEIGHT);
					((Graphics2D) g).setPaint(oldPp);
				}
				Rectangle clip = g.getClipBounds();
				// Clipping to the title band cuts off the lower part of the taller outline,
				// leaving only the rounded top edge; the line below closes the band.
				g.setClip(0, 0, group.getWidth(), TITLE_HEIGHT);
				g.setColor(borderColor);
				g.drawRoundRect(0, 0, group.getWidth() - 1, TITLE_HEIGHT + ROUND_HEIGHT, ROUND_HEIGHT, ROUND_HEIGHT);
				g.drawLine(0, TITLE_HEIGHT - 1, group.getWidth(), TITLE_HEIGHT - 1);
				g.setClip(clip);
			}
		}

		class XPPaneBorder extends PaneBorder {

			protected void paintTitleBackground(JXTaskPane group, Graphics g) {
				Paint oldPp = ((Graphics2D) g).getPaint();
				// Start and end colours swap for right-to-left orientation, mirroring the
				// gradient.
				GradientPaint gp = new GradientPaint(0, group.getWidth() / 2,
						group.getComponentOrientation().isLeftToRight() ? titleBackgroundGradientStart
								: titleBackgroundGradientEnd,
						group.getWidth(), TITLE_HEIGHT,
						group.getComponentOrientation().isLeftToRight() ? titleBackgroundGradientEnd
								: titleBackgroundGradientStart);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
						RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);
				((Graphics2D) g).setPaint(gp);
				g.fillRoundRect(0, 0, group.getWidth(), ROUND_HEIGHT * 2, ROUND_HEIGHT, ROUND_HEIGHT);
				g.fillRect(0, ROUND_HEIGHT, group.getWidth(), TITLE_HEIGHT - ROUND_HEIGHT);
				((Graphics2D) g).setPaint(oldPp);
			}
		}


	}


    /**
     * Ignoring every call keeps the pane at its current expanded state, so title clicks and code
     * cannot collapse it.
     */
    public void setExpanded(boolean expanded) {
	return;

    }


}
