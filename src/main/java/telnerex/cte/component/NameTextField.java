/*
 * A name-entry field that adds NameRule and NoSpaceRule to the checks that ControlledTextField
 * runs, and blocks typing of a configurable set of disallowed characters. When a blocked character
 * is typed, the key event is consumed and a tooltip popup listing the disallowed characters
 * appears centred below the field. The popup closes after five seconds, when the mouse leaves the
 * field, or on the next typed key. The validate methods map the identifier of the last failed rule
 * to a localized message formatted with the caller's owner text, and either show that message in a
 * dialog or return it.
 */
package telnerex.cte.component;

import telnerex.cte.CteStringBank;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

public class NameTextField extends ControlledTextField
{
	public static final String DISALLOWED_CHARS = "";
	
	public static final int MAX_ENTITY_NAME_SIZE = 128;
	
	private String disAllowedCharsForDisplay = "";
    	
	private String disAllowedChars = "";

	/**
	 * One tooltip component is reused for every popup; only its tip text changes, in init or in
	 * the two-argument double constructor.
	 */
	private JToolTip tooTipComponent = new JToolTip();

	private Popup popup ;
	
	/**
	 * One-shot five-second timer that closes the popup; restart() on each blocked key resets the
	 * countdown.
	 */
	Timer startTime = null;
	
	/**
	 * Created lazily by getRobot and then reused.
	 */
	Robot r = null;

	public NameTextField() 
	{
		super();
		init();
	}
	
	public NameTextField(String initialValue, String disAllowedChars) 
	{
		super( initialValue );
		this.disAllowedChars = disAllowedChars;
		init();
	}
    

	public NameTextField(String initialValue, String disAllowedChars, int columns) 
	{
		super(initialValue, columns);
		this.disAllowedChars = disAllowedChars;
		init();
	}
    
	public NameTextField(String initialValue, int columns) 
	{
		super(initialValue, columns);
		init();
	}

	public NameTextField(int columns)
	{
		super(columns);
		init();
	}

	/**
	 * The size is a double but is truncated to int, so 128.9 becomes a maximum of 128 characters.
	 */
	public NameTextField(double maxEntityNameSize)
	{
		super();
		init();
		
		this.setMaximumChars((int)maxEntityNameSize);
	}
	
	public NameTextField(double maxEntityNameSize, String disAllowedChars) 
	{
		// init() has already run through this(...) with the old disallowed set, so the tip text
		// must be rebuilt here to list the new characters.
		this(maxEntityNameSize);
		this.disAllowedChars = disAllowedChars;
		tooTipComponent.setTipText( "<html>Name can not have following characters:<p align='center'>" + disAllowedChars + "</p></html>");
	}

	public NameTextField(String initialValue) 
	{
		super( initialValue );
		init();
	}

	private void showTooltip()
	{
	    // Closing any open popup first keeps at most one tooltip on screen.
	    hideTooltip();
	    // getLocationOnScreen needs the field to be showing, which holds when it is receiving
	    // typed keys.
	    Point p = getLocationOnScreen();
	    
	    try 
	    {
	        // Moves the mouse pointer just inside the field's top-left corner; any failure here,
	        // such as a Robot being unavailable, is ignored and the tooltip is still shown.
	        getRobot().mouseMove(p.x + 2, p.y + 2);
	    }
	    catch (Exception ex) {}
	    
	    Point tipLocation = new Point();
	    
	    Dimension textFieldSize = getSize();
	    Dimension tipSize = tooTipComponent.getPreferredSize();
	    tooTipComponent.setBorder( new TooltipBorder() );
	    tooTipComponent.setBackground( new Color( 254, 249, 203 ) );
	    // Places the tip below the field. For a field at x=100 that is 200 wide and a tip 120
	    // wide: 100 + 100 - 60 = 140.
	    tipLocation.x = p.x + textFieldSize.width/2 - tipSize.width/2;
	    // The tip's top edge sits on the field's bottom edge.
	    tipLocation.y = p.y + textFieldSize.height;
	    
	    // The shared PopupFactory chooses the popup kind; the reference is kept so hideTooltip can
	    // close it.
	    popup = PopupFactory.getSharedInstance().getPopup( this, tooTipComponent, tipLocation.x, tipLocation.y );
	    popup.show();
	}

	private void hideTooltip()
	{
	    if (popup != null)
	        popup.hide();
	}
	
	/**
	 * Creates the Robot only on first use; if creation throws, r stays null and the next call
	 * tries again.
	 */
	private Robot getRobot() throws Exception
	{
	    if (r == null)
	    {
	        r = new Robot();
	        return r;
	    }
	    else
	    {
	        return r;
	    }
	}
	    
