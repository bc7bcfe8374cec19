package telnerex.cte.common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Simple container to display a record of buttons that can be oriented either
 * Horizontally or Vertically.
 */
public class ButtonPanel extends JPanel implements Serializable, SwingConstants {
    private int orientation = HORIZONTAL;
    private JPanel _buttonHolder; // panel
    private ArrayList _buttons = new ArrayList(); // arraylist of buttons

    /**
     * Creates a default horizontal button panel
     */
    public ButtonPanel() {
        super();
        initDisplay();
    }

    /**
     * Creates a button panel with the given orientation
     * @param orientation the orientation of the button panel
     */
    public ButtonPanel(int orientation) {
        super();
        this.orientation = orientation;
        initDisplay();
    }

    /**
     * Initializes the display components
     */
    private void initDisplay() {
        // FlowLayout keeps the button grid at its preferred size. Horizontal rows sit at the right
        // edge; vertical columns are centered.
        setLayout(new FlowLayout((orientation == HORIZONTAL) ? FlowLayout.RIGHT
            : FlowLayout.CENTER));
        // our panel that will contain the buttons
        _buttonHolder = new JPanel();
        // Non-opaque so the outer panel's background shows through between the buttons.
        _buttonHolder.setOpaque(false);
        GridLayout thel = new GridLayout();
        // A GridLayout count of 0 lets that dimension grow: one row with a new column per button,
        // or one column with a new row per button. Buttons are 3 pixels apart.
        if (orientation == HORIZONTAL) {
            thel.setRows(1);
            thel.setColumns(0);
            thel.setHgap(3);
        } else {
            thel.setColumns(1);
            thel.setRows(0);
            thel.setVgap(3);
        } // end if-else
        _buttonHolder.setLayout(thel);
        // now, add the button holder
        add(_buttonHolder);
    }

    /**
     * Returns the orientation of this panel; ButtonPanel.HORIZONTAL/VERTICAL
     * 
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Sets the orientation of this panel; ButtonPanel.HORIZONTAL/VERTICAL
     * 
     * @param orientation the orientation: ButtonPanel.HORIZONTAL/VERTICAL
     */
    public void setOrientation(int orientation) {
        // initDisplay builds a new holder panel, so it must run before updateButtons or the
        // buttons would go back into the old holder.
        this.orientation = orientation;
        initDisplay();
        updateButtons();
    }

    /**
     * Updates the buttons; called when the layout of the button panel changes;
     */
    private void updateButtons() {
        // Re-adds the recorded buttons to the current holder in the order they were first added.
        Iterator i = _buttons.iterator();
        JButton tmp = null;
        while (i.hasNext()) {
            tmp = (JButton) i.next();
            _buttonHolder.add(tmp);
        }
    }

    /**
     * Adds a button to this button panel
     * 
     * @param newButton the button to add
     */
    public void addButton(JButton newButton) {
        // Kept in _buttons as well so the button can be re-added when the orientation changes.
        _buttonHolder.add(newButton);
        _buttons.add(newButton);
    }

    /**
     * Overloaded so all the user has to do is call 'add'
     * 
     * @param newButton the button to add
     */
    public void add(JButton newButton) {
        _buttonHolder.add(newButton);
        _buttons.add(newButton);
    }
} // end ButtonPanel
