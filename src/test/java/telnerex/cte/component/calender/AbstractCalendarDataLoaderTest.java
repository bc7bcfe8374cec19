/*
 * Tests AbstractCalendarDataLoader with a Loader that fabricates tasks for each day it is asked
 * about and records each range it was asked for. setDataAvailable calls loadTasks for whole months
 * not yet loaded, and the loaded tasks can then be read per day, per time range, and through a
 * filter.
 */
package telnerex.cte.component.calender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractCalendarDataLoaderTest
{
	/**
	 * Months count from 0 here, so day(2020, 11, 20) is 20 December 2020.
	 */
	static Date day(int year, int month, int date)
	{
		return new GregorianCalendar(year, month, date).getTime();
	}

	/**
	 * Epoch seconds of the given midnight plus the hours.
	 */
	static long seconds(Date day, int hour)
	{
		return day.getTime() / 1000 + hour * 3600L;
	}

	/** Gives a "day N" task at 09:00 on every day asked for and a "late" one at 22:00 on the 15th. */
	static class Loader extends AbstractCalendarDataLoader<String>
	{
		final List<String> asked = new ArrayList<>();

		public Collection<CTask<String>> loadTasks(Date from, Date to)
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			asked.add(format.format(from) + ".." + format.format(to));
			List<CTask<String>> tasks = new ArrayList<>();
			// Starts at the first day's midnight and walks day by day up to and including the day
			// of "to".
			Calendar cal = CalendarUtil.getDay(from);
			for (; !cal.getTime().after(to); cal.add(Calendar.DAY_OF_MONTH, 1)) {
				tasks.add(new CTask<>("day " + cal.get(Calendar.DAY_OF_MONTH), seconds(cal.getTime(), 9)));
				if (cal.get(Calendar.DAY_OF_MONTH) == 15) tasks.add(new CTask<>("late", seconds(cal.getTime(), 22)));
			}
			return tasks;
		}
	}

	@Test
	void eachMissingMonthIsLoadedOnceAndItsTasksKeptPerDay() throws Exception
	{
		Loader loader = new Loader();
		// The first range covers December and January, loaded in a single call; the second lies
		// inside loaded data and loads nothing; the third adds only February.
		loader.setDataAvailable(day(2020, 11, 20), day(2021, 0, 10));
		loader.setDataAvailable(day(2021, 0, 5), day(2021, 0, 25));
		loader.setDataAvailable(day(2021, 0, 25), day(2021, 1, 5));
		assertEquals(List.of("2020-12-01..2021-01-31", "2021-02-01..2021-02-28"), loader.asked);

		// 15 January has its 09:00 task and the 22:00 "late" one; 28 February has one; March was
		// never loaded, so null.
		assertEquals(2, loader.getTasksForDay(day(2021, 0, 15)).getTasks(null).size());
		assertEquals(1, loader.getTasksForDay(day(2021, 1, 28)).getTasks(null).size());
		assertNull(loader.getTasksForDay(day(2021, 2, 1)));
	}

	@Test
	void tasksForATimeRangeIncludeTheStartExcludeTheEndAndPassTheFilter() throws Exception
	{
		Loader loader = new Loader();
		Date fifteenth = day(2021, 0, 15);
		loader.setDataAvailable(fifteenth, day(2021, 0, 16));
		// The range includes its start but not its end: ending exactly at 22:00 leaves out "late",
		// one second more takes it in.
		assertEquals(1, loader.getTasksForTime(fifteenth, (int) seconds(fifteenth, 9), (int) seconds(fifteenth, 22)).size());
		assertEquals(2, loader.getTasksForTime(fifteenth, (int) seconds(fifteenth, 9), (int) seconds(fifteenth, 22) + 1).size());

		// The filter is given each task's payload; only "late" passes across the whole day.
		loader.setFilter(task -> task.equals("late"));
		assertEquals(List.of("late"), List.of(loader.getTasksForTime(fifteenth, 0, Integer.MAX_VALUE).get(0).getTask()));
	}
}
