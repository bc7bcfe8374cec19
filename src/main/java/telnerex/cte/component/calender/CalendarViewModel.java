package telnerex.cte.component.calender;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * The grid of a calendar view; each cell's value is the Date at which the cell starts. The
 * monthly grid has a day per cell, seven columns and six weeks; the weekly grid has a column per
 * day and a row per hour; the daily grid has one column and a row per hour. Cells are numbered
 * row by row (getCellIndex). Dates are in the default time zone.
 */
public class CalendarViewModel extends AbstractTableModel {

	public enum CalendarType {
		MONTHLY, WEEKLY, DAILY
	}

	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	private final CalendarType calType;
	private Date startTime = CalendarUtil.getDay(new Date()).getTime();

	public CalendarViewModel(CalendarType calType) {
		this.calType = calType;
	}

	public CalendarType getCalType() {
		return calType;
	}

	/** The time of the first cell; the column titles follow it. */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		fireTableStructureChanged();
	}

	/** The seconds one cell covers: a day in the monthly grid, an hour in the others. */
	public int getCellTimeWidth() {
		return calType == CalendarType.MONTHLY ? 24 * 60 * 60 : 60 * 60;
	}

	public int getRowCount() {
		return calType == CalendarType.MONTHLY ? 6 : 24;
	}

	public int getColumnCount() {
		return calType == CalendarType.DAILY ? 1 : 7;
	}

	/** The weekday of the column (the date in the daily grid). */
	@Override
	public String getColumnName(int column) {
		Date day = (Date) getValueAt(0, column);
		return new SimpleDateFormat(calType == CalendarType.DAILY ? "EEE d MMM" : "EEE").format(day);
	}

	/** The start of the cell; rows and columns past the grid go on in the same steps. */
	public Object getValueAt(int row, int column) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		if (calType == CalendarType.MONTHLY) {
			cal.add(Calendar.DAY_OF_MONTH, row * 7 + column);
		} else {
			cal.add(Calendar.DAY_OF_MONTH, column);
			cal.add(Calendar.HOUR_OF_DAY, row);
		}
		return cal.getTime();
	}

	/** The number (row * columns + column) of the cell holding the time. */
	public int getCellIndex(Date time) {
		int days = (int) Math.round((CalendarUtil.getDay(time).getTimeInMillis()
				- CalendarUtil.getDay(startTime).getTimeInMillis()) / (double) DAY_MILLIS);
		if (calType == CalendarType.MONTHLY) {
			return days;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return calType == CalendarType.WEEKLY ? hour * 7 + days : days * 24 + hour;
	}
}
