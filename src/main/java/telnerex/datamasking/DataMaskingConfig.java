/*
 * Loads a data masking configuration from XML into a map from each masked table to its
 * case-normalized columns, then widens it through foreign-key analysis per database, noting tables
 * whose primary keys or indices contain masked columns. Constraint handling either drops or
 * disables foreign keys, primary keys and those indices, and records the SQL to restore them as
 * stored commands with database-switch markers. The stored commands are rewritten to a file in the
 * working folder after each addition, so they survive an interrupted run. They are replayed on
 * enable, after which the file is renamed aside. Each database's schema read through DdlUtils is
 * cached as an XML file and reused when present. Calls run in order: parse, then initialize,
 * processForeignKeys (which builds the per-database analyzers that later lookups need),
 * alterConstraints with false, addPrimaryKeys, then alterConstraints with true.
 */
package telnerex.datamasking;

import archive.Config;
import archive.Controller;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import dao.DBModelInterface;

import databasemodel.Table;

import graphtraversal.TableRelation;
import graphtraversal.TableRelationAnalyzer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.ddlutils.DatabaseAdditionalInfo;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.springframework.jdbc.core.JdbcTemplate;

import utilities.SystemOut;

public class DataMaskingConfig {
	
	//Map: dm table -> column name -> dm column. Note that table names are obtained from original config.
	//Column names map has been converted to upper case if database is Oracle
	public Map<DMTable, Map<String, DMColumn>> getTables() {
		return tablesMap;
	}
	/**
	 * A TreeMap keyed by DMTable relies on DMTable's ordering, so the repeated-table check in
	 * parse and every lookup here treat two tables as equal when they compare as equal.
	 */
	protected Map<DMTable, Map<String, DMColumn>> tablesMap = new TreeMap<DMTable, Map<String, DMColumn>>();
	
	protected Config config;
	protected Controller controller;
	
	/**
	 * The stored commands path is set only in initialize, so addStoredCommand and
	 * saveStoredCommands need initialize to have run first.
	 */
	public DataMaskingConfig(Config c) {
		this.config = c;
	}
	
	/**
	 * Reads getTables, so parse must come first for the Oracle check to see the tables. It ends by
	 * loading any commands left over from an earlier run.
	 */
	public void initialize(Controller controller1) throws Exception {
		this.controller = controller1;
		
		if (controller.getConfig().isOracle()) { 	//make sure TEMP tablespace is available
			// Tables must either all name a database or all omit it: tables A with no database and
			// B with database X give nullDb true and a set of size 1, which throws. If all omit
			// it, an empty list is checked.
			boolean nullDb = false;
			Set<String> dbSet = new TreeSet<String>();
			List<String> dbList = new ArrayList<String>();
			for (DMTable dmtable : getTables().keySet()) {
				String db = dmtable.getDatabase();
				if (db == null) {
					nullDb = true;
					continue;
				}
				dbSet.add(db);
			}
			if (nullDb && dbSet.size() > 0) {
				throw new Exception("Invalid Oracle configuration with database specified inconsistently");
			}
			dbList.addAll(dbSet);
			OracleUtilities ou = new OracleUtilities(config, controller.getSrcDB());
			// A non-null result is an error message, which is rethrown.
			String jpr = ou.checkTempTablespaces(dbList);
			if (jpr != null) {
				throw new Exception(jpr);
			}
		}
		
		// The working folder and file name are joined directly, with no separator inserted.
		this.storedCommandsFile = this.config.getWorkingFolder() + STORED_COMMANDS_FILE_NAME;
		restoreStoredCommands();
	}
	
	/**
	 * Built lazily by the first parse and reused by later ones.
	 */
	private XStream xs = null;
	
	/**
	 * Counts from the last parse of tables without and with a database attribute. A non-zero
	 * new-style count makes later full names and dropped-table keys include the database.
	 */
	private int numOldStyleTables = 0;
	private int numNewStyleTables = 0;
	
	public static final String REMOVED_TABLE = "[-*-*ReMoVeD*-*-]";
	
	/**
	 * Add tables that have at least one non-ignored column to the config's DM tables
	 */
	public void addNonIgnoredTables() throws Exception {
		// A table whose column map is empty counts as all ignored (0 == 0) and is not registered.
		for (Map.Entry<DMTable, Map<String, DMColumn>> entry : tablesMap.entrySet()) {
			DMTable table = entry.getKey();
			Map<String,DMColumn> columnsMap = entry.getValue();
			int numIgnored = 0;
			for (String column : columnsMap.keySet()) {
				if (table.isIgnoredColumn(column)) {
					SystemOut.println("Table " + table.getFullName(config, true) + " column " + column + " is ignored");
					++numIgnored;
				}
			}
			// Each column key is counted at most once, so this branch only guards against an
			// inconsistency.
			if (numIgnored > columnsMap.size()) {
				throw new Exception("Internal error: " + numIgnored + " > " + columnsMap.size());
			} else if (numIgnored == columnsMap.size()) {
				SystemOut.println("Table " + table.getFullName(config, true) + " is ignored");
				continue;
			}

			config.addDataMaskingTable(entry.getKey());
		}
	}
	
