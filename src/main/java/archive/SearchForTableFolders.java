/*
 * Collects directories whose names split on dots into exactly two parts; findParquetFilesToRestore
 * treats each as a table folder.
 */
package archive;

import java.io.File;

class SearchForTableFolders extends DirSearch {

	@Override
	protected boolean isMatchingDirectory(File dir) {
		// split drops trailing empty parts, so "A.B." also matches, while "A" and "A.B.C" do not.
		String[] names = dir.getName().split("\\.");
		return (names.length == 2);
	}
	
    public void searchDirectory(File directory) {
    	super.searchDirectory(directory, null);
    }
}
