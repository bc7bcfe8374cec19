// Stand-in for JIDE grid's AutoFilterBox (commercial, not served), written from its subclass and
// customizer in NTableFilterHeader: the filter part of one header column. It draws the column title
// (through the title converter, with the filter name or the filter title formatter while the column
// is filtered, and the sort arrow of the header's renderer) and a filter mark; showPopup lists
// "(All)", "(Custom...)" when custom filters are allowed, and the column's values; choosing one sets
// or clears the column's filter in the AutoFilterTableHeader.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import com.jidesoft.combobox.ListChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.filter.CustomFilterEditor;
import com.jidesoft.filter.Filter;
import com.jidesoft.filter.FilterFactoryManager;

public class AutoFilterBox extends JPanel {

    /** List entry that clears the column's filter. */
    public static final String ALL = "(All)";
    /** List entry that opens the custom filter editor. */
    public static final String CUSTOM = "(Custom...)";

    private AutoFilterTableHeader header;
    private int tableColumnIndex = -1;
    private int modelColumnIndex = -1;
    private boolean showFilterName = true;
    private boolean showFilterNameAsToolTip;
    private boolean showFilterIcon = true;
    private boolean showSortArrow = true;
    private boolean allowMultipleValues;
    private boolean preferSelectedValues;
    private boolean acceptTextInput;
    private boolean allowCustomFilter = true;
    private ObjectConverter titleConverter;
    private FilterTitleFormatter filterTitleFormatter;
    private ListCellRenderer listCellRenderer;
    private boolean useTableCellRenderer;
    private final JLabel filterMark = new JLabel("\u25be");

    public AutoFilterBox() {
        super(new BorderLayout());
        add(filterMark, BorderLayout.EAST);
    }

    void install(AutoFilterTableHeader autoFilterHeader, int column) {
        header = autoFilterHeader;
        tableColumnIndex = column;
        modelColumnIndex = autoFilterHeader.getTable().convertColumnIndexToModel(column);
    }

    public int getTableColumnIndex() {
        return tableColumnIndex;
    }

    public int getModelColumnIndex() {
        return modelColumnIndex;
    }

    public void setShowFilterName(boolean showFilterName) {
        this.showFilterName = showFilterName;
    }

    public void setShowFilterNameAsToolTip(boolean showFilterNameAsToolTip) {
        this.showFilterNameAsToolTip = showFilterNameAsToolTip;
    }

    public void setShowFilterIcon(boolean showFilterIcon) {
        this.showFilterIcon = showFilterIcon;
    }

    public void setShowSortArrow(boolean showSortArrow) {
        this.showSortArrow = showSortArrow;
    }

    /** With multiple values, several list entries can be chosen and the column keeps rows of any of them. */
    public void setAllowMultipleValues(boolean allowMultipleValues) {
        this.allowMultipleValues = allowMultipleValues;
    }

    /** When set, the list opens with the values the column is filtered on selected. */
    public void setPreferSelectedValues(boolean preferSelectedValues) {
        this.preferSelectedValues = preferSelectedValues;
    }

    /** Kept for the caller; the popup takes no typed text either way. */
    public void setAcceptTextInput(boolean acceptTextInput) {
        this.acceptTextInput = acceptTextInput;
    }

    public boolean isAllowCustomFilter() {
        return allowCustomFilter;
    }

    public void setAllowCustomFilter(boolean allowCustomFilter) {
        this.allowCustomFilter = allowCustomFilter;
    }

    /** Converts the column's header value to its title; null shows the value's text. */
    public void setTitleConverter(ObjectConverter titleConverter) {
        this.titleConverter = titleConverter;
    }

    public void setFilterTitleFormatter(FilterTitleFormatter filterTitleFormatter) {
        this.filterTitleFormatter = filterTitleFormatter;
    }

    /** Renders the popup list; null uses the table's cell renderer or a plain list renderer. */
    public void setListCellRenderer(ListCellRenderer listCellRenderer) {
        this.listCellRenderer = listCellRenderer;
    }

    public void setUseTableCellRenderer(boolean useTableCellRenderer) {
        this.useTableCellRenderer = useTableCellRenderer;
    }

    protected CustomFilterEditor createCustomFilterEditor(FilterFactoryManager filterFactoryManager,
            Class<?> columnClass, ConverterContext context, Object[] possibleValues) {
        return new CustomFilterEditor(filterFactoryManager, columnClass, context, possibleValues);
    }

