/*
 * Draws the row headers of the calendar table, and stands in as their editor, in one of two forms
 * chosen by the CalendarType given at construction. For MONTHLY, one shared button inside a themed
 * panel is reused for every row, and its rotated text icon shows the week that starts at the row's
 * Date. For other types, a new styled label shows the hour of the row's Date, with an am or pm
 * mark on the row tied to the vertical scroll position.
 */
package telnerex.cte.component.calender;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import telnerex.cte.component.VTextIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The row header renderer is used by the main table to display the row names
 * It is also used in the view itself to show the row header
 */
class RowHeaderRenderer extends AbstractCellEditor implements 
			TableCellRenderer, TableCellEditor {
	
	/**
	 * Shared by all monthly rows; getButton replaces its icon on each call.
	 */
	JideButton but = new JideButton();
	JPanel tp = new JPanel(new BorderLayout(0, 0));
	CalendarViewModel.CalendarType calType = CalendarViewModel.CalendarType.MONTHLY;
	
	public RowHeaderRenderer(CalendarViewModel.CalendarType c) {
		calType = c;
		
		but.setOpaque(true);
		but.setBorderPainted(false);
		but.setOrientation(SwingConstants.VERTICAL);
		but.setHorizontalTextPosition(SwingConstants.TRAILING);
		
		// The panel background comes from the JIDE theme painter's light control colour.
		ThemePainter painter = (ThemePainter)UIDefaultsLookup.get("Theme.painter");
		tp.setBackground(painter.getControlLt());
		tp.add(but);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		
		if (calType == CalendarViewModel.CalendarType.MONTHLY)
		{
			getButton((Date)value);
			return tp;
		}
		else
		{
			Component l = getLabel((Date)value, table, row);
			l.setBackground(table.getTableHeader().getBackground());
			return l;
		}
	}

	private Component getLabel(Date value, JTable table, int row)
	{
		// The table's grandparent is cast to JScrollPane, so the table must sit in that scroll
		// pane's viewport.
		JScrollPane pane = (JScrollPane)table.getParent().getParent();
		// Example: a scroll value of 120 with 24 rows gives 240 / 24 = 10, so row 10 gets the
		// mark.
		int currRow = (pane.getVerticalScrollBar().getValue() * 2) / table.getRowCount();
		
		String style = "00";
		if (currRow == row)
		{
			// Rows 0 to 11 are marked am and later rows pm; every other row gets the style text
			// "00".
			if (row < 12)
			{
				style = "am";
			}
			else
			{
				style = "pm";
			}
		}
		// Quoted braces reach the label as literal braces; e.g. a 9 o'clock value on the marked
		// row gives "09{am:sp}", which StyledLabelBuilder parses as styled markup.
		String s = "{0,time,hh}'{'{1}:sp'}'";
		StyledLabel l = StyledLabelBuilder.createStyledLabel(
				MessageFormat.format(s, value, style));
		
		l.setOpaque(true);
		l.setFont(l.getFont().deriveFont(16f));
		l.setHorizontalTextPosition(SwingConstants.CENTER);
		l.setVerticalTextPosition(SwingConstants.TOP);
		l.setVerticalAlignment(SwingConstants.TOP);
		return l;
	}
	
	private JButton getButton(Date dt) {
		VTextIcon vIcon = 
			new VTextIcon(but, 
					 getDayString(dt), 
					 VTextIcon.ROTATE_LEFT);
		but.setIcon(vIcon);
		return but;
	}

	
	/**
	 * Uses the default time zone and locale; e.g. a row starting March 3 reads "Mar 3 - Mar 9",
	 * the end being six days on.
	 */
	private String getDayString(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.add(Calendar.DATE, 6);
		
		String s = "{0,date,MMM d} - {1,date,MMM d}";
		return MessageFormat.format(s, dt, cal.getTime());
	}

	/**
	 * Builds a new renderer on each call, so the editing component is separate from the shared
	 * render button; the editor holds no value, and getCellEditorValue returns null.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		RowHeaderRenderer hr = new RowHeaderRenderer(calType);
		return hr.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

}
