/*
 * Drives the cm folder models through FakeDb, which each test's setup points CMRegistry at. Each
 * test queues the procedure and query answers in FakeDb.results in the order the code reads them,
 * then checks the statements recorded in FakeDb.log. folder() builds every folder answer as folder
 * 12 with tables CM_F12 and CM_F12_A. An answer queued out of turn is consumed by the wrong call.
 */
package telnerex.cte.cm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telnerex.cte.cm.db.FakeDb;

/**
 * The cm jobs against a fake driver: the SQL Server side (procedures, tables) is the queued
 * answers, so these check what the client sends and how it reads the answers.
 */
class FolderModelTest {

	/**
	 * A minimal site answer that yields site id 1.
	 */
	private static final String SITE = "<SiteResponse class=\"telnerex.msgs.CM.SiteResponse\"><site><site><siteId>1</siteId></site></site></SiteResponse>";

	/** A stored folder 12 as a procedure returns it; column: name,sqlName,type,required,readOnly,default. */
	private static String folder(int type, String... columns) {
		StringBuilder xml = new StringBuilder("<FolderResponse class=\"telnerex.msgs.CM.FolderResponse\"><folder><folder><folderId>12</folderId>"
				+ "<folderName>Tasks</folderName></folder><folderType>" + type + "</folderType><tableName>CM_F12</tableName><attachmentTable>CM_F12_A</attachmentTable>");
		for (int i = 0; i < columns.length; i++) {
			// The limit of -1 keeps a trailing empty default as an empty sixth field. For example,
			// "Title,Title,1,true,false," gives the default "".
			String[] c = columns[i].split(",", -1);
			// Column ids count from 1 in argument order. The readOnly field is written into both
			// readOnly and system.
			xml.append("<columns><column><columnId>" + (i + 1) + "</columnId><columnName>" + c[0] + "</columnName><sqlName>" + c[1]
					+ "</sqlName></column><columnType>" + c[2] + "</columnType><required>" + c[3] + "</required><readOnly>" + c[4]
					+ "</readOnly><system>" + c[4] + "</system><defaultValue>" + c[5] + "</defaultValue></columns>");
		}
		return xml.append("</folder></FolderResponse>").toString();
	}

	/**
	 * A type 1 folder that loads as a list folder. Column type codes 1, 3 and 5 come back as
	 * NVARCHAR, INT and DATETIME columns in the table script below. Title is required, Count
	 * defaults to 0, and the two date columns are read-only.
	 */
	private static final String TASKS = folder(1, "Title,Title,1,true,false,", "Count,Count,3,false,false,0",
			"Date Created,Created,5,false,true,", "Date Modified,Modified,5,false,true,");

	@BeforeEach
	void fakeServer() {
		FakeDb.install();
	}

