package graphtraversal;

import databasemodel.ForeignKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import utilities.SystemOut;

/**
 * A foreign key as an edge of the archiving graph, from the primary key (parent) table to the
 * foreign key (child) table. Besides the key it carries the pusher queries of both directions,
 * the rows and sequence numbers collected over it, and the flags read from an XML config.
 * Identity is the toString form, as in ForeignKey; once a database name is set, it leads that
 * form, so the same key in two databases stays two relations.
 */
public class TableRelation extends ForeignKey {

	private boolean virtualFk = false;
	private boolean ignored = false;
	private String parentToChildQuery;
	private String childToParentQuery;
	private int nRows = 0;
	private ArrayList<Integer> seqNo = new ArrayList<Integer>();
	private String dbName;
	private String pkName;

	public TableRelation(String name, String fkSchema, String fkTable, String pkSchema, String pkTable) {
		super(name, fkSchema, fkTable, pkSchema, pkTable);
	}

	/**
	 * @param virtualFk true for a virtual foreign key, one given in the XML config but not
	 * declared in the database
	 */
	public TableRelation(String name, String fkSchema, String fkTable, String pkSchema, String pkTable, boolean virtualFk) {
		this(name, fkSchema, fkTable, pkSchema, pkTable);
		this.virtualFk = virtualFk;
	}

	public boolean isVirtual() {
		return virtualFk;
	}

	/**
	 * An ignored relation stays in the graph, but no rows are pushed over it.
	 */
	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public String getParentToChildQuery() {
		return parentToChildQuery;
	}

	public void setParentToChildQuery(String parentToChildQuery) {
		this.parentToChildQuery = parentToChildQuery;
	}

	public String getChildToParentQuery() {
		return childToParentQuery;
	}

	public void setChildToParentQuery(String childToParentQuery) {
		this.childToParentQuery = childToParentQuery;
	}

	/**
	 * Adds to the number of rows collected over this relation.
	 */
	public void addnRows(int rows) {
		nRows += rows;
	}

	public int getnRows() {
		return nRows;
	}

	/**
	 * Records a traversal sequence number at which rows were collected over this relation.
	 */
	public void addSeqNo(int seq) {
		seqNo.add(seq);
	}

	public ArrayList<Integer> getSeqNo() {
		return seqNo;
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * Changes the toString form, and with it equals and hashCode.
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Name of the primary key constraint of the parent table, kept between disabling and
	 * enabling it.
	 */
	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	/**
	 * schema.table of the parent, with every part bracketed when one contains a dot, as in
	 * Table.getFullName.
	 */
	public String getPkFullTableName() {
		return fullTableName(getPkTableSchema(), getPkTableName());
	}

	/**
	 * schema.table of the child, bracketed as in getPkFullTableName.
	 */
	public String getFkFullTableName() {
		return fullTableName(getFkTableSchema(), getFkTableName());
	}

	private static String fullTableName(String schema, String table) {
		if (schema.contains(".") || table.contains(".")) {
			return "[" + schema + "].[" + table + "]";
		}
		return schema + "." + table;
	}

	@Override
	public String toString() {
		if (dbName == null) {
			return super.toString();
		}
		return dbName + "." + super.toString();
	}

	private static void showRelations(ArrayList<TableRelation> l1, ArrayList<TableRelation> l2) {
		SystemOut.println("First graph has the following " + l1.size() + " foreign key(s): ");
		for (TableRelation tr : l1) {
			SystemOut.println(tr.toString());
		}
		SystemOut.println("Second graph has the following " + l2.size() + " foreign key(s): ");
		for (TableRelation tr : l2) {
			SystemOut.println(tr.toString());
		}
	}

	/**
	 * Compares sorted copies, as Table.compareLists does for tables. Stops at the first size,
	 * name or column reference difference, logs both sides and returns false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean compareLists(Collection<TableRelation> list1, Collection<TableRelation> list2) throws Exception {
		ArrayList<TableRelation> al1 = new ArrayList<TableRelation>(list1);
		ArrayList<TableRelation> al2 = new ArrayList<TableRelation>(list2);
		Collections.sort(al1);
		Collections.sort(al2);
		if (al1.size() != al2.size()) {
			SystemOut.println("Foreign key lists differ in the number of foreign keys, " + al1.size() + " and " + al2.size());
			showRelations(al1, al2);
			return false;
		}
		for (int i = 0; i < al1.size(); i++) {
			TableRelation r1 = al1.get(i),
					r2 = al2.get(i);
			if (!r1.equals(r2)) {
				SystemOut.println("Foreign key " + (i + 1) + " of " + al1.size() + " has different full names");
				showRelations(al1, al2);
				return false;
			}
			if (compareRefLists(r1.getRefList(), r2.getRefList()) != 0) {
				SystemOut.println("Foreign key " + (i + 1) + " of " + al1.size() + ", both named " + r1.toString() + ", have different column references");
				return false;
			}
		}
		return true;
	}
}
