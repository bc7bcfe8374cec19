/*
 * A right-aligned long entry field backed by a NumericDocument2 that holds the allowed range, the
 * character limit and the parsing. setText and setLong accept only values that parse as a long
 * within the document's range, and focus handling matches the int version of this field. Here,
 * however, blank text is always invalid.
 */
package telnerex.cte.component;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.Document;

public final class NumericTextField2 extends JTextField implements FocusListener
{
  NumericDocument2 nDoc;  // model for the text
  int behavior=0;

  public NumericTextField2(String initialValue, NumericDocument2 model) {
    // The superclass constructor runs before nDoc is assigned, so any call it makes into this
    // class's setText cannot consult the model; setting the text again below applies the range
    // check.
    super(model, initialValue, 2);
    setHorizontalAlignment(RIGHT);
    nDoc=model;
    setText(initialValue);
    super.removeFocusListener(this);
    super.addFocusListener(this);
  }

  public NumericTextField2() {
  	setHorizontalAlignment(RIGHT);
  	// The default range is 1 to Long.MAX_VALUE.
  	nDoc=new NumericDocument2(1L,Long.MAX_VALUE);
  	// super() has already installed a plain document, because nDoc was still null when
  	// createDefaultModel ran, so the numeric model is swapped in here.
  	setDocument(nDoc);
    setText("");
    super.addFocusListener(this);
  }

  public void setNonNumericText(String s) {
    super.setText(s);
  }

  public void setLong(long newValue) {
    setText(new Long(newValue).toString());
  }
  public void setText(String s) {
    try{
      // Unparsable or out-of-range text is dropped without an error. With a range of 1..100, "250"
      // leaves the old text in place.
      long value=Long.parseLong(s);
      if (value<getMinValue() || value>getMaxValue()) return;
      super.setText(s);
    }catch(Exception nfe){
    }
  }

  protected Document createDefaultModel() {
    // During the superclass constructor nDoc is still null, so a standard document is returned
    // until setDocument installs the numeric one.
    if (nDoc == null) {
      return super.createDefaultModel();
    }
    return nDoc;
  }

  public long getMaxValue() {return nDoc.getMaxValue();}
  public long getMinValue() {return nDoc.getMinValue();}


  public void setBehavior(int b) {
    behavior=b;
  }

  public void setMaxValue(long m){ nDoc.setMaxValue(m);}
  public void setMinValue(long m){ nDoc.setMinValue(m);}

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
	if ( str!=null && str.trim().length() != 0) return !nDoc.isValidValue();
	// Blank text is always reported invalid, so with behavior 0 losing focus on an empty field
	// resets it through the document.
	return true;
  }

  public void focusLost(FocusEvent e) {


    if (isInvalidValue())
    {
      if (behavior == 0)
        nDoc.resetToValidValue();
    }

    // Listeners are notified on every focus loss, after any reset.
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

  Vector focusLostListeners = new Vector();

  public long getLongValue(){
    return nDoc.getLongValue();
  }

  public void setMaxChars( int m )
  {
    nDoc.setMaxChars( m );
  }

  public void setAllowNonNumericValue(boolean b) {
    nDoc.setAllowNonNumericValue(b);
  }

  public boolean isAllowNonNumericValue() {
    return nDoc.isAllowNonNumericValue();
  }
}
