/*
 * Builds message-generator models from NameSpace, ClassDef and FieldDef and checks their names,
 * IDs, annotations and field XPaths. The target language is the static NameSpace.type, which the
 * naming getters read at call time. A test therefore sets it before each check, and resetTarget
 * clears it after each test. ClassDef.create returns the instance already made for a name,
 * including one from an included namespace.
 */
package telnerex.tools.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import freemarker.ext.beans.BeanModel;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.Template;

/** The class model of the message generator, per target language and through a template. */
public class ClassDefTest
{
	@AfterEach
	void resetTarget()
	{
		NameSpace.type = null;
	}

	/**
	 * Makes an annotation of the class name in ns, with one field set to value when field is not
	 * null.
	 */
	static AnnotationDefValues annotation(NameSpace ns, String name, FieldDef field, String value)
	{
		AnnotationDefValues ann = new AnnotationDefValues(ClassDef.create(name, ns));
		if (field != null)
			ann.getAnnotationFieldValues().add(new AnnotationDefValues.AnnotationValue(field, value));
		return ann;
	}

	@Test
	void aClassOfANamespaceIsNamedPerTargetAndRendersThroughATemplate() throws Exception
	{
		NameSpace ns = new NameSpace("App", 2);
		ClassDef cd = ClassDef.create("FieldList", ns, true);
		cd.setId("0x1A");
		cd.addField(new FieldDef("count", ClassDef.INT, null));
		cd.addField(new FieldDef("items", ClassDef.LIST, ClassDef.create("Item", ns)));

		NameSpace.type = Generator.Type.java;
		// Under the java target an int field is the boxed Integer.
		assertEquals("FieldList Integer List", cd.getSimpleName() + " " + ClassDef.INT.getSimpleName() + " " + ClassDef.LIST.getSimpleName());
		NameSpace.type = Generator.Type.cs;
		assertEquals("FieldList int List", cd.getSimpleName() + " " + ClassDef.INT.getSimpleName() + " " + ClassDef.LIST.getSimpleName());
		NameSpace.type = Generator.Type.CPP;
		// C++ puts the namespace name and an underscore before the class name and maps a list to
		// vector.
		assertEquals("App_FieldList int vector", cd.getSimpleName() + " " + ClassDef.INT.getSimpleName() + " " + ClassDef.LIST.getSimpleName());
		// The class ID puts the namespace number in the bits from 24 up and the hex ID below: 2 <<
		// 24 is 33554432, and OR-ing in 26 from 0x1A gives 33554458.
		assertEquals(String.valueOf((2 << 24) | 26), cd.getClassId());
		// The camel-case name is split at its capitals into FIELD_LIST.
		assertEquals("FIELD_LIST", cd.getConstantName());
		assertEquals("App", cd.getTagName());
		assertSame(cd, ClassDef.create("FieldList", ns));

		NameSpace.type = Generator.Type.java;
		FieldDef level = new FieldDef("level", ClassDef.create("Severity", ns), null);
		// Marked as an enum, the value HIGH is written as Severity.HIGH.
		level.getTypeDef().enumType = true;
		FieldDef text = new FieldDef("text", ClassDef.STRING, null);
		cd.setAnnotations(Arrays.asList(annotation(ns, "Check", level, "HIGH"), annotation(ns, "Text", text, "\"list\"")));
		assertEquals("@Check(level=Severity.HIGH)", cd.getAnnotations().get(0).getAnnotation());
		assertEquals("@Check(level=Severity.HIGH)\n@Text(text=\"list\")", cd.getAnnotation());
		// The quotes around the text value are dropped.
		assertEquals("list", cd.getTextAnnotDisplayableText());

		Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
		Template template = new Template("class", "class ${c.simpleName} {<#list c.fields as f> ${f.type} ${f.name};</#list> }", cfg);
		StringWriter out = new StringWriter();
		// ClassDef is a bare TemplateModel: a plain object wrapper hands it over unwrapped, so it is put in as a bean
		template.process(Collections.singletonMap("c", new BeanModel(cd, new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_32).build())), out);
		assertEquals("class FieldList { Integer count; List items; }", out.toString());
	}

	@Test
	void fieldsAreFilteredPerTargetAndRequiredOnesGiveXPaths()
	{
		NameSpace common = new NameSpace("Common", 1), app = new NameSpace("App", 2);
		app.getIncludes().add(common);
		ClassDef shared = ClassDef.create("Shared", common, true);
		assertSame(shared, ClassDef.create("Shared", app));
		// Without a set ID, the ID is the low 24 bits of the name's hash code, in decimal.
		assertEquals(Integer.toString("Other".hashCode() & 0xFFFFFF), ClassDef.create("Other", app).getId());

		NameSpace.type = Generator.Type.java;
		ClassDef cd = ClassDef.create("Job", app, true);
		FieldDef source = new FieldDef("source", ClassDef.STRING, null);
		FieldDef guiOnly = new FieldDef("guiOnly", ClassDef.INT, null);
		// A field generated only for GUISERVER is not kept while the target is java, so the class
		// shows no fields.
		guiOnly.getAnnotations().add(annotation(app, "Generate", source, "GUISERVER"));
		cd.addField(guiOnly);
		assertEquals(0, cd.getFields().size());

		// The int field becomes the attribute @id, while the class and list fields become child
		// elements, all under App_Job.
		FieldDef id = new FieldDef("id", ClassDef.INT, null), owner = new FieldDef("owner", shared, null);
		FieldDef names = new FieldDef("names", ClassDef.LIST, ClassDef.STRING);
		for (FieldDef f : new FieldDef[] { id, owner, names })
		{
			f.getAnnotations().add(annotation(app, "Required", null, null));
			cd.addField(f);
		}
		// in the order of a hash map
		assertEquals(new HashSet<String>(Arrays.asList("\"/App_Job/@id\"", "\"/App_Job/owner\"", "\"/App_Job/names\"")),
				new HashSet<String>(Arrays.asList(cd.getfieldXPaths().split(","))));
	}
}
