package telnerex.cte.component;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.events.WRActionListener;
import telnerex.cte.component.events.WRWindowListener;
import telnerex.cte.help.CVHelp;
import telnerex.cte.help.CustomHelpListener;
import telnerex.cte.help.HelpManager;
import telnerex.cte.util.Application;
import telnerex.cte.util.EnumUtil;
import telnerex.cte.util.RuntimeContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog with OK, Cancel and Help buttons under a separator. getContentPane() is overridden to
 * return an inner panel, so content added by callers lands above the buttons. OK and Cancel hide
 * the dialog, and also dispose it unless setDisposeOnClose(false) was called.
 */
public class PropertyDialog extends BasicJDialog implements ActionListener, WindowListener, CXFocusManager.FocusManagerListener {

	/**
	 * Returning false from okClicked keeps the dialog open and skips disposal.
	 */
	public interface OkListener {
		public boolean okClicked();
	}

	/**
	 * The return value is ignored; the dialog closes after cancelClicked either way.
	 */
	public interface CancelListener {
		public boolean cancelClicked();
	}

	protected final Utilities.DefaultCapableButton okButton = new Utilities.DefaultCapableButton(OK);
	protected final Utilities.DefaultCapableButton cancelButton = new Utilities.DefaultCapableButton(CANCEL);
	protected final Utilities.DefaultCapableButton helpButton = new Utilities.DefaultCapableButton(HELP);
	WRActionListener selfActionListener = new WRActionListener(this);

	/**
	 * This is the inner panel that getContentPane() returns. dispose() sets it to null outside
	 * shutdown, so getContentPane() returns null after that.
	 */
	protected Container contentPane = new JPanel();

	protected boolean disposeOnClose = true;

	protected JPanel buttonPane;

	protected Hashtable<Integer, String> helpIdtable = null;
	protected String helpId;
	protected String actionCommand;
	private OkListener okListener;
	private CustomHelpListener customHelpListener;
	CancelListener cancelListener;

	/**
	 * Initializes help for the given help group without a help id.
	 * 
	 * @param helpGroup - the help group
	 */
	protected void initHelp(String helpGroup) {
		initHelp(helpGroup, null);
	}

	/**
	 * Sets the help id used by the help button. In the add-in GUI the id gets an "-AddIn" suffix.
	 * 
	 * @param helpId - the help key
	 */
	public void initHelp(String helpGroup, String helpId) {
		// A null helpId leaves the current id unchanged. helpGroup is not used. In the add-in GUI,
		// "Foo" becomes "Foo-AddIn".
		if (helpId != null) {
			if (Application.instance().isAddInGui()) {
				helpId += "-AddIn";
			}
			this.helpId = helpId;
		}
	}

	public void initHelp(Hashtable<Integer, String> helpIdtable) {
		this.helpIdtable = helpIdtable;
	}