	/**
	 *  Parses the configuration. As a side effect, stores the
	 * object in the tablesMap field
	 */
	public void parse(String xml) throws Exception {
		if (xs == null) {
			// The name coder uses a single underscore for underscores, so element names such as
			// App_DBDMConfig match the alias without escaping.
			xs = new XStream(new Xpp3Driver(new XmlFriendlyNameCoder("_-", "_")));
			// Deserialization denies every type first, then allows nulls, primitives, collections,
			// maps, String and the five DM classes. Any other class named in the XML fails in
			// fromXML.
			xs.addPermission(NoTypePermission.NONE);
			xs.addPermission(NullPermission.NULL);
			xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xs.allowTypeHierarchy(Collection.class);
			xs.allowTypeHierarchy(Map.class);
			xs.allowTypes(new Class[] { String.class, DMConfig.class, DMTable.class, DMColumn.class, DMArgument.class });
			xs.alias("App_DBDMConfig", DMConfig.class);
			xs.alias("tables", DMTable.class);
			xs.alias("columns", DMColumn.class);
			xs.alias("arguments", DMArgument.class);
			
			// Implicit collections let repeated tables, columns and arguments elements appear
			// directly under their parent without a wrapping element.
			xs.addImplicitCollection(DMConfig.class, "tables");
			xs.addImplicitCollection(DMTable.class, "columns");
			xs.addImplicitCollection(DMColumn.class, "arguments");
			
			xs.useAttributeFor(DMTable.class, "database");
			xs.useAttributeFor(DMTable.class, "schema");
			xs.useAttributeFor(DMTable.class, "name");
			xs.useAttributeFor(DMColumn.class, "name");
			xs.useAttributeFor(DMColumn.class, "type");
			xs.useAttributeFor(DMArgument.class, "val");
		}

		Object obj;
		// Counters restart on each parse, so they describe only the latest XML.
		numNewStyleTables = 0;
		numOldStyleTables = 0;
		
		try {
			obj = xs.fromXML(xml);
		} catch (Exception e) {
			SystemOut.println("DM parse failed with: " + e);
			SystemOut.printStackTrace(e, false);
			throw e;
		}
		if (!(obj instanceof DMConfig)) {
			SystemOut.println("Expected DMConfig, but got " + obj.getClass().getName());
			throw new Exception("Unexpected DM config object " + obj.getClass().getName());
		}
		
		DMConfig conf = (DMConfig) obj;
		// The previous tables are cleared only after the XML deserializes to a DMConfig. A
		// repeated table or column later throws with the map partly refilled.
		tablesMap.clear();
		for (DMTable table : conf.getTables()) {			//each table is a DMTable
			if (table.getDatabase() == null) {				//null database
				++numOldStyleTables;
			} else {
				++numNewStyleTables;
			}
			String fullName = table.getFullName(config, true);
			SystemOut.println("DM Table: " + fullName);
			if (tablesMap.containsKey(table)) {
				throw new Exception("Table " + fullName + " is repeated");
			}
			
			Map<String,DMColumn> columns = new TreeMap<String,DMColumn>();

			for (DMColumn col : table.getColumns()) {
				SystemOut.println("DM Column: " + col.getName() + ", type " + DMType.toString(col.getType()));
				for (DMArgument arg : col.getArguments()) {
					SystemOut.println("Argument: " + arg.getVal());
				}
				// On Oracle, names are upper-cased before the duplicate check, so "acct" and
				// "ACCT" both become "ACCT" and are reported as repeated. Elsewhere they are two
				// distinct columns.
				String mappedColName = transformCase(col.getName());
				
				if (columns.containsKey(mappedColName)) {
					throw new Exception("For table " + fullName + ", column " + col.getName() + " is repeated");
				}
				columns.put(mappedColName, col);
			}
			tablesMap.put(table, columns);
		}
		
		// The mix check runs after the loop, so tablesMap is already filled when this throws.
		if (numOldStyleTables > 0 && numNewStyleTables > 0) {
			SystemOut.println("There are " + numOldStyleTables + " tables without databases, and " + numNewStyleTables + " with");
			throw new Exception("Inconsistent database fields in data masking configuration");
		}
	}
	
	/**
	 * With no table naming a database, including when there are no tables at all, the result holds
	 * only the config's database. Otherwise it holds the distinct named databases: tables in A, B
	 * and A give {A, B}.
	 */
	protected Set<String> computeDatabaseNames() {
		Set<String> ret = new TreeSet<String>();
		
		String dbName = DMTable.getConfigDatabase(config);
		if (numNewStyleTables == 0) {
			ret.add(dbName);
		}

		Map<DMTable, Map<String, DMColumn>> tables = getTables();
		
		for (DMTable table : tables.keySet()) {		
			String db = table.getDatabase();
			
			if (db != null) {
				ret.add(db);
			}
		}
		return ret;
	}
	
	/**
	 * All or none: returns true when every database's schema file exists and false when none does.
	 * A partial set is logged per database and throws, since processForeignKeys would otherwise
	 * mix cached and live schemas.
	 */
	public boolean dbSchemaFilesExist() throws Exception {
		Set<String> dbNames = computeDatabaseNames();
		if (dbNames.isEmpty()) {
			throw new Exception("No databases");
		}
		int existsCount = 0;
		for (String dbName : dbNames) {
			boolean b = dbSchemaFileExists(dbName);
			if (b) {
				++existsCount;
			}
		}
		if (existsCount == 0) {
			return false;
		}
		if (existsCount != dbNames.size()) {
			for (String dbName : dbNames) {
				boolean b = dbSchemaFileExists(dbName);
				if (b) {
					SystemOut.println("DB schema file for " + dbName + " exists");
				} else {
					SystemOut.println("DB schema file for " + dbName + " has not been saved to disk");
				}
			}
			throw new Exception("Some but not all DB schema files exist");
		}
		return true;
	}
	
