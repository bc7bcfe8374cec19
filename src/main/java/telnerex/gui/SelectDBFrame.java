package telnerex.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import archive.Controller;
import utilities.SystemOut;

/**
 * First step of the restore wizard: the database the Parquet files are restored into. The DBMS
 * names are the ones Controller.guiExecuteRestore maps to a DB type ("SQL Server" becomes MSSQL).
 */
public class SelectDBFrame extends JFrame
{
	private static final String[] DBMS_NAMES = { "SQL Server", "Oracle", "PostgreSQL" };
	private static final int[] DEFAULT_PORTS = { 1433, 1521, 5432 };

	private Controller controller;
	private JComboBox<String> dbmsBox = new JComboBox<String>(DBMS_NAMES);
	private JTextField hostField = new JTextField(20);
	private JSpinner portSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_PORTS[0], 1, 65535, 1));
	private JTextField databaseField = new JTextField(20);
	private JTextField userField = new JTextField(20);
	private JPasswordField passwordField = new JPasswordField(20);

	public SelectDBFrame()
	{
		super("Restore - Select Database");
	}

	/**
	 * Builds the window. This first step has only Next, which runs next; Controller passes null
	 * for the other runnables.
	 */
	public void initialize(Controller controller, Runnable first, Runnable previous, Runnable third, Runnable next)
	{
		this.controller = controller;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImages(iconImages(controller));

		portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));
		dbmsBox.addActionListener(e -> portSpinner.setValue(DEFAULT_PORTS[dbmsBox.getSelectedIndex()]));

		JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("DBMS:"));
		fields.add(dbmsBox);
		fields.add(new JLabel("Host:"));
		fields.add(hostField);
		fields.add(new JLabel("Port:"));
		fields.add(portSpinner);
		fields.add(new JLabel("Database:"));
		fields.add(databaseField);
		fields.add(new JLabel("User:"));
		fields.add(userField);
		fields.add(new JLabel("Password:"));
		fields.add(passwordField);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton nextButton = new JButton("Next >");
		nextButton.addActionListener(e -> next.run());
		buttons.add(nextButton);
		getRootPane().setDefaultButton(nextButton);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** The window icons: the first two of Controller.getIcons() (the third is the red x). */
	static ArrayList<Image> iconImages(Controller controller)
	{
		ArrayList<Image> images = new ArrayList<Image>();
		for (ImageIcon icon : controller.getIcons().subList(0, 2))
			images.add(icon.getImage());
		return images;
	}

	/** Hands the selected database on to the next step (Controller.nextAfterDb ignores its argument). */
	public void proceed()
	{
		controller.nextAfterDb(null);
	}

	/**
	 * Shown from the main thread (Controller.gui() at start-up), this waits like a modal window
	 * until the wizard is over, because main() reports the status and exits right after gui()
	 * returns. The wizard is over when none of its windows is left and the restore that the last
	 * step runs on the event thread has returned.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		if (!visible || EventQueue.isDispatchThread())
			return;

		boolean[] open = { true };
		try {
			while (open[0]) {
				Thread.sleep(200);
				EventQueue.invokeAndWait(() -> open[0] = Arrays.stream(Window.getWindows()).anyMatch(Window::isDisplayable));
			}
		}
		catch (Exception e) {
			SystemOut.println("Stopped waiting for the restore wizard: " + e);
		}
	}

	public String getDbms() { return (String) dbmsBox.getSelectedItem(); }
	public String getHost() { return hostField.getText(); }
	public int getPort() { return (Integer) portSpinner.getValue(); }
	public String getDatabase() { return databaseField.getText(); }
	public String getUser() { return userField.getText(); }
	public String getPassword() { return new String(passwordField.getPassword()); }
}
