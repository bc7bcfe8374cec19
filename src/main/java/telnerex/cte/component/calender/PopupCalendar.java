/*
 * Shows a month as a tab-separated text grid in a popup under a date combo box, and lets the user
 * pick a day with the mouse or the keyboard. The popup edits the Calendar theday, which is taken
 * from the combo box at construction or replaced through setTime. setCalendarString rebuilds the
 * grid and records the text offsets that keyboard moves and month rollovers rely on. Moving the
 * selection or using the arrow buttons changes only theday and the popup text. A grid mouse
 * release, Enter or the Today button commits: setTextAreas writes the date into the combo box
 * field and fires a "time" property change, then each TimeListener receives theday and the popup
 * hides.
 */
package telnerex.cte.component.calender;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.events.TimeListener;
import telnerex.cte.util.DateUtilities;
import telnerex.cte.util.RuntimeContext;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.BadLocationException;

public class PopupCalendar extends JPopupMenu
{
	private static final String prefix = "cte.component.PopupCalendar.";	
	private static final Font TEXT_AREA_FONT = new Font("Dialog", Font.PLAIN, 12);
	CalendarComboBox calendarComboBox;
	JButton todayButton = new JButton(CteStringBank.Today.getI18n());
	JPanel popupPanel = new JPanel();
	BasicArrowButton leftButton = new BasicArrowButton(BasicArrowButton.WEST);	
	JButton popupLabel = new JButton();
	BasicArrowButton rightButton = new BasicArrowButton(BasicArrowButton.EAST);
	JTextArea popupTextArea = new JTextArea(7, 16);
	JPanel popupPanel3 = new JPanel();	
	JPanel popupPanel2 = new JPanel();		
	/**
	 * Blank header cell above the empty first column that each grid row begins with, so the seven
	 * day names line up with the day numbers.
	 */
	JLabel space = new JLabel("");
	JLabel Sun = new JLabel(CteStringBank.S.getI18n());
	JLabel Mon = new JLabel(CteStringBank.M.getI18n());
	JLabel Tue = new JLabel(CteStringBank.T.getI18n());
	JLabel Wen = new JLabel(CteStringBank.W.getI18n());
	JLabel Thu = new JLabel(CteStringBank.T.getI18n());
	JLabel Fri = new JLabel(CteStringBank.F.getI18n());
	JLabel Sat = new JLabel(CteStringBank.S.getI18n());
	JPanel todayPanel = new JPanel();
	EtchedBorder dBorder = new EtchedBorder();
	SimpleDateFormat dateFormat1 = null;
	SimpleDateFormat dateFormat2 = null;
	/**
	 * Date being edited; month navigation and selection change it in place, and it is the combo
	 * box's own object until setTime replaces it.
	 */
	Calendar theday;
	JTextArea comboBoxTextField;     	
	/**
	 * Notified with theday after each commit, in the order they were added; addTimeListener drops
	 * nulls.
	 */
	Vector<TimeListener> listeners = new Vector<TimeListener>();
	/**
	 * Text offset of the first day number, equal to the number of tabs written before it.
	 */
	private int textStartPosition;
	/**
	 * Length of the grid text from the first day number to its end; added to textStartPosition it
	 * gives the full text length, which doAdjustment uses to spot a move past the last day.
	 */
	private int trimmedTextSize;
	/**
	 * When true, setTime zeroes the hour, minute and second of each calendar it receives.
	 */
	private boolean isTimeResetToStartTime = false;
	