	@Test
	void definesAndStoresAListFolderInASite() throws Exception {
		// getRoot and createSite each read one answer, so the site answer is queued once before
		// each call.
		FakeDb.results.add(new Object[][] { { SITE } });
		SiteModel root = SiteModel.getRoot();
		FakeDb.results.add(new Object[][] { { SITE } });
		root.createSite("Child", "a site");

		FolderModel folder = root.createFolder(FolderType.LIST);
		folder.getColumns().add(FolderColumn.create("Title", "task title", ColumnType.STRING, true, ""));
		folder.getColumns().add(FolderColumn.create("Count", "how many", ColumnType.INTEGER, false, "0"));
		// The answer to the folder creation is the stored TASKS folder. This is where id 12 and
		// the table names checked below come from.
		FakeDb.results.add(new Object[][] { { TASKS } });
		folder.save();

		assertTrue(FakeDb.log.get(0).startsWith("{call p_GetSite(?)} <- [<GetSite class=\"telnerex.msgs.CM.GetSite\"><site"), FakeDb.log.get(0));
		assertTrue(FakeDb.log.get(1).matches("\\{call p_CreateSite\\(\\?\\)\\} <- \\[<CreateSite .*<siteName[^>]*>Child</siteName>.*"
				+ "<parent [^>]*><siteId[^>]*>1</siteId>.*<description[^>]*>a site</description></CreateSite>\\]"), FakeDb.log.get(1));
		// Sorted (system columns last) and reindexed before it is sent; the site goes as its entity.
		String request = FakeDb.log.get(2);
		assertTrue(request.startsWith("{call CreateFolder(?)} <- [<CreateFolder class=\"telnerex.msgs.CM.CreateFolder\"><site class=\"telnerex.msgs.CvEntities.SiteEntity\"><siteId class=\"java.lang.Integer\">1</siteId>"), request);
		StringBuilder order = new StringBuilder();
		// Pairs each sqlName with the nearest columnIndex after it (lazy match), which reads the
		// order and index of each sent column.
		Matcher column = Pattern.compile("<sqlName[^>]*>(\\w+)</sqlName>.*?<columnIndex[^>]*>(\\d+)<").matcher(request);
		while (column.find())
			order.append(column.group(1)).append(column.group(2)).append(" ");
		// Created and Modified are sent although the test added only Title and Count.
		assertEquals("Title0 Count1 Created2 Modified3 ", order.toString());
		// The tables are made from the folder as stored, which the model now is.
		assertEquals(Arrays.asList("CREATE TABLE CM_F12 (Id INT IDENTITY(1,1) NOT NULL PRIMARY KEY, Title NVARCHAR(255) NULL, Count INT NULL,"
				+ " Created DATETIME NOT NULL DEFAULT GETDATE(), Modified DATETIME NOT NULL DEFAULT GETDATE())",
				"CREATE TABLE CM_F12_A (AttachmentId INT IDENTITY(1,1) NOT NULL PRIMARY KEY, RowId INT NOT NULL REFERENCES CM_F12 (Id) ON DELETE CASCADE,"
				+ " FileName NVARCHAR(255) NOT NULL, Size INT NULL, Description NVARCHAR(MAX) NULL, ContentType NVARCHAR(255) NULL,"
				+ " Created DATETIME NOT NULL DEFAULT GETDATE(), Data VARBINARY(MAX) NOT NULL)"), FakeDb.log.subList(3, 5));
		// Log entries 0 to 4 are GetSite, CreateSite, CreateFolder and the two table scripts, in
		// that order.
		assertEquals(12, folder.getFolder().getFolderId());
		assertEquals("CM_F12", folder.getTableName());
	}

	@Test
	void opensAFolderAndAddsEditsAndAttachesToEntries() throws Exception {
		FakeDb.results.add(new Object[][] { { TASKS } });
		// getFolder consumes the TASKS answer as log entry 0, so getRows's query is entry 1.
		FolderListModel folder = (FolderListModel) FolderModel.getFolder(12);
		folder.getRows();
		// Count's default 0 is bound as the ISNULL parameter, so a row with no Count reads as 0.
		assertEquals("SELECT Id,Title,ISNULL(Count,?) AS Count,Created,Modified FROM CM_F12 <- [0]", FakeDb.log.get(1));

		FolderEntry entry = folder.createEntry();
		// A new entry starts from the column default as the string "0", while setValue below
		// refuses a String for the same column.
		assertEquals("0", entry.getValue("Count"));
		assertEquals("column [Count] in folder [Tasks] does not accept values of type [class java.lang.String]",
				assertThrows(Exception.class, () -> entry.setValue("Count", "5")).getMessage());
		// Date Created accepts a value here, but it is read-only and does not appear in the insert
		// below.
		entry.setValue("Date Created", new Timestamp(0));
		// The required check fails before any statement runs; the next logged statement is the
		// later insert.
		assertEquals("column [Title] in folder [Tasks] is required and does not allow null values", assertThrows(Exception.class, entry::save).getMessage());

		entry.setValue("Title", "Call back");
		// The 7 answers getGeneratedKeys after the insert and becomes the row id in the update's
		// where clause.
		FakeDb.results.add(new Object[][] { { 7 } });
		entry.save();
		entry.setValue("Count", 3);
		// A second save of a stored entry updates rather than inserts, setting Modified to
		// GETDATE() and rewriting Title and Count.
		entry.save();
		assertEquals(Arrays.asList("insert into CM_F12 (Title,Count) values (?,?) <- [Call back, 0]",
				"update CM_F12 set Modified = GETDATE(),Title = ?,Count = ? where Id=7 <- [Call back, 3]"), FakeDb.log.subList(2, 4));
		// Row values belong to the entry, not to the folder or other entries.
		assertNull(folder.getColumn("Title").getRowValue());
		assertNull(folder.createEntry().getValue("Title"));

		FolderListEntry listEntry = (FolderListEntry) entry;
		// 31 is the generated key of the first attachment. The second attach uses the same file
		// name, so it updates attachment 31 instead of inserting.
		FakeDb.results.add(new Object[][] { { 31 } });
		listEntry.attach("a.txt", "text/plain", 2, "note", new ByteArrayInputStream("hi".getBytes()));
		listEntry.attach("a.txt", "text/plain", 3, "new", new ByteArrayInputStream("hey".getBytes()));
		// These bytes answer the select that getAttachment runs for attachment 31.
		FakeDb.results.add(new Object[][] { { "hey".getBytes() } });
		assertEquals("hey", new String(listEntry.getAttachment("a.txt").getBinaryStream().readAllBytes()));
		assertEquals(Arrays.asList("insert into CM_F12_A (RowId,FileName,Size,Description,ContentType,Data) values (?,?,?,?,?,?) <- [7, a.txt, 2, note, text/plain, hi]",
				"update CM_F12_A set Size = ?,Description = ?,ContentType = ?,Data = ? where AttachmentId = ? <- [3, new, text/plain, hey, 31]",
				"select Data from CM_F12_A where AttachmentId = ? <- [31]"), FakeDb.log.subList(4, 7));
		// The entry still holds one attachment, since the second attach replaced the first by
		// name.
		assertEquals(1, listEntry.getAttachments().size());
	}