	/**
	 * For each table listed in the config, get table's foreign keys. 
	 * In the DMColumn structure, set the corresponding FK columns to be masked,
	 * in addition to ones already listed in the XML configuration.
	 */
	public void processForeignKeys(Controller controller) throws Exception {
		// This local config, taken from the controller, shadows the field for the rest of the
		// method.
		Config config = controller.getConfig();
		
		controller.selectXercesParser();
		
		//Map db name -> set of schemas
		Map<String, Set<String>> dbSchemas = new TreeMap<String, Set<String>>();
		Map<String, String> safeToUnsafeDbMap = new TreeMap<String, String>();
		Map<DMTable, Map<String, DMColumn>> tables = getTables();
		// Groups schemas by the database name returned by getDatabase(config, true), which is the
		// key for the analyzers, caches and schema files.
		for (DMTable table : tables.keySet()) {
			String schema = table.getSchema();
			String safeDbName = table.getDatabase(config, true);
			if (schema == null) {
				// A table without a schema attribute takes its schema from the first element
				// returned by Table.splitLongName on its name.
				String[] names = Table.splitLongName(table.getName());
				schema = names[0];
			}
			Set<String> schemas = dbSchemas.get(safeDbName);
			if (schemas == null) {
				schemas = new TreeSet<String>();
				schemas.add(schema);
				dbSchemas.put(safeDbName, schemas);
				// Keeps the raw database name of the first table seen for each key; it is what the
				// source connection is switched to below.
				safeToUnsafeDbMap.put(safeDbName, table.getDatabase());
				continue;
			}
			schemas.add(schema);
		}
		
		for (Map.Entry<String, Set<String>> entry : dbSchemas.entrySet()) {
			String db = entry.getKey();
			ArrayList<String> schemasList = new ArrayList<String>(entry.getValue());
			Database ddlUtilsDb;
			// A cached schema file is preferred over reading the live database.
			// restoreDbSchemaFile throws if the schema is already in ddlUtilsDbs, so each database
			// is processed once per instance.
			if (dbSchemaFileExists(db)) {
				ddlUtilsDb = restoreDbSchemaFile(db);
			} else {
				DBModelInterface srcDB = controller.getSrcDB();		
				srcDB.setDatabase(safeToUnsafeDbMap.get(db));
				ddlUtilsDb = controller.readModelsFromDatabase(schemasList, db, srcDB.getConnection(), true);
				// Put into ddlUtilsDbs before saving, because saveDbSchemaFile reads the schema
				// from there.
				ddlUtilsDbs.put(db,ddlUtilsDb);
				saveDbSchemaFile(db);
			}
			// Registered under the same key that getTableRelationAnalyzer and the constraint
			// methods later use.
			MyTableRelationAnalyzer tra = new MyTableRelationAnalyzer(db, ddlUtilsDb, this, controller);
			traMap.put(db, tra);
			
			//Analyzer has been created. Add columns one by one to it
			//Make a copy because we add columns to the map
			ArrayList<DMTable> tablesCopy = new ArrayList<DMTable>(tables.keySet());
			for (DMTable table : tablesCopy) {
				String tableDbName = table.getDatabase(config, true);
				if (!tableDbName.equals(db)) {
					continue;
				}
				
				Map<String, DMColumn> columnsMap = tables.get(table);
				//Again, make a copy because we add columns
				ArrayList<DMColumn> columnsCopy = new ArrayList<DMColumn>(columnsMap.values());
				for (DMColumn column : columnsCopy) {
					
					// The analyzer gets the case-transformed name and returns whether the column
					// is in the primary key. addTableAndColumn gets the name as configured.
					boolean pkFlag = tra.addColumn(table, transformCase(column.getName()), column);
					addTableAndColumn(table, column.getName(), pkFlag);
				}				
			}
			SystemOut.println("Done with FK analysis for DB " + db);
		}
		
		// Runs after every database is analyzed, so tables added during analysis are registered
		// too.
		addNonIgnoredTables();
		
		SystemOut.println("Done analyzing foreign keys");
	}
	
	/**
	 * Both maps are keyed by the database name from getDatabase(config, true).
	 */
	protected Map<String, TableRelationAnalyzer> traMap = new TreeMap<String, TableRelationAnalyzer>();
	protected Map<String, Database> ddlUtilsDbs = new TreeMap<String, Database>();
	
	/**
	 * Throws instead of returning null, so every caller needs processForeignKeys to have covered
	 * that database.
	 */
	public TableRelationAnalyzer getTableRelationAnalyzer(String dbName) throws Exception {
		TableRelationAnalyzer tra = traMap.get(dbName);
		if (tra == null) {
			throw new Exception("No TRA for db " + dbName);
		}
		return tra;
	}
	
	public DatabaseAdditionalInfo getDbInfo(String dbName) throws Exception {
		TableRelationAnalyzer tra = getTableRelationAnalyzer(dbName);
		return tra.getDbInfo();
	}
	
	/**
	 * Tracks what must be dropped around masking: tables whose primary key holds the column go to
	 * pkTables, and every index containing the column goes to indicesMap. A column missing from
	 * the schema or auto-incremented stops the run.
	 */
	protected void addTableAndColumn(DMTable table, String column, boolean pkFlag) throws Exception {
		if (table.isIgnoredColumn(column)) {
			SystemOut.println("Ignoring " + column + " in " + table.getFullName(config, true));
			return;
		}

		if (pkFlag) {
			SystemOut.println("Table " + table + " includes masked primary key column " + column);
			pkTables.add(table);
		}
		TableRelationAnalyzer tra = getTableRelationAnalyzer(table.getDatabase(config, true));
		org.apache.ddlutils.model.Table t = tra.lookupTable(table);
		Column c = t.findColumn(column);				//TODO case
		if (c == null) {
			throw new Exception("Column " + column + " not found for table " + table);
		}
		if (c.isAutoIncrement()) {
			throw new Exception("Cannot mask auto-increment column " + column + " in table " + table);
		}
		Index[] indices = t.getIndices();
		for (int i = 0; i < indices.length; ++i) {
			Index idx = indices[i];
			boolean hasColumn = idx.hasColumn(c);
			if (hasColumn) {
				String idxName = idx.getName();
				Set<String> indexNames = indicesMap.get(table);
				if (indexNames == null) {
					TreeSet<String> theSet = new TreeSet<String>();
					theSet.add(idxName);
					indicesMap.put(table, theSet);
					// Each index name is stored once per table even when several masked columns
					// share it.
					SystemOut.println("***Tracking index " + idxName + " on " + table + "." + column);
				} else if (!indexNames.contains(idxName)) {
					SystemOut.println("***Adding index " + idxName + " on " + table + "." + column);
					indexNames.add(idxName);
				}
			}
		}
	}

