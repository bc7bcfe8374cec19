package telnerex.cte.component.calender;

import java.awt.Component;
import java.util.Date;

import javax.swing.ListCellRenderer;

/**
 * This is the interface used by plugins to present information
 * as cell information is drawn
 */
public interface TaskRenderer {

	/**
	 * Draw a cell in the monthly view
	 * 
	 * @param component mainly used to get size information and color info from
	 * @param dt the date associated with this view
	 * @param selected true if the spot is selected
	 * @return this will return a component that will be used to render the cell
	 */
	public Component 		getMonthlyRenderer(CalendarView component, Date dt, boolean selected);

	/**
	 * Returns a list renderer that is embedded in the edit cell
	 * in the monthly view
	 */
	public ListCellRenderer getListRenderer();
	
	/**
	 * This is the editor for the monthly edit cell
	 * 
	 * @param component component where this is used
	 * @param day the date for this day
	 * @return this is used for this editing cell
	 */
	public Component 		getMonthlyEditor(CalendarView component, Date day);
	
	/**
	 * returns tool tip text
	 * 
	 * @param component component this is used gets size, color info
	 * @param dt date for this day
	 * @return string used for tool tip
	 */
	public String 			getTooltipText(CalendarView component, Date dt);
}
