/*
 * Exercises SchemaTypeSystem in both directions. XSD text is parsed with JDOM into a system whose
 * types, properties and annotations are checked, sometimes through an import written to a
 * temporary file. Schemas are also built in code, written out as XML and parsed back into a fresh
 * system. The helpers build the XSD strings: XS opens an xs schema element, common writes the
 * imported schema to a directory, and main wraps an importing schema around a given location. Each
 * test makes its own systems, and the temp-dir tests call common before constructing the system,
 * so the import file exists when it is loaded.
 */
package telnerex.cte.common.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XSD documents loaded, resolved across imports, built in code and written out. */
public class SchemaTypeSystemTest
{
	/**
	 * Left open after the namespace declaration, so each caller appends its own attributes and
	 * closes the start tag with '>'.
	 */
	static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' ";

	static Document doc(String text) throws Exception
	{
		return new SAXBuilder().build(new StringReader(text));
	}

	static Element xsd(String text) throws Exception
	{
		// Root element only, for the constructors that take an Element array instead of Documents.
		return doc(text).getRootElement();
	}

	/** Writes the imported schema to dir and returns its path relative to the working directory. */
	static String common(Path dir) throws Exception
	{
		Path file = dir.resolve("common.xsd");
		// Color is an enumeration of two strings and Base holds one int element named id; the
		// loading test relies on exactly these.
		Files.write(file, (XS + "targetNamespace='test.common'>"
				+ "<xs:simpleType name='Color'><xs:restriction base='xs:string'>"
				+ "<xs:enumeration value='red'/><xs:enumeration value='blue'/></xs:restriction></xs:simpleType>"
				+ "<xs:complexType name='Base'><xs:sequence><xs:element name='id' type='xs:int'/></xs:sequence></xs:complexType>"
				+ "</xs:schema>").getBytes("UTF-8"));
		// Relativizing against the working directory gives a relative location, possibly with
		// parent segments when the temp directory lies outside it; the first test expects a schema
		// built later to reuse this exact string.
		return Paths.get("").toAbsolutePath().relativize(file.toAbsolutePath()).toString();
	}

	/**
	 * Order extends c:Base and adds an optional color, an unbounded list of Line, an annotated
	 * note and a required code attribute; the global element order names Order before Order is
	 * declared, and Order names Line declared after it.
	 */
	static String main(String location)
	{
		return XS + "xmlns:m='test.main' xmlns:c='test.common' targetNamespace='test.main'>"
				+ "<xs:import namespace='test.common' schemaLocation='" + location + "'/>"
				+ "<xs:element name='order' type='m:Order'/>"
				+ "<xs:complexType name='Order'><xs:complexContent><xs:extension base='c:Base'><xs:sequence>"
				+ "<xs:element name='color' type='c:Color' minOccurs='0'/>"
				+ "<xs:element name='lines' type='m:Line' maxOccurs='unbounded'/>"
				+ "<xs:element name='note' type='xs:string'><xs:annotation><xs:documentation> A note </xs:documentation>"
				+ "<xs:appinfo><displayName>Note</displayName></xs:appinfo></xs:annotation></xs:element>"
				+ "</xs:sequence><xs:attribute name='code' type='xs:string' use='required'/></xs:extension></xs:complexContent></xs:complexType>"
				+ "<xs:complexType name='Line'><xs:sequence><xs:element name='qty' type='xs:int'/></xs:sequence></xs:complexType>"
				+ "</xs:schema>";
	}

