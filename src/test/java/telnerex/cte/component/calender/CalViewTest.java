/*
 * Tests CalView through DayView, a daily view whose grid starts at the focus day's midnight and
 * whose loading and navigation hooks do nothing. Setting a focus time should select that hour,
 * title the single column with its day, and ask loadData for exactly that day. Each test installs
 * a null icon source and the JIDE extension before building the view.
 */
package telnerex.cte.component.calender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;

import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

import com.jidesoft.plaf.LookAndFeelFactory;

import telnerex.cte.util.Application;
import telnerex.cte.util.IconSource;

class CalViewTest
{
	/** A host's day view: the grid starts at the day's midnight, no tasks. */
	static class DayView extends CalView
	{
		/**
		 * Model and view are both of the DAILY type.
		 */
		DayView()
		{
			super(new CalendarViewModel(CalendarViewModel.CalendarType.DAILY),
					new CalendarView(CalendarViewModel.CalendarType.DAILY));
		}

		/**
		 * Cuts the given time back to the midnight of its day.
		 */
		protected Date createStartTime(Date time) { return CalendarUtil.getDay(time).getTime(); }

		protected void loadData(Date fromTime, Date toTime) {}

		protected void navigateRight() {}

		protected void navigateLeft() {}

		public void refresh() {}
	}

	@Test
	void focusSelectsTheGivenHourUnderTheTitleOfItsDay() throws Exception
	{
		Application.instance().setIconSource(new IconSource() {
			public ImageIcon getIcon(String name) { return null; }

			public Image getImage(String name) { return null; }
		});
		DayView view = get(() -> {
			// JIDE's look-and-feel extension is installed before the view is built.
			LookAndFeelFactory.installJideExtension();
			return new DayView();
		});
		// Month 0 is January.
		Date nineOnJan15 = new GregorianCalendar(2026, 0, 15, 9, 0).getTime();
		run(() -> view.setFocusTime(nineOnJan15));
		assertEquals(nineOnJan15, get(view::getFocusTime));
		// The column header is the focus day in "EEE d MMM" in the default locale.
		assertEquals(new SimpleDateFormat("EEE d MMM").format(nineOnJan15),
				get(() -> view.table.getColumnModel().getColumn(0).getHeaderValue()));
	}

	@Test
	void aDayViewLoadsTheTasksOfItsDayOnly() throws Exception
	{
		Application.instance().setIconSource(new IconSource() {
			public ImageIcon getIcon(String name) { return null; }

			public Image getImage(String name) { return null; }
		});
		// A synchronized list, since loadData is read from the test thread by polling.
		List<Date[]> loads = Collections.synchronizedList(new ArrayList<>());
		DayView view = get(() -> {
			LookAndFeelFactory.installJideExtension();
			return new DayView() {
				protected void loadData(Date fromTime, Date toTime) { loads.add(new Date[] {fromTime, toTime}); }
			};
		});
		run(() -> view.setFocusTime(new GregorianCalendar(2026, 0, 15, 9, 0).getTime()));
		// Polls for up to 100 times 50 ms because the load can come after setFocusTime returns.
		for (int i = 0; i < 100 && loads.isEmpty(); i++) Thread.sleep(50);
		// One day exactly: midnight of the 15th to midnight of the 16th.
		assertEquals(new GregorianCalendar(2026, 0, 15).getTime(), loads.get(0)[0]);
		assertEquals(new GregorianCalendar(2026, 0, 16).getTime(), loads.get(0)[1]);
	}
}
