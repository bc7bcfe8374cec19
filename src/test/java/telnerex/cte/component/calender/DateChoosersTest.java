/*
 * Tests the month chooser panel and the popup calendar of a CalendarComboBox. The panel reports
 * the first of its month and tells listeners only about changes made through its controls. The
 * popup takes and returns epoch seconds cut to midnight, moves a month with Ctrl+Right, and
 * commits with Enter into the combo box text.
 */
package telnerex.cte.component.calender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;

import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import telnerex.cte.component.table.SwingDriver;
import telnerex.cte.util.DateUtilities;

class DateChoosersTest
{
	@Test
	void chooserPanelGivesTheFirstOfTheChosenMonthAndTellsOnlyUserChanges() throws Exception
	{
		// Month 4 is May; the day 15 is not kept, so getTime gives 1 May.
		CalendarChooserPanel panel = get(() -> new CalendarChooserPanel(2020, 4, 15));
		List<Calendar> told = new ArrayList<>();
		run(() -> panel.addTimeListener(told::add));
		assertEquals(new GregorianCalendar(2020, 4, 1).getTime(), get(panel::getTime).getTime());

		// Picking month index 7, August, through the combo box is a user change and tells the
		// listener once.
		run(() -> panel.monthComboBox.setSelectedIndex(7));
		assertEquals(1, told.size());
		assertEquals(new GregorianCalendar(2020, 7, 1).getTime(), told.get(0).getTime());

		// setTime from code tells no listener and is also cut to the first of its month.
		run(() -> panel.setTime(new GregorianCalendar(2019, 1, 3)));
		assertEquals(1, told.size());
		assertEquals(new GregorianCalendar(2019, 1, 1).getTime(), get(panel::getTime).getTime());
	}

	@Test
	void popupCalendarSetsReturnsAndCommitsADay() throws Exception
	{
		CalendarComboBox box = SwingDriver.show(get(() -> new CalendarComboBox(new GregorianCalendar(2021, 5, 9))));
		PopupCalendar popup = get(() -> new PopupCalendar(box, true));
		List<Calendar> told = new ArrayList<>();
		run(() -> {
			popup.addTimeListener(told::add);
			// Time is passed as epoch seconds; the 17:45 part is dropped.
			popup.setTime((int) (new GregorianCalendar(2020, 8, 13, 17, 45).getTimeInMillis() / 1000));
		});
		assertEquals(new GregorianCalendar(2020, 8, 13).getTimeInMillis() / 1000, (long) get(popup::getTime));
		// The grid text is tab separated: three empty cells, days 1 to 5, a line break, then 6.
		assertEquals("\t\t\t1\t2\t3\t4\t5\t\n\t6", get(popup::setCalendarString).substring(0, 16));

		run(() -> {
			popup.show(box, 0, box.getHeight());
			// Ctrl+Right moves 13 September to 13 October; Enter then commits that day to the
			// listener and to the combo box text.
			popup.popupTextArea.dispatchEvent(new KeyEvent(popup.popupTextArea, KeyEvent.KEY_RELEASED, 0,
					KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
			popup.popupTextArea.dispatchEvent(new KeyEvent(popup.popupTextArea, KeyEvent.KEY_RELEASED, 0, 0,
					KeyEvent.VK_ENTER, '\n'));
		});
		GregorianCalendar october13 = new GregorianCalendar(2020, 9, 13);
		assertEquals(october13.getTime(), told.get(0).getTime());
		SimpleDateFormat format = new SimpleDateFormat(DateUtilities.instance().getUserSpecificShortDateFormat());
		// The combo shows the committed day in the user's short date format.
		assertEquals(format.format(october13.getTime()), box.comboBoxTextField.getText());
		SwingDriver.disposeAll();
	}
}
