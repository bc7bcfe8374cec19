package telnerex.cte.component;

import telnerex.cte.CteStringBank;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Spinner-style panel for whole numbers: a NumericTextField with increment and decrement buttons
 * and an optional unit label. Steps follow the incremental mode (LINEAR, MULTIPLY or DIVISIBLE)
 * and are clamped to the field's range. Each change fires an "intValue" property change and
 * notifies the action listeners.
 */
public
final class JNumericTextField extends JPanel implements ActionListener,
    KeyListener, NumericTextField.FocusLostListener
{

    private int incrementalValue = 1;
    NumericTextField nField ;
    public JNumericTextField(String initialText,
                             NumericDocument doc, int behavior)
    {
        // Builds the field through the three-argument constructor first, so nField exists before
        // setBehavior.
        this(initialText, doc, null);
        this.behavior = behavior;
        nField.setBehavior(behavior);
    }

    public JNumericTextField(String initialText, NumericDocument doc)
    {
        this(initialText, doc, null);
    }

    public JNumericTextField(String instr, NumericDocument doc, String unit)
    {
        super();
        setLayout(new BorderLayout(1,1));
        nField = new NumericTextField(instr, doc);
        add(nField, BorderLayout.CENTER);
        JPanel bPanel = new JPanel();
        bPanel.setLayout(new GridLayout(0, 1));
        bPanel.add(incrButton);
        bPanel.add(decrButton);
        // Non-opaque panels let the parent's background show around the field and buttons.
        setOpaque(false);
        bPanel.setOpaque(false);
        // Without a unit the buttons sit directly to the east. With a unit they share an east
        // panel, with the buttons to the west and the label to the east.
        if(unit==null){
            add(bPanel, BorderLayout.EAST);
        }else{
            JPanel panel=new JPanel(new BorderLayout(2,2));
            panel.add(bPanel, BorderLayout.WEST);
            unitLabel.setOpaque(false);
            panel.add(unitLabel, BorderLayout.EAST);
            setUnit(unit);
            add(panel, BorderLayout.EAST);
            panel.setOpaque(false);
        }
        incrButton.setActionCommand(incr);
        decrButton.setActionCommand(decr);
        incrButton.addActionListener(this);
        decrButton.addActionListener(this);
        nField.addKeyListener(this);
        nField.addFocusLostListener(this);
        // Sizes the field to the digit count of the maximum, e.g. 10 columns for 2147483647. The
        // columns constructor overrides this afterwards.
        nField.setColumns(String.valueOf(doc.getMaxValue()).length());
        // Matches the button column's height to the field, so the buttons do not make the row
        // taller.
        bPanel.setPreferredSize(new Dimension(bPanel.
                                              getPreferredSize().width,
                                              nField.getPreferredSize().height));

        bPanel.setMinimumSize(new Dimension(30, 18));
    }
    public JNumericTextField(int instr, NumericDocument doc, int behavior)
    {
        this(String.valueOf(instr), doc, null);
        this.behavior = behavior;
        nField.setBehavior(behavior);
    }
    public JNumericTextField(String instr, int columns, NumericDocument doc){
        this(instr, doc);
        nField.setColumns(columns);
    }
    public void setEditable(boolean flag)
    {
        nField.setEditable(flag);
    }

    public void lostFocus()
    {
        // Blank text sends nothing.
        if (nField != null && nField.getText() != null &&
            nField.getText().trim().length() > 0)
        {
            // The old value is always 0, so a field holding 0 fires no property change, because
            // equal old and new values are dropped. Text that is not an int counts as 0.
            firePropertyChange("intValue", 0, getInt());
            triggerActionEvent();
        }
    }

    public final void actionPerformed(ActionEvent e)
    {
        if (incr.equals(e.getActionCommand()))
        {
            long data = 0;
            // Blank text, or a value below the minimum, jumps to the minimum instead of stepping.
            if (!nField.getText().trim().equals("") &&
                ( (nField.getMinValue()<= nField.getIntValue())))
            {
                // The step depends on the incremental mode; only the top is clamped here.
                data =getNextIncrementedValue();
                if (data > nField.getMaxValue())
                {
                    data = nField.getMaxValue();
                }
            }
            else
            {
                data = nField.getMinValue();
            }
            // setIntValue fires the "intValue" property change with the previous value.
            setIntValue( (int) data);
            checkList();
        }
        else if (decr.equals(e.getActionCommand()))
        {
            long data = 0;
            // Only blank text resets to the minimum; other text is stepped and clamped at the
            // bottom.
            if (nField.getText().trim().equals(""))
            {
                data = nField.getMinValue();
            }
            else
            {
                data =getNextDecrementedValue();
                if (data < nField.getMinValue())
                {
                    data = nField.getMinValue();
                }
            }
            setIntValue( (int) data);
            checkList();
        }
        triggerActionEvent();
    }

    public JNumericTextField()
    {
        // The default range is 1 to Integer.MAX_VALUE.
        this("", new NumericDocument( (long) 1, (long) Integer.MAX_VALUE));
    }
    public void disableTimer()
    {
        incrButton.disbleTimer();
        decrButton.disbleTimer();
    }
    private String errorStr;

    public void setErrorPopupString(String errorStr){
        this.errorStr = errorStr;
    }
    /**
     * Checks if the field holds an invalid value; with AUTO_POPUP_ERROR
     * behavior an error message is shown and focus is requested.
     * @return True if the value is invalid and false if not.
     */
    public boolean isInvalidValue()
    {
        // Unlike the other panels, focus is requested only with AUTO_POPUP_ERROR.
        boolean invalid = nField.isInvalidValue();
        if (invalid)
        {
            if (behavior == AUTO_POPUP_ERROR)
            {
                // A string set through setErrorPopupString replaces the default message.
                if(errorStr != null)
                {
                    Utilities.showErrorMessage(errorStr);
                }
                else
                {
                    Utilities.showErrorMessage(CteStringBank.
                                               Please_enter_valid_value6.getI18n());
                }
                requestFocus();
            }
        }
        return invalid;
    }

    StickyButton incrButton = new StickyButton(SwingConstants.NORTH);
    StickyButton decrButton = new StickyButton(SwingConstants.SOUTH);

    private static final String incr = "INCR";
    private static final String decr = "DECR";

    /**
     * Indicates that if invalid values are entered then the field should be
     * automatically reset to the last valid value.
     */
    public static final int AUTO_RESET_TO_LAST_VALID = 0;
    /**
     * Indicates that if invalid values are entered then the field should
     * automatically popup an error message dialog so the user can correct
     * the invalid value.
     */
    public static final int AUTO_POPUP_ERROR = 1;
    /**
     * Indicates that if invalid values are entered then the field should NOT
     * be reset automatically.
     */
    public static final int RETURN_ERROR = 2;
    int behavior = AUTO_RESET_TO_LAST_VALID;

    public int getInt()
    {
        try
        {
            // Returns 0 for blank or unparseable text, so 0 cannot tell empty text from a real
            // zero.
            return (new Integer(nField.getText())).intValue();
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    /**
     * Sets the text field value to the given integer value.
     * @param value The integer value to set.
     */
    public void setInt(int value)
    {
        setText(Integer.toString(value));
    }

    public long getLong()
    {
        return new Long(nField.getText()).longValue();
    }
    /**
     * Sets the text field value to the given long value, truncated to an int.
     * @param value The value to set.
     */
    public void setLong(long value)
    {
        // The cast keeps only the low 32 bits, e.g. 4294967301 becomes 5.
        setText(Integer.toString( (int) value));
    }
    /**
     * Sets the text field value to the given String.
     * @param str The String value to set.
     */
    public void setText(String str)
    {
        nField.setText(str);

    }
    /**
     * @see telnerex.cte.component.NumericTextField#setNonNumericText
     */
    public void setNonNumericText(String str)
    {
        nField.setNonNumericText(str);
    }
    /**
     * Gets the value of the text field as a String.
     * @return The text of the field.
     */
    public String getText()
    {
        return nField.getText();
    }

    public void setEnabled(boolean enable)
    {
        nField.setEnabled(enable);
        incrButton.setEnabled(enable);
        decrButton.setEnabled(enable);
    }

    public NumericTextField getTextField()
    {
        return nField;
    }

    public void addActionListener(ActionListener al)
    {
        if (al != null)
        {
            listeners.add(al);
        }
    }

    public void removeActionListener(ActionListener al)
    {
        if (al != null)
        {
            // Removes only the first occurrence of a listener that was added more than once.
            listeners.remove(al);
        }
    }

    private final Vector listeners = new Vector();
    public
    void triggerActionEvent()
    {
        // The size is re-read on each pass, so a listener added during dispatch is also called in
        // this pass.
        for (int i = 0; i < listeners.size(); i++)
        {
            ActionListener al = (ActionListener) listeners.elementAt(i);
            al.actionPerformed(new ActionEvent(this, 1,
                "Command"));
        }
    }
    public long getMaxValue()
    {
        return nField.getMaxValue();
    }
    public long getMinValue()
    {
        return nField.getMinValue();
    }
    public void setMaxValue(int value)
    {
        nField.setMaxValue(value);
    }
    public void setMinValue(int value)
    {
        nField.setMinValue(value);
    }
    public void keyTyped(KeyEvent e)
    {}

    public void keyPressed(KeyEvent e)
    {
        if (e.getSource() == nField)
        {
            if (e.getKeyCode() == KeyEvent.VK_UP)
            {
                incrButton.doClick();
                // Consumed so that the field's own key handling does not also act on the arrow.
                e.consume();
            }
            else if (e.getKeyCode() == KeyEvent.VK_DOWN)
            {
                decrButton.doClick();
                e.consume();
            }
        }
    }

    public void checkList()
    {}

    public void keyReleased(KeyEvent e)
    {
        // Runs on every key release, arrows included, so an arrow press notifies listeners once
        // from actionPerformed and again here. The same zero rule as in lostFocus applies.
        if (nField != null && nField.getText() != null &&
            nField.getText().trim().length() > 0)
        {
            firePropertyChange("intValue", 0, getInt());
            triggerActionEvent();
        }
    }

    /**
     * Returns the integer value of the text field.
     * @return The integer value of the text field.
     */
    public int getIntValue()
    {
        return nField.getIntValue();
    }
    public void setIntValue(long value)
    {
        // The old value is read before the text changes, so the event carries both values.
        int oldValue = getIntValue();
        nField.setText("" + value);
        firePropertyChange("intValue", oldValue, (int) value);
    }
    /**
     * Sets input focus to the contained text field.
     */
    public void requestFocus()
    {
        nField.requestFocus();
    }
    /**
     * Sets the incremental value used to add to the text field on button increments.
     * @param newValue The new incremental value.
     */
    public void setIncrementalValue(int newValue)
    {
        incrementalValue = newValue;
    }
    /**
     * Gets the current incremental value used to increment the text field on button
     * increments.
     * @return The incremental value used.
     */
    public int getIncrementalValue()
    {
        return incrementalValue;
    }
    /**
     * Sets if the text field should allow entry of non-numeric values (true)
     * or if it should restrict entry to numeric values (false).
     * @param flag Boolean indicating if the field should accept
     * non-numeric values.
     * @see telnerex.cte.component.NumericTextField
     */
    public void setAllowNonNumericValue(boolean flag)
    {
        nField.setAllowNonNumericValue(flag);
    }
    /**
     * Checks if the text field currently allows non-numeric characters
     * to be entered.
     * @return True if non-numeric values can be entered and false if
     * not.
     */
    public boolean isAllowNonNumericValue()
    {
        return nField.isAllowNonNumericValue();
    }

    /**
     * Returns the numeric field contained within the panel.
     * @return The NumericTextField used by the panel.
     */
    public NumericTextField getNumericField()
    {
        return nField;
    }
    public void setColumns(int columns)
    {
        nField.setColumns(columns);
    }
    private final JLabel unitLabel = new JLabel();
    /**
     * Sets the label used to display the unit for the current field.
     * @param unit The unit string.
     */
    public void setUnit(String unit)
    {
        unitLabel.setText(unit);
    }

    private int incrementalMode=LINEAR;
    /**
     * This is used to indicate how the next incremented value is derived from the current
     * value. It can be LINEAR, MULTIPLY or DIVISIBLE. By default the incremental mode is
     * LINEAR type.
     * @param incrementalMode The new incremental mode, one of LINEAR, MULTIPLY or DIVISIBLE.
     */
    public void setIncrementalMode(int incrementalMode)
    {
        this.incrementalMode = incrementalMode;
    }

    /**
     * @return the next incremental value
     */

    public int getNextIncrementedValue()
    {
    	// MULTIPLY: 8 with incrementalValue 2 gives 16, and 0 stays 0. DIVISIBLE: the next value
    	// above the current one that divides the maximum, e.g. 4 with max 12 gives 6. Any other
    	// mode adds incrementalValue.
    	if(incrementalMode==MULTIPLY) {
			return (int) Math.max(Integer.MIN_VALUE, Math.min((long) getInt()*incrementalValue, Integer.MAX_VALUE));
		} else if(incrementalMode==DIVISIBLE){
			int currentValue=getInt();
			do {
			 	currentValue++;
			 	// Below the maximum, the loop ends at the maximum at worst, which divides itself.
			 	// At or above the maximum, the current value is returned unchanged.
			 	if(getMaxValue()%currentValue==0) { 
			 		return currentValue;
			 	}
			} while(currentValue<getMaxValue());
			return (getInt());
		}

		return (int) Math.min((long) getInt()+incrementalValue, Integer.MAX_VALUE);
    }

    /**
     * @return the next decremental value
     */

    public int getNextDecrementedValue()
    {
    	// MULTIPLY uses integer division: 16/2 gives 8 and 9/2 gives 4; an incrementalValue of 0
    	// throws ArithmeticException. DIVISIBLE checks downward to the minimum inclusive, e.g. 6
    	// with max 12 gives 4. With min 5 it finds nothing and returns 6 unchanged.
    	if(incrementalMode==MULTIPLY) {
			return (getInt()/incrementalValue);
		} else if(incrementalMode==DIVISIBLE){
			int currentValue=getInt();
			do {
			 	currentValue--;
			 	// zero is never a divisor
			 	if(currentValue!=0 && getMaxValue()%currentValue==0) { 
			 		return currentValue;
			 	}
			} while(currentValue>getMinValue());
			return (getInt());
		}

		return (getInt()-incrementalValue);
    }

    /**
     * Any other value passed to setIncrementalMode behaves as LINEAR.
     */
    public static final int LINEAR=0;
    public static final int MULTIPLY=1;
    public static final int DIVISIBLE=2;
    public long getLongValue()
    {
        return nField.getLongValue();
    	
    }
}
