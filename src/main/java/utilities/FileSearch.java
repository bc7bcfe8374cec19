package utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recursive search below a directory. Files for which isFileOfInterest holds are collected, by
 * absolute path, in the result. Subclasses change what is of interest or how directories are
 * walked.
 */
public class FileSearch {

	private String fileNameToSearch;

	protected List<String> result = new ArrayList<String>();

	public String getFileNameToSearch() {
		return fileNameToSearch;
	}

	/**
	 * Results accumulate over several searches with the same instance.
	 */
	public List<String> getResult() {
		return result;
	}

	/**
	 * Searches below directory for files named fileNameToSearch. The directory itself is level 1.
	 */
	public void searchDirectory(File directory, String fileNameToSearch) {
		this.fileNameToSearch = fileNameToSearch;
		if (directory.isDirectory()) {
			search(directory, 1);
		} else {
			SystemOut.println(directory.getAbsoluteFile() + " is not a directory!");
		}
	}

	/**
	 * Visits file at the given level: a readable directory has its files tested and its
	 * subdirectories searched at level + 1.
	 */
	protected void search(File file, int level) {
		if (file.isDirectory()) {
			if (file.canRead()) {
				for (File temp : file.listFiles()) {
					if (temp.isDirectory()) {
						search(temp, level + 1);
					} else if (isFileOfInterest(temp, level)) {
						result.add(temp.getAbsoluteFile().toString());
					}
				}
			} else {
				SystemOut.println(file.getAbsoluteFile() + " Permission Denied");
			}
		}
	}

	/**
	 * @param level the level of the directory holding file
	 * @return true when the name of file equals the name searched for
	 */
	protected boolean isFileOfInterest(File file, int level) {
		return file.getName().equals(fileNameToSearch);
	}
}
