/*
 * Tests TableRelation.compareLists with relations built in the shop schema by fk. The same
 * relations in another order compare equal. A changed column name, a changed relation name or an
 * empty list compares unequal.
 */
package graphtraversal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;

import org.junit.jupiter.api.Test;

/** compareLists, on which the compare job (AR_COMPARE) decides whether two graphs have the same edges. */
public class TableRelationTest
{
	/**
	 * refs are read in pairs: the first of each pair is the entry's key and the second its value.
	 * An odd count fails at refs[i + 1]. For example, "customer_id", "customer_id" gives one
	 * entry.
	 */
	static TableRelation fk(String name, String child, String parent, String... refs)
	{
		TableRelation tr = new TableRelation(name, "shop", child, "shop", parent);
		List<Entry<String, String>> list = new ArrayList<Entry<String, String>>();
		for (int i = 0; i < refs.length; i += 2)
			list.add(new SimpleEntry<String, String>(refs[i], refs[i + 1]));
		tr.setRefList(list);
		return tr;
	}

	@Test
	void equalRelationsInAnotherOrderMatch() throws Exception
	{
		List<TableRelation> a = Arrays.asList(fk("o_fk", "orders", "customers", "customer_id", "customer_id"),
			fk("i_fk", "items", "orders", "order_id", "order_id"));
		List<TableRelation> b = Arrays.asList(fk("i_fk", "items", "orders", "order_id", "order_id"),
			fk("o_fk", "orders", "customers", "customer_id", "customer_id"));
		assertTrue(TableRelation.compareLists(a, b));
	}

	@Test
	void aDifferentColumnNameOrCountOfRelationsDiffers() throws Exception
	{
		List<TableRelation> a = Arrays.asList(fk("o_fk", "orders", "customers", "customer_id", "customer_id"));
		// Only the first column name differs here ("cust"), and that alone is enough to make the
		// lists unequal.
		assertFalse(TableRelation.compareLists(a, Arrays.asList(fk("o_fk", "orders", "customers", "cust", "customer_id"))));
		assertFalse(TableRelation.compareLists(a, Arrays.asList(fk("o_fk2", "orders", "customers", "customer_id", "customer_id"))));
		// An empty list against a one-relation list is unequal, so the number of relations has to
		// match as well.
		assertFalse(TableRelation.compareLists(a, new ArrayList<TableRelation>()));
	}
}