	//Tables in which a masked column is part of the primary key
	protected Set<DMTable> pkTables = new TreeSet<DMTable>();
	
	//Table -> names of indices that contain a masked column
	protected Map<DMTable, Set<String>> indicesMap = new TreeMap<DMTable, Set<String>>();
		
	
	/**
	 * Normalizes column-map keys: on Oracle "acct_no" becomes "ACCT_NO"; other databases keep the
	 * name unchanged.
	 */
	protected String transformCase(String input) {
		if (config.isOracle()) {
			return input.toUpperCase();
		}
		return input;
	}

	
	/**
	 * Returns null for a table that is not configured.
	 */
	public Map<String,DMColumn> getTable(DMTable dmTable) throws Exception {
		return tablesMap.get(dmTable);
	}
	
	/**
	 * Null when either the table or the normalized column is absent.
	 */
	public DMColumn getColumn(DMTable table, String column) {
		Map<String,DMColumn> cols = tablesMap.get(table);
		if (cols == null) {
			return null;
		}
		return getColumn(cols, column);
	}
	
	public DMColumn getColumn(Map<String,DMColumn> cols, String column) {
		return cols.get(transformCase(column));
	}
	
	protected void alterFKConstraints(DBModelInterface db, boolean enableFlag, Controller controller) throws Exception {
		// Each relation switches the connection to its own database before altering its
		// constraint.
		for (TableRelation tr : tableRelations) {	
			db.setDatabase(tr.getDbName());
			db.alterFKConstraint(tr, enableFlag);
		}
	}
	
	/**
	 * Drops FK Constraints but does not record their removal. They are recorded with the
	 * "addPrimaryKeys" call later
	 */
	protected void dropFKConstraints(DBModelInterface db, Controller controller) throws Exception {
		for (TableRelation tr : tableRelations) {
			db.setDatabase(tr.getDbName());
			// The returned SQL and its database go into two lists at the same index;
			// addPrimaryKeys pairs them by position.
			String sql = db.dropFKConstraint(tr);
			deferredFKDatabases.add(tr.getDbName());
			deferredFKSql.add(sql);
		}
	}
	
	/**
	 * Drops the primary key constraints of the primary tables of foreign key relationships
	 * and of tables whose primary key includes a masked column, then drops the tracked indices
	 */
	protected void dropPKConstraints(DBModelInterface db, Controller controller) throws Exception {
		Set<String> processedTables = new TreeSet<String>();
		// When tables name databases, names include the database, so same-named tables in
		// different databases are each handled.
		boolean includeDbFlag = numNewStyleTables > 0;
		// Referenced primary keys of relations come first, then tables with masked key columns,
		// each table dropped once; the tracked indices are dropped last.
		for (TableRelation tr : tableRelations) {	
			String pkTableName = tr.getPkTableName();
			String pkTableSchema = tr.getPkTableSchema();
			DMTable t = new DMTable();
			t.setName(pkTableName);
			t.setSchema(pkTableSchema);
			t.setDatabase(tr.getDbName());
			String pkTableFullName = t.getFullName(config, includeDbFlag);
			if (processedTables.contains(pkTableFullName)) {
				continue;
			}
			processedTables.add(pkTableFullName);
			db.setDatabase(tr.getDbName());
			// The lookup in the schema uses the name without the database.
			dropPKConstraint(t, db, controller, t.getFullName(config, false));
		}
		//Drop the primary keys of tables with masked primary key columns
		for (DMTable pkTable : pkTables) {
			if (processedTables.contains(pkTable.getFullName(config,  includeDbFlag))) {
				continue;
			}
			processedTables.add(pkTable.getFullName(config, includeDbFlag));
			db.setDatabase(pkTable.getDatabase());
			dropPKConstraint(pkTable, db, controller, pkTable.getFullName(config, false));
		}
		disableIndexConstraints(db);
	}
	
	/**
	 * Drops the specified PK constraint and notes the drop in an ArrayList. Commands are
	 * recorded via addPrimaryKeys() call after data masking has been run
	 */
	protected void dropPKConstraint(DMTable table, DBModelInterface db, Controller controller, String fullName) throws Exception {
		// The key-form name selects the analyzer, while the raw name is what the connection is
		// switched to.
		String safeDbName = table.getDatabase(controller.getConfig(), true);
		String dbName = table.getDatabase(controller.getConfig(), false);
		TableRelationAnalyzer tra = getTableRelationAnalyzer(safeDbName);
		org.apache.ddlutils.model.Table t = tra.getDbInfo().findTable(fullName);
		if (t == null) {
			throw new Exception("Table " + fullName + " not found in DB");
		}

		db.setDatabase(dbName);
		String sql = db.dropPKConstraint(t, null);
		deferredPKDatabases.add(dbName);
		deferredPKSql.add(sql);
		// The recorded table carries its database only when the config uses databases, matching
		// how tables are named in that mode.
		DMTable dmTable = new DMTable(fullName);
		if (numNewStyleTables > 0) {
			dmTable.setDatabase(dbName);
		}
		droppedPk.add(dmTable);
	}
	
	
	/**
	 * This set includes tables with a table level dropped primary key
	 */
	protected Set<DMTable> droppedPk = new TreeSet<DMTable>();
	
