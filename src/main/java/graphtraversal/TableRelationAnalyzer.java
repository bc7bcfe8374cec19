/*
 * Builds a directed multigraph whose vertices are tables and whose edges are foreign-key
 * relations. The graph comes either from an XML description read by XMLHandler or from a DdlUtils
 * Database model. It then spreads an attached object along foreign-key column mappings. addColumn
 * is the main path: it rejects identity columns and any column linked to one, found by a trial
 * traversal, then runs the real traversal that fills columnsMap and tableRelations, and finally
 * calls the overridable handleMaskedColumn and handleTableRelation hooks. columnsMap and
 * tableRelations persist across addColumn calls, and column lookups go through dbInfo, which only
 * the Database constructor assigns.
 */
package graphtraversal;

import archive.Config;
import archive.Controller;

import telnerex.datamasking.DMTable;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.ddlutils.DatabaseAdditionalInfo;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.xml.sax.InputSource;

import utilities.SystemOut;

public class TableRelationAnalyzer
{
    /**
     * Reads the graph from an already opened XML input source. dbInfo stays null here, so
     * lookupTable and findColumn throw and isPrimaryKeyColumn returns false on instances built
     * this way.
     */
    public TableRelationAnalyzer( String dbName, InputSource input, Controller controller ) throws Exception
    {
		this.controller = controller;
		this.dbName = dbName;
		computeGraph( input, controller );
    }

	/**
	 * Wraps the XML text in a StringReader so it follows the same input-source path as the other
	 * XML constructors.
	 */
	public TableRelationAnalyzer( String dbName, String xml, Controller controller ) throws Exception
	{
		this.controller = controller;
		this.dbName = dbName;
		InputSource input = new InputSource( new StringReader(xml));
		computeGraph( input, controller );
	}

	/**
	 * Reads the file as UTF-8 through Config.UTF8_CHARSET rather than the platform default
	 * encoding.
	 */
	public TableRelationAnalyzer( String dbName, File xmlFile, Controller controller ) throws Exception
	{
		this.controller = controller;
		this.dbName = dbName;
		InputSource input = new InputSource(new InputStreamReader(
				new FileInputStream(xmlFile.getAbsolutePath()), Config.UTF8_CHARSET));
		computeGraph( input, controller );
	}

	/**
	 * Field initializers have already run when a constructor calls this, so tablesMap is an
	 * existing empty map when it is passed to importfromXML. The driving schema name is read from
	 * the handler before the import.
	 */
	protected void computeGraph( InputSource input, Controller controller ) throws Exception
	{
		graphReader = new XMLHandler(null,controller,input);
		srcSchemaName = graphReader.getDrivingSchemaName();
		graphOper = new GraphProcessor(controller);
		graph = graphReader.importfromXML(graphOper, tablesMap);
	}

	protected String dbName;
	protected DatabaseAdditionalInfo dbInfo;
	protected Controller controller;
	protected GraphProcessor graphOper;
	protected XMLHandler graphReader;


	/**
	 * Constructor
	 * @param dbName The database name
	 * @param db The DdlUtils Database object
	 * @param controller the app controller
	 * @throws Exception
	 */
	public TableRelationAnalyzer( String dbName, Database db, Controller controller ) throws Exception
	{
		this.controller = controller;
		this.dbName = dbName;
		// dbInfo is built from the same model before the graph, because every column lookup later
		// goes through it.
		dbInfo = new DatabaseAdditionalInfo(controller);
		dbInfo.processDatabase(db);
		computeGraph(db);
	}

