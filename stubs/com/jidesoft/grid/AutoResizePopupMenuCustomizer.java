// Stand-in for JIDE grid's AutoResizePopupMenuCustomizer (commercial, not served), written from its
// caller NTableHeaderPopupMenuInstaller (which only adds it): a header popup entry that sizes the
// clicked column to its widest header or cell.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public void customizePopupMenu(final JTableHeader header, JPopupMenu popupMenu, final int clickingColumn) {
        if (clickingColumn < 0) {
            return;
        }
        JMenuItem item = new JMenuItem("Autofit Column");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JTable table = header.getTable();
                TableColumn column = table.getColumnModel().getColumn(clickingColumn);
                TableCellRenderer headerRenderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                        : header.getDefaultRenderer();
                int width = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false,
                        -1, clickingColumn).getPreferredSize().width;
                for (int row = 0; row < table.getRowCount(); row++) {
                    width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, clickingColumn), row,
                            clickingColumn).getPreferredSize().width);
                }
                column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
            }
        });
        popupMenu.add(item);
    }
}
