package telnerex.cte.component.calender;

/**
 * A task of the calendar: the host's task object and its time in UTC seconds.
 */
public class CTask<T> {

	private final T task;
	private final long time;

	public CTask(T task, long time) {
		this.task = task;
		this.time = time;
	}

	public T getTask() {
		return task;
	}

	/** The task's time in seconds since the epoch. */
	public long getTime() {
		return time;
	}
}