	/**
	 * Turns each DdlUtils table into an ExtendedTable with its columns and key columns. Each
	 * foreign key becomes a TableRelation whose reference list maps a child (local) column to a
	 * parent (foreign) column. GraphProcessor.constructGraph then joins them into the graph.
	 */
	protected void computeGraph( Database db ) throws Exception
	{
		// Get all the tables and the FKs from the database model
		ArrayList<ExtendedTable> tables = new ArrayList<>();
		ArrayList<TableRelation> fks = new ArrayList<>();
		int numTables = db.getTableCount();
		for(int i=0; i<numTables; i++)
		{
			Table ddlTable = db.getTable(i);
			ExtendedTable table = new ExtendedTable(ddlTable.getSchema(),ddlTable.getName());
			SystemOut.println("Table: "+table);
			tables.add(table);
			int numColumns = ddlTable.getColumnCount();
			int numPkColumns = ddlTable.getPrimaryKeyColumns().length;
			// Primary key names are gathered first so that the column loop below can flag key
			// columns with a set lookup.
			TreeSet<String> pkCols = new TreeSet<>();
			for(int j=0; j<numPkColumns; j++)
			{
				Column pkCol = ddlTable.getPrimaryKeyColumns()[j];
				SystemOut.println("PKColumn: "+pkCol);
				pkCols.add(pkCol.getName());
			}
			for(int j=0; j<numColumns; j++)
			{
				Column col = ddlTable.getColumn(j);
				boolean pkFlag = false;
				if( pkCols.contains(col.getName()) )
				{
					pkFlag = true;
				}
				SystemOut.println("Column"+(pkFlag? "(PK)": "")+": "+col);
				// Every column is added, key or not; key columns are also registered as key
				// columns on the same object.
				databasemodel.Column dbCol = new databasemodel.Column(col.getName(),col.getType(),col.getSizeAsInt());
				table.addColumn(dbCol);
				if( pkFlag )
				{
					table.addKeyColumn(dbCol);
				}
			}
			int numFks = ddlTable.getForeignKeyCount();
			for(int j=0; j<numFks; j++)
			{
				ForeignKey fk = ddlTable.getForeignKey(j);
				SystemOut.println("FK: " + fk);
				// A foreign key missing its local schema or table gets the owning table's names,
				// so the relation always has a child side.
				if( fk.getLocalSchemaName() == null || fk.getLocalTableName() == null )
				{
					fk.setLocalTableNames(ddlTable.getSchema(),ddlTable.getName());
				}
				TableRelation tr = new TableRelation(fk.getName(),
						fk.getLocalSchemaName(),
						fk.getLocalTableName(),
						fk.getForeignSchemaName(),
						fk.getForeignTableName());
				fks.add(tr);
				// Sorted by local column name, so the reference list has a stable order. If two
				// references share a local column, only the last one is kept. Example: references
				// b→x and a→y become [(a,y),(b,x)].
				TreeMap<String,String> refs = new TreeMap<>();
				for(int k=0; k< fk.getReferenceCount(); k++)
				{
				    Reference ref = fk.getReference(k);
				    SystemOut.println("Ref: "+ref+" from child localCol "+
                            ref.getLocalColumnName()+" to parent foreignCol "+ref.getForeignColumnName());
				    refs.put(ref.getLocalColumnName(),ref.getForeignColumnName());
				}
				ArrayList<Map.Entry<String,String>> refList = new ArrayList<>();
				for(Map.Entry<String,String> entry: refs.entrySet())
				{
				    refList.add(entry);
				}
				tr.setRefList(refList);
			}

		}

		// Construct the graph from them
		graph = GraphProcessor.constructGraph(tables, fks);
		// Logs the vertex and edge totals next to the table and foreign-key totals so the two can
		// be compared.
		SystemOut.println("Graph has "+graph.getVertexCount()+" vertices, "+
				graph.getEdgeCount()+" edges");
		SystemOut.println("DB has "+db.getTableCount()+" tables, "+
				fks.size()+" foreign keys");
	}

	/**
	 * Resolves a DMTable to its DdlUtils table by the full name built from the config with the
	 * false flag. It fails at once when no Database model was supplied.
	 */
	public Table lookupTable( DMTable table ) throws Exception
	{
	    if( dbInfo == null || dbInfo.getDatabase() == null )
	    {
	        throw new Exception("There is no DB info");
	    }
		return dbInfo.findTable(table.getFullName(controller.getConfig(),false));
	}

