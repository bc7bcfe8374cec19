package telnerex.cte.component;

import telnerex.cte.CteStringBank;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Spinner-style panel: a FloatNumericTextField with increment and decrement buttons to its east.
 * The buttons step the value by incrementalValue in units of the field's last fraction digit and
 * clamp it to the field's range. Listeners registered here are told of every step.
 */
public
class JFloatNumericTextField extends JPanel implements ActionListener, KeyListener,
        FloatNumericTextField.FocusLostListener
{
	private int incrementalValue = 1;
	FloatNumericTextField nField ;
	/**
	 * Calls the three-argument constructor first, so nField exists before its behavior and columns
	 * are set.
	 */
	public JFloatNumericTextField(String initialText, int columns, int maxChars,
                                 FloatNumericDocument doc, int behavior)
	{
	    this(initialText, maxChars, doc);
	    this.behavior = behavior;
	    nField.setBehavior(behavior);
	    nField.setColumns(columns);
	}

	public JFloatNumericTextField(String initialText, int columns, int maxChars, 
                                 FloatNumericDocument doc)
    {
         // Defaults the behavior to AUTO_RESET_TO_LAST_VALID.
         this(initialText, columns, maxChars, doc, AUTO_RESET_TO_LAST_VALID);	    
    }
	
    public JFloatNumericTextField(String initialText, int maxChars, FloatNumericDocument doc)
    {
        nField = new FloatNumericTextField(initialText, maxChars, doc);
        addFieldAndButtons();
    }

    /** Lays out nField with the step buttons beside it and wires both to this panel. */
    private void addFieldAndButtons()
    {
        setLayout(new BorderLayout(1, 1));
        add(nField, BorderLayout.CENTER);
        JPanel bPanel = new JPanel();
        bPanel.setLayout(new GridLayout(0, 1));
        bPanel.add(incrButton);
        bPanel.add(decrButton);
        add(bPanel, BorderLayout.EAST);
        incrButton.setActionCommand(incr);
        decrButton.setActionCommand(decr);
        incrButton.addActionListener(this);
        decrButton.addActionListener(this);
        nField.addKeyListener(this);
        nField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe)
            {
                lostFocus();
            }
        });
    }
	public void setEditable(boolean flag)
    {
        nField.setEditable(flag);
    }

    public void lostFocus()
    {
        triggerActionEvent();
    }
	
    public final void actionPerformed(ActionEvent e)
    {
        if (incr.equals(e.getActionCommand()))
        {
            double data = 0;
            // Blank text, or a value below the minimum, jumps straight to the minimum instead of
            // stepping.
            if(!nField.getText().trim().equals("") &&  !( nField.getFloatValue() <
                nField.getMinValue()) )
            {
                // Text that does not parse as a double steps from the minimum.
                double curData;
                try {
                    curData = Double.parseDouble(nField.getText());
                } catch (NumberFormatException ex) {
                    curData = nField.getMinValue();
                }
                double incrementBy = incrementalValue;
                // The step is incrementalValue in units of the last fraction digit. With 2
                // fraction digits the factor is 100, so an incrementalValue of 1 moves 1.25 to
                // 1.26. With 0 digits the whole incrementalValue is added.
                double factor =  nField.getMaximumFractionDigits() >0 ?
                                  Math.pow(10, nField.getMaximumFractionDigits()) : 1;
                BigDecimal bigDecimal = new BigDecimal(curData +
                                                       (incrementBy /factor));
                // The double sum can carry binary error. Rounding HALF_UP to the field's fraction
                // digits trims it, so 1.25 + 0.01 shows as 1.26.
                bigDecimal = bigDecimal.setScale(nField.getMaximumFractionDigits(),
                                                 RoundingMode.HALF_UP);
                data = bigDecimal.doubleValue();
                // The increment clamps only at the top; values below the minimum are handled by
                // the branch above.
                if(data > nField.getMaxValue()){
                	data = nField.getMaxValue();
                }
            }
            else
            {
                data = nField.getMinValue();
            }
            String str = String.valueOf(data);
            // String.valueOf writes small values such as 0.0001 in scientific form (1.0E-4). This
            // pattern writes plain digits with at most five fraction digits. Negative values also
            // take this path.
            if(data <.001){ 
            DecimalFormat format = new DecimalFormat("###.#####");
            str = format.format(data);
            }
            nField.setText(str);
            checkList();
        }
        else if (decr.equals(e.getActionCommand()))
        {
            double data = 0;
            // Only blank text resets to the minimum here; any other text is stepped down and then
            // clamped.
            if(nField.getText().trim().equals("") )
            {
                data = nField.getMinValue();
            }
            else
            {
                double curData;
                try {
                    curData = Double.parseDouble(nField.getText());
                } catch (NumberFormatException ex) {
                    curData = nField.getMinValue();
                }
                double decrementBy = incrementalValue;
                double factor =  nField.getMaximumFractionDigits() >0 ?
                                 Math.pow(10, nField.getMaximumFractionDigits()) : 1;
                BigDecimal bigDecimal = new BigDecimal(curData - (decrementBy /
                    factor));
                bigDecimal = bigDecimal.setScale(nField.getMaximumFractionDigits(),
                                                 RoundingMode.HALF_UP);
                data = bigDecimal.doubleValue();
                // The decrement clamps only at the bottom.
                if(data< nField.getMinValue()){
                	data =nField.getMinValue();
                }

            }
            String str = String.valueOf(data);
            if(data<.001){
                DecimalFormat format = new DecimalFormat("###.#####");
                str = format.format(data);
            }
            nField.setText(String.valueOf(str));
            checkList();
        }	
        // Runs after the text is updated, so listeners see the new value.
        triggerActionEvent();
    } 
	
	public JFloatNumericTextField(int columns)
	{
		nField =  new FloatNumericTextField(columns);
		addFieldAndButtons();
	}
		
	public long getLong()
	{
	    // Only whole-number text parses; text such as "1.5", or blank text, throws
	    // NumberFormatException.
	    return new Long(nField.getText()).longValue();
	}
	/**
	 * Sets the text field value to the given long value.
	 * @param value The long value to set.
	 */
	public void setLong(long value){
	    setText(Long.toString(value));
	}
	/**
	 * Sets the text field value to the given String. Null or blank
	 * strings are ignored.
	 * @param str The String value to set.
	 */
	public void setText(String str)
	{
		if(str == null || str.trim().length() == 0){
			return;
		}
		nField.setText(str);
	                 
	}
	/** 
	 * @see telnerex.cte.component.FloatNumericTextField#setNonNumericText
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
	/**
     * Sets the enabled state of the text field and the up/down buttons.
     * @param enable The enabled state of the text field.
     */
    public void setEnabled(boolean enable)
    {
        nField.setEnabled(enable);
        incrButton.setEnabled(enable);
        decrButton.setEnabled(enable);
    }
	
	public FloatNumericTextField getTextField()
	{
		return nField;
	}

    public void addActionListener(ActionListener al)
    {
        if(al != null)
            listeners.add(al);
    }

    /**
     * Listeners are called in the order added. A listener added twice is called twice, and null is
     * never stored.
     */
    private Vector listeners = new Vector();
    public
    void triggerActionEvent()
    {
        // The size is re-read on each pass, so a listener added during dispatch is also called in
        // this pass.
        for(int i=0;i<listeners.size();i++)
        {
            ActionListener al = (ActionListener) listeners.elementAt(i);
            // Each listener gets a fresh event with this panel as source, id 1 and the command
            // "Command", whatever caused it.
            al.actionPerformed(new ActionEvent(this, 1,
                                               "Command"));
        }
    }
	/** 
	 * @see telnerex.cte.component.FloatNumericTextField#getMaxValue
	 */
	public double getMaxValue()
	{
		return nField.getMaxValue();
	}
	/** 
	 * @see telnerex.cte.component.FloatNumericTextField#getMinValue
	 */
	public double getMinValue()
	{
		return nField.getMinValue();
	}
	/** 
	 * @see telnerex.cte.component.FloatNumericTextField#setMaxValue(long)
	 */
	public void setMaxValue(long value)
	{
		nField.setMaxValue(value);
	}
	/** 
	 * @see telnerex.cte.component.FloatNumericTextField#setMinValue(long)
	 */
	public void setMinValue(long value)
	{
		nField.setMinValue(value);
	}

	/**
	 * Instance initializers run before any constructor body, so the buttons exist when the
	 * constructor adds them.
	 */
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
    /**
     * Sets if the text field should allow entry of non-numeric values (true)
     * or if it should restrict entry to numeric values (false).
     * @param flag Boolean indicating if the field should accept
     * non-numeric values.
     * @see telnerex.cte.component.FloatNumericTextField
     */
    public void setAllowNonNumericValue(boolean flag){
        nField.setAllowNonNumericValue(flag);
    }
	/**
     * Checks if the text field currently allows non-numeric characters
     * to be entered.
     * @return True if non-numeric values can be entered and false if
     * not.
     */
    public boolean isAllowNonNumericValue(){
        return nField.isAllowNonNumericValue();
    }
	
	/**
	 * Widens the int step to float.
	 */
	public float getIncrementalValue(){
		return incrementalValue;
	}
	
	public void keyTyped(KeyEvent e){}
    public void keyPressed(KeyEvent e)
    {
        if(e.getSource() == nField)
        {
            if(e.getKeyCode() == KeyEvent.VK_UP)
            {
                // doClick runs actionPerformed synchronously, so the arrow keys step exactly like
                // a button press.
                incrButton.doClick();
            }
            else
            if(e.getKeyCode() == KeyEvent.VK_DOWN)
            {
                decrButton.doClick();
            }
        }
    }
    /**
     * Hook called after each step; it does nothing here.
     */
    public void checkList(){}
    public void keyReleased(KeyEvent e){}
    
    /**
     * Returns the float value of the text field.
     * @return The floating point value of the text field.
     */
    public double getFloatValue()
    {
        return nField.getFloatValue();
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
        // Focus returns to the field for every behavior; only AUTO_POPUP_ERROR also shows a
        // message.
        boolean invalid =  nField.isInvalidValue();
        if(invalid)
        {
            if(behavior==AUTO_POPUP_ERROR)
            {
                Utilities.showErrorMessage(CteStringBank.Please_enter_a_valid_value.getI18n());
            }
                requestFocus();
        }
        return invalid;
    }
    /**
     * Sets the incremental value used to add to the text field on button increments.
     * @param newValue The new incremental value.
     */
    public void setIncrementalValue( int newValue ){
    	incrementalValue = newValue;
    }
    public void setColumns(int columns)
    {
        nField.setColumns(columns);
    }
}
