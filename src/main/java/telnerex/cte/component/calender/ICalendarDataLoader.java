package telnerex.cte.component.calender;

import java.util.Collection;
import java.util.Date;

/**
 * Source of the calendar's tasks by day.
 */
public interface ICalendarDataLoader<T> {

	/** The tasks of the day, or null when the day is not loaded. */
	TasksForDay<T> getTasksForDay(Date day);

	/** The tasks from from to to (both inclusive). */
	Collection<CTask<T>> loadTasks(Date from, Date to) throws Exception;
}
