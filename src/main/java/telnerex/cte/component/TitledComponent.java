/*
 * A panel showing a title component above a content component, with the content optionally
 * indented 20 pixels. When the title is a button such as a checkbox, its selection drives the
 * enabled state of the whole panel through Utilities.disableComponent, once at construction and
 * again on every change event.
 */
package telnerex.cte.component;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TitledComponent extends JPanel {

    public TitledComponent(String title, JComponent container) {
        this(title, container, false);
    }
   
    public TitledComponent(JComponent title, JComponent container) {
        this(title, container, false);
    }
    
    public TitledComponent(String title, JComponent container, boolean alignWithLabel) {
        this(new JLabel(title), container, alignWithLabel);
    }
    
    public TitledComponent(JComponent titlelbl, JComponent container, boolean alignWithLabel) {
        super(new BorderLayout());        
        setOpaque(false);
        
        titlelbl.setOpaque(false);
        add(titlelbl, BorderLayout.NORTH);
        if(alignWithLabel) {
            add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        }
        
        add(container);
        if(titlelbl instanceof AbstractButton) {
            final AbstractButton checkbox = (AbstractButton)titlelbl;
            setState(checkbox);
            checkbox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    setState(checkbox);
                }
            });
        }
        
    }
    
    private void setState(AbstractButton checkbox) {
        // Acts only when the panel's enabled state differs from the selection, so repeated change
        // events do nothing. When the button sits outside this panel, the panel is simply
        // switched. When it sits inside, its own enabled state is saved and put back, so it keeps
        // the state it had before.
        if(isEnabled() != checkbox.isSelected() && checkbox.getParent() != this) {
            Utilities.disableComponent(this, !checkbox.isSelected());
        } else if(isEnabled() != checkbox.isSelected()) {
            boolean enable = checkbox.isEnabled();
            Utilities.disableComponent(this, !checkbox.isSelected());
            checkbox.setEnabled(enable);
        }
    }
}
