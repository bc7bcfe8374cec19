/*
 * Keeps a group of checkboxes in which at least one stays checked. All boxes share one change
 * listener. Whenever a change leaves every box in the group unselected, the listener reselects the
 * box that fired the event. The constructors fill the group and attach the listener once, through
 * addCheckBoxChangeListener. The add and remove methods attach or detach it box by box. dispose
 * detaches everything and drops the state for good, while clearElements detaches but leaves the
 * adapter ready for new boxes.
 */
package telnerex.cte.common;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides the behaviour to ensure that atleast one checkbox should
 * always be checked in a group.
 */
public class CheckBoxSelectionAdapter {
    /**
     * Members of the group; every add path skips null entries, and later loops cast each element
     * to JCheckBox.
     */
    Vector checkBoxes = new Vector();
    /**
     * A single shared instance, so removeChangeListener with this same reference detaches it from
     * any box.
     */
    GroupCheckBoxChangeListener changeListener = new GroupCheckBoxChangeListener();
    /**
     * Set once the constructors have attached the listener, so a second call does not attach it
     * again.
     */
    boolean listenerAdded = false;

    public CheckBoxSelectionAdapter() {
        // Do nothing
    }

    public CheckBoxSelectionAdapter(Vector checkboxes) {
        for (int i = 0; i < checkboxes.size(); i++) {
            if (checkboxes.elementAt(i) != null) {
                this.checkBoxes.add(checkboxes.elementAt(i));
            }
        }
        addCheckBoxChangeListener();
    }

    public CheckBoxSelectionAdapter(JCheckBox[] checkboxes) {
        for (int i = 0; i < checkboxes.length; i++) {
            if (checkboxes[i] != null) {
                this.checkBoxes.add(checkboxes[i]);
            }
        }
        addCheckBoxChangeListener();
    }

    /**
     * With a null argument the group stays empty, no listener is attached and listenerAdded stays
     * false.
     */
    public CheckBoxSelectionAdapter(JCheckBox checkbox) {
        if (checkbox != null) {
            this.checkBoxes.add(checkbox);
            addCheckBoxChangeListener();
        }
    }

    /**
     * Attaches the listener straight to each box without consulting listenerAdded; the Vector
     * keeps duplicates, so adding a box twice lists it twice.
     */
    public void addChangeListenerToCheckBox(Vector checkboxes) {
        for (int i = 0; i < checkboxes.size(); i++) {
            if (checkboxes.elementAt(i) != null
                && checkboxes.elementAt(i) instanceof JCheckBox) {
                ((JCheckBox) checkboxes.elementAt(i))
                    .addChangeListener(changeListener);
                this.checkBoxes.add(checkboxes.elementAt(i));
            }
        }
    }

    public void addChangeListenerToCheckBox(JCheckBox[] checkboxes) {
        for (int i = 0; i < checkboxes.length; i++) {
            if (checkboxes[i] != null) {
                checkboxes[i].addChangeListener(changeListener);
                this.checkBoxes.add(checkboxes[i]);
            }
        }
    }

    public void addChangeListenerToCheckBox(JCheckBox checkbox) {
        if (checkbox != null) {
            checkbox.addChangeListener(changeListener);
            this.checkBoxes.add(checkbox);
        }
    }

    /**
     * Detaches the shared listener and drops the first matching entry from the group.
     */
    public void removeChangeListenerToCheckBox(JCheckBox checkbox) {
        if (checkbox != null) {
            checkbox.removeChangeListener(changeListener);
            this.checkBoxes.remove(checkbox);
        }
    }

    private void addCheckBoxChangeListener() {
        if (listenerAdded) {
            // Do not set this again
            return;
        }

        for (int i = 0; i < checkBoxes.size(); i++) {
            ((JCheckBox) checkBoxes.elementAt(i))
                .addChangeListener(changeListener);
        }

        listenerAdded = true;
    }

    /**
     * Also returns true for an empty group, since the loop never runs.
     */
    private boolean isAllUnselected() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (((JCheckBox) checkBoxes.elementAt(i)).isSelected()) {
                return false;
            }
        }

        return true;
    }

    // Returns the changed checkbox
    private JCheckBox getChangedCheckBox(ChangeEvent e) {
        // Yields null when the source is not in the group, for example a box removed after the
        // event was queued.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (e.getSource() == checkBoxes.elementAt(i)) {
                return (JCheckBox) e.getSource();
            }
        }

        return null;
    }

    class GroupCheckBoxChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent ce) {
            // Example: A is selected and B is not; unchecking A leaves none selected, so A is
            // reselected. That setSelected fires stateChanged again, but A is now selected, so the
            // check fails and it stops.
            if (isAllUnselected()) {
                JCheckBox checkBox = getChangedCheckBox(ce);
                if (checkBox == null) {
                    return;
                }
                checkBox.setSelected(true);
            }

        }
    }

    // Remove all listeners to the checkboxes
    public void dispose() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            ((JCheckBox) checkBoxes.elementAt(i))
                .removeChangeListener(changeListener);
        }

        // After this the adapter cannot be reused, because later calls would reach the null
        // Vector.
        changeListener = null;
        checkBoxes.removeAllElements();
        checkBoxes = null;
    }

    public void clearElements() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            ((JCheckBox) checkBoxes.elementAt(i))
                .removeChangeListener(changeListener);
        }

        // The listener and listenerAdded are kept, so boxes can be added again through
        // addChangeListenerToCheckBox.
        checkBoxes.removeAllElements();
    }
}
