/*
 * Turns hand-built XTimeZoneItem records into TimeZone objects through CVTimezone.getTimeZone and
 * checks each raw offset, daylight period and identity. It also checks how the Application
 * singleton behaves when no zones are loaded. summer() tests noon UTC on a date, so the answer
 * does not depend on the hour the clocks change. The test that changes the singleton's zone table
 * clears it again, because the singleton is shared.
 */
package telnerex.cte.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Time zones built from the host's records, and the hub's fallbacks for missing host parts. */
public class ApplicationTest
{
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static Application.XTimeZoneItem item(int id, int offsetHours, int flags, int dsMonth, int dsWeek, int stdMonth, int stdWeek)
	{
		Application.XTimeZoneItem item = new Application.XTimeZoneItem();
		item.id = id;
		item.tz_name = "Zone" + id;
		item.tz_stdName = "Standard" + id;
		// Offsets are stored as a day minus the offset in seconds. For -5 h that is 86400 + 18000
		// = 104400, and it reads back as a raw offset of -5 h.
		item.tz_offset = 24 * 3600 - offsetHours * 3600;
		item.ds_flags = flags;
		// Same encoding: 86400 − 3600 matches the one-hour savings expected of the eastern zone.
		item.ds_bias = 24 * 3600 - 3600;
		item.ds_month = dsMonth;
		item.ds_weekNo = dsWeek;
		// Minutes past midnight, 02:00 and 03:00; these do not affect checks made at noon.
		item.ds_minutes = 120;
		item.std_month = stdMonth;
		item.std_weekNo = stdWeek;
		item.std_minutes = 180;
		return item;
	}

	private static boolean summer(TimeZone zone, int month, int day)
	{
		GregorianCalendar noon = new GregorianCalendar(UTC);
		// Clearing removes the current time, so only the fields set next count.
		noon.clear();
		// Calendar months start at 0.
		noon.set(2024, month - 1, day, 12, 0);
		return zone.inDaylightTime(noon.getTime());
	}

	@Test
	void timeZoneRecordsBecomeZonesWithTheirDaylightRules()
	{
		// Second Sunday of March to the first Sunday of November (10 March, 3 November 2024).
		TimeZone east = CVTimezone.getTimeZone(item(7, -5, 1, 3, 2, 11, 1));
		// The encoded -5 h comes out as -18000000 ms.
		assertEquals(-5 * 3600000, east.getRawOffset());
		assertFalse(summer(east, 3, 9));
		assertTrue(summer(east, 3, 10));
		// 2 November is still before the first Sunday, 3 November.
		assertTrue(summer(east, 11, 2));
		assertFalse(summer(east, 11, 4));
		assertEquals(3600000, east.getDSTSavings());
		// Week 5: the last Sunday of March and of October (31 March, 27 October 2024).
		TimeZone west = CVTimezone.getTimeZone(item(8, 1, 1, 3, 5, 10, 5));
		assertFalse(summer(west, 3, 30));
		assertTrue(summer(west, 3, 31));
		// 28 October is the day after the last Sunday of October.
		assertFalse(summer(west, 10, 28));
		// A flags value of 0 gives a zone with no daylight time, even though months and weeks are
		// set.
		TimeZone plain = CVTimezone.getTimeZone(item(9, 3, 0, 3, 5, 10, 5));
		assertFalse(plain.useDaylightTime());
		assertEquals("Zone9", plain.toString());
		assertEquals("Standard9", ((CVTimezone) plain).getTimeZoneStdName());
		assertEquals(9, ((CVTimezone) plain).getTZId());
	}

	@Test
	void unknownZonesAndAbsentHostClassesFallBack()
	{
		Application app = Application.instance();
		// With no zones loaded, the list holds only the comm-server zone, which also stands in for
		// GMT.
		assertEquals(Collections.singletonList(Application.commServerTimeZone), app.getTimezoneList());
		assertSame(Application.commServerTimeZone, app.getGMTTimzone());
		assertEquals(0, app.getCSTimezoneId());
		TimeZone zone = CVTimezone.getTimeZone(item(Application.GMT_ID, 0, 0, 0, 0, 0, 0));
		// A zone stored under GMT_ID takes over from the fallback.
		app.getTimezones().put(Application.GMT_ID, zone);
		assertSame(zone, app.getGMTTimzone());
		// Clears the table again so later tests see the empty state.
		app.getTimezones().clear();
		// A missing mail-settings part throws, while a missing browse bean gives null.
		assertThrows(UnsupportedOperationException.class, app::getMailSettings);
		assertEquals(null, app.getClientBrowseActionBean());
	}
}
