package telnerex.cte.component.events;

import java.util.Calendar;
import java.util.EventListener;

/**
 * Told when the date of a date chooser (CalendarChooserPanel, PopupCalendar) changes.
 */
public interface TimeListener extends EventListener {

    void timeChanged(Calendar time);
}