	/**
	 * Passed to the XML importer; the Database path does not use it.
	 */
	protected Map<String,ExtendedTable> tablesMap = new HashMap<>();

	/* Debug */
	protected boolean debugFlag = true;
	public boolean isDebugFlag()
	{
		return debugFlag;
	}

	public void setDebugFlag(boolean debugFlag)
	{
		this.debugFlag = debugFlag;
	}

	protected void debug( String s )
	{
		if( !debugFlag )
		{
			return;
		}
		SystemOut.println(s);
	}

	/*** High-level public APIs ***/
	protected String srcSchemaName;
	public DirectedSparseMultigraph<ExtendedTable, TableRelation> getGraph() {
		return graph;
	}

	/**
	 * The graph
	 */
	protected DirectedSparseMultigraph<ExtendedTable, TableRelation> graph;

	/**
	 * Map of fully qualified column names to objects attached to them. Fully qualified column
	 * name is of the form table.column
     */
	protected Map<String,Object> columnsMap = new TreeMap<>();
	/**
	 * Keys are the output of the static toString for each visited column; each value is the first
	 * object attached to that column.
	 */
	public Map<String, Object> getColumnsMap() { return columnsMap; }

	/**
	 * Set of all table relations found
	 */
	protected Set<TableRelation> tableRelations = new TreeSet<>();
	/**
	 * Holds each relation's toString, so duplicates are detected by their text.
	 */
	protected Set<String> tableRelationIds = new TreeSet<>();
	public Set<TableRelation> getTableRelations() {
		return tableRelations;
	}

	/**
	 * Null is ignored, which is how the start of a traversal, reached with no relation, is
	 * skipped. A relation whose text was already seen is logged and not added again.
	 */
	public void addTableRelation( TableRelation tr )
	{
		if( tr == null )
		{
			return;
		}
		String id = tr.toString();
		if( tableRelationIds.contains(id))
		{
			SystemOut.println("Table relation already covered: "+tr);
			return;
		}
		SystemOut.println("Adding table relation: "+tr);
		tableRelations.add(tr);
		tableRelationIds.add(id);
	}

    /**
     * To string (fully qualified column name)
     * @return schema.table.column, or the bracketed form if any part contains a dot
     */
    public static String toString( ExtendedTable table, String columnName )
    {
        String schema = table.getSchema();
        String name = table.getName();
        String ret = null;
		// Any dot inside a part switches to the bracket form, so fromString can still split the
		// name into three parts. Example: schema s, table a.b, column c gives [s].[a.b].[c];
		// schema s, table t, column c gives s.t.c.
		if (columnName.contains(".") || schema.contains(".") || name.contains(".")) {
			ret = "[" + schema + "].[" + name + "].[" + columnName + "]";
		} else {
			ret = schema + "." + name + "." + columnName;
		}
        return ret;
    }

    /**
     * Reverses the static toString and also accepts a leading database part. For MSSQL configs the
     * bracket form is split on ].[, and the leading [ and trailing ] survive the split and are
     * trimmed. Example: [s].[a.b].[c] splits into [s, a.b, c], giving schema s, table a.b and
     * column c. The column name is appended to the buffer, so callers pass an empty one.
     */
    public void fromString( String input, DMTable table, StringBuffer columnName )
			throws Exception {
        boolean squareBracketsFlag = false;
        String regex = "\\.";
        if( controller.getConfig().isMSSQL() && input.startsWith("[") )
        {
            squareBracketsFlag = true;
            regex = "\\]\\.\\[";
        }
        String[] names = input.split(regex);
        // Any other part count, such as t.c with two parts, is rejected.
        if( names.length != 3 && names.length != 4 ) {
			throw new Exception("Long name for table and column is not valid: " + input);
		}
        String colString;
        if( names.length == 4 )
        {
            table.setDatabase(squareBracketsFlag? names[0].substring(1): names[0]);
            table.setSchema(names[1]);
            table.setName(names[2]);
            colString = names[3];
        }
        else
        {
            // A three-part name carries no database, so any earlier value on the table is cleared.
            table.setDatabase(null);
            table.setSchema(squareBracketsFlag? names[0].substring(1): names[0]);
            table.setName(names[1]);
            colString = names[2];
        }
        columnName.append(squareBracketsFlag? colString.substring(0, colString.length()-1): colString);
    }