	/*
	 * SQL returned when dropping constraints, with the database of each entry.
	 * These are added as stored commands in addPrimaryKeys.
	 */
	protected ArrayList<String> deferredPKSql = new ArrayList<String>();
	protected ArrayList<String> deferredFKSql = new ArrayList<String>();
	/**
	 * Index-aligned with the SQL lists above; entries must be appended in pairs.
	 */
	protected ArrayList<String> deferredPKDatabases = new ArrayList<String>();
	protected ArrayList<String> deferredFKDatabases = new ArrayList<String>();
	
	
	/**
	 * A marker command "_ALTER_PK_CONSTRAINT_ S.T;;IDX1" makes runStoredSQL re-enable constraint
	 * IDX1 on table S.T instead of executing SQL.
	 */
	protected static final String ALTER_PK_PREFIX = "_ALTER_PK_CONSTRAINT_ ";
	protected static final String ALTER_PK_SEPARATOR = ";;";
	
	/**
	 * A marker command "_DB_NAME_ X" makes runStoredSQL switch the connection to database X before
	 * the commands that follow.
	 */
	protected static final String DB_NAME_PREFIX  = "_DB_NAME_ ";
	
	
	/**
	 * Disables or enables primary key constraints
	 * @param enableFlag If true, the method enables, otherwise it disables
	 */
	protected void alterPKConstraints(DBModelInterface db, boolean enableFlag, Controller controller) throws Exception {
		// Deduplicated by full table name, since several relations can reference the same primary
		// key.
		Set<String> processedFullNames = new TreeSet<String>();    //Avoid enabling the same table twice
		for (TableRelation tr : tableRelations) {	
			String pkTable = tr.getPkFullTableName();
			if (processedFullNames.contains(pkTable)) {
				continue;
			}
			processedFullNames.add(pkTable);
			String pkName = tr.getPkName();
			db.setDatabase(tr.getDbName());
			// The name returned by the database replaces the relation's PK name, so the later
			// enable call uses the name the disable call reported.
			pkName = db.alterPKConstraint(pkTable, pkName, enableFlag);
			tr.setPkName(pkName);
		}
		//Alter primary keys of tables with masked primary key columns
		for (DMTable pkTable : pkTables) {
			String dbName = pkTable.getDatabase(config, false);
			String fullName = pkTable.getFullName(config, true);
			// The name passed to the database includes the database part except on Oracle.
			String fullNameDbSpecific = pkTable.getFullName(config, !config.isOracle());
			if (processedFullNames.contains(fullName)) {
				continue;
			}
			processedFullNames.add(fullName);
			db.setDatabase(dbName);
			db.alterPKConstraint(fullNameDbSpecific, null, enableFlag);
		}
		if (!enableFlag) {
			// Indices are dropped only when disabling; on enable, alterConstraints has already
			// replayed the stored commands that recreate them.
			disableIndexConstraints(db);
		}
	}
	
	/**
	 * Drops the tracked indices, storing the commands to recreate them.
	 * Iterates through the tables to which index information was associated.
	 */
	protected void disableIndexConstraints(DBModelInterface db) throws Exception {
		// For every tracked index, the create statement is stored, then on Oracle a unique index
		// has its same-named constraint disabled, then the index is dropped. Oracle refuses to
		// drop an index that enforces an enabled unique or primary key constraint.
		for (Map.Entry<DMTable, Set<String>> entry : indicesMap.entrySet()) {
			DMTable dmtable = entry.getKey();
			String fullTableName = dmtable.getFullName(config, false);
			String safeDbName = dmtable.getDatabase(config, true);
			String dbName = dmtable.getDatabase(config, false);
			TableRelationAnalyzer tra = getTableRelationAnalyzer(safeDbName);
			org.apache.ddlutils.model.Table t = tra.getDbInfo().findTable(fullTableName);
			if (t == null) {
				throw new Exception("Table " + fullTableName + " not found");
			}

			db.setDatabase(dbName);
			
			for (String idxName : entry.getValue()) {
				Index idx = t.findIndex(idxName); 
				if (idx == null) {
					throw new Exception("Index " + t.getLongName() + "." + idxName + " not found");
				}
				
				String sql = db.computeCreateIndex(t, idx);
				// Stored and saved to disk before the drop, so the index can be recreated even if
				// a later step fails.
				addStoredCommand(dbName, sql);
				boolean alterFailed = false;
				
				boolean uniqueFlag = isIndexUnique(safeDbName, t, fullTableName, idxName);
				if (uniqueFlag) {
					if (config.isOracle()) {
						try {
							db.alterPKConstraint(fullTableName, idxName, false);
						} catch (Throwable thr) {
							SystemOut.println("Ignoring: " + thr);
							// A failed disable is logged and not rethrown; the re-enable marker is
							// then left out below.
							alterFailed = true;		//Don't repeat alter in re-enabling code if it throws exception
						}
					}
				}	
				db.dropIndex(idxName, fullTableName);
				if ((!alterFailed) && uniqueFlag) {
					if (config.isOracle()) {
						// Added after the create-index command, so on replay the index is rebuilt
						// before its constraint is enabled.
						addStoredCommand(dbName, ALTER_PK_PREFIX + fullTableName + ALTER_PK_SEPARATOR + idxName);
					}
				}
			}
		}
	}
	
	/**
	 * With a null table, it is looked up by name through the analyzer of the given database. A
	 * missing table or index throws.
	 */
	protected boolean isIndexUnique(String dbName, org.apache.ddlutils.model.Table t, String fullTableName, String idxName) throws Exception {
		if (t == null) {
			t = getTableRelationAnalyzer(dbName).getDbInfo().findTable(fullTableName);
			if (t == null) {
				throw new Exception("Table " + fullTableName + " not found");
			}
		}
		Index idx = t.findIndex(idxName); 
		if (idx == null) {
			throw new Exception("Index " + idxName + " not found for " + fullTableName);
		}
		return idx.isUnique();
		
	}
	
