/*
 * Builds the shared base of the calendar views: a grid JTable over a CalendarViewModel, a
 * one-column row-header table that mirrors the model's first column, and a scroll pane wrapped in
 * an overlay that shows a progress icon. setFocusTime resets the model's start time, scrolls to
 * and selects the cell for the given time, then calls ensureTasksLoaded. ensureTasksLoaded stores
 * the visible range in the shared dateRange array and wakes a background ProcessingThread. That
 * thread calls the subclass's loadData off the EDT; afterwards, on the EDT, it refreshes the
 * table, keeps the selection, hides the overlay and calls setDataLoaded. F2 on a cell shows its
 * tooltip at once, and resting the pointer on a tooltip turns it into a resizable popup.
 */
package telnerex.cte.component.calender;

import com.jidesoft.grid.TableUtils;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.OverlayableUtils;

import telnerex.cte.component.Utilities;
import telnerex.cte.util.Application;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * This class contains all common logic between day, week and month view.
 */
public abstract class CalView extends CalNavigationPanel {

    /**
     * The grid; getModel casts its model back, so the model must stay a CalendarViewModel.
     */
    protected JTable table;

    protected JideScrollPane scroll;

    /**
     * Row-header table from createRowLabel; the grid revalidates and repaints it on every resize
     * so the two stay aligned.
     */
    protected JTable label;

    /**
     * Last tooltip the grid created; the F2 handler and the popup action both read it, and it
     * stays null until the first tooltip.
     */
    JToolTip tip = null;

