/*
 * Supplies a JIDE auto-filter table header whose filter boxes follow settings of the owning
 * NTable. createDefaultEditor returns an editor only while auto filtering is on, and each filter
 * box it makes reads the table's allowCustomFilter flag and its filterModel for that column's
 * title converter, title formatter, list renderer and renderer choice. For column classes that
 * FilterUtils marks as custom, the custom filter editor adjusts the filter factories and converts
 * typed text through FilterUtils. The value popup gets a fixed preferred size, and when custom
 * filtering is allowed one list entry may be removed depending on
 * NTable.registerFilterFactoriesForObject.
 */
package telnerex.cte.component.table;

import com.jidesoft.combobox.ListChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.filter.CustomFilterEditor;
import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.filter.ValueEditor;
import com.jidesoft.grid.AutoFilterBox;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoFilterTableHeaderEditor;
import com.jidesoft.grid.JideTable;

import telnerex.cte.component.table.filter.FilterUtils;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

class NTableFilterHeader extends AutoFilterTableHeader {

    /**
     * The owning table, read each time a filter box is created or customized, so changes to its
     * flag or filterModel apply to boxes created afterward.
     */
    final NTable table;

    NTableFilterHeader(NTable table, JTable jTable) {
        // The JTable goes to the JIDE header, while the NTable is kept separately for its filter
        // settings.
        super(jTable);

        this.table = table;
    }

    @Override
    protected TableCellEditor createDefaultEditor() {
        if (isAutoFilterEnabled()) {
            return new AutoFilterTableHeaderEditor() {
                @Override
                protected AutoFilterBox createAutoFilterBox() {
                    return new AutoFilterBox() {
                        /**
                         * Custom filtering follows the owning table's setting.
                         */
                        @Override
                        public boolean isAllowCustomFilter() {
                            // Evaluated on every call, so the box follows the table's current
                            // setting rather than a copy taken at creation.
                            return table.allowCustomFilter;
                        }

                        @Override
                        protected CustomFilterEditor createCustomFilterEditor(FilterFactoryManager filterFactoryManager,
                                                                              Class<?> columnClass, ConverterContext context, Object[] possibleValues) {
                            // Adjusts the factories in the header's manager before the editor is
                            // built, so the editor sees the custom factories.
                            if (FilterUtils.isCustomPossibleValuesApplicable(columnClass)) {
                                FilterUtils.customizeFilterFactories(columnClass, getFilterFactoryManager());
                            }

                            // Editor that converts typed text for custom classes and widens the value combo box
                            return new CustomFilterEditor(filterFactoryManager, columnClass, context, possibleValues) {
                                @Override
                                protected Object getValidValueForClass(Class aClass, Object object) {
                                    // Only String input for custom classes goes through
                                    // FilterUtils; all other values use JIDE's default conversion.
                                    if (FilterUtils.isCustomPossibleValuesApplicable(aClass) && object instanceof String) {
                                        return FilterUtils.getValidValueForCustomClass(aClass, object);
                                    }
                                    else {
                                        return super.getValidValueForClass(aClass, object);
                                    }
                                }

                                protected ValueEditor createValueEditor(Class aClass, ConverterContext context, Object[] possibleValues) {
                                    return new ValueEditor(aClass, context, possibleValues) {
                                        @Override
                                        protected void customizeValueEditor(JPanel editorPanel, Class aClass, JComponent valueEditor) {
                                            super.customizeValueEditor(editorPanel, aClass, valueEditor);
                                            // The long prototype sets the combo box's width from
                                            // that text rather than from its entries, so the value
                                            // field is wide.
                                            if (valueEditor instanceof JComboBox) {
                                                ((JComboBox) valueEditor).setPrototypeDisplayValue("XXXX XXX XXXX XXX XXX XXXX XXX XXX XXXX");
                                            }
                                        }
                                    };
                                }
                            };
                        }

                        @Override
                        protected PopupPanel createPopupPanel(TableModel tableModel, int tableColumnIndex, Object[] selectedValues) {
                            PopupPanel popupPanel = super.createPopupPanel(tableModel, tableColumnIndex, selectedValues);

                            // Turns off stretching and fixes the preferred size at 400 by 200 for
                            // every column.
                            popupPanel.setStretchToFit(false);
                            popupPanel.setPreferredSize(new Dimension(400, 200));

                            // Without custom filtering the chooser list is left exactly as JIDE
                            // built it.
                            if (!table.allowCustomFilter) {
                                return popupPanel;  // NOOP
                            }

                            if (popupPanel instanceof ListChooserPanel) {
                                // Assumes the chooser list uses a DefaultComboBoxModel; any other
                                // model type fails this cast.
                                DefaultComboBoxModel listModel = (DefaultComboBoxModel) ((ListChooserPanel) popupPanel).getList().getModel();

                                // When registerFilterFactoriesForObject returns false for the
                                // column class, the entry at index 1 is removed; the list must
                                // then have at least two entries.
                                if (!NTable.registerFilterFactoriesForObject(tableModel.getColumnClass(tableColumnIndex))) {
                                        listModel.removeElementAt(1);
                                }
                            }

                            return popupPanel;
                        }
                    };
                }

                @Override
                protected void customizeAutoFilterBox(AutoFilterBox autoFilterBox) {
                    // Runs the base customization first so the settings below override whatever it
                    // applied.
                    super.customizeAutoFilterBox(autoFilterBox);

                    autoFilterBox.setShowFilterName(isShowFilterName());
                    autoFilterBox.setShowFilterNameAsToolTip(isShowFilterNameAsToolTip());
                    autoFilterBox.setShowFilterIcon(isShowFilterIcon());
                    autoFilterBox.setShowSortArrow(isShowSortArrow());
                    autoFilterBox.setAllowMultipleValues(isAllowMultipleValues());
                    autoFilterBox.setPreferSelectedValues(isPreferSelectedValues());
                    autoFilterBox.setAcceptTextInput(isAcceptTextInput());
                    // Repeats the custom filter setting from the table, matching what
                    // isAllowCustomFilter in the box returns.
                    autoFilterBox.setAllowCustomFilter(table.isAllowCustomFilter());

                    // filterModel lookups use the table column index, while the tooltip below uses
                    // the model column index.
                    int tableColumnIndex = autoFilterBox.getTableColumnIndex();
                    autoFilterBox.setTitleConverter(table.filterModel.getTitleConverter(tableColumnIndex));
                    autoFilterBox.setFilterTitleFormatter(table.filterModel.getFilterTitleFormatter(tableColumnIndex));
                    autoFilterBox.setListCellRenderer(table.filterModel.getListCellRenderer(tableColumnIndex));
                    autoFilterBox.setUseTableCellRenderer(table.filterModel.isUseTableCellRenderer(tableColumnIndex));

                    // Set the tool tip for the AutoFilterBox
                    if (getTable() instanceof JideTable) {
                        // A null tooltip leaves whatever tooltip the box already had.
                        String toolTipText = ((JideTable) getTable()).getTableHeaderToolTipText(autoFilterBox.getModelColumnIndex());
                        if (toolTipText != null) {
                            autoFilterBox.setToolTipText(toolTipText);
                        }
                    }
                }
            };
        }
        else {
            // With auto filtering off, no default header editor is created.
            return null;
        }
    }

}
