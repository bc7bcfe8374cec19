// Stand-in for JIDE's CustomFilterEditor (com.jidesoft.filter, commercial, not served), written from
// its subclass in NTableFilterHeader: a condition chooser (the filter factories of the column class)
// and an operand field (createValueEditor); getFilter makes the filter they describe. Typed text is
// turned into a value of the column class by getValidValueForClass.
package com.jidesoft.filter;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

public class CustomFilterEditor extends JPanel {

    private final Class<?> type;
    private final JComboBox<FilterFactory> conditions;
    private final ValueEditor valueEditor;

    public CustomFilterEditor(FilterFactoryManager manager, Class<?> type, ConverterContext context,
            Object[] possibleValues) {
        super(new BorderLayout(5, 0));
        this.type = type;
        List<FilterFactory> factories = manager.getFilterFactories(type);
        conditions = new JComboBox<FilterFactory>(factories.toArray(new FilterFactory[0]));
        valueEditor = createValueEditor(type, context, possibleValues);
        add(conditions, BorderLayout.WEST);
        add(valueEditor, BorderLayout.CENTER);
    }

    protected ValueEditor createValueEditor(Class aClass, ConverterContext context, Object[] possibleValues) {
        return new ValueEditor(aClass, context, possibleValues);
    }

    /**
     * Text is converted to the class through the converters of jide-oss; a value that is not text,
     * or text no converter takes, is kept as it is.
     */
    protected Object getValidValueForClass(Class aClass, Object object) {
        if (object instanceof String && aClass != String.class && aClass != Object.class) {
            Object converted = ObjectConverterManager.fromString((String) object, aClass);
            if (converted != null) {
                return converted;
            }
        }
        return object;
    }

    /** The filter of the chosen condition and operand, or null when no condition is chosen. */
    public Filter<Object> getFilter() {
        FilterFactory factory = (FilterFactory) conditions.getSelectedItem();
        return factory == null ? null : factory.createFilter(getValidValueForClass(type, valueEditor.getValue()));
    }

    /** Text naming the filter, such as "greater than 5". */
    public String getFilterName() {
        return conditions.getSelectedItem() + " " + valueEditor.getValue();
    }
}
