package telnerex.cte.component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>
 * PlainDocument restricted to numbers - this is an internally used class
 * Default value is zero
 * </p>
 * 
 */
public class FloatNumericDocument extends PlainDocument
{
    /**
     * Double.MIN_VALUE is the smallest positive double, so with this default zero and negative
     * values fall outside the range.
     */
    private double minValue         = Double.MIN_VALUE;
    private double maxValue         = Double.MAX_VALUE;
    private double validValue       = 0;
    /**
     * -1 means no character limit.
     */
    private int maxChars            = -1;
    private boolean allowNonNumericValue;
    
    /** Default instance value for unlimitted fraction digits, shared by all instances*/
    public static final int UNLIMITED_FRACTION_DIGITS = -1;
	/** maximum numer of fraction digits permitted */
	protected int maxFracts = UNLIMITED_FRACTION_DIGITS;

    /**
     * creates an instance with allowNonNumericValue as false
     * allowed range is Double.MIN_VALUE to Double.MAX_VALUE
     */
    public FloatNumericDocument()
    {
        minValue        = Double.MIN_VALUE;
        maxValue        = Double.MAX_VALUE;
    }
    /**
     * creates an instance with allowNonNumericValue as false
     * @param minValue - min value permitted
     * @param maxValue - max Value permitted
     */
    public FloatNumericDocument(float minValue, float maxValue)
    {
        this.minValue   = Double.parseDouble(Float.toString(minValue));
        this.maxValue   = Double.parseDouble(Float.toString(maxValue));
    }
    
    /**
     * creates an instance with allowNonNumericValue as false
     * @param minValue - min value permitted
     * @param maxValue - max Value permitted
     */
    public FloatNumericDocument(double minValue, double maxValue)
    {
        this.minValue   = minValue;
        this.maxValue   = maxValue;
    }

    /**
     * called when text is inserted in the component 
     */
    public void insertString(int offset, String string, AttributeSet set) throws BadLocationException
    {
    	// A null insert is ignored.
    	if (string == null) return;
    	if (getMaxChars() != -1)
    	{
    		try 
    		{
	    		// Cuts the insert to the room that is left. With a limit of 5, content "12" and
	    		// insert "3456", only "345" goes in. If the content is already over the limit,
	    		// nothing goes in.
	    		if (string.length() + getContentString().length() > getMaxChars())
	    		{
	    			string = string.substring(0, Math.max(0, getMaxChars() - getContentString().length()));
	    		} 
    		} catch (Exception ex) {}
    	}
    	try
    	{
    	    String originalString = getContentString();
    	    String newString = "";
    	    char ch = '1';
            // A single typed character is checked as a candidate text. Longer inserts such as
            // pastes are cut here at maxFracts digits after the '.'; "3.14159" with 2
            // digits becomes "3.14".
            if (string.length() == 1)
                ch = string.charAt(0);
    	    if (string.length() == 1) {
    	    	newString = originalString .substring( 0, offset) + ch + originalString .substring( offset );
    	    }
    	    else if (maxFracts != UNLIMITED_FRACTION_DIGITS && string.indexOf('.') >= 0) {
    	    	string = string.substring(0, Math.min(string.length(), string.indexOf('.') + maxFracts + 1));
    	    }
            // Rejects a typed character that would add too many fraction digits. With 2 digits and
            // "1.23", typing '4' is refused. After a multi-character insert newString stays empty,
            // so this never rejects.
            if (isMaximumFractionDigitsExceeded(newString, maxFracts, offset)) {
            	return;
            }

    	}
    	catch(Exception excetion)
    	{}
    	
        if (!allowNonNumericValue)
        {
            try
            {           	
            	
                int lengthOfEditor  = getLength();
                int startIndex      = getStartPosition().getOffset();
                String oldText     = getText(startIndex, lengthOfEditor);                
                StringBuffer originalText        = new StringBuffer(oldText);
                originalText.insert(offset, string);
                
                // In numeric mode the whole candidate text must parse as a double. A parse failure
                // drops the insert through the catch.
                double newVal  = Double.parseDouble(originalText.toString());
                // The last valid value, raised to the minimum if it lies below it.
                double oldVal  = validValue < getMinValue() ? getMinValue() : validValue;
                
                // Out-of-range text is still let in while the field is empty or below the minimum,
                // so partial input can be typed. With min 10, typing '1' into an empty field is
                // kept, and then '5' gives 15.
                if(newVal < getMinValue() || newVal > getMaxValue())
                {
                	if(getFloatValue() < getMinValue() || getContentString().length() == 0)
                	{
                		setLastKnownValidValue(oldVal);
                		super.insertString(offset, string, set);
                	}
                	return;
                }                                 
                
            	super.insertString(offset, string, set);
                setLastKnownValidValue(getFloatValue());
            }
            catch (Exception anyE)
            {} // eat the exception
        }
        else
        {
            super.insertString(offset, string, set);
        }
    }
    
