package archive;

import java.io.File;

import utilities.FileSearch;
import utilities.SystemOut;

/**
 * A {@code FileSearch} to find a directory of a given name.
 */
class DirSearch extends FileSearch {
	protected boolean isMatchingDirectory(File dir) {
		String fname = getFileNameToSearch();
		if (fname == null) {
			return false;
		}
		return fname.equals(dir.getName());
	}

	protected int levelLimit = 0;

	/**
	 * Max level of directories to search. 1 means top level only, 2 means top
	 * and 1st sub-level etc. 0 means no limit (default).
	 */
	public int getLevelLimit() {
		return levelLimit;
	}

	/**
	 * Max level of directories to search. 1 means top level only, 2 means top
	 * and 1st sub-level etc. 0 means no limit (default).
	 */
	public void setLevelLimit(int levelLimit) {
		this.levelLimit = levelLimit;
	}

	protected boolean stopNow = false;

	protected int resultLimit = 0;

	/**
	 * Max number of results to return. 1 means to return first found, 2 means
	 * search continue up to second result found etc. 0 means no limit
	 * (default).
	 */
	public int getResultLimit() {
		return resultLimit;
	}

	/**
	 * Max number of results to return. 1 means to return first found, 2 means
	 * search continue up to second result found etc. 0 means no limit
	 * (default).
	 */
	public void setResultLimit(int resultLimit) {
		this.resultLimit = resultLimit;
	}

	/**
	 * In addition to parent class behavior, initialize {@code stopNow}.
	 */
	@Override
	public void searchDirectory(File directory, String fileNameToSearch) {
		// Reset so that a previous search that reached resultLimit does not block this one.
		stopNow = false;
		// A start directory that itself matches becomes the only result, and nothing below it is
		// searched.
		if (isMatchingDirectory(directory)) {
			result.add(directory.getAbsoluteFile().toString());
		} else {
			super.searchDirectory(directory, fileNameToSearch);
		}
	}

	@Override
	protected void search(File file, int level) {
		// Directories deeper than levelLimit are not entered; a limit of 0 skips this check.
		if (levelLimit > 0 && level > levelLimit) {
			return;
		}
		if (stopNow) {
			return;
		}

		if (file.isDirectory()) {
			SystemOut.println("Searching directory ... "
					+ file.getAbsoluteFile());
			if (file.canRead()) {
				for (File temp : file.listFiles()) {
					// Checked inside the loop so that the remaining siblings are skipped and outer
					// recursive calls return once the limit is hit.
					if (stopNow) {
						return;
					}
					if (temp.isDirectory()) {
						// A matching directory is recorded but not descended into, so matches
						// nested beneath it are never reported.
						if (isMatchingDirectory(temp)) {
							result.add(temp.getAbsoluteFile().toString());
							// With resultLimit 2, the second match sets stopNow and the remaining
							// entries are skipped.
							if (resultLimit > 0
									&& result.size() >= resultLimit)
								stopNow = true;
						} else
							search(temp, level + 1);
					}
				}
			} else {
				SystemOut.println(file.getAbsoluteFile() + "Permission Denied");
			}
		}
	}
}
