/*
 * Defines the folder model for document folders and creates their entries. A model built from a
 * Site gets four read-only system columns for the stored file's name, size, description and
 * content type, on top of the date columns FolderModel adds; a model built from a loaded Folder
 * keeps its columns as given. createEntry inserts an empty row first, then stores the uploaded
 * stream against the new row id.
 */
package telnerex.cte.cm;

import telnerex.msgs.CM.Folder;
import telnerex.msgs.CM.Site;

import java.io.InputStream;

public class FolderDocumentModel extends FolderModel
{
	protected FolderDocumentModel(Site site)
	{
		super(site);
		this.setFolderType(FolderType.DOCUMENT.toInt());

		FolderColumn fileNameCol = FolderColumn.create("Name", "document file name", ColumnType.STRING, false, "");
		// Read-only columns are left out of FolderEntry's insert and update statements, so these
		// values come only from the attachment data FolderDocumentEntry loads.
		fileNameCol.getColumn().setSqlName("Name");
		fileNameCol.setSystem(true);
		fileNameCol.setReadOnly(true);
		fileNameCol.setColumnIndex(999);
		this.getColumns().add(fileNameCol);

		FolderColumn fileSizeCol = FolderColumn.create("Size", "document size", ColumnType.INTEGER, false, "");
		fileSizeCol.getColumn().setSqlName("Size");
		fileSizeCol.setSystem(true);
		fileSizeCol.setReadOnly(true);
		fileSizeCol.setColumnIndex(999);
		this.getColumns().add(fileSizeCol);

		FolderColumn fileDescriptionCol = FolderColumn.create("Description", "document description", ColumnType.MULTISTRING, false, "");
		fileDescriptionCol.getColumn().setSqlName("Description");
		fileDescriptionCol.setSystem(true);
		fileDescriptionCol.setReadOnly(true);
		fileDescriptionCol.setColumnIndex(999);
		this.getColumns().add(fileDescriptionCol);

		FolderColumn contentTypeCol = FolderColumn.create("Content Type", "document description", ColumnType.STRING, false, "");
		contentTypeCol.getColumn().setSqlName("ContentType");
		contentTypeCol.setSystem(true);
		contentTypeCol.setReadOnly(true);
		contentTypeCol.setColumnIndex(999);
		this.getColumns().add(contentTypeCol);

	}

	protected FolderDocumentModel(Folder folder)
	{
		super(folder);
	}

	@Override
	public FolderEntry getEntry(int rowId) throws Exception
	{
		return new FolderDocumentEntry(this, rowId);
	}

	public FolderEntry createEntry(String fileName, String contentType, long size, InputStream inStream) throws Exception
	{
		try
		{
			FolderDocumentEntry entry = new FolderDocumentEntry(this);
			entry.insert();

			entry.setDocument(fileName, contentType, size, inStream);

			return entry;
		}
		finally
		{
			// The stream is closed whether the insert and save succeed or throw, so callers must
			// not reuse it.
			inStream.close();
		}
	}
}
