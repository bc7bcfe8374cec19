// Stand-in for JIDE grid's TableHeaderPopupMenuInstaller (commercial, not served), written from its
// subclass NTableHeaderPopupMenuInstaller: on the popup trigger over the table's header, a new
// popup menu is filled by each customizer in the order they were added and shown when not empty.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeaderPopupMenuInstaller {

    private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<TableHeaderPopupMenuCustomizer>();

    /** Installs on the header the table has now. */
    public TableHeaderPopupMenuInstaller(JTable table) {
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(header, e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(header, e);
            }
        });
    }

    public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        customizers.add(customizer);
    }

    private void showPopup(JTableHeader header, MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        JPopupMenu popupMenu = new JPopupMenu();
        int column = header.columnAtPoint(e.getPoint());
        for (TableHeaderPopupMenuCustomizer customizer : customizers) {
            customizer.customizePopupMenu(header, popupMenu, column);
        }
        if (popupMenu.getComponentCount() > 0) {
            popupMenu.show(header, e.getX(), e.getY());
        }
    }
}
