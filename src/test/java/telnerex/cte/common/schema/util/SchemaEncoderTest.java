/*
 * Checks SchemaUtils and SchemaEncoder converting between XMLSchema form trees, XSD complex types
 * and instance XML. orderForm builds a tree from the Order bean by reflection, plus an attribute
 * and a nested node. The first test encodes that tree into a schema, decodes it back, fills it
 * from XML and writes it out. The other tests derive activity inputs and outputs from an XSD,
 * build a tree from bare instance XML, and show a self-referencing type split into children and
 * recursive types.
 */
package telnerex.cte.common.schema.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import telnerex.cte.common.schema.ComplexType;
import telnerex.cte.common.schema.SchemaDocument;
import telnerex.cte.common.schema.SchemaTypeSystem;
import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.App.InputControlType;
import telnerex.msgs.App.XMLSchema;
import telnerex.msgs.CvEntities.ClientEntity;
import telnerex.msgs.Workflow.ActivitySchema;
import telnerex.msgs.Workflow.InputForm;

/** Message bean -> form tree -> XSD and back; forms filled from instance XML and written out. */
public class SchemaEncoderTest
{
	/**
	 * client is a message bean expanded into its own children, while count stays a single value.
	 */
	public static class Order extends CTEProcessingModel
	{
		ClientEntity client;
		Integer count;
	}

	/**
	 * A null default would print as null, so the expected empty text after '=' means the defaults
	 * are empty strings.
	 */
	static List<String> names(List<XMLSchema> nodes)
	{
		List<String> result = new ArrayList<String>();
		for (XMLSchema node : nodes)
			result.add(node.getName() + "=" + node.getDefaultValue());
		return result;
	}

	/** The form tree of Order as a host builds it: one child per bean field, plus an attribute. */
	static XMLSchema orderForm()
	{
		XMLSchema form = SchemaUtils.getSchema(Order.class);
		for (java.lang.reflect.Field field : Order.class.getDeclaredFields())
			SchemaUtils.addChild(form, field.getName(), field.getType());
		// code becomes an XSD attribute with default X, as the encoded-schema check shows.
		XMLSchema code = SchemaUtils.addChild(form, "code", String.class);
		code.setAttribute(true);
		code.setDefaultValue("X");
		// extra has no type of its own, only a note child, and stays a nested node through the
		// round trip.
		XMLSchema extra = new XMLSchema();
		extra.setName("extra");
		SchemaUtils.addChild(extra, "note", String.class);
		SchemaUtils.addChild(form, extra);
		return form;
	}

	@Test
	void aBeanFormBecomesAnXsdAndAFilledFormBecomesXml() throws Exception
	{
		XMLSchema form = orderForm();
		XMLSchema client = SchemaUtils.getChild(form, "client");
		// Types are written as {namespace}local, with ClientEntity's package as the namespace.
		assertEquals("{telnerex.msgs.CvEntities}ClientEntity", client.getType());
		assertEquals(Arrays.asList("clientName=", "displayName=", "clientId="), names(client.getChildren()));
		assertEquals("{http://www.w3.org/2001/XMLSchema}int", client.getChildren().get(2).getType());

		SchemaDocument doc = new SchemaTypeSystem().createSchema("test.form");
		ComplexType type = doc.createComplexType("Order", null, false);
		// Set before encoding, so the control type is stored in the schema and comes back through
		// encode("Order", type).
		client.setControlType(InputControlType.ComboBox);
		// Filling the type from the tree adds an import for ClientEntity's namespace.
		SchemaEncoder.encode(type, form);
		String xsd = new XMLOutputter().outputString(doc.getSchema());
		assertTrue(xsd.contains("<xs:import namespace=\"telnerex.msgs.CvEntities\""), xsd);
		assertTrue(xsd.contains("<xs:attribute name=\"code\" type=\"xs:string\" default=\"X\""), xsd);

		// Decoding the type builds a new tree in which the class name, control type, attribute
		// flag and nested note all survive.
		XMLSchema back = SchemaEncoder.encode("Order", type);
		assertEquals(ClientEntity.class.getName(), SchemaUtils.getChild(back, "client").getClassName());
		assertEquals(InputControlType.ComboBox, SchemaUtils.getChild(back, "client").getControlType(false));
		assertTrue(SchemaUtils.getChild(back, "code").getAttribute());
		assertEquals(Arrays.asList("note="), names(SchemaUtils.getChild(back, "extra").getChildren()));

		// count appears twice, which gives one entry with two values.
		Element data = SchemaEncoder.parseXml("<Order><client class='" + ClientEntity.class.getName()
				+ "'><clientName>c1</clientName><clientId>3</clientId></client><count>5</count><count>6</count></Order>");
		InputForm filled = SchemaEncoder.encodeForm(form, data);
		// Entries follow the form's order: client takes c1 from clientName, code is absent from
		// the data and keeps its default X, and extra is empty.
		assertEquals(Arrays.asList("client=c1", "count=5", "code=X", "extra="), names(filled.getEntries()));
		assertEquals(Arrays.asList("5", "6"), filled.getEntries().get(1).getDefaultValues());
		// The filled client entry has no children, yet the form's client still has three, so the
		// form itself is unchanged.
		assertEquals(0, filled.getEntries().get(0).getChildren().size());
		assertEquals(3, client.getChildren().size());

		// A copy of the form whose children are the filled entries, so write shows the instance
		// XML the form yields.
		XMLSchema out = new XMLSchema(form);
		out.getChildren().clear();
		out.getChildren().addAll(filled.getEntries());
		// Each element gets its class and _list_; count keeps only its first value, and code
		// becomes an attribute.
		assertEquals("<Order class=\"" + Order.class.getName() + "\" _list_=\"false\" code=\"X\">"
				+ "<client class=\"" + ClientEntity.class.getName() + "\" _list_=\"false\">c1</client>"
				+ "<count class=\"java.lang.Integer\" _list_=\"false\">5</count><extra _list_=\"false\"></extra></Order>",
				new XMLOutputter().outputString(SchemaEncoder.write(out)));
	}

