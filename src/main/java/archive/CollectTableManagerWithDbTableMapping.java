/*
 * Builds the graph-table to collect-table map from names stored in the source database rather than
 * from generated names. The constructor makes sure the map table exists and creates it on the
 * source when the existence check fails. createCollectMap then asks srcDB, once per graph vertex,
 * for the collect table name stored for that vertex's full name.
 */
package archive;

import dao.DBModelInterface;

import databasemodel.Table;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import utilities.SystemOut;

/**
 * Caters for usecase when table name to collect table name mapping is saved in db.
 * The collect table map table is created if it does not exist yet.
 */

	  public class CollectTableManagerWithDbTableMapping extends CollectManagerBase {
	  public static final String CREATED = "CREATED";

	  /**
	   * Describes the map table. Here only its schema and name are read.
	   */
	  private CollectTableMap m_clctTable = null;
	  
	  public CollectTableManagerWithDbTableMapping(Config cfgMgr, GraphProcessor graphOper, DBModelInterface srcDB) throws Exception {
		  super(graphOper, srcDB);
		  m_clctTable = new CollectTableMap(cfgMgr);
		  // Existence is checked under the owner returned by getTempTableOwner, but creation uses
		  // the configured schema from m_clctTable.
		  String actualSchema = srcDB.getTempTableOwner(m_clctTable.getSchema(), m_clctTable.getName());
		  if (! srcDB.CheckTableExistsInDatabase(srcDB.getConnection(), actualSchema, m_clctTable.getName())) {
			  SystemOut.println(actualSchema + "." + m_clctTable.getName() + " does not exist. Create it");
			  srcDB.createCollectMapTable(m_clctTable.getSchema(), m_clctTable.getName());
		  } else {
			  SystemOut.println(actualSchema + "." +  m_clctTable.getName() + " Exists.");
		  }

		  
	  }


	  /** create a mapping from table in graph to collect table name **/
	  public Map<ExtendedTable, String> createCollectMap(DirectedSparseMultigraph<ExtendedTable,TableRelation> cleanGraph)
	  throws Exception {

		  // Unlike the base class, vertices are not sorted and no names are generated. Each name
		  // comes from srcDB, so the order of vertices does not affect the result.
		  Map<ExtendedTable, String> collectMap = new HashMap<ExtendedTable, String>();

		  final ArrayList<ExtendedTable> vertexList = new ArrayList<ExtendedTable>(cleanGraph.getVertices());          
		  for (ExtendedTable vertex : vertexList) {
			  String cTable = srcDB.getCollectTableNameFor(vertex.getFullName());
			  collectMap.put(vertex, cTable);
		  }
		  return collectMap;
	  }

	  /**
	   * Non-static inner class describing the map table. Its fields mirror the map columns but are
	   * only held in memory, and collectTableId is kept as a String.
	   */
	  class CollectTableMap extends Table {

		  long cvJobId;
		  int cvCommcellId;
		  int subclientId;
		  String sourceTableFullName;
		  String collectTableId;
		  String collectTableName;
		  String collectTableStatus;

		  public CollectTableMap(Config cfg) {
			  // The schema is the configured user name, and the table name is the configured
			  // collect-table-map name.
			  super(cfg.getUserName(), cfg.getCollectTableMapName());
		  }

		  public long getCvJobId() {
			  return cvJobId;
		  }

		  public void setCvJobId(long cvJobId) {
			  this.cvJobId = cvJobId;
		  }

		  public int getCvCommcellId() {
			  return cvCommcellId;
		  }

		  public void setCvCommcellId(int cvCommcellId) {
			  this.cvCommcellId = cvCommcellId;
		  }

		  public int getSubclientId() {
			  return subclientId;
		  }

		  public void setSubclientId(int subclientId) {
			  this.subclientId = subclientId;
		  }

		  public String getSourceTableFullName() {
			  return sourceTableFullName;
		  }

		  public void setSourceTableFullName(String sourceTableFullName) {
			  this.sourceTableFullName = sourceTableFullName;
		  }

		  public String getCollectTableId() {
			  return collectTableId;
		  }

		  public void setCollectTableId(String collectTableId) {
			  this.collectTableId = collectTableId;
		  }

		  public String getCollectTableName() {
			  return collectTableName;
		  }

		  public void setCollectTableName(String collectTableName) {
			  this.collectTableName = collectTableName;
		  }

		  public String getCollectTableStatus() {
			  return collectTableStatus;
		  }

		  public void setCollectTableStatus(String collectTableStatus) {
			  this.collectTableStatus = collectTableStatus;
		  }
	  }
}
