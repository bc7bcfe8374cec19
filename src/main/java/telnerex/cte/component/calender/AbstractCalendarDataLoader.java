/*
 * Keeps a per-year cache of day buckets for a calendar, loading tasks through the subclass's
 * loadTasks and serving them by day or by time slot. setDataAvailable calls loadAndPopulateCache
 * for a date range, which finds missing days, widens the range to whole months, creates empty
 * buckets and fills them from the loaded tasks. Buckets are held by soft references in Year arrays
 * indexed by day of year, while avoidGC keeps strong references to the most recently requested
 * range so those days stay cached.
 */
package telnerex.cte.component.calender;

import telnerex.cte.util.Logger;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractCalendarDataLoader<T> implements ICalendarDataLoader<T>
{
    /**
     * Calendar year mapped to that year's day buckets; entries are added by loadAndPopulateCache
     * and dropped only by clear.
     */
    Map<Integer, Year> calData = new Hashtable<Integer, Year>();

    public TasksForDay<T> getTasksForDay(Date day)
    {
        return findTasksForDay(day);
    }

    private TasksForDay<T> findTasksForDay(Date day)
    {
        Calendar cal = CalendarUtil.getDay(day);
        Year year = calData.get(cal.get(Calendar.YEAR));

        if (year == null)
            return null;
        // A null slot means the day was never loaded; a cleared soft reference also yields null,
        // so callers treat both as "not cached".
        SoftReference<TasksForDay> tasksRef = year.days[cal.get(Calendar.DAY_OF_YEAR)];
        if (tasksRef == null)
            return null;
        return tasksRef.get();
    }

    public Vector<CTask<T>> getTasksForTime(Date day, int from, int to)
    {
        TasksForDay<T> tasks = getTasksForDay(day);
        if (tasks == null || tasks.getTasks(filter) == null)
            return null;
        Vector<CTask<T>> taskForGivenTime = new Vector<CTask<T>>();
        for (CTask<T> task : tasks.getTasks(filter))
        {
            // Both bounds are in the units of CTask.getTime, which populateBuckets reads as epoch
            // seconds; from is inclusive and to exclusive.
            if (task.getTime() >= from && task.getTime() < to)
                taskForGivenTime.add(task);
        }
        return taskForGivenTime;
    }

    public synchronized void setDataAvailable(Date from, Date to) throws Exception
    {

        Logger.instance().println("from:" + from + " to:" + to);
        // Old strong references are released before loading so that only the newly requested days
        // are pinned.
        avoidGC.clear();
        loadAndPopulateCache(from, to);
        long dayMillis = 24 * 60 * 60 * 1000L;
        for (long fetchTime = from.getTime(); fetchTime < to.getTime(); fetchTime += dayMillis)
        {
            TasksForDay<T> days = getTasksForDay(new Date(fetchTime));
            // Holding each day strongly here stops the garbage collector from clearing its soft
            // reference while the range is in use.
            avoidGC.add(days);
        }

    }

    public synchronized void loadAndPopulateCache(Date from, Date to) throws Exception
    {
        boolean isLoadRequired = false;
        long dayMillis = 24 * 60 * 60 * 1000L;
        // Forward scan moves from to the first uncached day; the backward scan below moves to the
        // last one. If only the 15th of March is missing, from becomes the 15th and the whole of
        // March is loaded.
        for (long fetchTime = from.getTime(); fetchTime < to.getTime(); fetchTime += dayMillis)
        {
            TasksForDay<T> days = getTasksForDay(new Date(fetchTime));
            if (days == null)
            {
                from = new Date(fetchTime);
                isLoadRequired = true;
                break;
            }
        }

        for (long fetchTime = to.getTime(); fetchTime > from.getTime(); fetchTime -= dayMillis)
        {
            TasksForDay<T> days = getTasksForDay(new Date(fetchTime));
            if (days == null)
            {
                to = new Date(fetchTime);
                isLoadRequired = true;
                break;
            }
        }

        if (!isLoadRequired)
            return;

        Calendar startCal = CalendarUtil.getStartDayOfMonth(from);
        Calendar endCal = CalendarUtil.getEndDayOfMonth(to);

        Logger.instance().println("actual loading time from:" + startCal.getTime() + " to:" + endCal.getTime());

        Collection<CTask<T>> taskList = loadTasks(startCal.getTime(), endCal.getTime());
        // Every day in the widened range gets a fresh empty bucket, including days that were
        // already cached, so earlier tasks for those days are replaced by the reload.
        while (endCal.after(startCal))
        {
            Year year = calData.get(startCal.get(Calendar.YEAR));
            if (year == null)
            {
                year = new Year(startCal);
                calData.put(startCal.get(Calendar.YEAR), year);
            }
            year.days[startCal.get(Calendar.DAY_OF_YEAR)] = new SoftReference<TasksForDay>(new TasksForDay<T>());
            startCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        populateBuckets(taskList);
    }

    Vector avoidGC = new Vector();

    protected void populateBuckets(Collection<CTask<T>> taskList)
    {
        for (CTask<T> task : taskList)
        {
            // Task times are seconds, converted to milliseconds for Date.
            Date tmpDate = new Date(task.getTime() * 1000L);
            try
            {

                TasksForDay<T> days = findTasksForDay(tmpDate);
                days.addTask(task);
                days.setDisplayString(null);
            } catch (NullPointerException ne)
            {
                System.err.println("Not Found:" + tmpDate);
                ne.printStackTrace();
            }
        }
    }

    static class Year
    {
        /*
         * days in array
         */
        private SoftReference<TasksForDay>[] days;

        public Year(Calendar year)
        {
            // One extra slot lets DAY_OF_YEAR, which starts at 1, be used directly as the index;
            // slot 0 stays empty.
            days = new SoftReference[year.getMaximum(Calendar.DAY_OF_YEAR) + 1];
        }
    }

    private CalenderFilter filter;

    public void setFilter(CalenderFilter filter)
    {
        this.filter = filter;
        for (Year year : calData.values())
        {
            for (SoftReference<TasksForDay> tasksRef : year.days)
            {
                if (tasksRef == null || tasksRef.get() == null)
                    continue;
                // Clearing the cached display string makes each cached day recompute it under the
                // new filter.
                tasksRef.get().setDisplayString(null);

            }
        }
    }

    public synchronized void clear()
    {
        // avoidGC is left untouched, so pinned days survive in memory but are no longer reachable
        // through calData.
        calData.clear();

    }

}