	@Test
	void aDatabaseErrorReachesTheCallerOfAnEntry() throws Exception
	{
		FakeDb.results.add(new Object[][] { { TASKS } });
		FolderListModel folder = (FolderListModel) FolderModel.getFolder(12);
		FolderEntry entry = folder.createEntry();
		entry.setValue("Title", "Call back");
		// FakeDb does not accept this URL, so opening a connection fails. Both getEntry and save
		// pass the SQLException to the caller, and the next test's setup restores the registry.
		CMRegistry.s_connection = "jdbc:none:";
		assertThrows(SQLException.class, () -> folder.getEntry(7));
		assertThrows(SQLException.class, entry::save);
	}

	@Test
	void addsOnlyNewColumnsToAStoredFolder() throws Exception {
		FakeDb.results.add(new Object[][] { { TASKS } });
		FolderModel folder = FolderModel.getFolder(12);
		folder.getColumns().add(FolderColumn.create("Due Date", "", ColumnType.DATETIME, false, ""));
		List<String> alter = CMUtil.getAlterFolderScript(folder);
		// Only the added column is in the script; "Due Date" becomes DueDate, and the four stored
		// columns are left out.
		assertEquals(Arrays.asList("ALTER TABLE CM_F12 ADD DueDate DATETIME NULL"), alter);

		FakeDb.results.add(new Object[][] { { TASKS } });
		folder.save();
		assertTrue(FakeDb.log.get(1).startsWith("{call p_UpdateFolder(?)} <- [<UpdateFolder"));
		// Saving a stored folder sends p_UpdateFolder and then runs the same ALTER script.
		assertEquals(alter, FakeDb.log.subList(2, 3));
		// Unknown type codes read as STRING, as DBBase binds them.
		assertEquals(ColumnType.STRING, ColumnType.fromInt(0));
	}

	@Test
	void storesADocumentUnderItsNewRowAndClosesTheStream() throws Exception {
		// A type 2 folder that loads as a document folder, with a read-only Name and Modified.
		FakeDb.results.add(new Object[][] { { folder(2, "Name,Name,1,false,true,", "Date Modified,Modified,5,false,true,") } });
		FolderDocumentModel folder = (FolderDocumentModel) FolderModel.getFolder(12);
		// Set by the overridden close, so the test can see whether save closed the content stream.
		boolean[] closed = { false };
		// 8 answers the row insert's generated key and 40 the attachment insert's; they are queued
		// in the order save runs the two inserts.
		FakeDb.results.add(new Object[][] { { 8 } });
		FakeDb.results.add(new Object[][] { { 40 } });
		FolderEntry entry = folder.createEntry("r.pdf", "application/pdf", 3, new ByteArrayInputStream("abc".getBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		entry.save();

		assertTrue(closed[0]);
		// An empty row is inserted first. The document is then stored against row 8 with a null
		// description, and Modified is touched on that row last.
		assertEquals(Arrays.asList("insert into CM_F12 Default values <- []",
				"insert into CM_F12_A (RowId,FileName,Size,Description,ContentType,Data) values (?,?,?,?,?,?) <- [8, r.pdf, 3, null, application/pdf, abc]",
				"update CM_F12 set Modified = GETDATE() where Id=8 <- []"), FakeDb.log.subList(1, 4));
	}
}
