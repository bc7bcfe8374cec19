/*
 * Second restore-wizard step that collects Parquet file or folder paths in a list model. Add and
 * Remove edit that list, while Back and Next only run the runnables given to initialize.
 * getPathsToRestore reads the list afterwards.
 */
package telnerex.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Collections;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import archive.Controller;

/**
 * Second step of the restore wizard: the Parquet files, or folders holding them, to restore.
 * Each path becomes one -parquetRestore argument of the restore job.
 */
public class SelectPathsFrame extends JFrame
{
	private DefaultListModel<String> paths = new DefaultListModel<String>();
	private JList<String> pathList = new JList<String>(paths);
	/**
	 * One chooser serves every Add click, so each dialog opens in the folder the previous one
	 * ended in.
	 */
	private JFileChooser chooser = new JFileChooser();

	public SelectPathsFrame()
	{
		super("Restore - Select Parquet Files");
	}

	/**
	 * Builds the window: Back runs previous and Next runs next. Controller passes null for the
	 * first and third runnables, which this step does not use.
	 */
	public void initialize(Controller controller, Runnable first, Runnable previous, Runnable third, Runnable next)
	{
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImages(SelectDBFrame.iconImages(controller));

		// The extension filter only narrows which files are listed. Folders stay visible and
		// selectable because files and directories are both allowed.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new FileNameExtensionFilter("Parquet files", "parquet"));

		JButton add = new JButton("Add...");
		JButton remove = new JButton("Remove", controller.getIcons().get(2));
		JButton back = new JButton("< Back");
		JButton nextButton = new JButton("Next >");

		add.addActionListener(e -> {
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			// Duplicates are skipped only when the path strings are equal, so one file reached by
			// two spellings is added twice. A cancelled dialog returns earlier and adds nothing.
			for (File f : chooser.getSelectedFiles())
				if (!paths.contains(f.getPath()))
					paths.addElement(f.getPath());
		});
		remove.addActionListener(e -> {
			// The selected values come as a separate list, so removing them from the model does
			// not disturb this loop.
			for (String path : pathList.getSelectedValuesList())
				paths.removeElement(path);
		});
		// Only previous and next are used, so both must be non-null when their buttons are
		// clicked.
		back.addActionListener(e -> previous.run());
		nextButton.addActionListener(e -> next.run());

		JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		listButtons.add(add);
		listButtons.add(remove);

		JPanel center = new JPanel(new BorderLayout(0, 4));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		center.add(new JLabel("Parquet files or folders to restore:"), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(pathList);
		scroll.setPreferredSize(new Dimension(480, 200));
		center.add(scroll, BorderLayout.CENTER);
		center.add(listButtons, BorderLayout.SOUTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(back);
		buttons.add(nextButton);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public List<String> getPathsToRestore()
	{
		// This is a new list in the order the paths were added, and it is empty when none were
		// chosen.
		return Collections.list(paths.elements());
	}
}