	private void init()
	{
	    // Built from disAllowedChars as it is at this moment, so constructors that assign the
	    // field before calling init get those characters in the tip.
	    tooTipComponent.setTipText( "<html>Name can not have following characters:<p align='center'>" + disAllowedChars + "</p></html>");
		this.addRule(new NameRule());
		this.addRule(new NoSpaceRule());
			    
		// The listener stops the timer after hiding the popup.
		startTime = new Timer(5000, 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					hideTooltip();
					startTime.stop();
				}
			}
		);
		
		// Leaving the field with the mouse closes the tooltip early.
		addMouseListener(
			new MouseAdapter()
			{
				public void mouseExited(MouseEvent evt)
					{
					hideTooltip();
				}
			}
		);
		
		startTime.setRepeats(false);
		
		addKeyListener(
                new KeyAdapter()
                {
       	         public void keyTyped( KeyEvent e )
       	         {
       	                char ch = e.getKeyChar();
       	             
       	                // Every typed key closes the current tooltip, whether or not it is
       	                // allowed.
       	                hideTooltip();
       	         
       	                // With no disallowed characters set, every key passes through.
       	                if ( disAllowedChars == null || disAllowedChars.length() == 0 )
       	                    return;
           
       	                int found = disAllowedChars.indexOf( ch );
       	                if ( found < 0 )
       	                    return;
           
       	                // Display tooltip listing the disallowed characters.
    	              
       	                showTooltip();
       	                
       	                // Schedule time to hide tool tip.
       	                startTime.restart();
       	                
       	                // Consume event.
       	                e.consume();
                    }
                }
		);
	}
	
	// Line border with rounded corners for the tooltip.
	private class TooltipBorder extends LineBorder 
	{
	    public TooltipBorder() 
	    {
	        super( Color.black );
	    }

	    /**
	     * Draws one rounded rectangle per unit of thickness, each inset one more pixel, using
	     * corner arcs of 5; the graphics colour is restored afterwards.
	     */
	    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
	    {
	        Color oldColor = g.getColor();
	        g.setColor( lineColor );
			for( int i = 0; i < thickness; i++ )
			{
				g.drawRoundRect( x + i, y + i, width-i-i-1, height-i-i-1, 5, 5);
			}
			g.setColor( oldColor );
	    }
	    
	    /**
	     * Reserves exactly the line thickness on every side for the drawn outline.
	     */
	    public Insets getBorderInsets( Component c )
	    {
	        return new Insets( thickness, thickness, thickness, thickness );
	    }
	}
	
      /**
       * The _1 messages are used by validateName and the _2 messages by validateText and
       * validateTextWithoutPopup; in each set the unknown-rule message uses the same text as the
       * name rule.
       */
      private static final String NAME_RULE_MSG =
        CteStringBank.Please_enter_a_valid_name_1.getI18n();

      private static final String UNKNOWN_RULE_MSG =
        CteStringBank.Please_enter_a_valid_name_1.getI18n();

      private static final String NAME_RULE_MSG2 =
        CteStringBank.Please_enter_a_valid_name_2.getI18n();

      private static final String NO_SPACE_RULE_MSG2 =
        CteStringBank.No_leading_and_trailing_spaces_allowed_2.getI18n();

      private static final String UNKNOWN_RULE_MSG2 =
        CteStringBank.Please_enter_a_valid_name_2.getI18n();

      /**
       * If the text fails a rule, shows the message for the rule that failed last, with owner
       * passed as argument {0}, and returns false; it returns true when all rules pass.
       */
      public boolean validateName(String owner)
      {
        Object[] args = { owner };
        if (!isValidText())
        {
          if(getLastRuleIdentifier().equals("NameRule"))
          {
            Utilities.showErrorMessage(getParent(), MessageFormat.format(NAME_RULE_MSG, args));
          }
          else if(getLastRuleIdentifier().equals("NoSpaceRule"))
          {
            Utilities.showErrorMessage(getParent(), MessageFormat.format(NO_SPACE_RULE_MSG2, args));
          }
          else
          {
            Utilities.showErrorMessage(getParent(), MessageFormat.format(UNKNOWN_RULE_MSG, args));
          }
          return false;
        }
        return true;
      }


/**
 * Same flow as validateName, but it uses the _2 message set.
 */
public boolean validateText(String owner)
{
  Object[] args = { owner };
  if (!isValidText())
  {
    if(getLastRuleIdentifier().equals("NameRule"))
    {
      Utilities.showErrorMessage(getParent(), MessageFormat.format(NAME_RULE_MSG2, args));
    }
    else if(getLastRuleIdentifier().equals("NoSpaceRule"))
    {
      Utilities.showErrorMessage(getParent(), MessageFormat.format(NO_SPACE_RULE_MSG2, args));
    }
    else
    {
      Utilities.showErrorMessage(getParent(), MessageFormat.format(UNKNOWN_RULE_MSG2, args));
    }
    return false;
  }
  return true;
}


  /**
 * Same as validateText, but returns the error message instead of displaying it;
 * returns null when the text is valid.
 */
public String validateTextWithoutPopup(String owner)
  {
    Object[] args = { owner };
    if (!isValidText())
    {
      if(getLastRuleIdentifier().equals("NameRule"))
        return MessageFormat.format(NAME_RULE_MSG2, args);
      else if(getLastRuleIdentifier().equals("NoSpaceRule"))
        return MessageFormat.format(NO_SPACE_RULE_MSG2, args);
      else 
        return MessageFormat.format(UNKNOWN_RULE_MSG2, args);
    }
    return null;
    
  }
}
