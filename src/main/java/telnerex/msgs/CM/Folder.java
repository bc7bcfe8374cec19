/*
 * Models a folder: its entity reference, site, type, table and view names, status, date strings
 * and ordered column list. The copy constructor shares the entity and site references but copies
 * each column, so a copy can serve as a folder entry whose row values stay apart from the source.
 * getFolder, getSite and getColumns each create an empty object on first access and never return
 * null. getColumns returns the live list, so adding to it changes the folder itself.
 */
package telnerex.msgs.CM;

import java.util.ArrayList;
import java.util.List;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.CvEntities.FolderEntity;

/**
 * A content-manager folder: its entity, site, type, table names, dates and column definitions.
 * The fields are protected: telnerex.cte.cm.FolderModel replaces them with a stored version.
 */
public class Folder extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	protected FolderEntity folder;
	protected Site site;
	protected int folderType;
	protected String description;
	protected String tableName;
	protected String auditTable;
	protected String attachmentTable;
	protected String folderView;
	protected int status;
	protected String created;
	protected String modified;
	protected String deleted;
	/**
	 * Stays null until getColumns first runs, so read it only through that getter.
	 */
	protected List<Column> columns;

	public Folder() {
	}

	/**
	 * Each column is copied, so that row values set on the copy (a folder entry) stay there.
	 */
	public Folder(Folder folder) {
		this.folder = folder.folder;
		this.site = folder.site;
		this.folderType = folder.folderType;
		this.description = folder.description;
		this.tableName = folder.tableName;
		this.auditTable = folder.auditTable;
		this.attachmentTable = folder.attachmentTable;
		this.folderView = folder.folderView;
		this.status = folder.status;
		this.created = folder.created;
		this.modified = folder.modified;
		this.deleted = folder.deleted;
		// Both sides go through getColumns: a source with no list yields nothing to copy, and this
		// copy's list is created on the first add. For example, a source with 3 columns gives 3
		// new Column objects in the same order.
		for (Column column : folder.getColumns())
			getColumns().add(new Column(column));
	}

	public FolderEntity getFolder() {
		if (folder == null)
			folder = new FolderEntity();
		return folder;
	}

	public Site getSite() {
		if (site == null)
			site = new Site();
		return site;
	}

	public int getFolderType() {
		return folderType;
	}

	public void setFolderType(int folderType) {
		this.folderType = folderType;
	}

	public String getDescription() {
		return description;
	}

	public String getTableName() {
		return tableName;
	}

	public String getAuditTable() {
		return auditTable;
	}

	public String getAttachmentTable() {
		return attachmentTable;
	}

	public String getFolderView() {
		return folderView;
	}

	public int getStatus() {
		return status;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}

	public String getDeleted() {
		return deleted;
	}

	public List<Column> getColumns() {
		if (columns == null)
			columns = new ArrayList<Column>();
		return columns;
	}
}
