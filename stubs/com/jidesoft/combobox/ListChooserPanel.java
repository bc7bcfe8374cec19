// Stand-in for JIDE's ListChooserPanel (com.jidesoft.combobox, commercial, not served), written from
// its caller NTableFilterHeader: a popup panel choosing from a list over a combo box model. A
// selection (made with the mouse or by code) becomes the selected object: the value, or with
// multiple selection the array of selected values.
package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListChooserPanel extends PopupPanel {

    private final JList<Object> list;

    public ListChooserPanel(DefaultComboBoxModel<Object> model) {
        setLayout(new BorderLayout());
        list = new JList<Object>(model);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting() || list.isSelectionEmpty()) {
                    return;
                }
                setSelectedObject(list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION
                        ? list.getSelectedValue() : list.getSelectedValuesList().toArray());
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public JList<Object> getList() {
        return list;
    }
}
