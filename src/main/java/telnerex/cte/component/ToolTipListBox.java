package telnerex.cte.component;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

/**
 * List whose long entries show their full text as a tooltip.
 */
public class ToolTipListBox extends SList {
    
    private int defaultLength = 10;
    
    /**
     * Creates a <code>ToolTipListBox</code> with an empty data model.
     *
     */
    public ToolTipListBox() {
        super();
        setToolTipRenderer();
    }

    /**
     * Creates a <code>ToolTipListBox</code> that displays the elements of an existing <code>ListModel</code>.
     * 
     * @param aModel
     *            the <code>ListModel</code> that provides the displayed list of items
     */
    public ToolTipListBox(ListModel aModel) {
        super(aModel);
        setToolTipRenderer();
    }

    /**
     * Creates a <code>ToolTipListBox</code> that displays the elements in the specified array.
     * 
     * @param items
     *            an array of objects to show in the list
     */
    public ToolTipListBox(Object[] items) {
        super(items);
        setToolTipRenderer();
    }

    /**
     * Creates a <code>ToolTipListBox</code> that displays the elements in the specified Vector.
     * 
     * @param items
     *            a vector of objects to show in the list
     */
    public ToolTipListBox(Vector items) {
        super(items);
        setToolTipRenderer();
    }
    
    private void setToolTipRenderer() {        
        // The 10-second dismiss delay is set on the shared ToolTipManager and affects every
        // tooltip in the application.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        setCellRenderer(new ToolTipListRenderer());
    }
    
    private class ToolTipListRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            
            Component comp = super
                    .getListCellRendererComponent(list, value, index, isSelected,
                            cellHasFocus);
            
            if(comp != null && comp instanceof JComponent) {
                JComponent jComp = (JComponent)comp;
                // Tooltips appear only when the text is longer than defaultLength, 10 by default.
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
