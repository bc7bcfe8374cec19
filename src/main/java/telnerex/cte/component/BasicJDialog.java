package telnerex.cte.component;

import telnerex.cte.util.EnumUtil;

import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base dialog of the library. The title may be given as an enum constant, whose translated text
 * becomes the window title; the constant is kept (getTitleEnum) for callers that derive ids from
 * it.
 */
public class BasicJDialog extends JDialog {

	/** Labels and action commands of the standard buttons. */
	public static final String OK = "OK";
	public static final String CANCEL = "Cancel";
	public static final String HELP = "Help";

	/** Client property key under which a content panel carries its title enum. */
	public static final Object ENUM_KEY = new Object();

	private Enum titleEnum;

	public BasicJDialog(Frame owner, Enum title, boolean modal) {
		super(owner, title == null ? "" : EnumUtil.getI18n(title), modal);
		titleEnum = title;
	}

	public BasicJDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BasicJDialog(JDialog owner, Enum title, boolean modal) {
		super(owner, title == null ? "" : EnumUtil.getI18n(title), modal);
		titleEnum = title;
	}

	public BasicJDialog(JDialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * The enum the dialog was created with; null for a text title.
	 */
	public Enum getTitleEnum() {
		return titleEnum;
	}

	/**
	 * Shows the wait cursor over the dialog while it is busy.
	 */
	public void setBusyCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void resetCursor() {
		setCursor(Cursor.getDefaultCursor());
	}
}
