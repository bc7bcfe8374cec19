/*
 * Right-aligned text field backed by a FloatNumericDocument that does the range, length and
 * fraction-digit checks, with the field passing its limit settings through to that document.
 * setText silently drops text that doesn't parse as a number or lies outside the document's min
 * and max. Gaining focus selects all the text. Losing focus resets an empty or out-of-range value
 * to the document's last valid value when behavior is 0, then calls each FocusLostListener in the
 * order it was added.
 */
package telnerex.cte.component;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public class FloatNumericTextField extends JTextField implements FocusListener
{

    FloatNumericDocument nDoc;
    /**
     * 0 means invalid text is reset on focus loss; any other value leaves the text as typed.
     */
    int behavior = 0;
    /**
     * Creates a new instance of NumericTextField with the given text
     * default behavior is that the number reverts to the last valid value when
     * focus is taken away
     */
    public FloatNumericTextField(String text,int maxFACTIONS, FloatNumericDocument doc)
    {
        // The superclass constructor can reach the overridden setText before nDoc is assigned,
        // where the failure is swallowed, so the text is applied again below once nDoc exists.
        super(doc,text,2);       
        this.setHorizontalAlignment(SwingConstants.RIGHT);
        
        nDoc = doc;
        nDoc.setMaximumFractionDigits(maxFACTIONS);
        this.setText(text);
        // make sure this instance is registered as focus listener only once
        super.removeFocusListener(this);
        super.addFocusListener(this);
        
    }
    /**
     * Allows 1.0 to Float.MAX_VALUE.
     */
    public FloatNumericTextField(int maxFACTIONS)
    {
        this.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // JTextField's own constructor calls createDefaultModel while nDoc is still null and gets
        // a plain document, which setDocument replaces below.
        nDoc = new FloatNumericDocument(1.0F, Float.MAX_VALUE);
        nDoc.setMaximumFractionDigits(maxFACTIONS);
        setDocument(nDoc);
        this.setText("");
        super.addFocusListener(this);
    }

    public void setNonNumericText(String text)
    {
        // Skips the parse and range check in setText; the document's insert rules still apply.
        super.setText(text);
    }

    public void setLong(long value)
    {
        setText(new Long(value).toString());
    }

    public void setText(String text)
    {
    	try 
    	{
    		// With a range of 1.0 to 100, "42" is set, while "150" and "abc" leave the text
    		// unchanged.
    		double value = Double.parseDouble(text);
    		if (value  < this.getMinValue() || value  > this.getMaxValue()){
        		return;
    		}
    		else{
    			super.setText(text);	
    		}
    		
    		
    	}catch(Exception ex){}
    }

    /**
     * Returns the shared document, or a plain default one while nDoc is not yet set.
     */
    protected Document createDefaultModel()
    {
        if (nDoc == null)
        {
            return super.createDefaultModel();
        }
        return nDoc;
    }

    public double getMaxValue(){
        return nDoc.getMaxValue();
    }

    public double getMinValue(){
        return nDoc.getMinValue();
    }

    public void setBehavior(int behaviour)
    {
        this.behavior = behaviour;
    }

    public void setMaxValue(float maxValue)
    {
        nDoc.setMaxValue(maxValue);
    }

    public void setMinValue(float minValue)
    {
        nDoc.setMinValue(minValue);
    }

    public boolean isMaxValueReached()
    {
        return nDoc.isMaxValueReached();
    }

    public boolean isMinValueReached()
    {
        return nDoc.isMinValueReached();
    }

    public void focusGained(FocusEvent evt)
    {
        try
        {
            // Selecting everything lets the next keystroke replace the old value.
            setSelectionStart(0);
            setSelectionEnd(getText().length());
        }
        catch(Exception ex)
        {
            // ignore
        }

    }


    public boolean isInvalidValue()
    {
        String txt  = super.getText();
        
        // Blank text counts as invalid even though the document's value falls back to its minimum,
        // which would pass the range check.
        if (txt == null || txt.trim().length() == 0) return true;
            
        if (!nDoc.isValidValue()) return true;
        return false;
    }


    public void focusLost(FocusEvent evt)
    {
        if (isInvalidValue() && behavior == 0)
        {
            nDoc.resetToValidValue();
        }
        // Listeners run after any reset, so they see the corrected value.
        for(int i = 0; i < focusLostListeners.size(); i++)
        {
            ((FocusLostListener)focusLostListeners.elementAt(i)).lostFocus();
        }
    }

    public void addFocusLostListener(FocusLostListener fll)
    {
        if(fll != null)
        {
            focusLostListeners.addElement(fll);
        }
    }

    /**
     * Holds FocusLostListener entries; null listeners are never added.
     */
    Vector focusLostListeners   = new Vector();

    public double getFloatValue()
    {
        return nDoc.getFloatValue();
    }

    public void setMaxChars(int maxChars)
    {
		nDoc.setMaxChars(maxChars);
	}
    
    public void setAllowNonNumericValue(boolean allowNon)
    {
        nDoc.setAllowNonNumericValue(allowNon);
    }

    public boolean isAllowNonNumericValue()
    {
        return nDoc.isAllowNonNumericValue();
    }
    
    public int getMaximumFractionDigits()
    {
        return nDoc.getMaximumFractionDigits();
    }

    public static interface FocusLostListener
    {
        public void lostFocus();
    }

}
