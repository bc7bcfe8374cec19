/*
 * Represents one row of a list folder with any number of file attachments stored in the folder's
 * attachment table. A new entry starts with each column's non-empty default value; a loaded entry
 * reads its row values first, then all attachment rows for its id. Attachments are kept in load
 * order in a list and in a map keyed by file name, and attach either replaces the file for an
 * existing name or adds a new one to both.
 */
package telnerex.cte.cm;

import telnerex.cte.cm.db.DBSelect;
import telnerex.msgs.CM.Column;
import telnerex.msgs.CM.Folder;

import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderListEntry extends FolderEntry
{
	private List<FolderAttachment> attachments;
	protected Map<String, FolderAttachment> namedAttachments;

	protected FolderListEntry(Folder folder)
	{
		super(folder);
		attachments = new ArrayList<FolderAttachment>();
		namedAttachments = new HashMap<String, FolderAttachment>();
		// Only non-empty defaults are applied; other columns keep their current row value.
		for (Column col: getColumns())
		{
			if (col.getDefaultValue() != null && col.getDefaultValue().length() > 0)
			{
				col.setRowValue(col.getDefaultValue());
			}
		}
	}

	protected FolderListEntry(Folder folder, int rowId) throws Exception
	{
		super(folder, rowId);
		attachments = new ArrayList<FolderAttachment>();
		namedAttachments = new HashMap<String, FolderAttachment>();
		loadAttachments();
	}

	private void loadAttachments() throws Exception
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

			while(rs.next())
			{
				FolderAttachment attachment = new FolderAttachment();
				attachment.setAttachmentId(rs.getInt("AttachmentId"));
				attachment.setRowId(getRowId());
				attachment.setAttachmentTable(getAttachmentTable());
				attachment.setFileName(rs.getString("FileName"));
				attachment.setSize(rs.getInt("Size"));
				attachment.setDescription(rs.getString("Description"));
				attachment.setContentType(rs.getString("ContentType"));
				attachment.setCreated(rs.getString("Created"));
				attachments.add(attachment);
				// If two rows share a file name, the map keeps the later one while the list keeps
				// both.
				namedAttachments.put(attachment.getFileName(),attachment);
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

	public List<FolderAttachment> getAttachments()
	{
		// Returns the live list; attach adds to it through this getter.
		return attachments;
	}

	public void attach(String fileName, String contentType, long size, String description, InputStream inStream) throws Exception
	{
		// Attachments are linked by row id, so the entry must be saved first.
		if (getRowId()==0)
		{
			throw new Exception("cannot add attachment to new folder entry");
		}
		else
		{
			if (namedAttachments.containsKey(fileName))
			{
				// For a known file name the existing attachment is updated in place and saved with
				// the new stream, so neither the list nor the map gains a second item.
				FolderAttachment attachment = namedAttachments.get(fileName);
				attachment.setContentType(contentType);
				attachment.setSize(size);
				attachment.setDescription(description);
				attachment.save(inStream);
			}
			else
			{
				FolderAttachment attachment = new FolderAttachment();
				attachment.setRowId(getRowId());
				attachment.setAttachmentTable(this.getAttachmentTable());
				attachment.setFileName(fileName);
				attachment.setContentType(contentType);
				attachment.setSize(size);
				attachment.setDescription(description);
				attachment.save(inStream);
				getAttachments().add(attachment);
				namedAttachments.put(fileName, attachment);
			}
		}
	}

	public FolderAttachment getAttachment(String fileName)
	{
		return namedAttachments.get(fileName);
	}
}
