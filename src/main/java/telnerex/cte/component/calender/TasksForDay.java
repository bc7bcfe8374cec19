package telnerex.cte.component.calender;

import java.lang.ref.SoftReference;
import java.util.Vector;

/**
 * Every date that is used in the calendar view is controlled by this class
 * It holds all tasks associated with a given day.
 * 
 * It also holds other information about the day, such as a display string
 * and whether the day is marked as a holiday
 */
public class TasksForDay<S> {

	private Vector<CTask<S>> tasks;
	/**
	 * Held softly, so the string may be reclaimed under memory pressure. getDisplayString can then
	 * return null after a non-null set.
	 */
	private SoftReference<String> displayString = null;
	private boolean holiday;

	/**
	 * Returns the tasks of this day that pass the given filter;
	 * a null filter returns all tasks
	 */
	public synchronized Vector<CTask<S>> getTasks(CalenderFilter filter) {
		// Always a fresh vector and never null, so callers may change it without touching this
		// day's tasks.
		Vector<CTask<S>> v = new Vector<CTask<S>>();
		if (tasks != null) {
			for (CTask<S> t : tasks) {
				if (filter == null || filter.isApplicable(t.getTask())) {
					v.add(t);
				}
			}
		}
		return v;
	}
	
	/**
	 * Adds a task associated with this day
	 */
	public synchronized void addTask(CTask<S> t) {
		// Created on the first add.
		if (tasks == null) {
			tasks = new Vector<CTask<S>>();
		}
		tasks.add(t);
	}

	/**
	 * Gets the information to be displayed daily in the calendar view.
	 */
	public String getDisplayString() {
		return displayString==null ? null : displayString.get();
	}

	/**
	 * Sets the information string to be displayed; a null string
	 * also clears the holiday flag
	 */
	public void setDisplayString(String s) {
		if (s == null) {
			displayString = null;
			holiday = false;
		} else {
			displayString = new SoftReference<String>(s);
		}
	}

	/**
	 * Marks the day as a holiday
	 */
	public void setHoliday(boolean remove) {
		// The flag takes the given value as it is.
		this.holiday = remove;
	}

	/**
	 * returns whether the day is marked as a holiday
	 */
	public boolean isHoliday() {
		return holiday;
	}
}
