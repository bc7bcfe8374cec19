package telnerex.cte.component.table;

import telnerex.cte.common.ActionType;
import telnerex.cte.component.Utilities;
import telnerex.cte.component.events.CTEAction;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * The table actions of an NTable as menu entries: save to file, save and delete the layout (through
 * the table's ITableLayoutSaveHandler), mail, print, and the toggles for the paragraph view, the
 * find bar and the filter boxes (check items showing the table's state).
 */
public class ActionButtonFactory {

	private final NTable table;

	public ActionButtonFactory(NTable table) {
		this.table = table;
	}

	/** A new entry for the action; toggle actions are check items. */
	public JMenuItem getActionMenuItem(final ActionType type) {
		Action action = createAction(type);
		if (!type.isToggle()) {
			return new JMenuItem(action);
		}
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setSelected(type == ActionType.Filter ? table.isAutoFilterEnabled()
				: type == ActionType.Find ? table.isFindBarVisible() : table.isParagraphView());
		return item;
	}

	private Action createAction(final ActionType type) {
		String name = type.name().replace('_', ' ');
		switch (type) {
		case Save:
			return new SaveAction(table) {
				@Override
				public String getText(char delim) {
					TableValueModel rows = new TableValueModel(table.getTable());
					return TableUtils.convertToString(rows, delim, 0, rows.getRowCount());
				}
			};
		case Email:
			return new EmailTableAction(table.getTable());
		case Delete_Table_Layout:
			return new DeleteTableLayoutAction(table, table.getITableLayoutSaveHandler());
		default:
			return new CTEAction(name, null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					boolean selected = e.getSource() instanceof AbstractButton
							&& ((AbstractButton) e.getSource()).isSelected();
					run(type, selected);
				}
			};
		}
	}

	private void run(ActionType type, boolean selected) {
		switch (type) {
		case Save_Table_Layout:
			if (table.getITableLayoutSaveHandler() != null) {
				table.getITableLayoutSaveHandler().saveLayout(table);
			}
			break;
		case Print:
			try {
				table.getTable().print();
			} catch (PrinterException e) {
				Utilities.showErrorMessage(e.getMessage());
			}
			break;
		case Paragraph:
			table.setParagraphView(selected);
			break;
		case Find:
			table.setFindBarVisible(selected);
			break;
		case Filter:
			table.setAutoFilterEnabled(selected);
			break;
		default:
			break;
		}
	}
}