	/**
	 * Replays commands in recorded order, handling the two marker forms and skipping empty ones. A
	 * command that throws stops the loop before the rename, so the file stays and initialize
	 * reloads it in a later run.
	 */
	protected void runStoredSQL(DBModelInterface db) throws Exception {
		
		JdbcTemplate queryRunner = db.getQueryRunner();
		
		for (String cmd : storedCommands) {
			if (cmd.startsWith(ALTER_PK_PREFIX)) {
				String s = cmd.substring(ALTER_PK_PREFIX.length());
				SystemOut.println("Enabling constraint for index based on: " + s);
				// Splits at ";;", taking the table name from the first part and the index name
				// from the second.
				String[] sarr = s.split(ALTER_PK_SEPARATOR);
				String fullTableName = sarr[0];
				String idxName = sarr[1];
				db.alterPKConstraint(fullTableName, idxName, true);
				continue;
			}
			if (cmd.startsWith(DB_NAME_PREFIX)) {
				String s = cmd.substring(DB_NAME_PREFIX.length());
				db.setDatabase(s);
				continue;
			}
			if (cmd.isEmpty()) {
				SystemOut.println("Ignoring empty command to recreate index");
				continue;
			}
			SystemOut.println("Running stored SQL: " + cmd);
			queryRunner.execute(cmd);
		}
		// After a full replay, memory is cleared and the file moved aside so the commands are not
		// run twice.
		if (storedCommands.size() > 0) {
			renameStoredCommands();
		}
	}

	/**
	 * @param enableFlag If true, enables constraints, otherwise disables
	 */
	public void alterConstraints(DBModelInterface db, boolean enableFlag, Controller controller) throws Exception {
		if (db == null) {
			throw new Exception("DB object is null");
		}
		//Don't add PK/FK substitute commands twice
		if (!enableFlag) {
			// Disabling starts fresh deferred lists, so repeated disable calls do not record the
			// same restore SQL twice.
			deferredFKSql.clear();
			deferredPKSql.clear();
			deferredFKDatabases.clear();
			deferredPKDatabases.clear();
		}
		// Databases that drop constraints restore them only through the stored commands. The
		// others disable and enable in place: foreign keys before primary keys when disabling, and
		// the reverse when enabling, since foreign keys reference those keys.
		if (db.dataMaskingDropsConstraints()) {
			if (enableFlag) {
				SystemOut.println("Dropped constraints are enabled via stored commands");
				runStoredSQL(db);
				return;
			} else {
				//Drops the constraints, but does not record their removal. The removal is noted later,
				//when "addPrimaryKeys" is called
				dropFKConstraints(db, controller);
				dropPKConstraints(db, controller);

			}
		} else {
			if (enableFlag) {
				runStoredSQL(db);
				alterPKConstraints(db, enableFlag, controller);
				alterFKConstraints(db, enableFlag, controller);
			} else {
				alterFKConstraints(db, enableFlag, controller);
				alterPKConstraints(db, enableFlag, controller);
			}
		}
	}
	
	/**
	 * Records commands to add primary keys to configured tables that lack one or whose primary key
	 * was dropped, followed by the deferred PK and FK constraint SQL. Does nothing for Oracle.
	 */
	public void addPrimaryKeys(DBModelInterface srcDB, Controller controller) throws Exception {
		// On Oracle nothing is recorded here; its constraints are not dropped by alterConstraints.
		if (controller.getConfig().isOracle()) {
			return;
		}
		for (DMTable table : getTables().keySet()) {
			String dbName = table.getDatabase(config, false);
			String fullName = table.getFullName(config, false);
			TableRelationAnalyzer tra = getTableRelationAnalyzer(table.getDatabase(config, true));
			org.apache.ddlutils.model.Table t = tra.getDbInfo().findTable(fullName);
			if (t == null) {
				throw new Exception("Table " + fullName + " not found in config");
			}
			// A table is skipped only if its key was not dropped and it already has a primary key.
			if ((!droppedPk.contains(table))) {
				if (t.hasPrimaryKey()) {
					continue;
				}
			}
			srcDB.setDatabase(dbName);
			SystemOut.println("Adding primary key to " + t.getLongName());
			// The returned SQL is stored for replay with its database.
			String sql = srcDB.addPrimaryKey(t);
			SystemOut.println("Recording removal SQL: " + sql);
			addStoredCommand(dbName, sql);
		}
		
		// Deferred primary key SQL is stored before foreign key SQL, so replay restores keys
		// before the constraints that reference them.
		int count = 0;
		for (String sql : deferredPKSql) {

			String dbName = deferredPKDatabases.get(count);
			addStoredCommand(dbName, sql);
			++count;
		}
		
		count = 0;
		for (String sql : deferredFKSql) {
			String dbName = deferredFKDatabases.get(count);
			addStoredCommand(dbName, sql);
			++count;
		}
		
	}
	
	/**
	 * Built once, on first lookup, from the keys present then; tables put into tablesMap
	 * afterwards are not in it.
	 */
	protected Map<DMTable,DMTable> tablesSelfMap = null;
	
	/**
	 * @return actual entry in tablesMap for this DMTable
	 */
	protected DMTable lookupTableInMap(DMTable input) throws Exception {
		// Returns the stored instance that compares equal to the input, so checks such as
		// isIgnoredColumn use the configured object and not a key built from a name.
		if (tablesSelfMap == null) {
			tablesSelfMap = new TreeMap<DMTable,DMTable>();
			for (DMTable table : tablesMap.keySet()) {
				tablesSelfMap.put(table,  table);
			}
		}
		DMTable output = tablesSelfMap.get(input);
		if (output == null) {
			throw new Exception("Table " + input.getFullName(config, true) + " not found in configuration");
		}
		return output;
	}
	