	@Test
	void loadsAnXsdWithItsImportAndForwardReferences(@TempDir Path dir) throws Exception
	{
		String commonLocation = common(dir);
		// Only the main document is passed; the second schema counted next comes from following
		// its import to the file.
		SchemaTypeSystem sts = new SchemaTypeSystem(new Document[] { doc(main(commonLocation)) });

		assertEquals(2, sts.getSchemas().length);
		// lookupType takes the namespace and local name joined by a dot: test.main plus Order.
		ComplexType order = (ComplexType) sts.lookupType("test.main.Order");
		assertEquals(new QName("test.common", "Base"), order.getBaseType().getName());
		// The inherited id is reached through the base type, and its xs:int maps to Integer.
		assertEquals(Integer.class, order.getBaseType().getProperty("id").getType().getJavaClass());

		SchemaProperty color = order.getProperty("color"), lines = order.getProperty("lines");
		// minOccurs='0' is what makes color not required.
		assertFalse(color.isRequried());
		assertEquals(Arrays.asList("red", "blue"), color.getType().getEnumerations());
		// assertSame shows the property holds the registered global Color object itself.
		assertSame(sts.getGlobalType("test.common", "Color"), color.getType());
		assertTrue(lines.isList());
		assertSame(sts.lookupType("test.main.Line"), lines.getType());
		// The documentation text is trimmed: the schema has spaces around it.
		assertEquals("A note", order.getProperty("note").getAnnotation().getDocumentation());
		assertEquals("Note", order.getProperty("note").getAnnotation().getAppInfo().getDisplayName());
		SchemaProperty code = order.getProperty("code");
		// use='required' is what makes this attribute report required.
		assertTrue(code.isAttribute() && code.isRequried());
		assertEquals(String.class, code.getType().getJavaClass());

		assertEquals(1, sts.getGlobalElements().size());
		assertSame(order, sts.getGlobalElements().get(0).getType());
		// Four global types across both schemas: Color and Base from the import, Order and Line
		// from main.
		assertEquals(4, sts.getGlobalTypes().size());
		// Built-in XSD types resolve by bare local name.
		assertEquals(String.class, sts.lookupType("string").getJavaClass());

		// a schema built in code imports the loaded one from the file it came from
		SchemaDocument built = sts.createSchema("test.built");
		// Deriving from Base, which lives in another namespace, is what makes the built schema add
		// an import.
		built.createComplexType("Special", (ComplexType) sts.lookupType("test.common.Base"), false);
		assertEquals(commonLocation, built.getImports().get(0).getSchemaLocation());
	}

	@Test
	void buildsASchemaInCodeWritesItAndParsesItBack() throws Exception
	{
		// The no-argument constructor loads nothing; createSchema adds the one schema that
		// getSchemas()[0] writes later.
		SchemaTypeSystem sts = new SchemaTypeSystem();
		SchemaDocument doc = sts.createSchema("test.built");
		ComplexType person = doc.createComplexType("Person", null, false);
		SchemaElement name = person.addElement("name");
		name.setRequired(false);
		name.getAnnotation().getAppInfo().setDisplayName("Full name");
		name.getAnnotation().getAppInfo().setReadOnly(true);
		// An element added without a type is written as xs:string, and setList writes maxOccurs
		// unbounded, as the getXml check shows.
		person.addElement("tags").setList(true);
		// The element gets an anonymous inline complex type, which after parsing back still holds
		// city.
		person.addElement("address").createComplexType().addElement("city");
		SchemaAttribute id = person.addAttribute("id");
		id.setType(GenericTypes.INT.getName());
		id.setRequired(true);
		// A global element person of type Person is added to Person itself, so the type holds a
		// ref to its own element.
		person.addElement(doc.createElement("person", person));
		person.addElement("temp");
		// temp and x are added and then removed; both removals return true and leave no trace, so
		// five properties remain: name, tags, address, id and person.
		assertTrue(person.removeElement("temp") && person.addAttribute("x") != null && person.removeAttribute("x"));

		assertTrue(person.getXml().contains("<xs:element name=\"tags\" type=\"xs:string\" maxOccurs=\"unbounded\" />"),
				person.getXml());
		String text = new XMLOutputter().outputString(sts.getSchemas()[0]);

		// Parsing the written text into a new system checks that every setting survives
		// serialization.
		SchemaTypeSystem back = new SchemaTypeSystem(new Element[] { xsd(text) });
		SchemaType type = back.lookupType("test.built.Person");
		assertSame(type, back.getGlobalElement("test.built", "person").getType());
		SchemaProperty parsedName = type.getProperty("name");
		assertFalse(parsedName.isRequried());
		assertEquals("Full name", parsedName.getAnnotation().getAppInfo().getDisplayName());
		assertTrue(parsedName.getAnnotation().getAppInfo().getReadOnly());
		assertTrue(type.getProperty("tags").isList());
		// The ref property is the global element object itself.
		assertSame(back.getGlobalElement("test.built", "person"), type.getProperty("person"));
		assertEquals(5, type.getProperties().size());
		assertEquals("city", type.getProperty("address").getType().getProperties().get(0).getName().getLocalPart());
		assertTrue(type.getProperty("id").isRequried());
		assertEquals(Integer.class, type.getProperty("id").getType().getJavaClass());
	}

