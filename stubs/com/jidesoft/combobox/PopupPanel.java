// Stand-in for JIDE's PopupPanel (com.jidesoft.combobox, commercial, not served), written from its
// caller NTableFilterHeader: the content of a drop-down popup. Choosing an object fires the
// property "selectedObject"; stretchToFit asks the popup to take the width of what it drops from.
package com.jidesoft.combobox;

import javax.swing.JPanel;

public class PopupPanel extends JPanel {

    public static final String SELECTED_OBJECT = "selectedObject";

    private boolean stretchToFit = true;
    private Object selectedObject;

    public boolean isStretchToFit() {
        return stretchToFit;
    }

    public void setStretchToFit(boolean stretchToFit) {
        this.stretchToFit = stretchToFit;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(Object selectedObject) {
        Object old = this.selectedObject;
        this.selectedObject = selectedObject;
        firePropertyChange(SELECTED_OBJECT, old, selectedObject);
    }
}
