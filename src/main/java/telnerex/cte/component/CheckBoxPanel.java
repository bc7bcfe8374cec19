package telnerex.cte.component;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel headed by a check box: the other components in it are enabled only while the box is
 * checked and the panel itself is enabled.
 */
public class CheckBoxPanel extends JPanel {

	private final JCheckBox checkBox;

	public CheckBoxPanel(JCheckBox checkBox) {
		super(new BorderLayout());
		this.checkBox = checkBox;
		add(checkBox, BorderLayout.NORTH);
		checkBox.addItemListener(e -> setState());
	}

	/**
	 * Brings the check box and the other components in line with the panel's enabled state and
	 * the box's selection.
	 */
	public void setState() {
		checkBox.setEnabled(isEnabled());
		boolean on = isEnabled() && checkBox.isSelected();
		for (Component comp : getComponents()) {
			if (comp != checkBox) {
				Utilities.disableComponent(comp, !on);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setState();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (checkBox != null) {
			setState();
		}
	}
}
