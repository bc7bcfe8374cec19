package telnerex.cte.cm;

import telnerex.cte.cm.db.DBInsert;
import telnerex.cte.cm.db.DBSelect;
import telnerex.cte.cm.db.DBUpdate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A file attached to a folder entry, stored with its content in the folder's attachment table.
 * An attachment id of 0 means it is not stored yet.
 */
public class FolderAttachment
{
	private int attachmentId;
	private int rowId;
	private String attachmentTable;
	private String fileName;
	private long size;
	private String description;
	private String contentType;
	private String created;

	public void setAttachmentId(int attachmentId)
	{
		this.attachmentId = attachmentId;
	}

	public void setRowId(int rowId)
	{
		this.rowId = rowId;
	}

	public void setAttachmentTable(String attachmentTable)
	{
		this.attachmentTable = attachmentTable;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setCreated(String created)
	{
		this.created = created;
	}

	/**
	 * Inserts a new attachment (its generated key becomes the attachment id) or replaces the
	 * stored one's details and content. The stream is read to its end but not closed.
	 */
	public void save(InputStream inStream) throws Exception
	{
		if (attachmentId == 0)
		{
			DBInsert db = DBInsert.create("insert into " + attachmentTable
				+ " (RowId,FileName,Size,Description,ContentType,Data) values (?,?,?,?,?,?)");
			try
			{
				db.getStatement().setInt(1, rowId);
				db.getStatement().setString(2, fileName);
				setDetails(db.getStatement(), 3, inStream);
				db.execute();

				ResultSet rs = db.getGeneratedKeys();
				if (!rs.next())
				{
					throw new Exception("attachment [" + fileName + "] returned no key");
				}
				attachmentId = rs.getInt(1);
			}
			finally
			{
				db.close();
			}
		}
		else
		{
			DBUpdate db = DBUpdate.create("update " + attachmentTable
				+ " set Size = ?,Description = ?,ContentType = ?,Data = ? where AttachmentId = ?");
			try
			{
				setDetails(db.getStatement(), 1, inStream);
				db.getStatement().setInt(5, attachmentId);
				db.execute();
			}
			finally
			{
				db.close();
			}
		}
	}

	private void setDetails(PreparedStatement statement, int first, InputStream inStream) throws Exception
	{
		statement.setLong(first, size);
		statement.setString(first + 1, description);
		statement.setString(first + 2, contentType);
		statement.setBinaryStream(first + 3, inStream);
	}

	/**
	 * The content is read whole, since the connection is closed before the caller reads it.
	 */
	public InputStream getBinaryStream() throws Exception
	{
		DBSelect db = DBSelect.create("select Data from " + attachmentTable + " where AttachmentId = ?");
		try
		{
			db.getStatement().setInt(1, attachmentId);
			ResultSet rs = db.execute();
			if (!rs.next())
			{
				throw new Exception("attachment [" + fileName + "] does not exist");
			}
			return new ByteArrayInputStream(rs.getBytes(1));
		}
		finally
		{
			db.close();
		}
	}
}
