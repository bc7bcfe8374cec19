/*
 * A right-aligned integer entry field whose text model is a NumericDocument that holds the allowed
 * range, the character limit and the parsing. setText accepts only strings that parse as an int
 * within the document's range, optionally zero-padding single digits. Gaining focus selects all
 * the text. Losing focus can reset an invalid value, depending on the behavior flag, and then
 * notifies every registered FocusLostListener in the order they were added.
 */
package telnerex.cte.component;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.Document;

public final class NumericTextField extends JTextField implements FocusListener
{
  NumericDocument nDoc;  // model for the text
  int behavior=0;
  boolean bAllowEmptyField = false;


  /**
   * Whether to add zero before the number.
   * e.g. 1 --> 01
   */
  boolean addZeroBeforeSingleDigitNumber = false;
  public NumericTextField(String initialValue, NumericDocument model) {
    // The given document is used directly as the model, with a width of 2 columns.
    super(model, null, 2);
    nDoc=model;
    setText(initialValue);
    setHorizontalAlignment(RIGHT);
    // Removing first makes sure the field is registered as its own focus listener only once.
    super.removeFocusListener(this);
    super.addFocusListener(this);
  }

  public NumericTextField() {
    // The default range is 1 to Integer.MAX_VALUE.
    this("", new NumericDocument(1L,(long)Integer.MAX_VALUE));
  }

  public void setNonNumericText(String s) {
    super.setText(s);
  }

  public void setText(String s) {
    try{
      // Text that does not parse as an int, including null or an empty string, is silently
      // ignored, as is any value outside min..max. For example, with a range of 1..99, "0" is
      // dropped, while "5" becomes "05" when padding is on.
      int value=Integer.parseInt(s);
      if (value<getMinValue() || value>getMaxValue()) return;
      if(s.length() == 1 && addZeroBeforeSingleDigitNumber)
      {
    	  super.setText("0"+s);
      }
      else
      {
    	  	super.setText(s);
      }
    }catch(Exception nfe){
    }
  }

  /**
   * Used only if the superclass asks for a model; the constructors always pass one explicitly.
   */
  protected Document createDefaultModel() {
    return nDoc;
  }

  public long getMaxValue() {return nDoc.getMaxValue();}
  public long getMinValue() {return nDoc.getMinValue();}


  public void setBehavior(int b) {
    behavior=b;
  }

  public void setMaxValue(int m){ nDoc.setMaxValue(m);}
  public void setMinValue(int m){ nDoc.setMinValue(m);}

  public boolean isMaxValueReached(){ return nDoc.isMaxValueReached(); }
  public boolean isMinValueReached(){ return nDoc.isMinValueReached(); }

  public void focusGained(FocusEvent e) {
    try{
      // select all text
      setSelectionStart(0);
      setSelectionEnd(getText().length());
    }catch(Exception ex){
    }
  }

  public boolean isInvalidValue()
  {
  	String str = super.getText();
	// Non-blank text is checked by the document; blank text counts as invalid unless empty fields
	// are allowed.
	if ( str!=null && str.trim().length() != 0) return !nDoc.isValidValue();
	return !bAllowEmptyField;
  }

  public void focusLost(FocusEvent e) {


    if (isInvalidValue())
    {
      // Behavior 0 resets an invalid value through the document; any other value leaves the text
      // as typed.
      if (behavior == 0)
        nDoc.resetToValidValue();
    }

    // Listeners run on every focus loss, after any reset, whether or not the value was valid.
    for (int i = 0; i < focusLostListeners.size(); i++) {
      ((FocusLostListener)focusLostListeners.elementAt(i)).lostFocus();
    }
  }

  public static interface FocusLostListener {
    public void lostFocus();
  }

  public void addFocusLostListener(FocusLostListener l) {
    if (l != null) {
      focusLostListeners.addElement(l);
    }
  }

  /**
   * Initialized before any constructor body runs, so it is ready before the first focus event.
   */
  Vector focusLostListeners = new Vector();

  public void setIntValue(int value){
    setText(String.valueOf(value));
  }
  public int getIntValue(){
    return nDoc.getIntValue();
  }

  public void setMaxChars(int m)
  {
    nDoc.setMaxChars(m);
  }

  public void setAllowAllowEmptyField( boolean b )
  {
  	bAllowEmptyField = b ;
  }

  public void setAllowNonNumericValue(boolean b) {
    nDoc.setAllowNonNumericValue(b);
  }

  public boolean isAllowNonNumericValue() {
    return nDoc.isAllowNonNumericValue();
  }

  public long getLongValue() {
    return nDoc.getLongValue();
  }
  
  public void addZerotoSingleDisgitNumber(boolean isEnabled)
  {
	  this.addZeroBeforeSingleDigitNumber = isEnabled;
  }
}
