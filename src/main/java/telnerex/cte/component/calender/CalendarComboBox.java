package telnerex.cte.component.calender;

import telnerex.cte.component.events.TimeListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A date field with a drop-down month (PopupCalendar). The popup shares this box's day and text
 * field: it shows the day in the field and changes the day in place.
 */
public class CalendarComboBox extends JPanel {

	/** The chosen day (shared with the popup). */
	Calendar theday;
	/** Shows the chosen day (written by the popup). */
	JTextArea comboBoxTextField = new JTextArea(1, 10);

	private final BasicArrowButton arrow = new BasicArrowButton(BasicArrowButton.SOUTH);
	private final PopupCalendar popup;

	public CalendarComboBox(Calendar day) {
		super(new BorderLayout());
		theday = day;
		comboBoxTextField.setEditable(false);
		add(comboBoxTextField, BorderLayout.CENTER);
		add(arrow, BorderLayout.EAST);
		popup = new PopupCalendar(this);
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popup.show(CalendarComboBox.this, 0, getHeight());
			}
		});
	}

	public Calendar getTime() {
		return theday;
	}

	public void setTime(Calendar day) {
		theday = day;
		popup.setTime(day);
	}

	/** Told when a day is chosen in the popup. */
	public void addTimeListener(TimeListener listener) {
		popup.addTimeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		comboBoxTextField.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}
}
