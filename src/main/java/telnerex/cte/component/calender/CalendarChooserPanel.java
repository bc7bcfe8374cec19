package telnerex.cte.component.calender;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.JNumericTextField;
import telnerex.cte.component.NumericDocument;
import telnerex.cte.component.SComboBox;
import telnerex.cte.component.events.TimeListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Shows either a month combo plus year field, or one calendar combo, and reports date changes to
 * TimeListeners.
 */
public class CalendarChooserPanel extends JPanel implements ActionListener {
    Calendar g = null;
    /**
     * True while setTime updates the child components, so their events reach no listener.
     */
    boolean initiatedEvent = false;

    /**
     * Any other view type leaves the panel empty.
     */
    public static int MONTH_YEAR = 10;
    public static int DAY_MONTH_YEAR = 11;

    CalendarComboBox calendarComboBox = null;
    SComboBox monthComboBox = null;
    JNumericTextField yearSpinner = null;

    /**
     * Starts at 0, which matches neither constant, so the constructor's setView(MONTH_YEAR) is not
     * skipped.
     */
    private int currentViewType;

    private boolean isEnabled = true;

    /**
     * Index 0..11 matches Calendar.MONTH, so the selected index is used directly as the month.
     */
    private static String[] months = {
        CteStringBank.January.getI18n(), 
        CteStringBank.February.getI18n(), 
        CteStringBank.March.getI18n(), 
        CteStringBank.April.getI18n(), 
        CteStringBank.May.getI18n(), 
        CteStringBank.June.getI18n(), 
        CteStringBank.July.getI18n(), 
        CteStringBank.August.getI18n(), 
        CteStringBank.September.getI18n(), 
        CteStringBank.October.getI18n(), 
        CteStringBank.November.getI18n(), 
        CteStringBank.December.getI18n()};

    /// <summary>
    /// Creates a CalendarChooserPanel for date "Today" with default view of Month
    /// and year.
    /// </summary>
    public CalendarChooserPanel() {
        this(new GregorianCalendar());
    }

    
    /// <summary>Creates a CalendarChooserPanel for given date with default view of
    /// Month and year.
    /// </summary>
    /// <param name="y">y is year.</param>
    /// <param name="m">m is month, starts from 0.</param>
    /// <param name="d">d is day.</param>
    public CalendarChooserPanel(int y, int m, int d) {
        this(new GregorianCalendar(y,m,d));
    }

    
    /// <summary>Creates a CalendarChooserPanel for given date with default view of
    /// Month and year.
    /// </summary>
    /// <param name="pTime">pTime is the Calendar date.</param>
    public CalendarChooserPanel(GregorianCalendar pTime) {
        g = pTime;

        setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    
        calendarComboBox = new CalendarComboBox(g);
        monthComboBox = new SComboBox(months, false);
        // The year field accepts only the calendar's minimum to maximum year.
        yearSpinner = new JNumericTextField(String.valueOf(g.get(Calendar.YEAR)), new NumericDocument(g.getMinimum(java.util.Calendar.YEAR), g.getMaximum(java.util.Calendar.YEAR)));

        yearSpinner.setEditable(false);
        yearSpinner.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
        yearSpinner.setPreferredSize(new Dimension(60, 23));

        monthComboBox.setPreferredSize(new Dimension(120, 23));
        calendarComboBox.setPreferredSize(new Dimension(120, 23));

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.setView(MONTH_YEAR);

        // Listeners are attached after setView, and setTime runs with initiatedEvent set, so
        // construction fires no time event.
        monthComboBox.addActionListener(this);
        yearSpinner.addActionListener(this);
        setTime(g);
    }

    
    /// <summary>Switches between the month/year view and the day/month/year view.
    /// </summary>
    /// <param name="viewType">viewType is MONTH_YEAR or DAY_MONTH_YEAR.</param>
    public void setView(int viewType) {
        if (viewType == currentViewType)
            return;
        currentViewType = viewType;
        this.removeAll();
        if (currentViewType == DAY_MONTH_YEAR) {
            add(calendarComboBox);
        } else if (currentViewType == MONTH_YEAR) {
            add(monthComboBox);
            add(yearSpinner);
        }
        this.validate();
        this.repaint();
    }

    /**
     * Only the children and this flag change; super.setEnabled is not called.
     */
    public void setEnabled(boolean b) {
        this.isEnabled = b;
        calendarComboBox.setEnabled(this.isEnabled);
        monthComboBox.setEnabled(this.isEnabled);
        yearSpinner.setEnabled(this.isEnabled);
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    
    /// <summary>Returns the current date setting of this CalendarChooserPanel.
    /// </summary>
    /// <returns>Time.</returns>
    public Calendar getTime() {
        if (currentViewType == MONTH_YEAR) {
            g.set(Calendar.MONTH, monthComboBox.getSelectedIndex());
            // Throws NumberFormatException if the year text is not a number.
            g.set(Calendar.YEAR, Integer.parseInt(yearSpinner.getText()));
            g.set(Calendar.DATE, 1);
            g.set(Calendar.HOUR_OF_DAY, 0);
            g.set(Calendar.MINUTE,  0);
            g.set(Calendar.SECOND,  0);
        } else {
            // The day view replaces g with the combo's calendar.
            g = calendarComboBox.getTime();
        }
        return g;
    }

    
    /// <summary>Sets the date to represent on the CalendarChooserPanel.
    /// </summary>
    /// <param name="t">t is the Calendar date.</param>
    public void setTime(Calendar t) {
        initiatedEvent = true;
        g = t;
        calendarComboBox.setTime(g);
        yearSpinner.setText(String.valueOf(g.get(Calendar.YEAR)));
        // setSelectedIndex fires actionPerformed; initiatedEvent keeps it from reaching listeners.
        monthComboBox.setSelectedIndex(g.get(Calendar.MONTH));
        initiatedEvent = false;
    }

    private Vector listeners = new Vector();
    
    /// <summary>Adds a TimeListener, which will notify when date on the CalendarChooserPanel has been changed.
    /// </summary>
    /// <param name="t">t is the TimeListener.</param>
    public void addTimeListener(TimeListener t) {
        // Null is ignored, and duplicates are notified once per registration. The combo gets the
        // listener too, so day view changes reach it directly.
        if (t != null){
            listeners.add(t);
            calendarComboBox.addTimeListener(t);
        }
    }

    public void actionPerformed(ActionEvent e) {
        triggerTimeChangedEvent();
    }

    public void triggerTimeChangedEvent() {
        if (initiatedEvent) return;
        // Every listener receives the panel's own Calendar instance, not a copy.
        Calendar t = getTime();
        for (int i = 0;  i < listeners.size(); i++){
            ((TimeListener)listeners.elementAt(i)).timeChanged(t);
        }
    }
}
