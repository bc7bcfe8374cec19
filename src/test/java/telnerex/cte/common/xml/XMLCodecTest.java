/*
 * Round-trips message beans through XMLEncoder and XMLDecoder and checks what the decoder refuses.
 * Encoding gives text whose root element names the message class; decoding rebuilds the object
 * from that class and its fields; encoding the result again must give identical text. Probe covers
 * an enum, a string list, a wrapper and a nested list. EncoderUtil.isPrimitive separates fields
 * written as text from nested ones.
 */
package telnerex.cte.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom2.JDOMException;
import org.junit.jupiter.api.Test;

import telnerex.cte.cm.ColumnType;
import telnerex.cte.cm.FolderColumn;
import telnerex.msgs.CM.Column;
import telnerex.msgs.CM.Folder;
import telnerex.msgs.CvEntities.EntityType;

class XMLCodecTest {

	/** A message with an enum, a list of texts and a wrapper beside a nested bean list. */
	public static class Probe extends CTEProcessingModel {
		EntityType kind;
		List<String> tags;
		Boolean flag;
		List<Probe> children;
	}

	@Test
	void folderGoesToXmlAndBackWithItsEntitySiteAndColumns() throws Exception {
		// A subclass (as FolderModel is) is written as the message class it extends.
		Folder folder = new Folder() {
			{
				// The anonymous subclass's instance initializer sets the fields directly.
				folderType = 2;
				tableName = "CM_F12";
				attachmentTable = "CM_F12_A";
				status = -1;
				created = "2024-01-02 03:04:05.0";
			}
		};
		folder.getFolder().setFolderId(12);
		folder.getSite().getSite().setSiteName("Sales & <Co>");
		// create derives the SQL name by dropping the space: Due Date gives DueDate.
		folder.getColumns().add(FolderColumn.create("Due Date", "when", ColumnType.DATETIME, true, ""));
		Column stored = new Column();
		stored.getColumn().setSqlName("Amount");
		stored.setColumnIndex(999);
		// The padding must survive: the decoded value keeps both spaces.
		stored.setRowValue("  42 ");
		folder.getColumns().add(stored);

		String xml = XMLEncoder.encode(folder);
		// The root is named and classed as Folder, not as the anonymous subclass.
		assertTrue(xml.startsWith("<?xml version='1.0' encoding='UTF-8'?><Folder class=\"telnerex.msgs.CM.Folder\">"), xml);

		Folder back = (Folder) XMLDecoder.decode(xml);
		assertEquals(Folder.class, back.getClass());
		assertEquals(12, back.getFolder().getFolderId());
		assertEquals(2, back.getFolderType());
		assertEquals("CM_F12", back.getTableName());
		assertEquals("CM_F12_A", back.getAttachmentTable());
		assertEquals(-1, back.getStatus());
		assertEquals("2024-01-02 03:04:05.0", back.getCreated());
		// Fields never set decode to null rather than to empty text.
		assertNull(back.getDescription());
		assertNull(back.getAuditTable());

		assertEquals(2, back.getColumns().size());
		Column due = back.getColumns().get(0);
		assertEquals(Column.class, due.getClass());
		assertEquals("Due Date", due.getColumn().getColumnName());
		assertEquals("DueDate", due.getColumn().getSqlName());
		assertEquals(ColumnType.DATETIME.toInt(), due.getColumnType());
		assertTrue(due.getRequired());
		assertEquals("", due.getDefaultValue());
		assertNull(due.getRowValue());
		assertEquals("Amount", back.getColumns().get(1).getColumn().getSqlName());
		assertEquals(999, back.getColumns().get(1).getColumnIndex());
		assertEquals("  42 ", back.getColumns().get(1).getRowValue());
		// Site name with markup characters, null fields and all: written again, the same text.
		assertEquals(xml, XMLEncoder.encode(back));
	}

	@Test
	void enumsTextListsAndPrimitivesComeBack() throws Exception {
		Probe probe = new Probe();
		probe.kind = EntityType.CLIENT_ENTITY;
		// The null entry is dropped in the round trip, while the empty string is kept.
		probe.tags = new ArrayList<>(Arrays.asList("a", null, ""));
		probe.flag = false;
		probe.children = new ArrayList<>(List.of(new Probe()));

		Probe back = (Probe) XMLDecoder.decode(XMLEncoder.encode(probe));
		assertEquals(EntityType.CLIENT_ENTITY, back.kind);
		assertEquals(Arrays.asList("a", ""), back.tags);
		assertEquals(false, back.flag);
		assertEquals(1, back.children.size());
		// The nested Probe's unset list decodes as null.
		assertNull(back.children.get(0).tags);
	}

	@Test
	void onlyMessagesAreBuiltAndNoDoctypeIsRead() {
		// ArrayList is refused because only message classes are built.
		Exception notMessage = assertThrows(Exception.class, () -> XMLDecoder.decode("<x class=\"java.util.ArrayList\"/>"));
		assertEquals("class [java.util.ArrayList] of element [x] is not a message", notMessage.getMessage());
		assertEquals("element [x] names no class", assertThrows(Exception.class, () -> XMLDecoder.decode("<x/>")).getMessage());
		// A DOCTYPE that declares an external entity makes decoding throw JDOMException instead of
		// expanding the entity.
		assertThrows(JDOMException.class, () -> XMLDecoder.decode(
				"<!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><x class=\"" + Probe.class.getName() + "\">&e;</x>"));
	}

	@Test
	void primitiveFieldsAreTheTextOnes() throws Exception {
		// Enums, int and Boolean fields count as primitive; a list or a nested bean does not.
		assertTrue(EncoderUtil.isPrimitive(Probe.class.getDeclaredField("kind")));
		assertTrue(EncoderUtil.isPrimitive(Folder.class.getDeclaredField("status")));
		assertTrue(EncoderUtil.isPrimitive(Probe.class.getDeclaredField("flag")));
		assertFalse(EncoderUtil.isPrimitive(Probe.class.getDeclaredField("tags")));
		assertFalse(EncoderUtil.isPrimitive(Folder.class.getDeclaredField("folder")));
	}
}