	/**
	 * Keeps the flag and the title-bar close operation in step, so window close and OK/Cancel
	 * either both dispose or both only hide.
	 */
	public void setDisposeOnClose(boolean disposeOnClose) {
		this.disposeOnClose = disposeOnClose;
		if (!disposeOnClose) {
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		} else {
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
	}

	public PropertyDialog() {
		this(CVFrame.getInstance(), "", true);
	}

	public PropertyDialog(java.awt.Frame mainframe) {
		this(mainframe, "", true);
	}

	/**
	 * Creates (and initializes) a dialog with a Frame owner to be used as a parent for the dialog. The method also places "OK",
	 * "Cancel" and "Help" buttons and registers an appropriate listener for the buttons.
	 * 
	 * @param title - the value of the "title" property, the text to be displayed as the window title;
	 */
	public PropertyDialog(java.awt.Frame mainframe, Enum title, boolean setModal) {
		super(mainframe, title, setModal);

		init(mainframe);
	}

	/**
	 * Creates (and initializes) a dialog with a Frame owner to be used as a parent for the dialog. The method also places "OK",
	 * "Cancel" and "Help" buttons and registers an appropriate listener for the buttons.
	 * 
	 * @param title - the value of the "title" property, the text to be displayed as the window title;
	 */
	public PropertyDialog(java.awt.Frame mainframe, String title, boolean modal) {
		super(mainframe, title, modal);

		init(mainframe);
	}

	public PropertyDialog(JDialog showingDialog) {
		this(showingDialog, "", true);
	}

	/**
	 * Creates a dialog in parent of specified type with title
	 */
	public PropertyDialog(JDialog dlg, Enum title, boolean setModal) {
		super(dlg, title, setModal);
		init(dlg);
	}

	public PropertyDialog(JDialog dlg, String title, boolean setModal) {
		super(dlg, title, setModal);
		init(dlg);
	}

	protected void init(Container parent) {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		helpButton.setDefaultOn(false);
		cancelButton.setDefaultOn(false);

		// super.getContentPane() is required here because this class's getContentPane() returns
		// the inner panel, which would end up added to itself.
		super.getContentPane().setLayout(new BorderLayout());
		super.getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setLayout(new BorderLayout());

		buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		buttonPane.add(helpButton);

		JPanel southPane = new JPanel(new BorderLayout());
		southPane.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
		southPane.add(buttonPane, BorderLayout.SOUTH);

		super.getContentPane().add(southPane, BorderLayout.SOUTH);

		// The fixed 80x24 size keeps all three buttons equal whatever their labels.
		okButton.setPreferredSize(new java.awt.Dimension(80, 24));
		okButton.setActionCommand(OK);
		okButton.addActionListener(selfActionListener);

		cancelButton.setPreferredSize(new java.awt.Dimension(80, 24));
		cancelButton.setActionCommand(CANCEL);
		cancelButton.addActionListener(selfActionListener);

		helpButton.setPreferredSize(new java.awt.Dimension(80, 24));
		helpButton.setActionCommand(HELP);
		helpButton.addActionListener(selfActionListener);

		// The dialog has no size yet; pack() centres it again once it is sized.
		setLocationRelativeTo(parent);
		addWindowListener(new WRWindowListener(this));

		GlassPane pane = new GlassPane();
		setGlassPane(pane);

		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());

		// This runs during construction, so a subclass override of getHelpContext() sees that
		// subclass's fields before their initializers run.
		initHelp("MainHelp", "english-en-us-main-nt-NO_TOCHEADINGS.txt-" + getHelpContext());

	}

	/**
	 * Returns the help context token: the title enum name if present, otherwise the class name. Subclasses may override.
	 */
	protected String getHelpContext() {
		if (getTitleEnum() != null) {
			return getTitleEnum().name();
		}

		return getClass().getSimpleName();
	}

	public Container getContentPane() {
		return contentPane;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Recorded before dispatch, so getLastAction() reports OK even when an OkListener vetoes
		// closing, and reports HELP after Help.
		actionCommand = ev.getActionCommand();
		if (OK.equals(actionCommand)) {
			okButtonActionPerformed(ev);
		} else if (CANCEL.equals(actionCommand)) {
			cancelButtonActionPerformed(ev);
		} else if (HELP.equals(actionCommand)) {
			helpButtonActionPerformed(ev);
		}
	}

	public void okButtonActionPerformed(ActionEvent ev) {
		if (okListener != null) {
			if (!okListener.okClicked()) {
				return;
			}
		}
		this.setVisible(false);
		if (disposeOnClose) {
			this.dispose();
		}
	}

	public void cancelButtonActionPerformed(ActionEvent ev) {
		if (cancelListener != null) {
			cancelListener.cancelClicked();
		}
		this.setVisible(false);
		if (disposeOnClose) {
			this.dispose();
		}
	}

	/**
	 * This does not set the action command; dispose() fills in CANCEL if none was recorded.
	 */
	public void close() {
		this.setVisible(false);
		if (disposeOnClose) {
			this.dispose();
		}
	}

	public String getLastAction() {
		return actionCommand;
	}

	public void setLastAction(String lastAction) {
		this.actionCommand = lastAction;
	}

