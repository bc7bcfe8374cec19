/*
 * Builds a Swing popup menu from a flat array of strings that the selected IPopup node supplies,
 * and sends each chosen item to the application's popup action handler. setSelectedNode reads the
 * node's strings, appends any extra ones and an optional favorites entry, and then calls
 * populateSubMenu. populateSubMenu turns markers in the strings into separators, disabled items,
 * skipped items and nested submenus. The isEmpty flag that populateSubMenu and setSelectedNode set
 * controls whether show does anything. setLocation moves the requested position back by the menu's
 * size when the menu would run past the screen edge.
 */
package telnerex.cte.component.table;

import telnerex.cte.CteStringBank;
import telnerex.cte.util.Application;
import telnerex.cte.util.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MyPopupMenu extends JPopupMenu implements PopupMenuListener, ActionListener {

    public static final char DISABLE_MENU_CHAR = '*';
    public static final char DELETE_MENU_CHAR = '-';
    public static final String START_SUB_MENU_STR = "->";
    public static final String END_SUB_MENU_STR = "<-";
    /**
     * One-character string, built from code 31, that splits an entry into a visible label and an
     * action command.
     */
    public static final String menuNameSeperator = new String(new char[]{31});

    JMenuItem defaultItem = new JMenuItem();
    protected IPopup commNetTreeNode = null;
    protected String[] strings = new String[0];
    boolean isExplorerPopup = false;
    JDialog dialog = null;
    /**
     * makeMenuVisible adjusts this point in place, so it holds the corrected location rather than
     * the requested one.
     */
    private Point desiredOnScreenLocation = new Point();
  	private boolean isEmpty = false;
    private boolean isFavoritesMenuApplicable = false;

    /**
     * Releases the references held by this menu
     */
    public void clearup() {
        // After this call defaultAction does nothing, because defaultItem is null.
        defaultItem = null;
        commNetTreeNode = null;
        strings = null;
        dialog = null;
    }

    public MyPopupMenu() {
        super();
        addPopupMenuListener(this);
    }

    public MyPopupMenu(boolean isExplorerPopup) {
        this();
        this.isExplorerPopup = isExplorerPopup;
    }

    public MyPopupMenu(String[] strings) {
        this();
        this.strings = strings;
    }

    /**
     * Overridden method from base class
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Set the default menu item - the one invoked by defaultAction().
     *
     * @param item the menu item
     */
    public void setDefaultItem(final JMenuItem item) {
        this.defaultItem = item;
    }

    /**
     * Default menu action
     */
    public void defaultAction() {
        if (this.defaultItem != null)
            this.defaultItem.doClick();
    }

    /**
     * Set a desired location for the pop up menu
     */
    public void setLocation(int desiredX, int desiredY) {
        this.desiredOnScreenLocation.x = desiredX;
        this.desiredOnScreenLocation.y = desiredY;

        // Example: screen height 1080, desiredY 1000, menu height 200; 1000 + 200 exceeds 1080, so
        // y becomes 800.
        makeMenuVisible(desiredOnScreenLocation);  // if desired location will make menu not be visible, adjust it
        super.setLocation(desiredOnScreenLocation.x, desiredOnScreenLocation.y);
    }

    /**
     * Shows the menu only if it has any entries
     */
    public void show(Component component, int x, int y) {
		// isEmpty is true only after setSelectedNode received no strings, so an empty menu is
		// never shown.
		if (!isEmpty) {
        super.show(component, x, y);
		}
    }

    /**
     * Moves the location back by the menu size where the menu would run off the screen
     */
    protected
    void makeMenuVisible(Point desiredLocation) {
        Dimension dim = getToolkit().getScreenSize();
        // Uses the preferred size, so the menu must already be populated for this check to reflect
        // its real extent.
        int h = super.getPreferredSize().height;
        int w = super.getPreferredSize().width;

        // Each axis is checked on its own and moved back by exactly one menu size; the result is
        // not clamped at zero.
        if (desiredLocation.y + h > dim.height)
            desiredLocation.y -= h;

        if (desiredLocation.x + w > dim.width)
            desiredLocation.x -= w;
    }

    public Point getDesiredLocationOnScreen() {
        // Returns the field itself, so a caller that changes this Point changes the stored
        // location.
        return this.desiredOnScreenLocation;
    }

    /**
     * popupMenuCanceled
     *
     * @param e PopupMenuEvent
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * popupMenuWillBecomeInvisible
     *
     * @param e PopupMenuEvent
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Repaints the dialog registered through setDialog, if there is one, when the popup
        // closes.
        if(dialog!=null){
            dialog.repaint();
        }
    }

    /**
     * popupMenuWillBecomeVisible
     *
     * @param e PopupMenuEvent
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    /**
     * treeNode must be non-null because its strings and default label are read directly. The extra
     * strs are ignored when the node returns null strings.
     */
    public void setSelectedNode(IPopup treeNode, String... strs) {
        commNetTreeNode = treeNode;

        // Clears the items of any earlier node before this menu is rebuilt.
        removeAll();

        this.strings = commNetTreeNode.getPopupStrings();
        if (this.strings != null) {
            List<String> stringList = new ArrayList<String>(Arrays.asList(this.strings));
            stringList.addAll(Arrays.asList(strs));
            if(isFavoritesMenuApplicable){
                // Keeps Properties last. Example: ["Open", "Properties"] becomes ["Open", "Add to
                // Favorites", "Properties"]; a list with any other last entry just gets the
                // favorites entry appended.
                if (stringList.size() > 0 && stringList.get(stringList.size() - 1) != null
                        && stringList.get(stringList.size() - 1).equals(CteStringBank.Properties.getI18n())) {
                    stringList.set(stringList.size() -1, CteStringBank.Add_to_Favorites.getI18n());
                    stringList.add(CteStringBank.Properties.getI18n());
                } else {
                    stringList.add(CteStringBank.Add_to_Favorites.getI18n());
                }
            }
            this.strings = stringList.toArray(new String[0]);
        }

        if (this.strings == null || this.strings.length == 0) {
        	isEmpty = true;
        } else {
            this.populateSubMenu(this, this);
        }

        // The default item listens to this menu but is never added to it, so its getParent is null
        // when defaultAction clicks it.
        String defaultAction = commNetTreeNode.getDefaultString();

        if (defaultAction != null) {
            JMenuItem item = new JMenuItem(defaultAction);
            item.addActionListener(this);
            this.setDefaultItem(item);
        }
    }

    public void populateSubMenu(JComponent root, ActionListener listener) {
        JMenuItem item = null;
        JMenu currentDropDown = null;
        JMenu[] subMenuStack = null; // Sub menu
        int stackCnt = 0;

        // Resets the flag so a menu that was empty before can be shown again once it has entries.
        isEmpty = false;
        for (int i = 0; i < strings.length; i++) {
            String str = strings[i];
            if (str == null) {
                continue;
            }
            if (str.length() == 0) {
                // Add separator
                if (i != 0) {
                    if (currentDropDown != null)
                        currentDropDown.add(new JSeparator());
                    else
                        root.add(new JSeparator());
                }
                continue;
            }

            // Set enabled/disabled
            boolean enabled = true;
            // The disable marker is stripped first, so "*-x" is still dropped by the delete check
            // that follows.
            if (str.charAt(0) == DISABLE_MENU_CHAR) {
                str = str.substring(1);
                enabled = false;
            }

            if (str.charAt(0) == DELETE_MENU_CHAR) {
                continue;
            }
            if (str.endsWith(START_SUB_MENU_STR)) {
                JMenu subMenu = new JMenu(str.substring(0, str.length() - START_SUB_MENU_STR.length()));
                if (enabled == false)
                    subMenu.setEnabled(false);

                if (currentDropDown == null)
                    root.add(subMenu);
                else
                    currentDropDown.add(subMenu);

                if (null == subMenuStack) {
                    // Sized to the number of strings, which is enough because every push uses up
                    // one string.
                    subMenuStack = new JMenu[strings.length];
                }
                // Opens the submenu as the current target. Example: ["A->", "B->", "x", "<-", "y",
                // "<-"] puts x in B and y in A, and each "<-" pops one level until stackCnt
                // reaches 0 and the root is the target again.
                currentDropDown = subMenuStack[stackCnt++] = subMenu;
            } else if (str.equals(END_SUB_MENU_STR)) {
                // An end marker with no open submenu is logged and rethrown, which aborts the rest
                // of population.
                if (currentDropDown == null) {
                    IllegalArgumentException e = new IllegalArgumentException(
                            "Invalid Menu items for node:" + this.commNetTreeNode.getClass().getName());
                    Logger.instance().write(Logger.ERROR, this, "setSelectedNode", e);
                    throw e;
                }

                if (stackCnt == 0) {
                    currentDropDown = null;
                } else {
                    stackCnt--;
                    if (stackCnt == 0) {
                        currentDropDown = null;
                    } else {
                        currentDropDown = subMenuStack[stackCnt - 1];
                    }
                }
            } else {
                String menuName = str;
                String methodName = null;
                // Example: "Copy" + separator + "copyNode" shows "Copy" and sends the action
                // command "copyNode".
                if (str.contains(menuNameSeperator)) {
                    menuName = str.substring(0, str.indexOf(menuNameSeperator));
                    methodName = str.substring(str.indexOf(menuNameSeperator) + 1);
                }

                item = new JMenuItem(menuName);
                //set action command if we need.
                if (methodName != null) {
                    // Without a separator no command is set, so the command a Swing menu item
                    // reports falls back to its label text.
                    item.setActionCommand(methodName);
                }

                //Set the enabled.
                item.setEnabled(enabled);

                if (currentDropDown != null) {
                    currentDropDown.add(item);
                } else {
                    root.add(item);
                }

                //Add the action listeners.
                item.addActionListener(listener);
            }
        }
    }

    /**
     * actionPerformed
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        JMenuItem item = (JMenuItem) e.getSource();
        // Items in submenus have the submenu's popup as parent, so invoker is then the JMenu; the
        // default item has no parent, so invoker stays null.
        JPopupMenu pop = ((JPopupMenu) item.getParent());
        Component invoker = null;
        if(pop != null) {
			invoker = pop.getInvoker();
		}
        // Sends the command, the node last passed to setSelectedNode, and the invoker to the
        // application-wide handler.
        Application.instance().getPopupActionHandler().performAction(command, commNetTreeNode, invoker);
    }

    public void setDialog(JDialog dlg) {
        dialog = dlg;
    }

    public void setFavoritesMenuApplicable(boolean isFavoritesMenuApplicable) {
        this.isFavoritesMenuApplicable = isFavoritesMenuApplicable;
    }
}