    /**
     * Returns false, attaching nothing, when the column or any column linked to it is an identity
     * column. Otherwise it attaches objectToAttach to the column and to every linked column, runs
     * the hooks, and returns whether the starting column is in the primary key.
     */
    public final boolean addColumn( DMTable table, String columnName, Object objectToAttach )
	    throws Exception {
		if( objectToAttach == null) {
			throw new Exception("Null object to attach is not allowed");
		}

		ExtendedTable extTable = null;
		// With no schema, the table name is expected to hold schema and table together, and
		// splitLongName separates them.
		if( table.getSchema() == null ) {
			String[] names = databasemodel.Table.splitLongName(table.getName());
			extTable = new ExtendedTable(names[0], names[1]);
		} else {
			extTable = new ExtendedTable(table.getSchema(),table.getName());
		}

		// The table must exist in the DdlUtils model; otherwise nothing is traversed.
		Table t = dbInfo.findTable(extTable.getFullName());
		if (t == null) {
			throw new Exception("Table " + table + " is not present in the graph");
		}

		//check autoincrement columns of up/downstream tables (trial traversal)
		TreeSet<String> trialIn = new TreeSet<>();
		TreeSet<String> trialOut = new TreeSet<>();
		// The trial traversal fills these parallel lists: entry i of tables pairs with entry i of
		// columns. Together they give each reachable linked column once, without the start column.
		ArrayList<ExtendedTable> tables = new ArrayList<>();
		ArrayList<String> columns = new ArrayList<>();

		Column addedColumn = findColumn(extTable.getFullName(),columnName);
		String longColumnName = computeName(table.getFullName(controller.getConfig(), true),columnName);
		// An identity column is reported to the parent as a warning and recorded as ignored on the
		// table, rather than raising an exception.
		if( addedColumn.isAutoIncrement() )  {
			String fcn = "Not masking";
			String msg = longColumnName + " because it is an identity column";
			SystemOut.println(fcn+" "+msg);
			controller.warningToParent(fcn,msg);
			table.recordIgnoredColumn(columnName);
			return false;
		} else {
			// Level 1 marks the root call, which is what makes traverseTrial deduplicate into the
			// lists here.
			traverseTrial(extTable, columnName, null, 1, trialIn, trialOut, tables, columns);
		}

		SystemOut.println("addColumn "+table+" column "+columnName);
		for(int i=0; i<tables.size(); i++)
		{
			ExtendedTable curTable = tables.get(i);
			String curColumnName = columns.get(i);
			SystemOut.println("related to "+curTable+" column "+curColumnName);
			Column curColumn = findColumn(curTable.getFullName(),curColumnName);
			// One related identity column vetoes the whole column, because the real traversal
			// follows the same edges and would attach the object to it.
			if( curColumn.isAutoIncrement() ) {
				// A copy of the caller's DMTable keeps its database while schema and name switch
				// to the related table, so the warning names it in the same form.
				DMTable dm = new DMTable(table);
				dm.setSchema(curTable.getSchema());
				dm.setName(curTable.getName());
				String curLongColumnName = computeName(dm.getFullName(controller.getConfig(),true),curColumnName);
				String fcn = "Not masking";
				String msg = longColumnName+" because it is related to identity column "+
						curLongColumnName;
				SystemOut.println(fcn+" "+msg);
				controller.warningToParent(fcn,msg);
				table.recordIgnoredColumn(columnName);
				return false;
			}
		}

		//traverse the whole graph before handling the masked columns and relations
		traverse(extTable,columnName,objectToAttach,null,1,new TreeSet<>(), new TreeSet<>());

		// Loops over a snapshot, so hooks that change columnsMap do not disturb the iteration. The
		// map also holds columns attached by earlier calls, and those reach the hook again.
		ArrayList<Map.Entry<String,Object>> entriesCopy = new ArrayList<>(columnsMap.entrySet());
		for(Map.Entry<String,Object> entry: entriesCopy)
		{
			StringBuffer sb = new StringBuffer();
			DMTable dmtable = new DMTable();
			fromString(entry.getKey(), dmtable, sb);
			// Keys carry no database part, so the caller's database is set on each parsed table.
			dmtable.setDatabase(table.getDatabase());
			handleMaskedColumn(dmtable,sb.toString(),entry.getValue());
		}
		// Uses the same kind of snapshot for relations. Every recorded relation, old or new, goes
		// to handleTableRelation with the caller's database name.
		ArrayList<TableRelation> relsCopy = new ArrayList<>(tableRelations);
		for(TableRelation rel: relsCopy)
		{
			handleTableRelation(table.getDatabase(controller.getConfig(),false),rel);
		}

		// Reached only after attaching; throws if the column is missing from the model.
		return isPrimaryKeyColumn(table.getFullName(controller.getConfig(),false),columnName);
	}

