/*
 * Picks out files whose names end with a given extension, ignoring case, through the
 * isFileOfInterest hook of the inherited FileSearch walk, which searchDirectory starts at level 1.
 */
package archive;

import java.io.File;

import utilities.FileSearch;
import utilities.SystemOut;

/**
 * A {@code FileSearch} to find all files with a particular extension.
 */
class ExtFileSearch extends FileSearch {

	protected String ext;

	public ExtFileSearch(String ext) {
		// Lowercased once here, so each per-file test only lowercases the name.
		this.ext = ext.toLowerCase();
	}

	public void searchDirectory(File directory) {

		if (directory.isDirectory()) {
			search(directory, 1);
		} else {
			SystemOut.println(directory.getAbsoluteFile()
					+ " is not a directory!");
		}
	}

	@Override
	protected boolean isFileOfInterest(File file, @SuppressWarnings("unused") int level) {
		return file.getName().toLowerCase().endsWith(ext);
	}
}
