package telnerex.cte.component;

import telnerex.cte.CteStringBank;

import java.awt.BorderLayout;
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
 * Spinner-style panel over a NumericTextField2 that holds long values, with increment and
 * decrement buttons and an optional unit label. Steps are LINEAR or MULTIPLY and clamped to the
 * field's range. Listeners are notified after each step and on focus loss; no property change
 * events are fired.
 */
public
    final class JNumericTextField2 extends JPanel implements ActionListener,
    KeyListener, NumericTextField2.FocusLostListener
{

  private int incrementalValue = 1;
  NumericTextField2 nField;

  public JNumericTextField2(String initialText,
                            NumericDocument2 doc, int behavior)
  {
    // Builds the field through the three-argument constructor first, so nField exists before
    // setBehavior.
    this(initialText, doc, null);
    this.behavior = behavior;
    nField.setBehavior(behavior);
  }

  public JNumericTextField2(String initialText, int columns, NumericDocument2 doc)
  {
    this(initialText, doc, null);
    nField.setColumns(columns);
  }

  public JNumericTextField2(String initialText, NumericDocument2 doc)
  {
    this(initialText, doc, null);
  }

  public JNumericTextField2(String initialText, NumericDocument2 doc, String unit)
  {
    super();
    nField = new NumericTextField2(initialText, doc);
    addFieldAndButtons(unit);
  }

  /** Lays out nField with the step buttons (and the unit, if any) beside it and wires them to this panel. */
  private void addFieldAndButtons(String unit)
  {
    setLayout(new BorderLayout(1, 1));
    add(nField, BorderLayout.CENTER);
    JPanel bPanel = new JPanel();
    bPanel.setLayout(new GridLayout(0, 1));
    bPanel.add(incrButton);
    bPanel.add(decrButton);
    if (unit == null)
    {
      add(bPanel, BorderLayout.EAST);
    }
    else
    {
      JPanel panel = new JPanel(new BorderLayout(2, 2));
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
  }

  public void setEditable(boolean flag)
  {
    nField.setEditable(flag);
  }

  public void lostFocus()
  {
    // Fires on every focus loss, including when the text is blank.
    triggerActionEvent();
  }

  public final void actionPerformed(ActionEvent e)
  {
    if (incr.equals(e.getActionCommand()))
    {
      long data = 0;
      // Blank text, or a value below the minimum, jumps to the minimum instead of stepping.
      if (!nField.getText().trim().equals("") &&
          ( (nField.getMinValue() <=
             nField.getLongValue())))
      {
        // Text that does not parse as a long jumps to the minimum.
        try
        {
          long curData = Long.parseLong(nField.getText());
          data =getNextIncrementedValue();
        }
        catch (NumberFormatException ex)
        {
          data = nField.getMinValue();
        }
        if (data > nField.getMaxValue())
        {
          data = nField.getMaxValue();
        }
      }
      else
      {
        data = nField.getMinValue();
      }
      // Writes through nField directly; String.valueOf of a long is never blank.
      nField.setText(String.valueOf(data));
      checkList();
    }
    else if (decr.equals(e.getActionCommand()))
    {
      long data = 0;
      // Blank or non-numeric text resets to the minimum; other text is stepped and clamped at the
      // bottom.
      if (nField.getText().trim().equals(""))
      {
        data = nField.getMinValue();
      }
      else
      {
        try
        {
          long curData = Long.parseLong(nField.getText());
          data =getNextDecrementedValue();
        }
        catch (NumberFormatException ex)
        {
          data = nField.getMinValue();
        }
        if (data < nField.getMinValue())
        {
          data = nField.getMinValue();
        }
      }
      nField.setText(String.valueOf(data));
      checkList();
    }
    // Runs after the text is updated, so listeners see the new value.
    triggerActionEvent();
  }

  public JNumericTextField2()
  {
    nField = new NumericTextField2();
    addFieldAndButtons(null);
  }

  StickyButton incrButton = new StickyButton(SwingConstants.NORTH);
  StickyButton decrButton = new StickyButton(SwingConstants.SOUTH);

  /**
   * Resolved once when the class loads. Buttons are tagged and matched with these same strings, so
   * the translated text does not matter as long as the two differ. If they were equal, every press
   * would increment.
   */
  private static final String incr = CteStringBank.INCR.getI18n();
  private static final String decr = CteStringBank.DECR.getI18n();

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

  public long getLong()
  {
    return new Long(nField.getText()).longValue();
  }

  /**
   * Sets the text field value to the given long value.
   * @param value The long value to set.
   */
  public void setLong(long value)
  {
    setText(Long.toString(value));
  }

  /**
   * Gets the integer value of the text field.
   * @return The integer value of the text field.
   */
  public int getIntValue()
  {
    // Throws NumberFormatException for blank text, non-digits or values beyond the int range, e.g.
    // 3000000000. getLongValue covers wider values.
    return new Integer(nField.getText()).intValue();
  }

  public void setIntValue(int i)
  {
    setText(Integer.toString(i));
  }

  /**
   * Sets the text field value to the given String. Null or blank
   * strings are ignored.
   * @param str The String value to set.
   */
  public void setText(String str)
  {
    if (str == null || str.trim().length() == 0)
    {
      return;
    }
    nField.setText(str);

  }

  /**
   * @see telnerex.cte.component.NumericTextField2#setNonNumericText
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

  public NumericTextField2 getTextField()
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

  /**
   * Listeners are called in the order added. A listener added twice is called twice, and null is
   * never stored.
   */
  private Vector listeners = new Vector();

  public
      void triggerActionEvent()
  {
    // The size is re-read on each pass, so a listener added during dispatch is also called in this
    // pass.
    for (int i = 0; i < listeners.size(); i++)
    {
      ActionListener al = (ActionListener) listeners.elementAt(i);
      // Each listener gets a fresh event with this panel as source, id 1 and the command
      // "Command".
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

  public void setMaxValue(long value)
  {
    nField.setMaxValue(value);
  }

  public void setMinValue(long value)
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
        // doClick runs actionPerformed synchronously. The key event is not consumed, so the field
        // also receives the arrow.
        incrButton.doClick();
      }
      else if (e.getKeyCode() == KeyEvent.VK_DOWN)
      {
        decrButton.doClick();
      }
    }
  }

  public void checkList()
  {}

  public void keyReleased(KeyEvent e)
  {}

  /**
   * Returns the long value of the text field.
   * @return The long integer value of the text field.
   */
  public long getLongValue()
  {
    return nField.getLongValue();
  }

  /**
   * Sets input focus to the contained text field.
   */
  public void requestFocus()
  {
    nField.requestFocus();
  }

  /**
   * Returns a boolean value indicating if the text field's value is
   * currently invalid.
   * @return True if the text field currently contains an invalid
   * value and false if not
   */
  public boolean isInvalidValue()
  {
    // Focus is requested for every behavior; only AUTO_POPUP_ERROR shows a message.
    boolean invalid = nField.isInvalidValue();
    if (invalid)
    {
      if (behavior == AUTO_POPUP_ERROR)
      {
        Utilities.showErrorMessage(CteStringBank.Please_enter_valid_value6.
                                   getI18n());
      }
      requestFocus();
    }
    return invalid;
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
   * @see telnerex.cte.component.NumericTextField2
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

  public void setColumns(int columns)
  {
    nField.setColumns(columns);
  }

  /**
   * @return the next incremental value
   */
  public long getNextIncrementedValue()
  {
    // MULTIPLY: 8 with incrementalValue 2 gives 16, and 0 stays 0. Any other mode adds
    // incrementalValue. The caller clamps the result to the maximum.
    if(incrementalMode==MULTIPLY) {
        long cur = getLong();
        long product = cur*incrementalValue;
        if (incrementalValue != 0 && product / incrementalValue != cur) {
            return ((cur < 0) != (incrementalValue < 0)) ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return product;
    }
    long sum = getLong()+incrementalValue;
    return (incrementalValue > 0 && sum < getLong()) ? Long.MAX_VALUE : sum;
  }

  /**
   * @return the next decremental value
   */
  public long getNextDecrementedValue()
  {
    // MULTIPLY divides with truncation toward zero: 9/2 gives 4 and -9/2 gives -4. An
    // incrementalValue of 0 throws ArithmeticException. The caller clamps the result to the
    // minimum.
    if(incrementalMode==MULTIPLY) {
        return (getLong()/incrementalValue);
    }
    return (getLong()-incrementalValue);
  }
  /**
   * Any value other than MULTIPLY acts as LINEAR; this class has no DIVISIBLE mode.
   */
  private int incrementalMode=LINEAR;
    /**
     * This is used to indicate how the next incremented value is derived from the current
     * value. It can be LINEAR or MULTIPLY. By default the incremental mode is
     * LINEAR type.
     * @param incrementalMode The new incremental mode, one of LINEAR or MULTIPLY.
     */
  public void setIncrementalMode(int incrementalMode){
      this.incrementalMode = incrementalMode;
  }
  public static final int LINEAR=0;
  public static final int MULTIPLY=1;
  private JLabel unitLabel = new JLabel();
  /**
   * Sets the label used to display the unit for the current field.
   * @param unit The unit string.
   */
  public void setUnit(String unit){
      unitLabel.setText(unit);
  }
}