	/**
	 * Returns false when there is no DdlUtils model, but throws through findColumn when the table
	 * or column is unknown.
	 */
	public boolean isPrimaryKeyColumn( String fullName, String columnName )
			throws Exception {
		if( dbInfo == null)
		{
			return false;
		}
		Column c = findColumn(fullName,columnName);
		return c.isPrimaryKey();
	}


    /**
     * Joins a table full name and a column, bracketing the column when the table name is in
     * bracket form. Example: [dbo].[orders] with id gives [dbo].[orders].[id]; sales.orders with
     * id gives sales.orders.id. Serves as the duplicate key in traverseTrial and as the name in
     * warnings.
     */
    protected String computeName( String tableFullName, String column )
	{
        StringBuilder sb = new StringBuilder();
        sb.append(tableFullName);
        sb.append(".");
        if( tableFullName.startsWith("[") )
        {
            sb.append("[");
            sb.append(column);
            sb.append("]");
        }
        else
        {
            sb.append(column);
        }
        return sb.toString();
    }

    /**
     * Never returns null: a missing model, table or column each raises an exception that names it.
     */
    public Column findColumn( String fullName, String columnName )
			throws Exception {
		if( dbInfo == null)
		{
			throw new Exception("There is no database info for findColumn");
		}
		Table t = dbInfo.findTable(fullName);
		if( t == null)
		{
			throw new Exception("Table "+fullName+" not found in DB");
		}
		Column c = t.findColumn(columnName);
		if( c == null)
		{
			throw new Exception("Column "+fullName+"."+columnName+" not found in DB");
		}
		return c;
	}

	public DatabaseAdditionalInfo getDbInfo() {
		return dbInfo;
	}
	/*** Interfaces of high-level public APIs (only log here, overridden by derived classes)
	 *
	 * @param table
	 * @param columnName
	 * @param attachedObject
	 * @throws Exception
	 */
    public void handleMaskedColumn( DMTable table, String columnName, Object attachedObject )
	    throws Exception {
		// The default hook only logs through debug, so it prints nothing when debugFlag is false;
		// subclasses replace it to act on each attached column.
		debug("Masking "+table.getFullName(controller.getConfig(),true)+" column "+
				columnName+" with attached "+attachedObject);
	}