    @SuppressWarnings({"OverridableMethodCallInConstructor"})
    public CalView(final CalendarViewModel model, final CalendarView calendarView) {
        super(calendarView);

        table = new JTable(model) {
            protected void resizeAndRepaint() {
                super.resizeAndRepaint();
                if (label != null) {
                    label.revalidate();
                    label.repaint();
                }
            }

            // Editing proceeds as usual, then the handleTableEdit hook runs whatever the result b
            // was, even when editing was refused.
            public boolean editCellAt(int row, int column, EventObject e) {
                boolean b = super.editCellAt(row, column, e);
                handleTableEdit(row, column, e);
                return b;
            }

            @Override
            protected void processKeyEvent(KeyEvent e) {
                // F2 is consumed so the table's own F2 editing never starts; instead a mouse move
                // to the cell centre is faked with the initial delay set to zero, so the tooltip
                // appears immediately, and then the old delay is restored.
                if (e.getKeyCode() == KeyEvent.VK_F2 && e.getID() == KeyEvent.KEY_PRESSED) {
                    e.consume();

                    int column = getSelectedColumn();
                    int row = getSelectedRow();
                    // With no selected row there is no cell to point at, so the key does nothing
                    // more.
                    if (row < 0)
                        return;

                    if (popup != null && popup.isVisible())
                        popup.hidePopup();

                    Rectangle r = this.getCellRect(row, column, false);
                    int delay = ToolTipManager.sharedInstance().getInitialDelay();
                    ToolTipManager.sharedInstance().setInitialDelay(0);
                    ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(this, MouseEvent.NOBUTTON, 0, MouseEvent.NOBUTTON, r.x + r.width / 2, r.y + r.height / 2, 0, false));
                    try {
                        if (tip != null && tip.isVisible()) {
                            // If the tooltip is already showing, this calls its first mouse
                            // listener, the MouseFocusListener added in createToolTip, which
                            // starts the 750 ms timer that turns the tip into a popup; any failure
                            // is only printed.
                            tip.getMouseListeners()[0].mouseEntered(null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ToolTipManager.sharedInstance().setInitialDelay(delay);

                } else {
                    super.processKeyEvent(e);
                }
            }

            // Popup that is replaced each time a tooltip becomes a popup; it is hidden before a
            // new tip or popup appears so the previous one does not stay open.
            JidePopup popup = JidePopupFactory.getSharedInstance().createPopup();

            @Override
            public JToolTip createToolTip() {
                // Each new tooltip gets a MouseFocusListener; after the pointer rests on the tip
                // for 750 ms, the action copies the tip's HTML into a detached, resizable,
                // scrollable popup at the tip's screen position and hides the tip.
                tip = new JToolTip();
                if (popup != null && popup.isVisible())
                    popup.hidePopup();
                tip.addMouseListener(new MouseFocusListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Point pt = tip.getLocationOnScreen();
                        // The previous popup's size is kept so a user-resized popup does not
                        // shrink: tip bounds 200x80 with an old popup of 300x60 give width
                        // max(210,300)=300 and height max(80,60)=80.
                        int maxHeight = 0, maxWidth = 0;
                        if (popup != null) {
                            maxHeight = popup.getHeight();
                            maxWidth = popup.getWidth();
                        }
                        if (popup != null && popup.isVisible())
                            popup.hidePopup();
                        popup = new JidePopup();
                        popup.setDetached(true);
                        popup.setMovable(false);
                        popup.setResizable(true);
                        popup.setRequestFocusEnabled(true);
                        Rectangle bounds = tip.getBounds();
                        // Removes the first "<!--hide" and "hide-->" markers so text hidden in the
                        // tip shows in the popup, then drops everything after the last "</table>"
                        // and closes body and html; without "</table>" past index 0 the text is
                        // kept whole.
                        String text = tip.getTipText().replaceFirst("<!--hide", "").replaceFirst("hide-->", "");
                        int index = text.lastIndexOf("</table>");
                        if (index > 0) {
                            text = text.substring(0, index) + "</table></body></html>";
                        }
                        JScrollPane tipPane = new JScrollPane(new JLabel(text), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                        tipPane.setBackground(tip.getBackground());
                        tipPane.getViewport().setBackground(tip.getBackground());
                        tipPane.getViewport().getView().setBackground(tip.getBackground());
                        if (popup.isVisible())
                            popup.hidePopup();
                        Dimension d = bounds.getSize();
                        d.width = Math.max(bounds.width + 10, maxWidth);
                        d.height = Math.max(bounds.height, maxHeight);
                        tipPane.setPreferredSize(d);
                        popup.getContentPane().removeAll();
                        popup.getContentPane().add(tipPane);
                        tip.setVisible(false);
                        popup.showPopup(pt.x, pt.y);
                    }
                }));
                tip.setComponent(this);
                return tip;
            }
        };
        // One row and one column are selected at a time, so getFocusTime and setFocusTime deal
        // with exactly one cell.
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.setShowGrid(true);

        // The header renderer below reads the theme painter again on each call, so header and grid
        // colours follow a theme change made after construction.
        ThemePainter painter = (ThemePainter) UIDefaultsLookup.get("Theme.painter");
        table.getTableHeader().setBackground(painter.getControlLt());
        table.setGridColor(painter.getBackgroundDk());

        final TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
        table.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                ThemePainter painter = (ThemePainter) UIDefaultsLookup.get("Theme.painter");
                c.setBackground(painter.getControlLt());
                table.setGridColor(painter.getBackgroundDk());

                return c;
            }
        });
        // There is no horizontal scrollbar, so the columns must fit the width; the label table
        // becomes the row header.
        scroll = new JideScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        label = createRowLabel(table, model);
        scroll.setRowHeaderView(label);
        scroll.setOpaque(false);

        // The overlay starts visible, so the progress icon shows until the first load finishes and
        // makeGlasspaneInvisible runs.
        DefaultOverlayable overlayable = new DefaultOverlayable(scroll);

        overlayable.addOverlayComponent(new JLabel(Application.instance().getIconSource().getIcon("Progress-Blue")));
        overlayable.setOverlayVisible(true);

        add(overlayable);
    }

    /**
     * Empty hook that runs after every editCellAt call on the grid.
     */
    protected void handleTableEdit(int row, int column, EventObject e) {
    }

    /**
     * With nothing selected, the middle cell is selected first, e.g. 7 columns and 24 rows select
     * column 3, row 12; each cell must hold a Date or the cast fails.
     */
    public Date getFocusTime() {
        if (table.getSelectedRow() < 0) {
            table.setColumnSelectionInterval(table.getColumnCount() / 2, table.getColumnCount() / 2);
            table.setRowSelectionInterval(table.getRowCount() / 2, table.getRowCount() / 2);
        }
        return (Date) table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
    }

    /**
     * The range ends one cell after the last cell; getCellTimeWidth is multiplied by 1000L into
     * milliseconds as a long, so a last cell at 10:30 with width 1800 gives 11:00.
     */
    protected Date getToTime() {
        Date last = (Date) table.getValueAt(table.getRowCount() - 1, table.getColumnCount() - 1);
        return new Date(last.getTime() + (getModel().getCellTimeWidth() * 1000L));
    }

    protected Date getFromTime() {
        return (Date) table.getValueAt(0, 0);
    }

    /**
     * One-column table showing model column 0 for each row; its row heights follow the grid,
     * doubled unless outlookView's type is MONTHLY, so 20 becomes 40. One RowHeaderRenderer serves
     * as both renderer and editor.
     */
    protected JTable createRowLabel(final JTable table, final CalendarViewModel model) {
        JTable label = new JTable(new AbstractTableModel() {
            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                return model.getValueAt(rowIndex, 0);
            }

            public int getRowCount() {
                return model.getRowCount();
            }
        }) {
            public int getRowHeight() {
                int h = table.getRowHeight();
                if (outlookView.getCalType() != CalendarViewModel.CalendarType.MONTHLY) {
                    return h * 2;
                }
                return h;
            }

            public int getRowHeight(int row) {
                int h = table.getRowHeight(row);
                if (outlookView.getCalType() != CalendarViewModel.CalendarType.MONTHLY) {
                    return h * 2;
                }
                return h;
            }
        };
        RowHeaderRenderer r = new RowHeaderRenderer(model.getCalType());
        label.setDefaultRenderer(Object.class, r);
        label.setDefaultEditor(Object.class, r);
        return label;
    }

    protected CalendarViewModel getModel() {
        return (CalendarViewModel) table.getModel();
    }

    /**
     * Maps any time to the start time that setFocusTime gives the model.
     */
    protected abstract Date createStartTime(Date time);

    /**
     * Runs on the ProcessingThread, not the EDT; an exception from it is shown through
     * Utilities.showErrorMessage.
     */
    protected abstract void loadData(Date fromTime, Date toTime) throws Exception;

    public void setFocusTime(Date time) {
        // adjust model start time
        getModel().setStartTime(createStartTime(time));

        // A cell index becomes row and column by division and remainder by the column count: index
        // 17 with 7 columns is row 2, column 3.
        int index = getModel().getCellIndex(CalendarUtil.getStartDayOfMonth(time).getTime());
        int row = index / getModel().getColumnCount();
        int column = index % getModel().getColumnCount();
        Rectangle rect = table.getCellRect(row, column, false);

        // Stretches the rectangle from the cell of getStartDayOfMonth(time) down to the cell just
        // before that of getEndTimeOfNextMonth(time), so the whole span is scrolled into view.
        index = getModel().getCellIndex(CalendarUtil.getEndTimeOfNextMonth(time).getTime()) - 1;
        row = index / getModel().getColumnCount();
        column = index % getModel().getColumnCount();
        Rectangle rect2 = table.getCellRect(row, column, false);
        rect.height = rect2.y + rect2.height - rect.y;
        table.scrollRectToVisible(rect);

        // The selection lands on the cell of the time itself, after scrolling.
        index = getModel().getCellIndex(time);
        row = index / getModel().getColumnCount();
        column = index % getModel().getColumnCount();
        table.setRowSelectionInterval(row, row);
        table.setColumnSelectionInterval(column, column);

        ensureTasksLoaded();
    }

    /**
     * The single worker; when a run finishes it is replaced by a fresh, unstarted thread, so the
     * next ensureTasksLoaded can start it again.
     */
    ProcessingThread t = new ProcessingThread();
    /**
     * Shared from/to pair that is also the lock and monitor between the caller and the worker.
     */
    private Date[] dateRange = new Date[2];

    /**
     * getToTime reads the last cell, so the table must have rows. A notify wakes a waiting worker
     * early; otherwise its one-second wait times out and it still reads the stored range.
     */
    protected void ensureTasksLoaded() {
        synchronized (dateRange) {
            dateRange[0] = getFromTime();
            dateRange[1] = getToTime();
            if (t.getState() == Thread.State.NEW) {
                t.start();
            }
            dateRange.notify();
        }
    }

    /**
     * Waits up to 1 s for a wake-up, then loads the current range. It exits when no new range
     * came in during the load, whether the load failed or not.
     */
    class ProcessingThread extends Thread {
        public void run() {
            boolean jobFinished = false;
            while (jobFinished == false) {
                Date lastFromTime = null;
                Date lastToTime = null;
                try {
                    synchronized (dateRange) {
                        // Whether woken or timed out, the worker loads whatever range is stored,
                        // so a range set during a load is picked up on the next pass.
                        dateRange.wait(1000);
                        lastFromTime = dateRange[0];
                        lastToTime = dateRange[1];
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            makeGlasspaneVisible();
                        }
                    });
                    loadData(lastFromTime, lastToTime);
                    synchronized (dateRange) {
                        // The range is compared by reference, not with equals; only if it is
                        // unchanged does the worker clear it, swap in a fresh thread and leave the
                        // loop.
                        if (lastFromTime == dateRange[0] && lastToTime == dateRange[1]) {
                            dateRange[0] = null;
                            dateRange[1] = null;
                            // Replacing t inside the lock means a later ensureTasksLoaded sees a
                            // NEW thread and starts it.
                            t = new ProcessingThread();
                            jobFinished = true;
                        }
                    }
                } catch (final Exception e) {
                    synchronized (dateRange) {
                        // A range asked for during the failed load is still loaded.
                        if (lastFromTime == dateRange[0] && lastToTime == dateRange[1]) {
                            t = new ProcessingThread();
                            jobFinished = true;
                        }
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            e.printStackTrace();
                            Utilities.showErrorMessage(e.getMessage() == null ? "null" : e.getMessage());
                        }
                    });
                } finally {
                    // Runs after every pass, whether it succeeded or failed, and queues on the
                    // EDT: save the selection, fire a data change, restore the selection, hide the
                    // overlay, call setDataLoaded.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int[] selectionData = TableUtils.saveSelection(table);
                            getModel().fireTableDataChanged();
                            TableUtils.loadSelection(table, selectionData);
                            makeGlasspaneInvisible();
                            setDataLoaded();
                        }
                    });
                }
            }
        }
    }

    protected void makeGlasspaneInvisible() {
        // Both toggles expect the scroll pane to still be wrapped by the DefaultOverlayable from
        // the constructor.
        OverlayableUtils.getOverlayable(scroll).setOverlayVisible(false);
    }

    protected void makeGlasspaneVisible() {
        OverlayableUtils.getOverlayable(scroll).setOverlayVisible(true);
    }

    public void applyFilter() {
        // Fires a full data change so every cell repaints from the model's current state.
        getModel().fireTableDataChanged();
    }

    /**
     * Starts a one-shot 750 ms Swing timer on enter and drops it on exit. The listener runs on
     * the EDT each time the timer fires.
     */
    private static class MouseFocusListener extends MouseAdapter {

        /**
         * Created on the first enter and dropped on exit, so each fresh entry gets a new timer.
         */
        Timer t = null;
        ActionListener listener = null;

        public MouseFocusListener(ActionListener l) {
            listener = l;
        }

        /**
         * The event is never read, which is why the F2 handler can pass null here.
         */
        public void mouseEntered(MouseEvent me) {
            if (t == null) {
                t = new Timer(750, listener);
                t.setRepeats(false);
            }
            t.start();
        }

        public void mouseExited(MouseEvent me) {
            if (t != null)
                t.stop();
            t = null;
        }

    }

}