	public void helpButtonActionPerformed(ActionEvent ev) {

		if (helpIdtable != null) {
			// Currently handled for the component is TabbedPane.
			Container cont = getContentPane();
			// The content panel must hold at least one component here; getComponent(0) throws on
			// an empty container.
			Component comp = cont.getComponent(0);
			if (comp != null && comp instanceof CVTabbedPane) {
				// set the help id with the help id table
				int idx = ((CVTabbedPane) comp).getSelectedIndex();
				// An unmapped tab index gives "", so the id ends in the bare prefix.
				String newHelpId = helpIdtable.getOrDefault(idx, "");

				initHelp("MainHelp", "english-en-us-main-nt-NO_TOCHEADINGS.txt-" + newHelpId);
			}

		}

		// A custom help listener takes precedence over the stored help id.
		String currentHelpId = customHelpListener != null ? customHelpListener.getHelpId() : helpId;
		String helpfile = null;

		String mappedHelpId = HelpManager.getInstance().checkHelpMap(currentHelpId, helpfile);
		// In non-RTM builds the popup shows mapping details instead of help and returns. In RTM
		// builds normal help is shown.
		if (RuntimeContext.instance().isShowHelpLinkPopup()) {
			String helpTip = "For mapping, use any one from the list : ";

			helpTip += "\n" + "Dialog name : " + this.getClass().getSimpleName();
			helpTip += "\n" + "Dialog Title : " + this.getTitle();
			helpTip += "\n\n" + "Currently mapped help id : " + currentHelpId;
			helpTip += "\n" + "Mapping Available : " + (mappedHelpId != null);
			if (!Utilities.isRTMBuild()) {
				Utilities.showHelpErrorDialog(this, helpTip);
				return;
			}
		}

		if (customHelpListener != null) {
			customHelpListener.displayHelp(null);
		} else {
			CVHelp cvHelp = new CVHelp(this);
			// customHelpListener is null in this branch, so helpId equals currentHelpId.
			cvHelp.setCurrentID(helpId);
			cvHelp.displayHelp();
		}

	}

	/**
	 * A close with no button pressed records CANCEL, so showInDialog callers see CANCEL. Help
	 * followed by a title-bar close leaves HELP. During application exit only the base dispose
	 * runs; otherwise the listener and inner panel references are cleared first.
	 */
	public synchronized void dispose() {
		if (actionCommand == null) {
			setLastAction(CANCEL);
		}
		if (!RuntimeContext.isExiting() && !RuntimeContext.instance().hasExited()) {
			selfActionListener = null;
			contentPane = null;
			super.dispose();
		} else {
			super.dispose();
		}
	}

	@Override
	public void setBusyCursor() {
		AnimatedActionComponent.getInstance().showAnimated();
		getGlassPane().setVisible(true);
	}

	@Override
	public void resetCursor() {

		AnimatedActionComponent.getInstance().removeAnimated();
		getGlassPane().setVisible(false);
	}

	public void setOkButtonEnabled(boolean bEnabled) {
		this.okButton.setEnabled(bEnabled);
	}

	/**
	 * Centres again after sizing, because init() centred the dialog while it still had zero size.
	 */
	public void pack() {
		super.pack();
		setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
	}

	/**
	 * Called after window has been opened. implementation should set the focus to newly opened dialog.
	 */
	public void setFirstFocus() {
	}

	public void windowOpened(WindowEvent e) {
		setFirstFocus();
	}

