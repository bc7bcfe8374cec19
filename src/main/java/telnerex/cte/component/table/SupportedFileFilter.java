package telnerex.cte.component.table;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file type a table can be saved as: its extension (with the dot) and the character that
 * separates the values in it.
 */
public class SupportedFileFilter extends FileFilter {

	private final String description;
	private final String extension;
	private final char delim;

	public SupportedFileFilter(String description, String extension, char delim) {
		this.description = description;
		this.extension = extension;
		this.delim = delim;
	}

	/** Directories, and files ending with the extension in any case. */
	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description + " (*" + extension + ")";
	}

	public String getExtension() {
		return extension;
	}

	public char getDelim() {
		return delim;
	}
}
