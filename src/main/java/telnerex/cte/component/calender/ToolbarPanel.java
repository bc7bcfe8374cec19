package telnerex.cte.component.calender;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Bar across the top of a calendar view, set off from the view by an etched line below it.
 */
public class ToolbarPanel extends JPanel {

	public ToolbarPanel(LayoutManager layout) {
		super(layout);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				getBackground().darker()), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	}
}