	/**
	 * Constructor
	 * 
	 * @param calendarComboBox
	 */
	public PopupCalendar(CalendarComboBox calendarComboBox)
	{
		this(calendarComboBox, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param calendarComboBox
	 * @param isTimeResetToStartTime
	 */
	public PopupCalendar(CalendarComboBox calendarComboBox, boolean isTimeResetToStartTime)
	{
		this.calendarComboBox = calendarComboBox;
		this.isTimeResetToStartTime = isTimeResetToStartTime;
		// Keeps the combo box's own Calendar and text field, so the date and text set here show up
		// there without copying.
		theday = this.calendarComboBox.theday;
		comboBoxTextField = this.calendarComboBox.comboBoxTextField;

        Locale loggedInLocale = RuntimeContext.instance().getLoggedInLocale();
		// These are two formatters with the same pattern. Both follow the time zone set in setTime;
		// dateFormat1 fills the combo box field.
		dateFormat1 = new SimpleDateFormat(DateUtilities.instance().
				getUserSpecificShortDateFormat(), loggedInLocale);
		dateFormat2 = new SimpleDateFormat(DateUtilities.instance().
				getUserSpecificShortDateFormat(), loggedInLocale);

		// North holds the month navigation row above the weekday header, Center holds the day grid
		// and South holds the Today button.
		setLayout(new BorderLayout(0, 0));
		popupPanel2.setLayout(new BorderLayout(0, 0));
		popupPanel.setLayout(new BorderLayout(0, 0));
		popupPanel.add("West", leftButton);
		popupLabel.setBorder(dBorder);
		popupLabel.setHorizontalAlignment(SwingConstants.CENTER);
		popupPanel.add("Center", popupLabel);
		popupPanel.add("East", rightButton);
		popupPanel2.add("North", popupPanel);
		popupPanel3.setLayout(new GridLayout());
		popupPanel3.setBorder(BorderFactory.createEmptyBorder(0,1,0,0));
		popupPanel3.add(space);
		popupPanel3.add(Sun);
		popupPanel3.add(Mon);
		popupPanel3.add(Tue);
		popupPanel3.add(Wen);
		popupPanel3.add(Thu);
		popupPanel3.add(Fri);
		popupPanel3.add(Sat);     	
		popupPanel2.add("South", popupPanel3);          
		add("North", popupPanel2);
		popupTextArea.setEditable(false);
		popupTextArea.setTabSize(2);
		popupTextArea.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		popupTextArea.setFont(TEXT_AREA_FONT);
		add("Center", popupTextArea);
		todayButton.setHorizontalAlignment(SwingConstants.CENTER);
		todayPanel.add(todayButton);     	
		add("South", todayPanel);        	

		// A single Mouse instance dispatches by event source; popupLabel is registered, but Mouse
		// has no branch for it, so its events do nothing.
		Mouse mouse = new Mouse();
		popupTextArea.addMouseListener(mouse);
		todayButton.addMouseListener(mouse);
		leftButton.addMouseListener(mouse);
		rightButton.addMouseListener(mouse);
		popupLabel.addMouseListener(mouse);

		// Arrow keys, Enter and Escape are acted on at key release; Escape is also handled at key
		// press, so the popup hides as soon as the key goes down.
		class CompKeyAdapter extends KeyAdapter
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				moveFocus(e);
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					moveFocus(e);
				}
			}
		}
		CompKeyAdapter compKeyAdapter = new CompKeyAdapter();

		todayButton.addKeyListener(compKeyAdapter);
		popupTextArea.addKeyListener(compKeyAdapter);
		rightButton.addKeyListener(compKeyAdapter);
		leftButton.addKeyListener(compKeyAdapter);
		this.addKeyListener(compKeyAdapter);

