package telnerex.cte.component;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * ComboBox that uses a SortedComboBoxModel to ensure
 * that items are always in sort order
 */
public class SComboBox extends JComboBox {
    
    /**
     * Rows shown in the open popup before it scrolls; every constructor applies this value.
     */
    private static final int DEFAULT_MAX_ROW_COUNT = 4;

    /**
     * Constructor.
     */
    public SComboBox(ComboBoxModel cbModel) {
        // No sorting is applied here, so items stay in order only if the given model keeps them
        // sorted itself.
        super(cbModel);
        setMaximumRowCount(DEFAULT_MAX_ROW_COUNT);
        setRenderer(new ComboBoxRenderer());
    }

    /**
     * Constructor for SComboBox
     *
     * @param items array of items to be list
     */
    public SComboBox(Object[] items) {
        // Sorting is on by default; the no-argument and Vector constructors do the same.
        this(items, true);
    }

    /**
     * Constructor for SComboBox
     *
     * @param items array of items to be list
     * @param doSort if true items should be put in sort order
     */
    public SComboBox(Object[] items, boolean doSort) {
        super(new SortedComboBoxModel(items, doSort));
        setMaximumRowCount(DEFAULT_MAX_ROW_COUNT);
        setRenderer(new ComboBoxRenderer());
    }

    /**
     * Constructor for SComboBox
     *
     * @param items vector of items to be list
     */
    public SComboBox(Vector items) {
        this(items, true);
    }

    /**
     * Constructor for SComboBox
     *
     * @param items vector of items to be list
     * @param doSort if true items should be put in sort order
     */
    public SComboBox(Vector items, boolean doSort) {
        super(new SortedComboBoxModel(items, doSort));
        setMaximumRowCount(DEFAULT_MAX_ROW_COUNT);
        setRenderer(new ComboBoxRenderer());
    }

    /**
     * Constructor for SComboBox
     */
    public SComboBox() {
        this(true);
    }

    /**
     * Constructor for SComboBox
     *
     * @param doSort if true items should be put in sort order
     */
    public SComboBox(boolean doSort) {
        super(new SortedComboBoxModel(doSort));
        setMaximumRowCount(DEFAULT_MAX_ROW_COUNT);
        setRenderer(new ComboBoxRenderer());
    }

    /**
     * Add a group of items to the combobox
     *
     * @param items the array of items to be added
     */
    public <E> void addAllItems(E[] items) {
        // addItem goes through the model's addElement, so a sorting model places each item in
        // turn. A null array throws NullPointerException.
        for(E item : items) {
            addItem(item);
        }
    }

    /**
     * Replace the UI delegate for this SComboBox with the given
     * ComboBoxUI.
     *
     * @param ui the ComboBoxUI delegate.
     */
    public void setComboUI(ComboBoxUI ui) {
        super.setUI(ui);
    }

    /**
     * Renderer for SComboBox to present tooltips for each component
     */
    class ComboBoxRenderer extends BasicComboBoxRenderer {

        /**
         * Inner class: each renderer is tied to the SComboBox that created it.
         */
        public ComboBoxRenderer(){ }

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // Swing passes index -1 when painting the closed box's own display area, so only
                // real popup rows set the tooltip. The tooltip is set on the list, so it keeps the
                // last selected row's text.
                if (-1 < index && value != null) {
                    list.setToolTipText(value.toString());
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // A null value renders as empty text instead of "null".
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }
}