	public void acceptChanges() {
		// doClick goes through the same path as a user click, including the action command and the
		// OkListener veto.
		this.okButton.doClick();
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * A JEditorPane source does not trigger OK. True is returned in both cases.
	 */
	public boolean acceptChanges(Component sourceCompo) {
		if (sourceCompo instanceof JEditorPane) {
			return true;
		}
		this.okButton.doClick();
		return true;
	}

	public boolean rejectChanges(Component sourceCompo) {
		// This bypasses actionPerformed, so the action command is not updated here; dispose() sets
		// CANCEL only if nothing was recorded.
		cancelButtonActionPerformed(new ActionEvent(sourceCompo, ActionEvent.ACTION_PERFORMED, CANCEL));
		return true;
	}

	/**
	 * Declared final, so subclasses cannot enable this; the other navigation hooks can be
	 * overridden.
	 */
	final public boolean goToNextTab(Component sourceCompo) {
		return false;
	}

	public boolean goToPreviousTab(Component sourceCompo) {
		return false;
	}

	public boolean goToNextPage(Component sourceCompo) {
		return false;
	}

	public boolean goToPreviousPage(Component sourceCompo) {
		return false;
	}

	public static String showInDialog(Component parent, JComponent content) {
		return showInDialog(parent, content, "");
	}

	public static String showInDialog(Component parent, JComponent content, Enum e) {
		return showInDialog(parent, content, e, null);
	}

	public static String showInDialog(Component parent, JComponent content, String title) {
		return showInDialog(parent, content, title, null);
	}

	public static String showInDialog(Component parent, JComponent content, Enum e, String title) {
		PropertyDialog dlg = createDialog(parent, content, e, title, null);
		// Blocks because the dialog is modal. The result is the last button command: OK, CANCEL,
		// or HELP if Help was pressed before a title-bar close.
		dlg.setVisible(true);
		return dlg.getLastAction();
	}

	public static String showInDialog(Component parent, JComponent content, String title, String helpId) {
		PropertyDialog dlg = createDialog(parent, content, title, helpId, null);
		dlg.setVisible(true);
		return dlg.getLastAction();
	}

	/**
	 * @param parentComp - Parent Component
	 * @param workerPanel - Dialog content
	 * @param title- Dialog title
	 * @param helpIds- To use tab based contextual Help
	 */
	public static String showInDialog(Component parentComp, JComponent workerPanel, String title, String helpId, Hashtable<Integer, String> helpIds) {
		PropertyDialog dlg = PropertyDialog.createDialog(parentComp, workerPanel, title, helpId, null);
		dlg.initHelp(helpIds);
		dlg.setVisible(true);

		return dlg.getLastAction();
	}

	/**
	 * Create property dialog with the matching OK Listener. We can pass the OK Listener and based on the ok click we can make some
	 * action.
	 * 
	 * @return Property Dialog
	 */
	public static PropertyDialog createDialog(Component parentComp, JComponent workerPanel, Enum title, String helpId, OkListener okListener) {
		// Tagging the panel makes the String overload derive the help id from the enum name, which
		// replaces helpId.
		putEnumValue(title, workerPanel);
		return createDialog(parentComp, workerPanel, EnumUtil.getI18n(title), helpId, okListener);

	}

	/**
	 * Create property dialog with the matching OK Listener. We can pass the OK Listener and based on the ok click we can make some
	 * action.
	 * 
	 * @return Property Dialog
	 */
	public static PropertyDialog createDialog(Component parentComp, JComponent workerPanel, String title, String helpId, OkListener okListener) {
		// PLAIN_MESSAGE (-1) lies below ERROR_MESSAGE, so no icon is shown.
		return createDialog(parentComp, workerPanel, title, helpId, okListener, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Creates a property dialog, showing the option pane icon for the given message type next to the content.
	 * 
	 * @param type - message type
	 */
	public static PropertyDialog createDialog(Component parentComp, JComponent workerPanel, String title, String helpId, OkListener okListener, int type) {
		// With no parent the owner is CVFrame. A Dialog ancestor must be a JDialog, and any other
		// ancestor must be a Frame, or the cast throws.
		Window w = null;
		PropertyDialog dlg = null;
		if (parentComp == null) {
			dlg = new PropertyDialog();
		} else {
			w = SwingUtilities.getWindowAncestor(parentComp);
			if (w instanceof Dialog) {
				dlg = new PropertyDialog((JDialog) w);
			} else {
				dlg = new PropertyDialog((Frame) w);
			}
		}

		Container cont = dlg.getContentPane();
		String iconName = dlg.getIconNameForType(type);

		// The content takes the centre and the icon sits top-aligned on the leading side behind a
		// 15-pixel spacer. If UIManager has no icon under the name, the content is wrapped without
		// one.
		if (iconName != null && !iconName.isEmpty()) {
			JPanel panel = new JPanel(new BorderLayout(8,8));
			panel.add(workerPanel, BorderLayout.CENTER);
			Icon icon = UIManager.getIcon(iconName);
			if (icon != null) {
				JPanel iconHolder = new JPanel(new BorderLayout());
				JPanel left = new JPanel();
				left.setPreferredSize(new Dimension(15, 1));
				iconHolder.add(left, BorderLayout.LINE_START);

				JLabel label = new JLabel(icon);
				label.setVerticalAlignment(SwingConstants.TOP);
				iconHolder.add(label, BorderLayout.CENTER);
				panel.add(iconHolder, BorderLayout.LINE_START);
			}
			cont.add(panel);
		} else {
			cont.add(workerPanel);
		}

		if (title != null) {
			dlg.setTitle(title);
		}
		Enum em = getEnumValue(workerPanel);
		if (em != null) {
			helpId = "english-en-us-main-nt-NO_TOCHEADINGS.txt-" + em.name();
		}
		// An empty helpId hides Help. A null helpId lets the panel supply help if it is a
		// CustomHelpListener; otherwise the id set in init() stays.
		if (helpId != null) {
			if (helpId.equals("")) {
				dlg.helpButton.setVisible(false);
			} else {
				dlg.initHelp("MainHelp", helpId);
			}
		} else if (workerPanel instanceof CustomHelpListener) {
			dlg.setCustomHelpListener((CustomHelpListener) workerPanel);
		}
		// A null listener is stored too, which clears any earlier one.
		dlg.setOkListener(okListener);

		// Packed last so the size includes content and icon, and the dialog is centred on its
		// owner.
		dlg.pack();
		return dlg;
	}

	public void setOkListener(OkListener listener) {
		this.okListener = listener;
	}

	public void setCustomHelpListener(CustomHelpListener customHelpListener) {
		this.customHelpListener = customHelpListener;
	}

	public void setCancleListener(CancelListener listener) {
		this.cancelListener = listener;
	}

	public static String showInDialog(JComponent content) {
		return showInDialog(null, content);
	}

	/**
	 * @param comp - Invoking component
	 * @param content - Component that have to display in the dialog.
	 * @param title - Dialog title
	 */
	public static String showYesNoDialog(JComponent comp, JComponent content, String title, int x, int y) {
		// A null comp uses CVFrame.instance. The ancestor must be a JDialog or JFrame. The buttons
		// are only relabelled, so Yes returns OK and No returns CANCEL.
		Window w = comp == null ? CVFrame.instance : SwingUtilities.getWindowAncestor(comp);
		PropertyDialog dlg = null;
		if (w instanceof JDialog) {
			dlg = new PropertyDialog((JDialog) w);
		} else {
			dlg = new PropertyDialog((JFrame) w);
		}
		dlg.setTitle(title);
		dlg.okButton.setText(CteStringBank.Yes.getI18n());
		dlg.cancelButton.setText(CteStringBank.No.getI18n());
		dlg.helpButton.setVisible(false);
		dlg.getContentPane().add(content);
		dlg.setSize(x, y);
		// A zero in either dimension lets pack() replace both. For example, 400x0 ends up at the
		// preferred size, not 400 wide.
		if (x == 0 || y == 0) {
			dlg.pack();
		}

		dlg.setVisible(true);
		return dlg.actionCommand;
	}

	/**
	 * @param comp - Invoking component
	 * @param content - Component that have to display in the dialog.
	 * @param title - Dialog title
	 */
	public static void showMessageDialog(JComponent comp, JComponent content, String title, int x, int y) {
		Window w = SwingUtilities.getWindowAncestor(comp);
		PropertyDialog dlg = null;
		if (w instanceof JDialog) {
			dlg = new PropertyDialog((JDialog) w);
		} else {
			dlg = new PropertyDialog((JFrame) w);
		}
		dlg.setTitle(title);
		dlg.okButton.setText(CteStringBank.Close.getI18n());
		dlg.cancelButton.setVisible(false);
		dlg.helpButton.setVisible(false);
		dlg.getContentPane().add(content);

		// Unlike showYesNoDialog, x and y are used as given with no pack() fallback, and the
		// dialog is centred on comp.
		dlg.setSize(x, y);
		dlg.setLocationRelativeTo(comp);
		dlg.setVisible(true);
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public JButton getOKButton() {
		return okButton;
	}

	public JButton getHelpButton() {
		return helpButton;
	}

	public void setHelpId(String helpkey)
	{
		// Unlike initHelp, the suffix is always added and has no separator: "Foo" becomes
		// "Fooadd-in".
		this.helpId = helpkey + "add-in";
	}

	public static void putEnumValue(Enum em, JComponent c) {
		// createDialog reads this client property to build the help id from the enum name.
		c.putClientProperty(ENUM_KEY, em);
	}

	public static Enum getEnumValue(JComponent c) {
		return (Enum) c.getClientProperty(ENUM_KEY);
	}
	
	protected String getIconNameForType(int type) {
		// The check relies on ERROR_MESSAGE (0) through QUESTION_MESSAGE (3) being contiguous.
		// PLAIN_MESSAGE (-1) gives null, meaning no icon.
		if (type < JOptionPane.ERROR_MESSAGE || type > JOptionPane.QUESTION_MESSAGE) {
			return null;
		}
	
		String name = null;
		switch (type) {
			case JOptionPane.ERROR_MESSAGE:
				name = "OptionPane.errorIcon";
			break;
			case JOptionPane.INFORMATION_MESSAGE:
				name = "OptionPane.informationIcon";
			break;
			
			case JOptionPane.WARNING_MESSAGE:
				name = "OptionPane.warningIcon";
			break;
			
			case JOptionPane.QUESTION_MESSAGE:
				name = "OptionPane.questionIcon";
			break;
	
			default:
			break;
		}
		
		return name;
	}

}
