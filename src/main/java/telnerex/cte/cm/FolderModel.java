/*
 * Base model for a folder definition: its columns, table and site, plus the queries and saves that
 * act on it. getFolder loads a definition through DBXml and picks the list or document subclass by
 * its type. save sorts and reindexes the columns, creates or updates the definition, runs the
 * matching table script in a transaction, then copies the returned definition into this object.
 * getRows keeps one open query and its result set in fields until closeResult releases them.
 */
package telnerex.cte.cm;

import telnerex.cte.cm.db.DBSelect;
import telnerex.cte.cm.db.DBTransaction;
import telnerex.cte.cm.db.DBXml;
import telnerex.msgs.CM.Column;
import telnerex.msgs.CM.CreateFolder;
import telnerex.msgs.CM.Folder;
import telnerex.msgs.CM.FolderResponse;
import telnerex.msgs.CM.GetFolder;
import telnerex.msgs.CM.Site;
import telnerex.msgs.CM.UpdateFolder;
import telnerex.msgs.CvEntities.FolderEntity;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public abstract class FolderModel extends BaseFolder
{
	private DBSelect db;
	private ResultSet rows;

	public static FolderModel getFolder(int folderId) throws Exception
	{
		FolderEntity folderEntity = new FolderEntity();
		folderEntity.setFolderId(folderId);

		return getFolder(folderEntity);
	}

	public static FolderModel getFolder(FolderEntity folderEntity) throws Exception
	{
		GetFolder message = new GetFolder();
		message.setFolder(folderEntity);

		FolderResponse response = (FolderResponse) DBXml.execute("GetFolder", message);

		// Any type other than LIST, including unknown codes, yields a document model.
		if (response.getFolder().getFolderType() == FolderType.LIST.toInt())
		{
			return new FolderListModel(response.getFolder());
		}
		else
		{
			return new FolderDocumentModel(response.getFolder());
		}
	}

	protected FolderModel(Site site)
	{
		super(site);

		// Only models built from a Site get these date columns; a model loaded from a Folder takes
		// its columns from the stored definition.
		FolderColumn createdCol = FolderColumn.create("Date Created", "Date entry was created", ColumnType.DATETIME, false, "");
		createdCol.getColumn().setSqlName("Created");
		createdCol.setSystem(true);
		createdCol.setReadOnly(true);
		createdCol.setColumnIndex(999);
		this.getColumns().add(createdCol);

		FolderColumn modifiedCol = FolderColumn.create("Date Modified", "Date entry was modified", ColumnType.DATETIME, false, "");
		modifiedCol.getColumn().setSqlName("Modified");
		modifiedCol.setSystem(true);
		modifiedCol.setReadOnly(true);
		modifiedCol.setColumnIndex(999);
		this.getColumns().add(modifiedCol);
	}

	protected FolderModel(Folder folder)
	{
		super(folder);
	}

	private ResultSet queryRows() throws Exception
	{
		List<Column> defaultColumns = new ArrayList<Column>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT Id,");
		for (int i = 0; i < columns.size(); ++i)
		{
			if (columns.get(i).getDefaultValue() != null &&
				columns.get(i).getDefaultValue().length() > 0)
			{
				// A column with a non-empty default is read as ISNULL(col,?) AS col, so null cells
				// come back as the default; e.g. a Status column defaulting to Open selects
				// ISNULL(Status,?) AS Status.
				sql.append("ISNULL(");
				sql.append(columns.get(i).getColumn().getSqlName());
				sql.append(",?) AS ");
				sql.append(columns.get(i).getColumn().getSqlName());
				defaultColumns.add(columns.get(i));
			}
			else
			{
				sql.append(columns.get(i).getColumn().getSqlName());
			}
			if (i < columns.size() - 1)
			{
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append(getTableName());
		db = DBSelect.create(sql.toString(), true);

		for (Column col: defaultColumns)
		{
			// The default goes into the shared column's row value so addParameter can bind it, in
			// the same order as the ? marks above.
			col.setRowValue(col.getDefaultValue());
			db.addParameter(col);
		}

		return db.execute();
	}

	public ResultSet getRows() throws Exception
	{
		if (getFolder().getFolderId() > 0)
		{
			// The result set is cached; a later call returns the same cursor, already advanced by
			// earlier reads, until closeResult. For an unsaved folder this returns null.
			if (rows == null)
			{
				rows = queryRows();
			}
		}

		return rows;
	}

	public void closeResult()
	{
		// Must follow getRows; before any query db is still null.
		db.close();
		rows = null;
	}

	public void save() throws Exception
	{
		Folder folder = null;

		sort();
		reindex();

		if (getFolder().getFolderId() == 0)
		{
			folder = create();
		}
		else
		{
			folder = update();
		}
		if (folder != null)
		{
			updateFolder(folder);
		}
	}

	public Folder create() throws Exception
	{
		CreateFolder message = new CreateFolder();
		message.setSite(getSite().getSite());
		message.setFolder(this);

		FolderResponse response = (FolderResponse) DBXml.execute("CreateFolder", message);

		// The definition is stored first because the create script is built from the returned
		// folder.
		DBTransaction.executeTransaction(CMUtil.getCreateFolderScript(response.getFolder()));

		return response.getFolder();
	}

	private Folder update() throws Exception
	{
		UpdateFolder message = new UpdateFolder();
		message.setFolder(this);

		FolderResponse response = (FolderResponse) DBXml.execute("p_UpdateFolder", message);

		List<String> alterCommands = CMUtil.getAlterFolderScript(this);
		// The alter script is built from this object's columns and runs only when CMUtil returns
		// commands.
		if (alterCommands.size() > 0)
		{
			DBTransaction.executeTransaction(alterCommands.toArray(new String[0]));
		}

		return response.getFolder();
	}

	private void updateFolder(Folder folder)
	{
		this.folder = folder.getFolder();
		this.site = folder.getSite() ;
		this.folderType = folder.getFolderType() ;
		this.description = folder.getDescription() ;
		this.tableName = folder.getTableName() ;
		this.auditTable = folder.getAuditTable() ;
		this.attachmentTable = folder.getAttachmentTable() ;
		this.folderView = folder.getFolderView() ;
		this.status = folder.getStatus() ;
		this.created = folder.getCreated();
		this.modified = folder.getModified();
		this.deleted = folder.getDeleted();
		this.columns = folder.getColumns() ;
	}

	public abstract FolderEntry getEntry(int rowId) throws Exception;
}
