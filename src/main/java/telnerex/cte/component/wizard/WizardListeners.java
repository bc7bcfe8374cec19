/*
 * Adapts Swing document, list-selection and item events into the page's fireStateChanged, so that
 * any edit notifies the page's change listeners. It relies on sharing the package to reach that
 * protected method.
 */
package telnerex.cte.component.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WizardListeners {
	/**
	 * Only the static factories are used.
	 */
	private WizardListeners(){}

	public static DocumentListener getDocumentListener(final AbstractWizardPage page){
		return new DocumentListener() {

			// All three document callbacks fire, so insertions, removals and attribute changes
			// each count.
			public void insertUpdate(DocumentEvent e) {
				page.fireStateChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				page.fireStateChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				page.fireStateChanged();
			}
		};
	}

	public static ListSelectionListener getListSelectionListener(final AbstractWizardPage page){
		return new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				page.fireStateChanged();
			}
		};
	}

	public static ItemListener getItemListener(final AbstractWizardPage page){
		return new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				page.fireStateChanged();
			}
		};
	}
}