    /**
     * The list of the popup for column columnIndex of tableModel: "(All)", "(Custom...)" when custom
     * filters are allowed, then the column's distinct values in order.
     */
    protected PopupPanel createPopupPanel(TableModel tableModel, int columnIndex, Object[] selectedValues) {
        DefaultComboBoxModel<Object> entries = new DefaultComboBoxModel<Object>();
        entries.addElement(ALL);
        if (isAllowCustomFilter()) {
            entries.addElement(CUSTOM);
        }
        for (Object value : getPossibleValues(tableModel, columnIndex)) {
            entries.addElement(value);
        }
        ListChooserPanel panel = new ListChooserPanel(entries);
        JList<Object> list = panel.getList();
        list.setSelectionMode(allowMultipleValues ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(createListRenderer());
        if (preferSelectedValues && selectedValues != null) {
            for (Object value : selectedValues) {
                int index = entries.getIndexOf(value);
                if (index >= 0) {
                    list.addSelectionInterval(index, index);
                }
            }
        }
        return panel;
    }

    /** Shows the popup under the column and returns its panel; a choice in it filters the column. */
    public PopupPanel showPopup() {
        final PopupPanel panel = createPopupPanel(header.getTable().getModel(), modelColumnIndex,
                header.getFilterValues(modelColumnIndex));
        final JPopupMenu popup = new JPopupMenu();
        popup.setLayout(new BorderLayout());
        popup.add(panel);
        panel.addPropertyChangeListener(PopupPanel.SELECTED_OBJECT, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (!(e.getNewValue() instanceof Object[])) {
                    popup.setVisible(false);
                }
                choose(e.getNewValue());
            }
        });
        Rectangle cell = header.getHeaderRect(tableColumnIndex);
        if (panel.isStretchToFit()) {
            panel.setPreferredSize(new Dimension(cell.width, panel.getPreferredSize().height));
        }
        popup.show(header, cell.x, cell.y + cell.height);
        return panel;
    }

    private void choose(Object chosen) {
        Object[] values = chosen instanceof Object[] ? (Object[]) chosen : new Object[] {chosen};
        List<Object> chosenValues = Arrays.asList(values);
        if (chosenValues.contains(ALL)) {
            header.setFilter(modelColumnIndex, null, null, null);
        } else if (chosenValues.contains(CUSTOM)) {
            showCustomFilterEditor();
        } else {
            final Set<Object> kept = new LinkedHashSet<Object>(chosenValues);
            header.setFilter(modelColumnIndex, new Filter<Object>() {
                public boolean isValueFiltered(Object value) {
                    return !kept.contains(value);
                }
            }, values.length == 1 ? String.valueOf(values[0]) : values.length + " values", values);
        }
    }

    private void showCustomFilterEditor() {
        JTable jTable = header.getTable();
        CustomFilterEditor editor = createCustomFilterEditor(header.getFilterFactoryManager(),
                jTable.getModel().getColumnClass(modelColumnIndex), null,
                getPossibleValues(jTable.getModel(), modelColumnIndex).toArray());
        if (JOptionPane.showConfirmDialog(header, editor, jTable.getColumnName(tableColumnIndex),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            Filter<Object> filter = editor.getFilter();
            if (filter != null) {
                header.setFilter(modelColumnIndex, filter, editor.getFilterName(), null);
            }
        }
    }

    /** The distinct non-null values of the model column, sorted (by text when they do not compare). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Object> getPossibleValues(TableModel tableModel, int column) {
        Set<Object> distinct = new LinkedHashSet<Object>();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            Object value = tableModel.getValueAt(row, column);
            if (value != null) {
                distinct.add(value);
            }
        }
        List<Object> values = new ArrayList<Object>(distinct);
        try {
            Collections.sort((List) values);
        } catch (ClassCastException e) {
            Collections.sort(values, new Comparator<Object>() {
                public int compare(Object a, Object b) {
                    return a.toString().compareTo(b.toString());
                }
            });
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private ListCellRenderer<Object> createListRenderer() {
        if (listCellRenderer != null) {
            return listCellRenderer;
        }
        final DefaultListCellRenderer plain = new DefaultListCellRenderer();
        return new ListCellRenderer<Object>() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                if (useTableCellRenderer && value != ALL && value != CUSTOM) {
                    JTable jTable = header.getTable();
                    return jTable.getDefaultRenderer(jTable.getModel().getColumnClass(modelColumnIndex))
                            .getTableCellRendererComponent(jTable, value, isSelected, cellHasFocus, 0,
                                    tableColumnIndex);
                }
                return plain.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        };
    }

    /** The box as the header cell: the header renderer's component with the title, then the mark. */
    Component render(Component headerCell, Object headerValue) {
        String title = headerValue == null ? ""
                : titleConverter != null ? titleConverter.toString(headerValue, null) : headerValue.toString();
        String filterName = header.getFilterName(modelColumnIndex);
        if (filterName != null) {
            if (filterTitleFormatter != null) {
                title = filterTitleFormatter.formatColumnTitle(title, filterName);
            } else if (showFilterName) {
                title = title + " (" + filterName + ")";
            }
            if (showFilterNameAsToolTip) {
                setToolTipText(filterName);
            }
        }
        if (headerCell instanceof JLabel) {
            ((JLabel) headerCell).setText(title);
            if (!showSortArrow) {
                ((JLabel) headerCell).setIcon(null);
            }
        }
        filterMark.setVisible(showFilterIcon);
        filterMark.setForeground(filterName != null ? Color.BLUE : headerCell.getForeground());
        setBackground(headerCell.getBackground());
        add(headerCell, BorderLayout.CENTER);
        return this;
    }
}
