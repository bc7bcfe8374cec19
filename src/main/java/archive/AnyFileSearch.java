/*
 * Overrides the file filter so that every file, at any depth, counts as of interest.
 */
package archive;

import java.io.File;

class AnyFileSearch extends ParquetFileSearch {
	@Override
	protected boolean isFileOfInterest(File file, int depth) {
		return true;
	}
}
