/*
 * Exercises the binder's value models over the Person bean. A buffered presentation model holds
 * writes until its Trigger commits, and the XPath presentation model reads and writes nested
 * properties and caches one model per path. The file also covers ValueModelUtil's operator models,
 * which compare a held value with a constant, its list and byte-array converters, and a
 * MethodValueModel that calls its method only once.
 */
package telnerex.cte.binder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

/** Value models over beans: buffered until commit, dotted paths through OGNL, derived models. */
public class BinderTest
{
	/**
	 * setName fires a "name" change with the old and new value; setOwner fires no event.
	 */
	public static class Person extends Model
	{
		private String name;
		private Person owner;

		public String getName() { return name; }
		public void setName(String name) { String old = this.name; this.name = name; firePropertyChange("name", old, name); }
		public Person getOwner() { return owner; }
		public void setOwner(Person owner) { this.owner = owner; }
	}

	@Test
	void bufferedModelReachesTheBeanOnlyOnCommit()
	{
		Person p = new Person();
		p.setName("Ann");
		Trigger trigger = new Trigger();
		ValueModel name = new BufferedPresentationModel<Person>(p, trigger).getModel("name");
		name.setValue("Bob");
		assertEquals("Ann", p.getName());
		trigger.triggerCommit();
		assertEquals("Bob", p.getName());
	}

	@Test
	void dottedPathModelReadsAndWritesTheNestedProperty()
	{
		Person p = new Person();
		p.setOwner(new Person());
		p.getOwner().setName("Ann");
		XPathPresentationModel pm = new XPathPresentationModel(p);
		ValueModel owner = pm.getModel("owner.name");
		assertEquals("Ann", owner.getValue());
		owner.setValue("Bob");
		assertEquals("Bob", p.getOwner().getName());
		// Asking again for the same path returns the same model instance, not a new one.
		assertSame(owner, pm.getModel("owner.name"));
	}

	@Test
	void operatorModelsCompareEqualityByEqualsAndOrderAsDoubles()
	{
		ValueHolder five = new ValueHolder(5);
		assertEquals(true, ValueModelUtil.createValueModel(five, 3, Operator.GREATER_THAN).getValue());
		assertEquals(false, ValueModelUtil.createValueModel(five, 5, Operator.LESS_THAN).getValue());
		assertEquals(true, ValueModelUtil.createValueModel(five, 5.0, Operator.GREATER_THAN_EQUAL).getValue());
		// Integer 5 and Long 5 are not equal under equals, so EQUAL is false. LESS_THAN_EQUAL
		// compares both as doubles (5.0 <= 5.0) and holds.
		assertEquals(false, ValueModelUtil.createValueModel(five, 5L, Operator.EQUAL).getValue());
		assertEquals(true, ValueModelUtil.createValueModel(five, 5L, Operator.LESS_THAN_EQUAL).getValue());
		// When the held value is null, the result is false even under NOT_EQUAL.
		assertEquals(false, ValueModelUtil.createValueModel(new ValueHolder(null), 5, Operator.NOT_EQUAL).getValue());
	}

	@Test
	void radioModelWritesItsConstantOnlyWhenSelectedUnderEqual()
	{
		ValueHolder choice = new ValueHolder("a");
		ValueModel b = ValueModelUtil.createValueModel(choice, "b", Operator.EQUAL);
		// Under EQUAL, writing false leaves the held value alone. Writing true stores the constant
		// "b", after which the model reads true.
		b.setValue(false);
		assertEquals("a", choice.getValue());
		b.setValue(true);
		assertEquals("b", choice.getValue());
		assertEquals(true, b.getValue());
		// Under NOT_EQUAL, writing true does not store the constant "c", so the choice stays "b".
		ValueModelUtil.createValueModel(choice, "c", Operator.NOT_EQUAL).setValue(true);
		assertEquals("b", choice.getValue());
	}

	@Test
	void convertersShowTheFirstElementAndUtf8Text()
	{
		ValueHolder list = new ValueHolder(new ArrayList<String>(Arrays.asList("x", "y")));
		// Shows the first element of the list, or an empty string when the list is empty.
		assertEquals("x", new ValueModelUtil.ArrayListConverter(list).getValue());
		list.setValue(new ArrayList<String>());
		assertEquals("", new ValueModelUtil.ArrayListConverter(list).getValue());

		ValueHolder bytes = new ValueHolder(null);
		ValueModelUtil.ByteArrayConverter text = new ValueModelUtil.ByteArrayConverter(bytes);
		// A null byte array reads as an empty string. Writing text stores its UTF-8 bytes, and
		// reading decodes them back, so a non-ASCII "é" survives the round trip.
		assertEquals("", text.getValue());
		text.setValue("é");
		assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), (byte[]) bytes.getValue());
		assertEquals("é", text.getValue());
	}

	public static class Counter
	{
		public int calls;

		public String join(String a, Integer b) { calls++; return a + b; }
	}

	@Test
	void methodModelCallsOnceAndIgnoresWrites()
	{
		Counter c = new Counter();
		// Arguments come as type and value pairs; here that means join(String "n", Integer 7).
		MethodValueModel m = new MethodValueModel(c, "join", String.class, "n", Integer.class, 7);
		assertEquals("n7", m.getValue());
		m.setValue("other");
		assertEquals("n7", m.getValue());
		// calls is still 1 after two reads and a write, so the result was computed once and the
		// write was ignored.
		assertEquals(1, c.calls);
	}
}
