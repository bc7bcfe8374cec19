package telnerex.cte.component.table;

import javax.swing.JComponent;

/**
 * The Interface ITableLayoutSaveHandler is writer interface for column layout save. This interface declares methods to save column layout of NTable.
 */
public interface ITableLayoutSaveHandler {

	/**
	 * Save layout. This method is responsible to save current layout of the column in memory and file. It updates internal cache for column layout.
	 * @param com the source. NTable component whose layout is saved.
	 */
	public void saveLayout(JComponent com);

	/**Layout is written to file.
	 * Returns true if layout is written to file.
	 *
	 * @return true, if enabled
	 */
	public boolean isEnabled();

	/**
	 * Apply layout.
	 *
	 * @param com the component
	 */
	public void applyLayout(NTable com);
	
	/**
	 * Delete layout. Deletes layout from memory and file.
	 *
	 * @param com the com
	 */
	public void  deleteLayout(JComponent com);
	
	/**
	 * Update deleted info.
	 */
	public void updateDeletedInfo();

	/**
	 * Returns true if for this NTable layout saved previously.
	 * @param com : the NTable
	 * @return true, if a layout is saved for the component
	 */
	public boolean isTableLayoutSet(JComponent com);

}
