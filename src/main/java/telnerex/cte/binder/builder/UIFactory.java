package telnerex.cte.binder.builder;

import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideButton;

import java.awt.Component;

import javax.swing.Action;

/**
 * Builds the Swing components of bound forms.
 */
public class UIFactory
{
  /**
   * A flat button drawn as a hyperlink that runs the action; text, icon and enabled state follow
   * the action.
   */
  public static Component createLinkButton(Action action)
  {
    JideButton button=new JideButton(action);
    button.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
    button.setHorizontalAlignment(JideButton.LEFT);
    return button;
  }
}