	@Test
	void anElementAddedToAParsedTypeWithoutASequenceGetsOneBeforeTheAttributes() throws Exception
	{
		// C has an annotation and an attribute but no sequence.
		SchemaTypeSystem sts = new SchemaTypeSystem(new Element[] { xsd(XS + "targetNamespace='test.s'>"
				+ "<xs:complexType name='C'><xs:annotation/><xs:attribute name='k' type='xs:string'/></xs:complexType></xs:schema>") });
		ComplexType c = (ComplexType) sts.lookupType("test.s.C");
		// The new xs:sequence has to go between the annotation and the attribute, because XSD
		// allows attributes only after the content model; the exact XML below pins that position.
		c.addElement("e");
		assertEquals("<xs:complexType xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" name=\"C\"><xs:annotation /><xs:sequence>"
				+ "<xs:element name=\"e\" type=\"xs:string\" /></xs:sequence><xs:attribute name=\"k\" type=\"xs:string\" /></xs:complexType>",
				c.getXml());
	}

	@Test
	void anElementWithAnInlineSimpleTypeIsLoadedAndEncodedWithItsEnumeration() throws Exception
	{
		SchemaTypeSystem sts = new SchemaTypeSystem(new Element[] { xsd(XS + "targetNamespace='test.s'>"
				+ "<xs:complexType name='C'><xs:sequence><xs:element name='size'><xs:simpleType><xs:restriction base='xs:string'>"
				+ "<xs:enumeration value='S'/></xs:restriction></xs:simpleType></xs:element></xs:sequence></xs:complexType></xs:schema>") });
		ComplexType c = (ComplexType) sts.lookupType("test.s.C");
		assertEquals(Arrays.asList("S"), c.getProperty("size").getType().getEnumerations());
		// The form node that SchemaEncoder builds from the property carries the same enumeration
		// as its options.
		assertEquals(Arrays.asList("S"), telnerex.cte.common.schema.util.SchemaEncoder.encode(c.getProperty("size")).getOptions());
	}

	@Test
	void aMissingImportFileIsSkippedButAForeignTargetNamespaceThrows(@TempDir Path dir) throws Exception
	{
		// The import names a file that is never written, so loading skips it: one schema, no base
		// for Order, and Color unknown.
		SchemaTypeSystem sts = new SchemaTypeSystem(new Element[] { xsd(main(dir.resolve("none.xsd").toString())) });
		assertEquals(1, sts.getSchemas().length);
		assertNull(((ComplexType) sts.lookupType("test.main.Order")).getBaseType());
		assertNull(sts.lookupType("test.common.Color"));

		// The first replace moves the import namespace and the second the c prefix to test.other,
		// while the file still declares test.common, so construction throws.
		Element wrongTarget = xsd(main(common(dir)).replace("namespace='test.common'", "namespace='test.other'")
				.replace("'test.common'", "'test.other'"));
		assertThrows(SchemaException.class, () -> new SchemaTypeSystem(new Element[] { wrongTarget }));
	}