	/**
	 * The default hook logs the relation and each of its child-to-parent column pairs.
	 */
	public void handleTableRelation( String dbName, TableRelation rel )
			throws Exception {
		debug("FK "+rel.getName()+" from "+rel.getFkFullTableName()+" to "+
				rel.getPkFullTableName()+" for DB "+dbName);
		for(Map.Entry<String,String> entry: rel.getRefList())
		{
			debug("Child "+entry.getKey()+" Parent "+entry.getValue());
		}
	}


	/*** Lowlevel auxiliary functions ***/

	/**
	 * Check if entry on the graph has been visited already (and should be skipped). This functions takes care
	 * of construction of the visitation id.
	 * @param table the table
	 * @param columnName the column
	 * @param rel the relationship being traversed
	 * @param level the graph traversal level
	 * @param visited the set of visited id's
	 * @return true is visited already, false otherwise
	 */
	private boolean visitedAlready( ExtendedTable table, String columnName, TableRelation rel, int level,
			Set<String> visited, boolean quietFlag)
	{
		// The start of a traversal has no relation, so it is never recorded or seen as visited.
		// Otherwise the id joins table, column and relation text: a column reached over a
		// different relation is expanded again, while a second arrival over the same relation
		// stops.
		if( rel != null )
		{
			String visitationId = table.getFullName()+"."+columnName+"."+
					rel.toString();
			if( visited.contains(visitationId) )
			{
				if( !quietFlag )
				{
					debug(""+table.getFullName()+"."+columnName+" visited already");
				}
				return true;
			}
			visited.add(visitationId);
		}
		return false;
	}

	/**
	 * Travesal for column masking which simply passes the object being downstreamed and returned
	 * from downsteam to each of the nodes.
	 * @param table the starting table
	 * @param columnName the starting column
	 * @param objectToAttach object to attach for each of the traversed columns
	 * @param rel the relationship just traversed
	 * @param level the current level
	 * @param visitedIn set of (traversed in-edges)
	 * @param visitedOut set of (traversed out-edges)
	 * @throws Exception
	 */
	protected void traverse( ExtendedTable table, String columnName, Object objectToAttach,
							 TableRelation rel, int level, Set<String> visitedIn,
							 Set<String> visitedOut)
			throws Exception {
		String longName = toString(table,columnName);
		debug( "traverse "+longName+" at level "+level+" relation "+rel);

		// Records the relation used to reach this column; the null relation at the start is
		// ignored.
		addTableRelation(rel);

		// The first object attached to a column wins. A later arrival over a relation only has its
		// class compared, and a mismatch ends with an exception; arriving at an attached column
		// with no relation skips even that check.
		Object otherObj = columnsMap.get(longName);
		if( otherObj == null )
		{
			SystemOut.println("Columns add: "+longName+", attach: "+objectToAttach);
			columnsMap.put(longName,objectToAttach);
		}
		else
		{
		    if( rel != null )
            {
                SystemOut.println("Columns check: "+longName+", attach: "+objectToAttach+
                		", alreadyAttached: "+otherObj);
                check(longName,objectToAttach,otherObj);
            }
		}

		// Both directions share the two visited sets through the whole recursion, which ends
		// cycles: each column-and-relation pair is expanded at most once per direction.
		traverseIn( table,  columnName,  objectToAttach,
					level,  rel, visitedIn, visitedOut);
		traverseOut( table,  columnName,  objectToAttach,
					level,  rel, visitedIn, visitedOut);
	}

