package telnerex.cte.component.calender;

/**
 * Chooses the tasks the calendar shows.
 */
public interface CalenderFilter {

	/** True when the task (the host's task object) is shown. */
	boolean isApplicable(Object task);
}
