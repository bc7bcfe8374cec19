package telnerex.cte.component;

import javax.swing.JComponent;

import com.jgoodies.binding.value.ValueModel;

/**
 * A component that serves as the editor of a combo-like chooser: the component to show, and a
 * value model holding its current selection.
 */
public interface ComponentComboEditor {

	JComponent getEditor();

	ValueModel getSelectionValueModel();
}
