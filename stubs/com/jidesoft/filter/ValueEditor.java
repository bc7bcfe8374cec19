// Stand-in for JIDE's filter ValueEditor (com.jidesoft.filter, commercial, not served), written from
// its subclass in NTableFilterHeader: the operand field of a custom filter, an editable combo box
// offering the column's values. customizeValueEditor places the field in the panel; subclasses
// change it there.
package com.jidesoft.filter;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.jidesoft.converter.ConverterContext;

public class ValueEditor extends JPanel {

    private final JComboBox<Object> field;

    public ValueEditor(Class<?> type, ConverterContext context, Object[] possibleValues) {
        super(new BorderLayout());
        field = new JComboBox<Object>(possibleValues == null ? new Object[0] : possibleValues);
        field.setEditable(true);
        field.setSelectedItem(null);
        customizeValueEditor(this, type, field);
    }

    /** Adds the field to the panel. */
    protected void customizeValueEditor(JPanel editorPanel, Class aClass, JComponent valueEditor) {
        editorPanel.add(valueEditor, BorderLayout.CENTER);
    }

    /** The chosen value, or the typed text. */
    public Object getValue() {
        Object item = field.getEditor().getItem();
        return item != null ? item : field.getSelectedItem();
    }
}
