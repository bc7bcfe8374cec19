/*
 * Wraps another ButtonModel and forwards each call to it unchanged, except setPressed, which is
 * dropped while the wrapped model reports the button as selected. All state, listeners and group
 * membership live in the wrapped model, so callers see the same values through either object.
 */
package telnerex.cte.binder.builder;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeListener;

class RadioButtonModel implements ButtonModel
{
  /**
   * The delegate that holds all state; it is set once in the constructor and each other method
   * dereferences it, so it must not be null.
   */
  private ButtonModel model;
  
  public RadioButtonModel(ButtonModel model)
  {
    this.model=model;
  }

  public void addActionListener(ActionListener l)
  {
    model.addActionListener(l);
  }

  public void addChangeListener(ChangeListener l)
  {
    model.addChangeListener(l);
  }

  public void addItemListener(ItemListener l)
  {
    model.addItemListener(l);
  }

  public String getActionCommand()
  {
    return model.getActionCommand();
  }

  public int getMnemonic()
  {
    return model.getMnemonic();
  }

  public boolean isArmed()
  {
    return model.isArmed();
  }

  public boolean isEnabled()
  {
    return model.isEnabled();
  }

  public boolean isPressed()
  {
    return model.isPressed();
  }

  public boolean isRollover()
  {
    return model.isRollover();
  }

  public boolean isSelected()
  {
    return model.isSelected();
  }

  public void removeActionListener(ActionListener l)
  {
    model.removeActionListener(l);
  }

  public void removeChangeListener(ChangeListener l)
  {
    model.removeChangeListener(l);
  }

  public void removeItemListener(ItemListener l)
  {
    model.removeItemListener(l);
  }

  public void setActionCommand(String actionCommand)
  {
    model.setActionCommand(actionCommand);
  }

  public void setArmed(boolean b)
  {
    model.setArmed(b);
  }

  public void setEnabled(boolean b)
  {
    model.setEnabled(b);
  }

  public void setGroup(ButtonGroup group)
  {
    model.setGroup(group);
  }

  public void setMnemonic(int key)
  {
    model.setMnemonic(key);
  }

  public void setPressed(boolean b)
  {
    // a selected button ignores press changes
    if (!isSelected())
      model.setPressed(b);
  }

  public void setRollover(boolean b)
  {
    model.setRollover(b);
  }

  public void setSelected(boolean b)
  {
    model.setSelected(b);
  }
  
  public Object[] getSelectedObjects()
  {
    return model.getSelectedObjects();
  }
}