		// Fills both the combo field and the grid once; it also hides the popup, so the popup
		// starts closed.
		setTextAreas();
		setRequestFocusEnabled(false);
	}
	
	/**
	 * Moves the selection from the current selection start, using the tab and newline layout of
	 * setCalendarString. doAdjustment turns a step past either end into a month change before
	 * setSelectedPosition selects the day and applies it.
	 */
	private void move(int direction)
	{
		int position = popupTextArea.getSelectionStart();
		switch (direction)
		{
			case KeyEvent.VK_RIGHT:
				try
				{
					// Steps over a newline at the selection start onto the next row; getText at
					// the end of the text throws, which is ignored.
					String str = popupTextArea.getText(position, 1);
					Character t = str.charAt(0);
					if (t.charValue() == '\n')
					{
						position++;
					}
				}
				catch (Exception exception)
				{
					// If we get an exception here that's ok.
				}
				position = doAdjustment(position);
				setSelectedPosition(position);
				break;
			case KeyEvent.VK_LEFT:
				// Three back from a day's start lands on or before the previous number. For
				// "\t5\t6" with 6 selected, it hits the tab before 5 and setSelectedPosition moves
				// right onto 5; for "\t12\t13" it hits the 1 of 12, which is selected whole.
				position = position-3;
				// Jump over \n
				if (isChar(position, '\n'))
				{
					position = position - 1;
				}
				// Jump over the \t just before the \n
				if (isChar(position,'\t') && isChar(position + 1,'\n'))
				{
					position = position - 1;
				}
				position = doAdjustment(position);
				setSelectedPosition(position);
				break;
			case KeyEvent.VK_UP:
				position = position - 1;
				position = doAdjustment(position);
				setSelectedPosition(position);
				break;
			case KeyEvent.VK_DOWN:
				position = position - 1;
				position = doAdjustment(position);
				setSelectedPosition(position);
				break;
		}
	}

	/**
	 * Maps a key to an action: Escape hides, Ctrl+Left and Ctrl+Right change the month, plain
	 * arrows move the selection through move, and Enter commits as a grid mouse release would.
	 */
	private void moveFocus(KeyEvent keyEvent)
	{
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			setVisible(false);
			// Clearing the key code means the checks below, and any later listener reading this
			// event, no longer see Escape.
			keyEvent.setKeyCode(KeyEvent.VK_UNDEFINED);
		}
		if (keyEvent.getKeyCode() == KeyEvent.VK_LEFT)
		{
			if ((keyEvent.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
			{
				leftButton_mouseClicked(null);
			}
			else
			{
				move(KeyEvent.VK_LEFT);
			}
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			if ((keyEvent.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
			{
				rightButton_mouseClicked(null);
			}
			else
			{
				move(KeyEvent.VK_RIGHT);
			}
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_UP)
		{
			move(KeyEvent.VK_UP);
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN)
		{
			move(KeyEvent.VK_DOWN);
		}
		else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
		{
			popupTextArea_mouseReleased(null);
		}
	}

	/**
	 * Commits theday to the combo field, refreshes the popup and hides it. The property change
	 * passes 0 as the old value, and JComponent fires int changes only when the values differ, so
	 * a time of 0 seconds sends no event.
	 */
	void setTextAreas()
	{
		comboBoxTextField.setText(dateFormat1.format(theday.getTime()));
		setPopupTextAreas();
		setVisible(false);
		firePropertyChange("time", 0, (int) (theday.getTimeInMillis()/1000));
	}

	/**
	 * Rebuilds the grid for theday's month, which also resets textStartPosition and
	 * trimmedTextSize, then selects theday's day number.
	 */
	void setPopupTextAreas()
	{
        popupLabel.setText(dateFormat2.format(theday.getTime()));
		popupTextArea.setText(setCalendarString());
		popupTextArea_setFocus();
	}

	/**
	 * Focus goes to the grid when the popup shows, and back to the combo field when a visible
	 * popup hides; hiding an already hidden popup leaves focus alone.
	 */
	public void setVisible(boolean b)
	{
		boolean old = super.isVisible();

		super.setVisible(b);
		if (b == true)
		{
			popupTextArea.requestFocus();
		}
		else if (old == true)
		{
			calendarComboBox.comboBoxTextField.requestFocus();
		}
	}

	/**
	 * Keeps keyboard traversal from landing on the popup itself.
	 */
	public boolean isFocusTraversable()
	{
		return false;
	}

	//--------------------------------------------------------------------------

	//-- This class handles all mouse events from child components
	class Mouse extends MouseAdapter
	{
		/**
		 * Button clicks go to their handlers; the grid works through press and release instead, so
		 * a click on it does nothing here.
		 */
		public void mouseClicked(MouseEvent e)
		{
			Object src = e.getSource();

			if (src == todayButton)
			{
				todayButton_mouseClicked(e);
			}
			else if (src == leftButton)
			{
				leftButton_mouseClicked(e);
			}
			else if (src == rightButton)
			{
				rightButton_mouseClicked(e);
			}

		}

		public void mousePressed(MouseEvent e)
		{

			if (e.getSource() == popupTextArea)
			{
				popupTextArea_mousePressed(e);
			}
		}

		public void mouseReleased(MouseEvent e)
		{

			if (e.getSource() == popupTextArea)
			{
				popupTextArea_mouseReleased(e);
			}
		}
	}

	/**
	 * Copies today's year, month and date, taken in theday's time zone, into theday, leaving its
	 * time of day unchanged, then commits as a grid release does.
	 */
	void todayButton_mouseClicked(MouseEvent e)
	{
		Locale loggedInLocale = RuntimeContext.instance().getLoggedInLocale();
		GregorianCalendar gregorianCalendar = new GregorianCalendar(theday.getTimeZone(), loggedInLocale);
		theday.set(gregorianCalendar.get(Calendar.YEAR),
					 gregorianCalendar.get(Calendar.MONTH),
					 gregorianCalendar.get(Calendar.DATE));
		setTextAreas();
		
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.elementAt(i).timeChanged(theday);
		}
		setVisible(false);
	}

	/**
	 * Calendar.add keeps the day of month where it can and clamps it otherwise, e.g. March 31
	 * minus one month gives the last day of February. Only the popup is redrawn; the combo field
	 * waits for a commit.
	 */
	void leftButton_mouseClicked(MouseEvent e)
	{
		theday.add(Calendar.MONTH, -1);
		setPopupTextAreas();
	}

	void rightButton_mouseClicked(MouseEvent e)
	{
		theday.add(Calendar.MONTH, +1);
		setPopupTextAreas();
	}

	/**
	 * Scans the grid text for theday's day number, as one or two characters, and selects the first
	 * match. Days appear in rising order with tabs between them, so the first match is the day
	 * itself; "1\t2" never matches 12. Offsets past the text end throw BadLocationException and
	 * are skipped.
	 */
	void popupTextArea_setFocus()
	{
		for (int i = 0; i < 100; i++)
		{
			try
			{
				if (theday.get(Calendar.DATE) < 10)
				{
					String str = popupTextArea.getText(i, 1);
					if (str.equals(String.valueOf(theday.get(Calendar.DATE))))
					{
						popupTextArea.setSelectionStart(i);
						popupTextArea.setSelectionEnd(i + 1);
						break;
					}
				}
				else if (theday.get(Calendar.DATE) >= 10)
				{
					String s1 = popupTextArea.getText(i, 2);
					if (s1.equals(String.valueOf(theday.get(Calendar.DATE))))
					{
						popupTextArea.setSelectionStart(i);
						popupTextArea.setSelectionEnd(i + 2);
						break;
					}
				}
			}
			catch (BadLocationException e)
			{
				// If invalid location, just move on.
			}
		}
	}

	/**
	 * Writes the month as text. Every cell is followed by a tab, each row starts with a newline
	 * and an empty cell, and row columns 1 to 7 run Sunday to Saturday. The loop index i counts
	 * half-cells: odd i writes a tab, i divisible by 16 writes a newline, and any other even i
	 * writes the next day number in column (i mod 16) / 2.
	 */
	String setCalendarString()
	{
		StringBuffer str = new StringBuffer();
		Locale loggedInLocale = RuntimeContext.instance().getLoggedInLocale();
		GregorianCalendar gregorianCalendar = new GregorianCalendar(theday.getTimeZone(), loggedInLocale);
		gregorianCalendar.set(theday.get(Calendar.YEAR),theday.get(Calendar.MONTH),1);

		int daysInMonth = theday.getActualMaximum(Calendar.DATE);
		int startDay = gregorianCalendar.get(Calendar.DAY_OF_WEEK);

		// Insert number of tabs for offset
		for (int i = 0 ; i < startDay ; i++)
		{
			str.append('\t');		
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so startDay tabs leave the empty
		// first column plus startDay - 1 blank day columns, and the first number starts at offset
		// startDay.
		this.textStartPosition = startDay;
		
		// Now we insert the days of the month
		int totalCells = 2 * startDay;
		for(int counter = 0 , i=totalCells ;counter < daysInMonth;i++)
		{
			if(i%2==1)
			{
				str.append('\t');
				continue;
			}
			if(i%16==0)
			{
				str.append('\n');
			}
			else
			{
				counter++;
				str.append(counter);
			}
		}
		// trim drops the leading tabs; the text always ends on a digit, so nothing is trimmed at
		// the end.
		this.trimmedTextSize = str.toString().trim().length();
		return str.toString();
	}

	void popupTextArea_mousePressed(MouseEvent e)
	{
		// viewToModel gives the caret offset nearest the pointer; one less is the character to its
		// left, which setSelectedPosition resolves to a day.
		int position = popupTextArea.viewToModel(e.getPoint()) - 1;
		setSelectedPosition(position);
	}
	
	/**
	 * Selects the one- or two-digit number at or next to a text offset and copies it into theday's
	 * day of month. A non-tab offset is taken as part of the number; on a tab, the right neighbour
	 * is tried first, then the left. Negative offsets, offsets outside the text and selections
	 * that do not parse, such as one that takes in a newline, leave theday unchanged.
	 */
	private void setSelectedPosition(int position)
	{
		if (position < 0)
		{
			return;
		}
		try
		{
			if (!(popupTextArea.getText(position, 1).equals("\t")))
			{
				if (!(popupTextArea.getText(position - 1, 1).equals("\t")))
				{
					popupTextArea.setSelectionStart(position - 1);
					popupTextArea.setSelectionEnd(position + 1);
				}
				else
				{
					popupTextArea.setSelectionStart(position);
					if (!(popupTextArea.getText(position + 1, 1).equals("\t")))
					{
						popupTextArea.setSelectionEnd(position + 2);
					}
					else
					{
						popupTextArea.setSelectionEnd(position + 1);
					}
				}
				// Only the date changes; year, month and time of day stay as they were.
				theday.set(theday.get(Calendar.YEAR),theday.get(Calendar.MONTH),
						Integer.parseInt(popupTextArea.getSelectedText()));
			}
			else if(!(popupTextArea.getText(position+1,1).equals("\t")))
			{
				position = position + 1;
				if (!(popupTextArea.getText(position - 1, 1).equals("\t")))
				{
					popupTextArea.setSelectionStart(position - 1);
					popupTextArea.setSelectionEnd(position + 1);
				}
				else
				{
					popupTextArea.setSelectionStart(position);
					if (!(popupTextArea.getText(position + 1, 1).equals("\t")))
					{
						popupTextArea.setSelectionEnd(position + 2);
					}
					else
					{
						popupTextArea.setSelectionEnd(position + 1);
					}
				}
				theday.set(theday.get(Calendar.YEAR),theday.get(Calendar.MONTH),
						Integer.parseInt(popupTextArea.getSelectedText()));
			}
			else if(!(popupTextArea.getText(position-1,1).equals("\t")))
			{
				position = position - 1;
				if (!(popupTextArea.getText(position - 1, 1).equals("\t")))
				{
					popupTextArea.setSelectionStart(position - 1);
					popupTextArea.setSelectionEnd(position + 1);
				}	
				else
				{
					popupTextArea.setSelectionStart(position);
					if (!(popupTextArea.getText(position + 1, 1).equals("\t")))
					{
						popupTextArea.setSelectionEnd(position + 2);
					}
					else
					{
						popupTextArea.setSelectionEnd(position + 1);
					}
				}
				theday.set(theday.get(Calendar.YEAR),theday.get(Calendar.MONTH),
						Integer.parseInt(popupTextArea.getSelectedText()));
			}
		}
		catch (BadLocationException | NumberFormatException e)
		{
			return;
		}
	}

	/**
	 * Commits; Enter also calls this with a null event, which is never read.
	 */
	void popupTextArea_mouseReleased(MouseEvent e)
	{
		setTextAreas();
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.elementAt(i).timeChanged(theday);
		}
		setVisible(false);
	}

	public void addTimeListener(TimeListener l)
	{
		if (l != null)
		{
			listeners.addElement(l);
		}
	}
	
	public void setTime(int time)
	{
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		// Multiplying by 1000L keeps the seconds-to-milliseconds step in long arithmetic; the
		// calendar uses the default time zone and locale.
		gregorianCalendar.setTime(new Date(time*1000L));
		setTime(gregorianCalendar);	
	}
	
	public int getTime()
	{
		// Truncates to whole seconds and casts to int, the same unit that setTime(int) takes.
		return (int)(theday.getTimeInMillis()/1000);
	}

	/**
	 * Replaces theday with the given calendar, so later edits go to it; both formatters take its
	 * time zone, so the combo field and the label show the date in that zone.
	 */
	public void setTime(Calendar cal)
	{
		this.theday = cal;
		dateFormat1.setTimeZone(theday.getTimeZone());
		dateFormat2.setTimeZone(theday.getTimeZone());
		if (isTimeResetToStartTime)
		{
			theday.set(Calendar.HOUR_OF_DAY, 0);
	        theday.set(Calendar.MINUTE, 0);
	        theday.set(Calendar.SECOND, 0);
		}
		setTextAreas();
	}
	
	/**
	 * A position past the end of the text moves to the next month and its first day. A position
	 * more than one before the first number moves to the previous month and the last digit of its
	 * last day. The month change rebuilds the grid before the fields are read, so the returned
	 * offset lies in the new month's text.
	 */
	private int doAdjustment(int position)
	{
		if (position > this.textStartPosition + trimmedTextSize)
		{
			rightButton_mouseClicked(null);
			position = this.textStartPosition;
		}
		else if (position < this.textStartPosition - 1)
		{
			leftButton_mouseClicked(null);
			position = this.textStartPosition + trimmedTextSize - 1;
		}
		return position;
	}
	
	public boolean isChar(int pos, char ch)
	{
		// Any failure, such as an offset outside the text, counts as no match.
		try
		{
			if (popupTextArea.getText(pos, 1).charAt(0) != ch)
			{
				return false;
			}
			return true;
		}
		catch (Exception exception)
		{
			return false;
		}
	}
	
	public void cancel()
	{
		setVisible(false);
	}
}
