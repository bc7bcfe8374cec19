package telnerex.cte.component.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser that proposes a file per file type: choosing a type selects the file registered
 * for it with addChoosableFileFilterType.
 */
public class CVFileChooser extends JFileChooser {

	private final Map<FileFilter, File> defaultFiles = new HashMap<FileFilter, File>();

	public CVFileChooser() {
		addPropertyChangeListener(FILE_FILTER_CHANGED_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				File file = defaultFiles.get(e.getNewValue());
				if (file != null) {
					setSelectedFile(file);
				}
			}
		});
	}

	public void addChoosableFileFilterType(SupportedFileFilter filter, File defaultFile) {
		defaultFiles.put(filter, defaultFile);
		addChoosableFileFilter(filter);
	}
}