	/**
	 * Traverse out relations in the graph
	 * @param table the starting table
	 * @param objectToAttach the object to attach
	 * @param columnName the column
	 * @param relFrom the relation from which we get in this table and column
	 * @throws Exception exception
	 */
	private void traverseOut( ExtendedTable table, String columnName,Object objectToAttach, int level,
							  TableRelation relFrom, Set<String> visitedIn,
							  Set<String> visitedOut)
			throws Exception {
		// The current table is the parent side of each out-edge: a reference whose parent column
		// matches leads to the child table and its local column. Example: a ref (cust_id, id) on
		// an out-edge takes column id on to the child table's cust_id at the next level.
		if(visitedAlready(table,columnName,relFrom,level, visitedOut,false) )
		{
			return;
		}

		Collection<TableRelation> outEdges = graph.getOutEdges(table);
		for(TableRelation rel: outEdges)
		{
		    String msg = "Out edge: "+rel+" from "+rel.getFkFullTableName()+" to "+rel.getPkFullTableName();
			debug(msg);
			for(Map.Entry<String,String> entry: rel.getRefList())
			{
				debug("Child "+entry.getKey()+" Parent "+entry.getValue());
				if( entry.getValue().equals(columnName) )
				{
                    ExtendedTable otherTable = new ExtendedTable(rel.getFkTableSchema(),rel.getFkTableName());
                    traverse( otherTable, entry.getKey(), objectToAttach,
                            rel, level+1, visitedIn,visitedOut);
				}
			}
		}
	}

	/**
	 * Traverse in relations in the graph
	 * @param table the starting table
	 * @param objectToAttach the object to attach
	 * @param columnName the column
	 * @param relFrom the relation from which we get in this table and column
	 * @throws Exception
	 */
	private void traverseIn( ExtendedTable table, String columnName, Object objectToAttach,
							 int level,	TableRelation relFrom, Set<String> visitedIn, Set<String> visitedOut)
			throws Exception {
		// Mirror of traverseOut: on each in-edge the current table is the child, so a matching
		// child column leads to the parent table's column.
		if(visitedAlready(table,columnName,relFrom,level, visitedIn,false) )
		{
			return;
		}

		Collection<TableRelation> inEdges = graph.getInEdges(table);
		for(TableRelation rel: inEdges)
		{
		    String msg = "In edge: "+rel+" from "+rel.getFkFullTableName()+" to "+rel.getPkFullTableName();
			debug(msg);
			for(Map.Entry<String,String> entry: rel.getRefList())
			{
				debug("Child "+entry.getKey()+" Parent "+entry.getValue());
				if( entry.getKey().equals(columnName) )
				{
					ExtendedTable otherTable = new ExtendedTable(rel.getPkTableSchema(),rel.getPkTableName());
					traverse(otherTable, entry.getValue(), objectToAttach,
							 rel, level+1, visitedIn,visitedOut);
				}
			}
		}
	}

	/**
	 * Applies the same visitation rule as the other overload, but also appends each newly recorded
	 * pair to tables and columns. A column reached over one relation is therefore appended twice,
	 * once by the in check and once by the out check, and traverseTrial removes the repeat at
	 * level 1.
	 */
	private boolean visitedAlready( ExtendedTable table, String columnName, TableRelation rel, int level,
									Set<String> visited, ArrayList<ExtendedTable> tables,
				ArrayList<String> columns, boolean quietFlag)
	{
		if( rel != null )
		{
			String visitationId = table.getFullName()+"."+columnName+"."+
					rel.toString();
			if( visited.contains(visitationId) )
			{
				if( !quietFlag)
				{
					debug(""+table.getFullName()+"."+columnName+" visited already");
				}
				return true;
			}
			visited.add(visitationId);
			tables.add(table);
			columns.add(columnName);
		}
		return false;
	}


