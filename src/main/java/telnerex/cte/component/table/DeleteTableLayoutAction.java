package telnerex.cte.component.table;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.events.CTEAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * The Class DeleteTableLayoutAction is action delete the saved layout.
 * 
 */
public class DeleteTableLayoutAction extends CTEAction {

	/** The i table column save handler. */
	private ITableLayoutSaveHandler iTableColumnSaveHandler;

	/** The component. */
	private JComponent component;

	/**
	 * Instantiates a new delete table layout action. This action is rsponsible
	 * to delete the saved layout.
	 */
	public DeleteTableLayoutAction(final JComponent component,
			final ITableLayoutSaveHandler iTableColumnSaveHandler) {
		// The label comes from the string bank, and no icon is given.
		super(CteStringBank.DeletTableLayout.getI18n(), null);
		this.component = component;
		this.iTableColumnSaveHandler = iTableColumnSaveHandler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see telnerex.cte.component.events.CTEAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {

		// Nothing is deleted when no handler was supplied or when the handler reports itself as
		// not enabled.
		if (iTableColumnSaveHandler == null
				|| !iTableColumnSaveHandler.isEnabled())
			return;
		iTableColumnSaveHandler.deleteLayout(component);
	}
}