	/**
	 * Returns the column only when it exists, is not ignored and has the requested type; otherwise
	 * null. A wrong argument count throws: NUMERIC_RANGE with one argument gives "unexpected args
	 * size 1, expected 2".
	 */
	public DMColumn getColumnInfo(DMType type, String tableName, String columnName) throws Exception {
		DMTable table = new DMTable(tableName);
		DMColumn dcol = getColumn(table, columnName);
		if (dcol == null) {
			return null;
		}
		DMTable actualTableInMap = lookupTableInMap(table);
		if (actualTableInMap.isIgnoredColumn(columnName)) {
			return null;
		}
		DMType colType = DMType.fromInt(dcol.getType());
		if (colType != type) {
			return null;
		}
		List<DMArgument> args = dcol.getArguments();
		// A null argument list counts as zero arguments.
		int argsSize = (args == null) ? 0 : args.size();
		int expectedArgsSize = -1;
		switch (type) {
		case SHUFFLING: expectedArgsSize = 0; break;
		case FPE_ALPHANUMERIC: expectedArgsSize = 0; break;
		case NUMERIC_RANGE: expectedArgsSize = 2; break;
		case NUMERIC_VARIANCE: expectedArgsSize = 1; break;
		case FIXED_STRING: expectedArgsSize = 1; break;
		case DICTIONARY: expectedArgsSize = 1; break;
		// Any other type keeps -1, which no argument count matches, so it always throws below.
		default: break;
		}
		if (expectedArgsSize != argsSize) {
			throw new Exception("For table " + tableName + " column " + 
						columnName + " unexpected args size " + argsSize + ", expected " +
						expectedArgsSize + ", for " + DMType.toString(dcol.getType()) + " masking");
		}
		return dcol;
	}
		
	public static boolean isShuffling(MaskerInterface masker) {
		return (masker instanceof ShufflingMasker);
	}
	
	/**
	 * Reads the whole file into memory before decoding.
	 */
	public static String readFile(String path, Charset encoding) throws IOException {
	  byte[] encoded = Files.readAllBytes(Paths.get(path));
	  return new String(encoded, encoding);
	}
	
	public static String readFile(String path) throws IOException {
		return readFile(path, Config.UTF8_CHARSET);
	}
	
	public static void writeFile(String path, String contents, Charset encoding) throws IOException {
	  Files.write(Paths.get(path), contents.getBytes(encoding));
	}
	
	public static void writeFile(String path, String contents) throws IOException {
		writeFile(path, contents, Config.UTF8_CHARSET);
	}
	
	/**
	 * Tables first introduced by handleMaskedColumn, in the order they were added.
	 */
	protected List<DMTable> addedTables = new ArrayList<DMTable>();
	
	public List<DMTable> getAddedTables() {
		return addedTables;
	}
	
	/**
	 * Adds the table and masked column, attaching a clone of the given DMColumn, or checks an
	 * already masked column for consistency with it and throws an exception if inconsistencies
	 * are found
	 * @param attachedObject the DMColumn holding the masking settings
	 */
	public void handleMaskedColumn(TableRelationAnalyzer tra, DMTable table, String columnName, Object attachedObject) throws Exception {
		// With an analyzer, primary key and index tracking happen first. The column key here is
		// the given name, not the case-transformed one. attachedObject must be a DMColumn, or the
		// casts below fail.
		String tableLongName = table.getFullName(config, false);
		if (tra != null) {
			addTableAndColumn(table, columnName, tra.isPrimaryKeyColumn(tableLongName, columnName));
		}
		
		Map<String, DMColumn> cols = getTables().get(table);
		String columnLongName = tableLongName + "." + columnName;
		
		//Table not yet added to DM structure? Add it
		if (cols == null) {
			SystemOut.println("***Adding table: " + tableLongName + " based on FK");
			cols = new TreeMap<String, DMColumn>();
			getTables().put(table, cols);
			addedTables.add(table);
		}

		//Column not yet added? Add it
		DMColumn previouslyAttached = cols.get(columnName);
		if (previouslyAttached == null) {
			SystemOut.println("***Adding column: " + columnName);
			// The clone gets the new name, leaving the caller's column unchanged for other uses.
			DMColumn clonedCol = ((DMColumn)attachedObject).clone();
			clonedCol.setName(columnName);
			cols.put(columnName, clonedCol);
			
			SystemOut.println("***Attaching object: " + clonedCol);
			return;
		}
		
		SystemOut.println("***Column already masked: " + columnName);
		SystemOut.println("***Already attached: " + previouslyAttached);
		SystemOut.println("***To check for consistency: " + attachedObject);

		// An already masked column is not replaced; conflicting settings are reported by
		// checkConsistency.
		DMColumn.checkConsistency(columnLongName, previouslyAttached, (DMColumn) attachedObject, false);
	}
	
	/**
	 * Descriptions of relations already kept, used to ignore duplicates.
	 */
	protected Set<String> fkStrings = new TreeSet<String>();
	
	/**
	 * Relations in first-seen order; the constraint methods iterate this list.
	 */
	protected ArrayList<TableRelation> tableRelations = new ArrayList<TableRelation>();

	protected static final String STORED_COMMANDS_FILE_NAME_1 = "StoredCommands";
	protected static final String STORED_COMMANDS_FILE_NAME_2 = ".txt";
	protected static final String STORED_COMMANDS_FILE_NAME = STORED_COMMANDS_FILE_NAME_1 + STORED_COMMANDS_FILE_NAME_2;
	protected static final String STORED_COMMANDS_DELIMITER = "\n;;;;;;;;;;\n";		//cannot appear in the middle of SQL command, at least in practice
	
	/**
	 * Full path of the stored commands file, set in initialize.
	 */
	protected String storedCommandsFile;
	
	
	/**
	 * @param dbName the name of the database associated with the relation
	 */
	public void handleTableRelation(String dbName, TableRelation rel) throws Exception {
		// Deduplicates by the relation's string description; a later duplicate is dropped and the
		// first object kept.
		rel.setDbName(dbName);
		String fkString = rel.toString();	//description of FK relationship
		if (!fkStrings.contains(fkString)) {
			SystemOut.println("***Adding FK with full name: " + fkString);
			fkStrings.add(fkString);
			tableRelations.add(rel);
		}
	}
	
