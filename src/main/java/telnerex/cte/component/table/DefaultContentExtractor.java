package telnerex.cte.component.table;

import telnerex.cte.common.PDFInfo;
import telnerex.cte.component.Utilities;

import java.awt.Component;

import javax.swing.JTable;

/**
 * The Class <code>DefaultContentExtractor</code> is an implementation of
 * <code>ContentExtractor</code> interface which parses the
 * <code>Component</code> and extract the data from it. This implementation
 * extract the data from JTable or NTable.
 * 
 * 
 */
public class DefaultContentExtractor implements ContentExtractor {

	/** The Constant Delimiter should be char. */
	public static final char DELIMITER = ',';

	/** The default content extractor instance. */
	private static DefaultContentExtractor defaultContentExtractor;

	/**
	 * Gets the shared instance of the class.
	 * 
	 * @return the default content extractor object.
	 */
	public synchronized static DefaultContentExtractor getInstance() {
		// The instance is created lazily under the class lock, so concurrent first calls get the
		// same instance. Its file name is then shared by every caller of getInstance.
		if (defaultContentExtractor == null) {
			defaultContentExtractor = new DefaultContentExtractor();
		}
		return defaultContentExtractor;
	}

	/** The file name. */
	private String fileName;

	/**
	 * Gets the content of the table(data will be shown in CSV format) by
	 * extracting all the data from the <code>Component</code>.
	 * 
	 * @param comp
	 *            the comp
	 * 
	 * @return the data as String
	 * @see telnerex.cte.component.table.ContentExtractor#getContent(java.awt.Component)
	 */
	@Override
	public String getContent(Component comp) {
		// Both table kinds export their model as comma-separated text. Any other component gives
		// null.
		if (comp instanceof JTable) {
			return Utilities.buildCSVDataFromTableModel(((JTable) comp)
					.getModel(), DELIMITER);
		}
		if (comp instanceof NTable) {
			return Utilities.buildCSVDataFromTableModel(((NTable) comp)
					.getModel(), DELIMITER);
		}
		return null;
	}

	@Override
	public PDFInfo getPdfInfo(Component comp) {
		// No PDF information is supplied; this always returns null.
		return null;
	}

	/**
	 * Gets the component which will be printed. This implementation returns
	 * actual <code>JTable</code> from the <code>NTable</code>.
	 * 
	 * @param comp
	 *            the comp
	 * 
	 * @return the print component
	 * @see telnerex.cte.component.table.ContentExtractor#getPrintableComponent(java.awt.Component)
	 */
	@Override
	public Component getPrintableComponent(Component comp) {
		// Only an NTable is unwrapped to its inner JTable. A plain JTable or any other component
		// returns null.
		if (comp instanceof NTable) {
			return ((NTable) comp).getActualTable();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see telnerex.cte.component.table.ContentExtractor#getFileName()
	 */
	@Override
	public String getFileName() {
		// Falls back to "data" until a name is set.
		if (fileName == null)
			return "data";
		return fileName;
	}

	/**
	 * Sets the file name.
	 * 
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		// On the instance from getInstance, this name is seen by every user of that instance.
		this.fileName = fileName;
	}

}