	/**
	 * Trial traverse
	 *
	 * @param table the starting table
	 * @param columnName the starting column
	 * @param rel the relationship just traversed
	 * @param level the current level
	 * @param visitedIn set of (traversed in-edges)
	 * @param visitedOut set of (traversed out-edges)
	 * @throws Exception
	 */
	protected void traverseTrial( ExtendedTable table, String columnName,
								  TableRelation rel, int level, Set<String> visitedIn,
								  Set<String> visitedOut,
								  ArrayList<ExtendedTable> tables,
								  ArrayList<String> columns)
			throws Exception {
		// The root call collects into fresh lists and deeper calls append to the root's lists; the
		// caller's lists receive only the deduplicated result below.
		ArrayList<ExtendedTable> tablesInternal = level==1?(new ArrayList<ExtendedTable>()):(tables);
		ArrayList<String> columnsInternal = level==1?(new ArrayList<String>()):(columns);

		traverseInTrial( table,  columnName,
				level,  rel, visitedIn, visitedOut, tablesInternal, columnsInternal);
		traverseOutTrial( table,  columnName,
				level,  rel, visitedIn, visitedOut, tablesInternal, columnsInternal);

		// Only the root call deduplicates and copies into the caller's lists.
		if( level != 1 )
		{
			return;
		}

		// Example:
		// cust_id is IDENTITY
		//
		// order_line.j_cust_id -> cust_id
		//            .j_product_id -> product_id
		// product_id is IDENTITY
		//
		// So now order_line contains j_product_id and j_cust_id twice
		// get rid of the duplicates
		TreeSet<String> longNames = new TreeSet<>();
		// Keeps the first occurrence of each table-and-column name, in traversal order.
		for(int i=0; i<tablesInternal.size(); i++)
		{
			ExtendedTable curTable = tablesInternal.get(i);
			String curColumn = columnsInternal.get(i);
			String name = computeName(curTable.getFullName(),curColumn);
			if( !longNames.contains(name) )
			{
				longNames.add(name);
				tables.add(curTable);
				columns.add(curColumn);
			}
		}

	}

	/**
	 * Follows the same edges as traverseOut, with quiet visitation checks and no attachment.
	 */
	private void traverseOutTrial( ExtendedTable table, String columnName, int level,
								   TableRelation relFrom, Set<String> visitedIn,
								   Set<String> visitedOut,
								   ArrayList<ExtendedTable> tables,
								   ArrayList<String> columns)
			throws Exception {
		if( visitedAlready(table,columnName,relFrom,level, visitedOut,tables,
				columns,true) )
		{
			return;
		}

		Collection<TableRelation> outEdges = graph.getOutEdges(table);
		for(TableRelation rel: outEdges)
		{
			for(Map.Entry<String,String> entry: rel.getRefList())
			{
				if( entry.getValue().equals(columnName) )
				{
					ExtendedTable otherTable = new ExtendedTable(rel.getFkTableSchema(),rel.getFkTableName());
					traverseTrial( otherTable, entry.getKey(),
							rel, level+1, visitedIn,visitedOut,tables,columns);
				}
			}
		}
	}

	/**
	 * Follows the same edges as traverseIn, quietly, recording each reached column.
	 */
	private void traverseInTrial( ExtendedTable table, String columnName, int level,
								  TableRelation relFrom, Set<String> visitedIn,Set<String>
			visitedOut,
								  ArrayList<ExtendedTable> tables,
								  ArrayList<String> columns)
			throws Exception {
		if(visitedAlready(table,columnName,relFrom,level, visitedIn,
				tables,columns,true) )
		{
			return;
		}

		Collection<TableRelation> inEdges = graph.getInEdges(table);
		for(TableRelation rel: inEdges)
		{
			for(Map.Entry<String,String> entry: rel.getRefList())
			{
				if( entry.getKey().equals(columnName) )
				{
					ExtendedTable otherTable = new ExtendedTable(rel.getPkTableSchema(),rel.getPkTableName());
					traverseTrial(otherTable, entry.getValue(),
							rel, level+1, visitedIn,visitedOut,tables,columns);
				}
			}
		}
	}


    /**
     * Compares runtime classes only, so two different objects of the same class pass. A mismatch
     * is logged with both class names and then thrown.
     */
    protected void check( String longName, Object obj1, Object obj2 )
            throws Exception
    {
        if( obj1.getClass() != obj2.getClass() )
        {
            SystemOut.println("For "+longName+", obj1 is of type "+obj1.getClass().getName()+
            ", obj2 is of type "+obj2.getClass().getName());
            throw new Exception("Inconsistent types have been detected for "+longName);
        }
    }
}
