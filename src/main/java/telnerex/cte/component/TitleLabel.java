/*
 * A JLabel that takes the active internal-frame title background from the look-and-feel and draws
 * its text in black.
 */
package telnerex.cte.component;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class TitleLabel extends JLabel {
    public TitleLabel() {
        super();
    }

    public TitleLabel(Icon img) {
        super(img);
    }

    public TitleLabel(Icon img, int hAlign) {
        super(img, hAlign);
    }

    public TitleLabel(String str) {
        super(str);
    }

    public TitleLabel(String str, Icon img, int hAlign) {
        super(str, img, hAlign);
    }

    public TitleLabel(String str, int hAlign) {
        super(str, hAlign);
    }

    public void updateUI() {
        super.updateUI();
        // Runs again on each look-and-feel change; the black foreground set last replaces the
        // look-and-feel's one.
        setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
        setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
        setForeground(Color.BLACK);
    }

}
