package telnerex.cte.component;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ToolTipManager;

/**
 * Combo box whose list entries and selected value show their full text as a tooltip.
 */
public class ToolTipComboBox extends SComboBox {
    
    private int defaultLength = 10;
    
    /**
     * Creates a <code>ToolTipComboBox</code> with a default data model. The default data model is an empty list of objects. Use <code>addItem</code> to add items. By default the first item in the data model becomes selected.
     *
     */
    public ToolTipComboBox() {
        super();
        setToolTipRenderer();
    }

    /**
     * Creates a <code>ToolTipComboBox</code> that takes its items from an existing <code>ComboBoxModel</code>. Since the <code>ComboBoxModel</code> is provided, a <code>ToolTipComboBox</code> created using this constructor does not create a default combo box model and may impact how the insert, remove and add methods behave.
     * 
     * @param aModel
     *            the <code>ComboBoxModel</code> that provides the displayed list of items
     */
    public ToolTipComboBox(ComboBoxModel aModel) {
        super(aModel);
        setToolTipRenderer();
    }

    /**
     * Creates a <code>ToolTipComboBox</code> that contains the elements in the specified array. By default the first item in the array (and therefore the data model) becomes selected.
     * 
     * @param items
     *            an array of objects to insert into the combo box
     */
    public ToolTipComboBox(Object[] items) {
        super(items);
        setToolTipRenderer();
    }

    /**
     * Creates a <code>ToolTipComboBox</code> that contains the elements in the specified Vector. By default the first item in the vector (and therefore the data model) becomes selected.
     * 
     * @param items
     *            a vector of objects to insert into the combo box
     */
    public ToolTipComboBox(Vector items) {
        super(items);
        setToolTipRenderer();
    }
    
    private void setToolTipRenderer() {        
        // The dismiss delay is set on the shared ToolTipManager, so 10 seconds applies to every
        // tooltip in the application.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        setRenderer(new ToolTipComboRenderer());
        
        // The box's own tooltip tracks the selected item; when the selection becomes null, the
        // previous tooltip stays.
        this.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                Object item = getSelectedItem();
                if(item != null) {
                    ToolTipComboBox.this.setToolTipText(item.toString());
                }
            }
        });        
    }
    
    private class ToolTipComboRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            
            Component comp = super
                    .getListCellRendererComponent(list, value, index, isSelected,
                            cellHasFocus);
            
            if(comp != null && comp instanceof JComponent) {
                JComponent jComp = (JComponent)comp;
                // Only text longer than defaultLength gets a tooltip: with the default 10, an
                // 11-character item gets one and a 10-character item does not.
                if(value!= null && value.toString().length() > defaultLength) {
                    jComp.setToolTipText(value.toString());
                } else {
                    jComp.setToolTipText(null);
                }
            }
            
            return comp;
        }
    }
    
    public int getDefaultLength() {
        return defaultLength;
    }

    /**
     * Applies from the next render; a negative value gives every item a tooltip.
     */
    public void setDefaultLength(int defaultLength) {
        this.defaultLength = defaultLength;
    }   
}
