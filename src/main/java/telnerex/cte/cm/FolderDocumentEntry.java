/*
 * Represents one row of a document folder, pairing the row's column values with a single stored
 * file held in a FolderAttachment. Loading by row id reads the base row through the superclass,
 * then reads the attachment row and copies its file name, size, description and content type into
 * the matching columns. New rows are written by the model: insert first to get a row id, then
 * setDocument stores the file under that id.
 */
package telnerex.cte.cm;

import telnerex.cte.cm.db.DBSelect;
import telnerex.msgs.CM.Folder;

import java.io.InputStream;
import java.sql.ResultSet;

public class FolderDocumentEntry extends FolderEntry
{
	private FolderAttachment document;

	protected FolderDocumentEntry(Folder folder)
	{
		super(folder);
		document = new FolderAttachment();
	}

	protected FolderDocumentEntry(Folder folder, int rowId) throws Exception
	{
		super(folder, rowId);
		document = new FolderAttachment();
		// Runs after the superclass constructor has set the row id, because the attachment query
		// filters on getRowId(); only the first matching attachment row is read.
		loadDocument();
	}

	private void loadDocument() throws Exception
	{
		DBSelect db = null;
		try
		{
			StringBuilder sql = new StringBuilder();
			sql.append("select AttachmentId,RowId,FileName,Size,Description,ContentType,Created from ");
			sql.append(getAttachmentTable());
			sql.append(" where RowId = ");
			sql.append(getRowId());

			db = DBSelect.create(sql.toString());
			ResultSet rs = db.execute();

			if (rs.next())
			{
				document.setAttachmentId(rs.getInt("AttachmentId"));
				document.setRowId(getRowId());
				document.setAttachmentTable(getAttachmentTable());
				document.setFileName(rs.getString("FileName"));
				// These column names are the system columns FolderDocumentModel adds, and setValue
				// throws if the folder lacks one of them.
				this.setValue("Name", rs.getString("FileName"));
				document.setSize(rs.getInt("Size"));
				this.setValue("Size", rs.getInt("Size"));
				document.setDescription(rs.getString("Description"));
				this.setValue("Description", rs.getString("Description"));
				document.setContentType(rs.getString("ContentType"));
				this.setValue("Content Type", rs.getString("ContentType"));
				document.setCreated(rs.getString("Created"));
			}
			else
			{
				throw new Exception("null document for folder [" + getFolder().getFolderName() + "] for entry [" + getRowId() + "]");
			}
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

	protected void setDocument(String fileName, String contentType, long size, InputStream inputStream) throws Exception
	{
		// Precondition: the entry must already be inserted, so getRowId() is the new key the
		// stored file is linked to.
		document.setRowId(getRowId());
		document.setAttachmentTable(getAttachmentTable());
		document.setFileName(fileName);
		document.setContentType(contentType);
		document.setSize(size);
		document.save(inputStream);
	}

	public InputStream getDocument() throws Exception
	{
		if (document != null)
		{
			return document.getBinaryStream();
		}
		return null;
	}

	@Override
	public void save() throws Exception
	{
		// Document rows are created by FolderDocumentModel.createEntry, so save refuses a row id
		// of 0 and only updates; unlike the base save, it runs no required-column check.
		if (getRowId() == 0)
		{
			throw new Exception("Illegal call to insert");
		}
		else
		{
			update();
		}
	}
}