	@Test
	void anActivityTypeGivesItsInputsAndOutputs() throws Exception
	{
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:a='test.act' targetNamespace='test.act'>"
				+ "<xs:complexType name='Out'><xs:sequence><xs:element name='result' type='xs:boolean'/></xs:sequence></xs:complexType>"
				+ "<xs:complexType name='Copy'><xs:sequence><xs:element name='inputs'><xs:complexType><xs:sequence>"
				+ "<xs:element name='source' type='xs:string'/><xs:element name='retries' type='xs:int' minOccurs='0'/>"
				+ "</xs:sequence></xs:complexType></xs:element><xs:element name='outputs' type='a:Out'/></xs:sequence></xs:complexType>"
				+ "</xs:schema>";
		// Copy's inline inputs element supplies the inputs, and the named type Out supplies the
		// outputs.
		ActivitySchema activity = SchemaUtils.getActivitySchema(xsd, "Copy", new SchemaTypeSystem());
		assertEquals(Arrays.asList("source=", "retries="), names(activity.getInputs().getChildren()));
		// source has no minOccurs, so it is required.
		assertTrue(activity.getInputs().getChildren().get(0).getRequired());
		assertEquals(Boolean.class.getName(), activity.getOutputs().getChildren().get(0).getClassName());
		// A type name absent from the schema gives empty inputs rather than an exception.
		assertEquals(0, SchemaUtils.getActivitySchema(xsd, "Missing", new SchemaTypeSystem()).getInputs().getChildren().size());
	}

	@Test
	void instanceXmlGivesATreeWhoseFlattenedTypesHaveOneValue() throws Exception
	{
		Element data = SchemaEncoder.parseXml("<Job><file class='workflow.types.Binary'><name>a.txt</name><size>3</size></file>"
				+ "<when>x</when><extra><a>1</a></extra></Job>");
		// The class attribute gives file's type, split into package and simple name.
		XMLSchema tree = SchemaEncoder.encode(data);
		assertEquals("{workflow.types}Binary", SchemaUtils.getChild(tree, "file").getType());
		assertEquals(2, SchemaUtils.getChild(tree, "file").getChildren().size());

		InputForm form = SchemaEncoder.encodeForm(tree, data);
		// file takes its first child text, and extra, which has no class, keeps its whole XML as
		// its value while still getting child entries.
		assertEquals(Arrays.asList("file=a.txt", "when=x", "extra=<extra><a>1</a></extra>"), names(form.getEntries()));
		assertEquals(0, form.getEntries().get(0).getChildren().size());
		assertEquals(Arrays.asList("a=1"), names(form.getEntries().get(2).getChildren()));

		// Entries missing from the new XML are reset to empty, and when becomes y.
		SchemaEncoder.updateForm(form, "<Job><when>y</when></Job>");
		assertEquals(Arrays.asList("file=", "when=y", "extra="), names(form.getEntries()));

		SchemaUtils.getChild(tree, "when").setClassName(java.util.Date.class.getName());
		// Class names from the tree are written onto the data: Date is written as
		// java.util.Calendar, and nested elements get _list_ false.
		SchemaUtils.updateAttributes(data, tree);
		assertEquals("java.util.Calendar", data.getChild("when").getAttributeValue("class"));
		assertEquals("false", data.getChild("extra").getChild("a").getAttributeValue("_list_"));
	}

	@Test
	void aTypeThatContainsItselfIsKeptAsARecursiveType() throws Exception
	{
		SchemaTypeSystem sts = new SchemaTypeSystem(new Element[] { SchemaEncoder.parseXml("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' "
				+ "xmlns:d='test.d' targetNamespace='test.d'><xs:complexType name='Node'><xs:sequence>"
				+ "<xs:element name='label' type='xs:string'/><xs:element name='next' type='d:Node'/></xs:sequence></xs:complexType></xs:schema>") });
		// next refers back to Node, so it goes into the recursive types instead of being expanded;
		// only label stays a child.
		XMLSchema node = SchemaEncoder.encode("node", sts.lookupType("test.d.Node"));
		assertEquals(Arrays.asList("label="), names(node.getChildren()));
		assertEquals(Arrays.asList("next="), names(node.getRecursiveTypes()));
		assertEquals(null, node.getChildren().get(0).getParent(false));
	}
}