    /**
     * Replaces out-of-range content with the nearest bound as printed by Double.toString. Lowering
     * the max to 50 turns "80" into "50.0". Empty or unparseable text is left as is.
     */
    private void recalculateValue()
    {
    	try
    	{
	        int maxOffset   = getStartPosition().getOffset();
	        int length      = getLength();
	        float floatvalue  = Float.parseFloat(super.getText(maxOffset, length));
	        
	        if(floatvalue < getMinValue() || floatvalue > getMaxValue())
	        {
	        	super.remove(maxOffset, length);
	        }
	        if(floatvalue < getMinValue()) 
	        {
	        	super.insertString(0, Double.toString(getMinValue()), null);
	        }
	        else if(floatvalue > getMaxValue())
	        {
	        	super.insertString(0, Double.toString(getMaxValue()), null);
	        }
        }
    	catch(Exception anyE)
        {} // eat the exception
    }
    
    
    /**
     * set the maximum value that is permitted
     *
     * @param maxValue  The new maxValue value
     */
    public void setMaxValue(float maxValue) {
    	this.maxValue = Double.parseDouble(Float.toString(maxValue));
    	recalculateValue();
    }

    /**
     * set the minimumValue that is permitted
     *
     * @param minValue The new minValue value
     */
    public void setMinValue(float minValue){
    	this.minValue = Double.parseDouble(Float.toString(minValue));
    	recalculateValue();

    }
    public double getMinValue(){
        return this.minValue;
    }
    public double getMaxValue(){
        return this.maxValue;
    }
    
    public boolean isMaxValueReached() {
    	// Inclusive: equal to the max counts as reached.
    	if (getMaxValue() <= this.getFloatValue()) {
			return true;
		}
    	return false;
    }
    
    public boolean isMinValueReached() {
    	// Inclusive: equal to the min counts as reached.
    	if (getMinValue() >= this.getFloatValue()) {
			return true;
		}
    	return false;
    }
    
    public boolean isValidValue()
    {
        if ((getMaxValue() < getFloatValue()) || (getMinValue() > getFloatValue())) return false;
        return true;
    }
    
    /**
     * Empty or unparseable content reads as minValue.
     */
    public double getFloatValue()
    {
        double value    = minValue;
        
        try
        {           
            value       = Double.parseDouble(getContentString());
        }
        catch(Exception ex)
        {
        }
        
        return value;
    }
    
    public String getContentString() throws Exception
    {
        return getText(getStartPosition().getOffset(), getLength());
    }
    
    public void setLastKnownValidValue(double val)
    {
        this.validValue = val;
    }
    public double getLastKnownValidValue()
    {
        return this.validValue;
    }
    /**
     * Reinserts through this class's insertString, so the restored value passes the same limits as
     * typed input.
     */
    public void resetToValidValue()
    {
        try{
            double val = getLastKnownValidValue();
            super.remove(getStartPosition().getOffset(), getLength());
            insertString(0,Double.toString(val),null);
        }
        catch(Exception e){ e.printStackTrace();}
    }
    
    public void setMaxChars(int maxChars)
    {
        this.maxChars = maxChars;
    }
    
    public int getMaxChars()
    {
        return this.maxChars;
    }
    public void setAllowNonNumericValue(boolean allowNon)
    {
        this.allowNonNumericValue = allowNon;
    }
    
    public boolean isAllowNonNumericValue()
    {
        return this.allowNonNumericValue;
    }
    
    public int getMaximumFractionDigits()
    {
        return maxFracts;
    }
    
    public void setMaximumFractionDigits(int maximumFractionDigits)
    {
    	maxFracts = maximumFractionDigits;
    }
    
    /**
     * Counts digits after the first '.'. Null, empty or UNLIMITED_FRACTION_DIGITS gives false.
     * "1.234" with a limit of 2 gives true.
     */
    public boolean isMaximumFractionDigitsExceeded(String input, int maxFractionDigits, int offset) {
		boolean exceeded = false;
		
		if(input != null && input.length() != 0) {
			if(maxFractionDigits != UNLIMITED_FRACTION_DIGITS) {
				int count = 0;
				boolean decimalSep = false;
				for(int i = 0; i < input.length(); i++) {
					if(!decimalSep) {
						decimalSep = input.charAt(i) == '.';
					} else {
						if(Character.isDigit(input.charAt(i))) {
							count++;
						}
					}
				}
				exceeded = count > maxFractionDigits;
			}
		}
					
		return exceeded;
	}
}