	/**
	 * Ordered commands with database markers interleaved; mirrors the file contents.
	 */
	protected List<String> storedCommands = new ArrayList<String>();
	
	private List<String> getStoredCommands() {
		return storedCommands;
	}
	
	/**
	 * Database of the most recent database marker in the stored commands
	 */
	private String currentDbName = null;
	
	/**
	 * A marker is inserted only when the database changes: adding to A, A, then B gives "_DB_NAME_
	 * A", x, y, "_DB_NAME_ B", z. A null database adds no marker. The whole file is rewritten on
	 * every call.
	 */
	public void addStoredCommand(String dbName, String cmd) throws Exception {
		if ((dbName != null) && ((currentDbName == null) || (!currentDbName.equals(dbName)))) {
			storedCommands.add(DB_NAME_PREFIX + dbName);
			currentDbName = dbName;
		}
		storedCommands.add(cmd);
		saveStoredCommands();
	}
	
	public void saveStoredCommands() throws Exception {
	    // Overwrites the file in UTF-8, each command followed by the delimiter.
	    FileOutputStream os = new FileOutputStream(storedCommandsFile);
	    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
	    try {
	    	for (String cmd : storedCommands) {
	    		//Separates individual commands in the file to facilitate retrieval
	    		String line = cmd + STORED_COMMANDS_DELIMITER;
	    		bw.write(line);
	    	}
	    } finally {
	    	bw.close();
	    }
	}
	
	/**
	 * Clears memory and marker state, then moves the file to the first free StoredCommands<i>.txt
	 * for i from 1 to 1000. A failed rename is only logged. If all names are taken, the file stays
	 * and would be reloaded later.
	 */
	protected void renameStoredCommands() throws Exception {
		storedCommands.clear();
		currentDbName = null;
		
		File rf = new File(storedCommandsFile);
		if (rf.exists()) {
			for (int i = 1; i <= 1000; ++i) {
				String dest = this.config.getWorkingFolder() + STORED_COMMANDS_FILE_NAME_1 + i + STORED_COMMANDS_FILE_NAME_2;
				File df = new File(dest);
				if (!df.exists()) {
					boolean b = rf.renameTo(df);
					if (!b) {
						SystemOut.println("Rename " + rf.getAbsolutePath() + " to " + df.getAbsolutePath() + " failed");
					}
					return;
				}
			}
			SystemOut.println("Unable to rename stored commands file in " + this.config.getWorkingFolder());
		}
	}
	
	/**
	 * A missing file is created empty. Otherwise the last database marker read sets currentDbName,
	 * so new commands continue with correct markers.
	 */
	public void restoreStoredCommands() throws Exception {
		storedCommands.clear();
		currentDbName = null;

		File rf = new File(storedCommandsFile);
		//creates new file if file doesn't exist
		if (rf.createNewFile()) {
			SystemOut.println("Stored commands info file " + storedCommandsFile + " has been newly created");
			return;
		}
		SystemOut.println("Retrieving stored commands in " + storedCommandsFile);
		String wholeFile = readFile(storedCommandsFile);
		if (wholeFile.isEmpty()) {
			SystemOut.println("Stored commands file is empty");
			return;
		}
		// Content without any delimiter is ignored entirely, leaving the list empty.
		if (! wholeFile.contains(STORED_COMMANDS_DELIMITER)) {
			SystemOut.println("No delimiter found in stored commands file");
			return;	
		}
		// split treats the delimiter as a regular expression; newlines and semicolons match
		// literally. Trailing empty strings are dropped, so a final delimiter adds no empty
		// command.
		String[] strings = wholeFile.split(STORED_COMMANDS_DELIMITER);
		int delimLen = STORED_COMMANDS_DELIMITER.length();
		for (String cmd : strings) {
			if (cmd.equals("\n")) {
				continue;
			}
			//Ignores last delimiter, if it is there
			if (cmd.endsWith(STORED_COMMANDS_DELIMITER)) {
				cmd = cmd.substring(0, cmd.length() - delimLen);
			}
			storedCommands.add(cmd);
			if (cmd.startsWith(DB_NAME_PREFIX)) {
				currentDbName = cmd.substring(DB_NAME_PREFIX.length());
			}
		}
	}
	
	/**
	 * Each database's schema is saved to its own file
	 * in the working folder
	 */
	protected String computeDBSchemaPath(String db) {
		// Database "sales" maps to DMSchema_sales.xml in the working folder, joined without an
		// added separator.
		return this.config.getWorkingFolder() + "DMSchema_" + db + ".xml";
	}
	
	public boolean dbSchemaFileExists(String db) throws Exception {
		String path = computeDBSchemaPath(db);
		File f = new File(path);
		return f.exists();
	}
	
	protected void saveDbSchemaFile(String db) throws Exception {
		// Requires the schema to be in ddlUtilsDbs, which processForeignKeys fills before saving.
		Database ddlUtilsDb = ddlUtilsDbs.get(db);
		if (ddlUtilsDb == null) {
			throw new Exception("There is no DB schema to save for " + db);
		}
		String path = computeDBSchemaPath(db);
		SystemOut.println("Saving DB schema to " + path);
		String xml = DatabaseAdditionalInfo.createXML(ddlUtilsDb, false);
		writeFile(path, xml);
	}
	
	protected Database restoreDbSchemaFile(String db) throws Exception {
		Database ddlUtilsDb = ddlUtilsDbs.get(db);
		if (ddlUtilsDb != null) {			//should never happen
			throw new Exception("DB schema has already been computed for " + db);
		}
		String path = computeDBSchemaPath(db);
		SystemOut.println("Restoring DB schema from " + path);
		String xml = readFile(path);
		// The parsed schema is cached so later lookups for this database reuse it.
		ddlUtilsDb = DatabaseAdditionalInfo.parseXML(xml);
		ddlUtilsDbs.put(db, ddlUtilsDb);
		return ddlUtilsDb;
	}
}