	@Test
	void namesResolveThroughPrefixesAndUnknownOnesFail() throws Exception
	{
		// The default namespace is test.d, so unprefixed names such as Node and lang resolve in
		// it.
		SchemaTypeSystem sts = new SchemaTypeSystem(new Element[] { xsd(XS + "xmlns='test.d' targetNamespace='test.d'>"
				+ "<xs:complexType name='Node'><xs:sequence><xs:element name='next' type='Node' minOccurs='0'/>"
				+ "<xs:element xmlns:q='test.d' ref='q:root'/></xs:sequence><xs:attribute ref='lang'/></xs:complexType>"
				+ "<xs:element name='root' type='Node'/><xs:attribute name='lang' type='xs:string'/></xs:schema>") });
		SchemaType node = sts.lookupType("test.d.Node");
		// a type that refers to itself, and refs to later declarations (one prefix declared on the referring element)
		assertSame(node, node.getProperty("next").getType());
		assertSame(sts.getGlobalElement("test.d", "root"), node.getProperty("root"));
		assertNull(sts.getGlobalElement("test.d", "missing"));
		// lang is the only global attribute, so it is the first entry.
		assertSame(sts.getGlobalAttributes().get(0), node.getProperty("lang"));
		assertTrue(node.getProperty("lang").isGlobal());

		SchemaDocument doc = sts.getNamespace("test.d");
		// The prefix z is declared nowhere, so buildName throws.
		assertThrows(SchemaException.class, () -> doc.buildName("z:Node", doc.getSchema().getAdditionalNamespaces()));
		// With test.d as the default namespace, the reference name needs no prefix.
		assertEquals("Node", doc.getReferenceName(new QName("test.d", "Node")));
		// A schema holding an xs:group makes construction throw SchemaException.
		assertThrows(SchemaException.class, () -> new SchemaTypeSystem(new Element[] { xsd(XS + "targetNamespace='t'>"
				+ "<xs:group name='g'/></xs:schema>") }));
	}

	@Test
	void referencesToAnotherNamespaceAreImportedAndAttributesNeverRepeat() throws Exception
	{
		SchemaTypeSystem sts = new SchemaTypeSystem();
		// The two-argument form also records a location, which b's import then uses.
		SchemaDocument a = sts.createSchema("test.a", "a.xsd");
		SchemaDocument b = sts.createSchema("test.b");
		ComplexType item = a.createComplexType("Item", null, false);
		// Item lives in test.a, so b gets an import and a generated prefix ns1 for the base
		// attribute.
		ComplexType holder = b.createComplexType("Holder", item, false);

		assertEquals("import for [test.a], location [a.xsd]", b.getImports().get(0).toString());
		assertTrue(holder.getXml().contains("base=\"ns1:Item\""), holder.getXml());
		assertSame(item, b.buildType(new QName("test.a", "Item")));
		// Attributes reject setList, since an attribute cannot repeat.
		assertThrows(UnsupportedOperationException.class, () -> holder.addAttribute("x").setList(true));
		// A second schema for a namespace already present throws.
		assertThrows(SchemaException.class, () -> sts.createSchema("test.a"));
	}

	@Test
	void importingASystemMergesASharedNamespaceUnderThisDocumentsPrefixes() throws Exception
	{
		SchemaTypeSystem mine = new SchemaTypeSystem(new Element[] { xsd(XS + "xmlns:t='test.m' targetNamespace='test.m'>"
				+ "<xs:complexType name='A'><xs:sequence><xs:element name='s' type='xs:string'/></xs:sequence></xs:complexType></xs:schema>") });
		// The other system uses the xsd prefix and o for test.m, with an empty A and a B that
		// refers to o:A.
		SchemaTypeSystem other = new SchemaTypeSystem(new Element[] { xsd("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' "
				+ "xmlns:o='test.m' targetNamespace='test.m'><xsd:complexType name='A'/>"
				+ "<xsd:complexType name='B'><xsd:sequence><xsd:element name='a' type='o:A'/></xsd:sequence></xsd:complexType>"
				+ "</xsd:schema>") });

		assertEquals(0, mine.importSchema(other).length);
		mine.validate();
		// Both systems define A, yet the merged system holds only A and B.
		assertEquals(2, mine.getGlobalTypes().size());
		SchemaType b = mine.lookupType("test.m.B");
		// B's o:A now resolves to mine's A.
		assertSame(mine.lookupType("test.m.A"), b.getProperty("a").getType());
		// A keeps its single element s rather than taking the empty A from the other system.
		assertEquals(1, mine.lookupType("test.m.A").getProperties().size());
	}
}
