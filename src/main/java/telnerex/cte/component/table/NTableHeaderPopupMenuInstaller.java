/*
 * Installs a header popup on a JIDE table by registering two customizers: the library's
 * auto-resize one and an inner column-chooser customizer. The inner customizer adds a
 * horizontal-scroll toggle, a name-sorted "choose columns" submenu, factory actions, caller-added
 * items and a group menu. Tables with more than 10 model columns get the checkboxes in a
 * four-column grid, and the static isMultiView is raised. The static createMenu gives that submenu
 * a JidePopupMenu that, on Windows above 96 dpi, shrinks its viewport and moves itself using
 * isMultiView and the measured item height.
 */
package telnerex.cte.component.table;

import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.swing.JidePopupMenu;

import telnerex.cte.CteStringBank;
import telnerex.cte.common.ActionType;
import telnerex.cte.common.xml.EncoderUtil;
import telnerex.cte.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class NTableHeaderPopupMenuInstaller extends TableHeaderPopupMenuInstaller {

    private JideTable table;
    private ActionButtonFactory btnFac;
    private NTable nTable;
    private boolean isTreeTable = false;
    /**
     * Static and public, so the most recently built menu decides it for every popup, including
     * those made by NTableColumnChooser.createMenu, which reads it too.
     */
    public static boolean isMultiView=false;
    /**
     * Reset to zero by createMenu, then set from the first shown checkbox, so the popup override
     * sizes itself from a real item height once the menu has been built.
     */
    private static int menuItemHeight=0;

    public NTableHeaderPopupMenuInstaller(NTable table, ActionButtonFactory fac) {
        // Delegates with advancedFilter true, so the Filter action is shown.
        this(table, fac, true);
    }

    public NTableHeaderPopupMenuInstaller(NTable table, ActionButtonFactory fac,
            boolean advancedFilter) {
        super(table.getActualTable());
        this.table = (JideTable) table.getActualTable();
        this.nTable = table;
        btnFac = fac;
        // Auto-resize is registered before the column chooser.
        addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
        addTableHeaderPopupMenuCustomizer(new NTableColumnChooserPopupMenuCustomizer(
                advancedFilter));
        
    }

    /**
     * Leaves nTable null and uses the no-argument customizer, so tree tables always get the Filter
     * action and never the scroll, paragraph, layout or group entries.
     */
    public NTableHeaderPopupMenuInstaller(TreeTablePanel table, ActionButtonFactory fac) {
        super(table.getTreeTable());
        this.table = table.getTreeTable();
        btnFac = fac;
        isTreeTable = true;
        addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
        addTableHeaderPopupMenuCustomizer(new NTableColumnChooserPopupMenuCustomizer());
        
    }

    /**
     * Items and JSeparator markers in insertion order, appended after the built-in actions.
     */
    private List<Object> customMenus = new ArrayList<Object>();

    public void addMenu(JMenuItem menu) {
        customMenus.add(menu);
    }

    /**
     * An inner class, so it reads the installer's isTreeTable, nTable, btnFac and customMenus.
     */
    public class NTableColumnChooserPopupMenuCustomizer extends
            TableColumnChooserPopupMenuCustomizer {
        /**
         * Decides whether the Filter action is added; true unless a constructor turns it off.
         */
        private boolean showFilterAction = true;

        public NTableColumnChooserPopupMenuCustomizer(boolean advancedFilter) {
            this.showFilterAction = advancedFilter;
        }

        public NTableColumnChooserPopupMenuCustomizer() {
        }

        /**
         * Builds the whole popup below whatever earlier customizers added, in a fixed order ending
         * with custom items and the group menu.
         */
        public void customizePopupMenu(final JTableHeader header, JPopupMenu popupMenu,
                final int i) {
            if (!isTreeTable) {
                final JCheckBoxMenuItem scroll = new JCheckBoxMenuItem(
                        CteStringBank.Horizontal_scroll.getI18n());
                scroll.setSelected(nTable.isHorizontalScrollEnabled());
                popupMenu.add(scroll);
                scroll.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The new state comes from inverting the table's setting, and the checkbox
                        // is then updated to match it.
                        final boolean selected = !nTable.isHorizontalScrollEnabled();
                        nTable.setHorizontalScrollEnabled(selected);
                        scroll.setSelected(selected);
                    }
                });
                popupMenu.addSeparator();
            }
            // createMenu resets menuItemHeight here, before the loop below measures an item.
            JMenu colChooser = NTableHeaderPopupMenuInstaller.createMenu(CteStringBank.Choose_columns.getI18n());
            final ArrayList<JMenuItem> columns = new ArrayList<JMenuItem>();

            // tables with many columns show the chooser as a four-column grid
            JPanel parentPanel = null;
            // Reset on every build so a table with 10 or fewer columns does not inherit a previous
            // menu's multi-view state.
            isMultiView = false;
            try {
                if(header.getTable().getModel().getColumnCount() > 10) {
                    isMultiView = true;
                    parentPanel = new JPanel();
                    // Zero rows means as many rows as needed; with 4 columns, 23 visible items
                    // fill 6 rows.
                    parentPanel.setLayout(new GridLayout(0,4,0,0));
                    parentPanel.setBackground(Color.white);
                    colChooser.add(parentPanel);
                }
            }catch(Exception ex) {
                // If counting columns throws, the checkboxes go straight into the submenu as a
                // plain list.
                parentPanel=null;
            }
            
            popupMenu.add(colChooser);

            final TableColumnModel columnModel = header.getTable().getColumnModel();
            // Loops over model columns, so hidden columns are listed too and can be shown again.
            for (int j = 0; j < header.getTable().getModel().getColumnCount(); j++) {
                final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(getDisplayColumnName(
                        header.getTable(), j)) {
                    // Only presses act: a Ctrl press or a single-click press clicks the item, and
                    // every other mouse event, including release, is dropped instead of going to
                    // the default handling.
                    public void processMouseEvent(MouseEvent e) {
                        JCheckBoxMenuItem jCheckBoxMenuItem = (JCheckBoxMenuItem) e.getSource();
                        if (e.isControlDown() && e.getID() == MouseEvent.MOUSE_PRESSED) {
                            jCheckBoxMenuItem.doClick();
                        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 1) {
                            jCheckBoxMenuItem.doClick();
                        }
                    }
                };
                // Columns named with a leading "$$" are left out of the chooser entirely.
                if (menuItem.getText().startsWith("$$")) {
                    continue;
                }
                final int index = j;
                // The index is captured before sorting, so each item keeps acting on its own model
                // column.
                menuItem.setSelected(TableColumnChooser.isVisibleColumn(columnModel, j));
                menuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        if (!menuItem.isSelected()) {
                            hideColumn(header.getTable(), index);
                        } else {
                            TableColumnChooser.showColumn(header.getTable(), index, index);
                        }
                    }
                });
                
                // Only the first shown item is measured; later items do not change the value
                // during this build.
                if(menuItemHeight==0 && menuItem.getPreferredSize()!=null)
                    menuItemHeight = menuItem.getPreferredSize().height;
               
                columns.add(menuItem);
            }

            // sort
            Collections.sort(columns, new Comparator<JMenuItem>() {

                @Override
                public int compare(JMenuItem arg0, JMenuItem arg1) {
                    // Sorting is case-insensitive and stable, so names equal ignoring case keep
                    // their column order.
                    return arg0.getText().compareToIgnoreCase(arg1.getText());
                }
            });
            // In multi-view mode the items go into the grid panel; otherwise they are added to the
            // submenu one by one.
            if(parentPanel!=null) {
                for (JMenuItem item : columns) {
                    parentPanel.add(item);
                }
            }else {
                for (JMenuItem item : columns) {
                    colChooser.add(item);
                }
            }
            

            popupMenu.addSeparator();
            popupMenu.add(btnFac.getActionMenuItem(ActionType.Save));
            // Save Table Layout needs a save handler; Delete Table Layout is added only for
            // layout-based views and is enabled only when a layout is already set.
            if (nTable != null && nTable.getITableLayoutSaveHandler() != null) {
                if (nTable.isTableLayoutBasedViewSupported()) {
                    popupMenu.add(btnFac.getActionMenuItem(ActionType.Save_Table_Layout));
                    JMenuItem jMenuItem = btnFac.getActionMenuItem(ActionType.Delete_Table_Layout);
                    jMenuItem.setEnabled(nTable.getITableLayoutSaveHandler().isTableLayoutSet(
                            nTable));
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

            // Filter is shown unless the installer was built with advancedFilter false.
            if (showFilterAction) {
                popupMenu.add(btnFac.getActionMenuItem(ActionType.Filter));
            }

            // A JSeparator becomes a popup separator; any other entry must be a JMenuItem or the
            // cast throws.
            for (Object menu : customMenus) {
                if (menu instanceof JSeparator)
                    popupMenu.addSeparator();
                else
                    popupMenu.add((JMenuItem) menu);
            }
            // The group menu is always last.
            if (nTable != null && nTable.isGroupSupported())
                popupMenu.add(nTable.getGroupMenu());
        }
    }

    /**
     * Returns a JMenu whose popup is replaced through reflection; resets menuItemHeight so the
     * next build measures it again.
     */
    public static JMenu createMenu(String name) {
        menuItemHeight = 0;
        JMenu menu = new JMenu(name);
        // workaround to change scrollable height
        try {
            // The reflection runs in a privileged block so a security manager checks this code's
            // own permissions.
            AccessController
                    .doPrivileged(new PrivilegedExceptionAction<Object>() {

                        public Object run() throws Exception {
                            JidePopupMenu popupMenu = new JidePopupMenu() {

                                // The default size is returned unless isMultiView is set, the OS
                                // is Windows and the screen is above 96 dpi.
                                public Dimension getPreferredScrollableViewportSize() {
                                    // Resized only for more than 10 model columns on Windows;
                                    // screenResolution is in dots per inch.
                                    if (isMultiView && isGUIRunningOnWindowsOS()) {
                                        try {
                                            int screenResolution = Toolkit.getDefaultToolkit()
                                                    .getScreenResolution();
                                            if (screenResolution <= 96) {
                                                return super.getPreferredScrollableViewportSize();
                                            }
                                            Dimension d = super
                                                    .getPreferredScrollableViewportSize();
                                            try {
                                                Dimension screenSize = Toolkit.getDefaultToolkit()
                                                        .getScreenSize();
                                                if (d != null && screenSize != null
                                                        && (screenSize.height > 0)
                                                        && (d.height > 0)) {
                                                    if ((screenSize.height > d.height)
                                                            || (d.height > screenSize.height)) {
                                                        // Example: screen 1080, view 1000, 150 dpi,
                                                        // menuItemHeight 20 gives diff 80 and threshold 160,
                                                        // so the height becomes 1000 - 80 - 20 = 900.
                                                        int diffHeight = screenSize.height > d.height ? (screenSize.height - d.height)
                                                                : (d.height - screenSize.height);
                                                        int differenceThreshold = 0;
                                                        if (menuItemHeight > 0) {
                                                            differenceThreshold = screenResolution >= 144 ? (menuItemHeight * 8)
                                                                    : (menuItemHeight * 6);
                                                        } else {
                                                            differenceThreshold = screenResolution >= 144 ? 176
                                                                    : 132;
                                                        }
                                                        if (diffHeight <= differenceThreshold) {
                                                            d.height= d.height
                                                                    - diffHeight
                                                                    - ((menuItemHeight == 0) ? 22
                                                                            : menuItemHeight);
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                            }
                                            return d;
                                        } catch (Exception ex) {
                                            return super.getPreferredScrollableViewportSize();
                                        }
                                    }
                                    return super.getPreferredScrollableViewportSize();

                                }

                                // The popup is moved only under the same multi-view, Windows and
                                // above-96-dpi conditions; otherwise, and on any exception, the
                                // requested position is used.
                                public void setLocation(int x, int y) {
                                    if (isMultiView && isGUIRunningOnWindowsOS()) {
                                        try {
                                            int screenResolution = Toolkit.getDefaultToolkit()
                                                    .getScreenResolution();
                                            if (screenResolution <= 96) {
                                                super.setLocation(x, y);
                                            } else {
                                                int differenceinHeight = 0, correctYPoint = 0, addSpace = 0;
                                                Dimension screenSize = Toolkit.getDefaultToolkit()
                                                        .getScreenSize();
                                                if (screenSize != null
                                                        && getPreferredSize() != null) {
                                                    int menuHeight = getPreferredSize().height;
                                                    Point location = new Point(x, y);
                                                    // Example: screen 1080, menu 900, y 120 gives 60; if
                                                    // the menu's screen y is 700, location.y is 820 and
                                                    // correctYPoint 80, so the popup goes to y 80.
                                                    differenceinHeight = (screenSize.height - ((menuHeight + y)));
                                                    SwingUtilities.convertPointToScreen(location,
                                                            menu);
                                                    correctYPoint = (menuHeight - location.y);
                                                    if ((differenceinHeight >= 0 && differenceinHeight < 200)
                                                            && (correctYPoint > 0 && correctYPoint < 200)) {
                                                        super.setLocation(x, correctYPoint);
                                                    } else {
                                                        super.setLocation(x, y);
                                                        // When the position is left as requested, both
                                                        // computed values are logged at FINEST.
                                                        Logger.instance()
                                                                .println(
                                                                        Logger.FINEST,
                                                                        new Object[] { ("Dislpay %: differenceinHeight "
                                                                                + differenceinHeight
                                                                                + " computedY  "
                                                                                + correctYPoint) });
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

                            // The invoker becomes the menu, and JMenu's private popupMenu field is
                            // overwritten so the menu shows this subclass.
                            popupMenu.setInvoker(menu);
                            Field field = JMenu.class.getDeclaredField("popupMenu");
                            EncoderUtil.setAccessible(field);
                            field.set(menu, popupMenu);
                            return null;
                        }
                    });
        } catch (Exception e) {
            // On failure the trace is printed and the menu keeps its default popup.
            e.printStackTrace();
        }
        return menu;
    }
    /**
     * True when the os.name property contains "Windows", matched case-sensitively.
     */
    public final static boolean isGUIRunningOnWindowsOS() {
        return (System.getProperty("os.name").indexOf("Windows") > -1);
    }

    /**
     * The marker turns into a popup separator at this point among the custom items.
     */
    public void addSeparator() {
        customMenus.add(new JSeparator());
    }

    /**
     * Must be called last: customMenus and btnFac become null, so later additions or popup builds
     * hit the nulled references.
     */
    public void clearup() {
        nTable = null;
        table = null;
        btnFac = null;
        customMenus = null;
    }
}
