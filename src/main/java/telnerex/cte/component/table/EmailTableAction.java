/*
 * Emails a table's contents. On action it finds a title for the window holding the table, opens a
 * mail dialog seeded with the application's mail settings, fills it with all table rows as
 * tab-separated text, and uses the title as the file name.
 */
package telnerex.cte.component.table;

import telnerex.cte.component.MailParamsDialog;
import telnerex.cte.component.events.CTEAction;
import telnerex.cte.util.Application;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The Class EmailTableAction is a action on NTable email button.
 *
 */
public class EmailTableAction extends CTEAction {

	/** The source . */
	private JTable source;

	/**
	 * Instantiates a new email table action.
	 * 
	 * @param source
	 *            the source
	 */
	public EmailTableAction(final JTable source) {
		super("Email", null);
		this.source = source;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Container cont = source.getParent();
		String frameName = "";
		// Walks up the parent chain and stops at the first internal frame, frame or dialog, so an
		// internal frame's title wins over the outer frame's; if none is found the name stays
		// empty.
		for (; cont != null; cont = cont.getParent()) {
			if (cont instanceof JInternalFrame) {
				frameName = ((JInternalFrame) cont).getTitle();
				break;
			}
			if (cont instanceof Frame) {
				frameName = ((Frame) cont).getTitle();
				break;
			}
			if (cont instanceof Dialog) {
				frameName = ((Dialog) cont).getTitle();
				break;
			}
		}

		Window window = SwingUtilities.windowForComponent(source);
		MailParamsDialog dialog = null;
		// The dialog is parented to the table's window, taken as a JFrame when it is one and
		// otherwise cast to JDialog.
		if (window instanceof JFrame) {
			dialog = new MailParamsDialog((JFrame) window);
		} else {
			dialog = new MailParamsDialog((JDialog) window);
		}
		dialog.setInitMailData(Application.instance().getMailSettings());
		TableValueModel model = new TableValueModel(source);
		dialog.setData(TableUtils.convertToString(model, '\t', 0, model
				.getRowCount()));
		dialog.setFileName(frameName);
		dialog.setVisible(true);
	}

}
