/*
 * Builds the right-click menu for a table header by overriding the JIDE column chooser. The menu
 * holds a horizontal-scroll toggle for plain tables, a "choose columns" submenu of checkboxes
 * sorted by name, items from an ActionButtonFactory, caller-added items and a group menu when the
 * NTable supports it. The submenu comes from the static createMenu, which swaps in a JidePopupMenu
 * subclass that can shrink and move itself on Windows. That popup reads static state (isMultiView
 * from NTableHeaderPopupMenuInstaller and menuItemHeight here), so every instance shares it.
 */
package telnerex.cte.component.table;

import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.swing.JidePopupMenu;

import telnerex.cte.CteStringBank;
import telnerex.cte.common.ActionType;
import telnerex.cte.common.xml.EncoderUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class NTableColumnChooser extends TableColumnChooser {

    private JideTable table;
    private ActionButtonFactory btnFac;
    private NTable nTable;
    /**
     * True only when built from a TreeTablePanel; that constructor leaves nTable null, so nTable
     * is used without a null check only inside the !isTreeTable branches.
     */
    private boolean isTreeTable = false;

    private int originalHt;
    private boolean resizable;
    /**
     * Static and public, so all menus share one value; createMenu resets it to zero, and while it
     * is zero the popup override uses the fixed 132/176 thresholds and a 22-pixel trim instead of
     * multiples of an item height.
     */
    public static int menuItemHeight = 0;

    /**
     * The actual table must be a JideTable, or the cast throws ClassCastException.
     */
    public NTableColumnChooser(NTable table, ActionButtonFactory fac) {
        super();
        this.table = (JideTable) table.getActualTable();
        originalHt = this.table.getRowHeight();
        this.nTable = table;
        btnFac = fac;
    }

    /**
     * nTable stays null here, which skips the layout and group entries and the scroll toggle when
     * the menu is built.
     */
    public NTableColumnChooser(TreeTablePanel table, ActionButtonFactory fac) {
        super();
        this.table = table.getTreeTable();
        originalHt = this.table.getRowHeight();
        btnFac = fac;
        isTreeTable = true;
    }

    /**
     * Holds menu items and JSeparator markers in the order they were added; the builder appends
     * them after the built-in actions, turning each JSeparator into a popup separator.
     */
    private List<Object> customMenus = new ArrayList<Object>();

    public void addMenu(JMenuItem menu) {
        customMenus.add(menu);
    }

    /**
     * Fills popupMenu top to bottom: scroll toggle (plain tables only), column submenu, save and
     * layout items, email, print, paragraph (plain tables only), find, filter, custom items, group
     * menu.
     */
    protected void createColumnChooserMenuItems(JPopupMenu popupMenu, final JTableHeader tableHeader, int[] modelIndices,
            int hitColumn) {
        
        if (!isTreeTable) {
            final JCheckBoxMenuItem scroll = new JCheckBoxMenuItem(
                    CteStringBank.Horizontal_scroll.getI18n());
            scroll.setSelected(nTable.isHorizontalScrollEnabled());
            popupMenu.add(scroll);
            scroll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The new state is taken by inverting the table's current setting rather than
                    // the checkbox's own state, then written back to the checkbox so both agree.
                    final boolean selected = !nTable.isHorizontalScrollEnabled();
                    nTable.setHorizontalScrollEnabled(selected);
                    scroll.setSelected(selected);
                }
            });
            popupMenu.addSeparator();
        }
        JMenu colChooser = createMenu(CteStringBank.Choose_columns.getI18n());
        final ArrayList<JMenuItem> columns = new ArrayList<JMenuItem>();
        popupMenu.add(colChooser);

        final TableColumnModel columnModel = tableHeader.getTable().getColumnModel();
        // The base class fills this throwaway popup only so its item count can drive the loop; the
        // items it creates are never shown.
        final JPopupMenu chooserMenu = new JPopupMenu();
        super.createColumnChooserMenuItems(chooserMenu, tableHeader, modelIndices, hitColumn);
        int length = chooserMenu.getComponentCount();
        for (int i = 0; i < length; i++) {
            final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(getDisplayColumnName(
                    tableHeader.getTable(), i)) {
                // With Ctrl held, a press clicks the item directly and every other Ctrl event is
                // dropped; without Ctrl the default handling applies.
                public void processMouseEvent(MouseEvent e) {
                    if (e.isControlDown() && e.getID() == MouseEvent.MOUSE_PRESSED) {
                        ((JCheckBoxMenuItem) e.getSource()).doClick();
                    } else if (!e.isControlDown()) {
                        super.processMouseEvent(e);
                    }
                }
            };

            // Columns whose display name starts with "$$" get no checkbox and so cannot be hidden
            // or shown from this menu.
            if (menuItem.getText().startsWith("$$")) {
                continue;
            }
            // The column index is captured here, before sorting, so each item still acts on its
            // own column after the list is reordered.
            final int index = i;
            menuItem.setSelected(isVisibleColumn(columnModel, i));
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // When the listener runs, isSelected already holds the state after the click:
                    // unchecked hides the column, checked shows it, with the same index passed for
                    // both the column and where it goes back.
                    if (!menuItem.isSelected()) {
                        hideColumn(tableHeader.getTable(), index);
                    } else {
                        showColumn(tableHeader.getTable(), index, index);
                    }
                }
            });
            columns.add(menuItem);
        }
        // sort
        Collections.sort(columns, new Comparator<JMenuItem>() {

            @Override
            public int compare(JMenuItem arg0, JMenuItem arg1) {
                // Collections.sort is stable, so names equal ignoring case, such as "Name" and
                // "name", keep their column order.
                return arg0.getText().compareToIgnoreCase(arg1.getText());
            }
        });

        for (JMenuItem item : columns) {
            colChooser.add(item);
        }
        popupMenu.addSeparator();

        popupMenu.add(btnFac.getActionMenuItem(ActionType.Save));
        // Save Table Layout appears whenever a save handler exists; Delete Table Layout is added
        // only for layout-based views and is enabled only if a layout is already set for this
        // table.
        if (nTable != null && nTable.getITableLayoutSaveHandler() != null) {
            if (nTable.isTableLayoutBasedViewSupported()) {
                popupMenu.add(btnFac.getActionMenuItem(ActionType.Save_Table_Layout));
                JMenuItem jMenuItem = btnFac.getActionMenuItem(ActionType.Delete_Table_Layout);
                jMenuItem.setEnabled(nTable.getITableLayoutSaveHandler().isTableLayoutSet(nTable));
                popupMenu.add(jMenuItem);
            } else {
                popupMenu.add(btnFac.getActionMenuItem(ActionType.Save_Table_Layout));
            }
        }
        popupMenu.add(btnFac.getActionMenuItem(ActionType.Email));
        popupMenu.add(btnFac.getActionMenuItem(ActionType.Print));
        popupMenu.addSeparator();
        if (!isTreeTable) {
            popupMenu.add(btnFac.getActionMenuItem(ActionType.Paragraph));

        }
        popupMenu.add(btnFac.getActionMenuItem(ActionType.Find));
        popupMenu.add(btnFac.getActionMenuItem(ActionType.Filter));
        // Each JSeparator in the list becomes a popup separator; any other entry must be a
        // JMenuItem or the cast throws.
        for (Object menu : customMenus) {
            if (menu instanceof JSeparator)
                popupMenu.addSeparator();
            else
                popupMenu.add((JMenuItem) menu);
        }
        if (nTable != null && nTable.isGroupSupported())
            popupMenu.add(nTable.getGroupMenu());

    }

    /**
     * Returns a JMenu whose popup has been replaced through reflection, and resets the shared
     * menuItemHeight first.
     */
    public static JMenu createMenu(String name) {
        menuItemHeight = 0;
        JMenu menu = new JMenu(name);
        // workaround to change scrollable height
        try {
            // The reflective access runs inside a privileged block, so a security manager checks
            // this code's permissions rather than its callers'.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

                public Object run() throws Exception {
                    JidePopupMenu popupMenu = new JidePopupMenu() {

                        // The size changes only for a multi-view menu on Windows above 96 dpi.
                        // Otherwise the base size is returned unchanged.
                        public Dimension getPreferredScrollableViewportSize() {
                            if (NTableHeaderPopupMenuInstaller.isMultiView
                                    && NTableHeaderPopupMenuInstaller.isGUIRunningOnWindowsOS()) {
                                int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
                                // screenResolution is in dots per inch; at 96 or
                                // below the default size is kept.
                                if (screenResolution <= 96) {
                                    return super.getPreferredScrollableViewportSize();
                                }
                                Dimension d = super.getPreferredScrollableViewportSize();
                                try {
                                    Dimension screenSize = Toolkit.getDefaultToolkit()
                                            .getScreenSize();
                                    if (d != null && screenSize != null && (screenSize.height > 0)
                                            && (d.height > 0)) {
                                        // Equivalent to the two heights differing; when they are
                                        // equal the size is left as is.
                                        if ((screenSize.height > d.height)
                                                || (d.height > screenSize.height)) {
                                            int diffHeight = screenSize.height > d.height ? (screenSize.height - d.height)
                                                    : (d.height - screenSize.height);
                                            int differenceThreshold = 0;
                                            if (menuItemHeight > 0) {
                                                // The threshold is eight item heights at 144 dpi or
                                                // more, six below that, or 176 and 132 pixels while
                                                // no item height is known.
                                                differenceThreshold = screenResolution >= 144 ? (menuItemHeight * 8)
                                                        : (menuItemHeight * 6);
                                            } else {
                                                differenceThreshold = screenResolution >= 144 ? 176 : 132;
                                            }
                                            if (diffHeight <= differenceThreshold) {
                                                // Example: screen 1080, view 1000, 120 dpi,
                                                // menuItemHeight 0 gives diff 80, threshold 132, so
                                                // the height becomes 1000 - 80 - 22 = 898.
                                                d.height = d.height
                                                        - diffHeight
                                                        - ((menuItemHeight == 0) ? 22
                                                                : menuItemHeight);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                                return d;
                            }
                            return super.getPreferredScrollableViewportSize();
                        }

                        // The location is adjusted only under the same Windows, multi-view and
                        // above-96-dpi conditions; any exception falls back to the requested
                        // position.
                        public void setLocation(int x, int y) {
                            if (NTableHeaderPopupMenuInstaller.isMultiView
                                    && NTableHeaderPopupMenuInstaller.isGUIRunningOnWindowsOS()) {
                                try {
                                    int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
                                    if (screenResolution <= 96) {
                                        super.setLocation(x, y);
                                    } else {
                                        int differenceinHeight = 0, correctYPoint = 0, addSpace = 0;
                                        Dimension screenSize = Toolkit.getDefaultToolkit()
                                                .getScreenSize();
                                        if (screenSize != null && getPreferredSize() != null) {
                                            int menuHeight = getPreferredSize().height;
                                            Point location = new Point(x, y);
                                            differenceinHeight = (screenSize.height - ((menuHeight + y)));
                                            // Example: screen 1080, menu 900, y 120 gives
                                            // differenceinHeight 60; if the menu sits at screen y
                                            // 700, location.y becomes 820 and correctYPoint 80, so
                                            // the popup is placed at y 80.
                                            SwingUtilities.convertPointToScreen(location, menu);
                                            correctYPoint = (menuHeight - location.y);
                                            if ((differenceinHeight >= 0 && differenceinHeight < 200)
                                                    && (correctYPoint > 0 && correctYPoint < 200)) {
                                                super.setLocation(x, correctYPoint);
                                            } else {
                                                super.setLocation(x, y);
                                            }
                                        } else {
                                            super.setLocation(x, y);
                                        }
                                    }
                                } catch (Exception ex) {
                                    super.setLocation(x, y);
                                }
                            } else
                                super.setLocation(x, y);

                        }
                    };
                    // The invoker is set to the menu, and the private popupMenu field of JMenu is
                    // replaced with this popup so the menu shows it instead of its own.
                    popupMenu.setInvoker(menu);
                    Field field = JMenu.class.getDeclaredField("popupMenu");
                    EncoderUtil.setAccessible(field);
                    field.set(menu, popupMenu);
                    return null;
                }
            });
        }
        catch (Exception e) {
            // If the reflection fails, the trace is printed and the menu is returned with its
            // default popup.
            e.printStackTrace();
        }
        return menu;
    }

    /**
     * The marker is stored in customMenus and becomes a popup separator at this point in the
     * custom items.
     */
    public void addSeparator() {
        customMenus.add(new JSeparator());
    }

    /**
     * Must be the last call: afterwards addMenu, addSeparator and menu building run into the
     * nulled references.
     */
    public void clearup() {
        nTable = null;
        table = null;
        btnFac = null;
        customMenus = null;
    }
}
