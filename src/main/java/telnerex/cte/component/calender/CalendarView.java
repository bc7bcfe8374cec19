package telnerex.cte.component.calender;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The calendar component the month, week and day views belong to: which grid is shown
 * (property "calType", chosen with the buttons of the tab view) and whether the shown view has its
 * data (property "loaded").
 */
public class CalendarView extends JPanel {

	private CalendarViewModel.CalendarType calType;
	private boolean loaded;
	private final JPanel tabView = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));

	public CalendarView(CalendarViewModel.CalendarType calType) {
		super(new BorderLayout());
		this.calType = calType;
		tabView.setOpaque(false);
		ButtonGroup group = new ButtonGroup();
		for (final CalendarViewModel.CalendarType type : CalendarViewModel.CalendarType.values()) {
			String name = type.name();
			JToggleButton button = new JToggleButton(name.charAt(0) + name.substring(1).toLowerCase(), type == calType);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setCalType(type);
				}
			});
			group.add(button);
			tabView.add(button);
		}
	}

	public CalendarViewModel.CalendarType getCalType() {
		return calType;
	}

	public void setCalType(CalendarViewModel.CalendarType calType) {
		CalendarViewModel.CalendarType old = this.calType;
		this.calType = calType;
		firePropertyChange("calType", old, calType);
	}

	/** The buttons choosing the grid. */
	public JComponent getTabView() {
		return tabView;
	}

	public void setLoaded(boolean loaded) {
		boolean old = this.loaded;
		this.loaded = loaded;
		firePropertyChange("loaded", old, loaded);
	}
}
