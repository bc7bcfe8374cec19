/*
 * Models tables as vertices and foreign-key relations as directed edges in a JUNG multigraph,
 * trims the graph to tables linked to a driving table, and walks it either to run archiving SQL
 * through a DBModelInterface or to build a text preview of archive and delete steps.
 * traverseWithCallbacks is the shared walk: driving table, then parents depth first, then children
 * breadth first, then parents of those children. Each caller supplies callbacks whose row counts
 * decide how far the walk spreads. The executors read SQL that setQueries stores on each edge.
 * Step lists, delete lists, collect sequences and cycle counters live in fields that successive
 * traversals reset or extend.
 */
package graphtraversal;

import archive.Config;
import archive.Controller;

import dao.DBModelInterface;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

import impl.DBImplBase;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import utilities.SystemOut;

public class GraphProcessor {
    private Controller controller;
    private Config config;

    
    private boolean vfk = false;
    public boolean isVfk() {
        return vfk;
    }

    public void setVfk( boolean vfk) {
        this.vfk = vfk;
    }

    

    /**
     * A null controller leaves both controller and config null, which the static initializer
     * relies on; every traversal, cycle check and getActualTable dereferences them, so real use
     * needs a controller.
     */
    public GraphProcessor( Controller controller) {
        if ( controller == null) {
            this.controller = null;
            config = null;
        } else {
            this.controller = controller;
            config = controller.getConfig();
        }
    }

    
    /**
     * Row count returned by the driving-table callback, stored by traverseWithCallbacks and read
     * back when the children walk starts at the driving table instead of re-running its query.
     */
    private int drivingnRows = 0;
    public String archivePrefix = "ARCH_";

    public String getArchivePrefix() {
        return archivePrefix;
    }

    public void setArchivePrefix( String prefix) {
        archivePrefix = prefix;
    }

    private ExtendedTable drivingTable;

    public ExtendedTable getDrivingTable() {
        return drivingTable;
    }

    public void setDrivingTable( ExtendedTable drivingTable) {
        this.drivingTable = drivingTable;
    }

    public int getDrivingnRows() {
        return drivingnRows;
    }

    public void setDrivingnRows( int drivingnRows) {
        this.drivingnRows = drivingnRows;
    }

    /**
     * Delete sequence counter shared by all traversals of this instance: it starts at 1 and is
     * never reset here. It advances once per child table expanded in the breadth-first children
     * walk and is passed to child pushes and CollectSequence entries, or -1 is passed instead for
     * tables that keep their rows.
     */
    private int deleteSeqNo = 1;

    
    /**
     * Log of collect tables that received rows, in the order they were filled, and entries may
     * repeat a table. The sequence is the walk's seqNo for the driving table, -1 for parent pushes
     * and final driver archiving, the delete sequence for children, or the reader's order with
     * multiple driving tables. Traversals append to it and never clear it.
     */
    private ArrayList<CollectSequence> collectSeq = new ArrayList<CollectSequence>();

    @SuppressWarnings( "unchecked")
    
    public ArrayList<CollectSequence> getCollectSeq() {
        return collectSeq;
    }

    /**
     * Adds every listed table as a vertex, then one edge per relation directed from the
     * primary-key table to the foreign-key table, so successors are children and predecessors are
     * parents throughout the class. The edge endpoints are fresh ExtendedTable objects that JUNG
     * matches to existing vertices by equality, adding them if a relation names an unlisted table.
     * Successor and predecessor lists can therefore hand back these fresh objects, so the code
     * maps them through getVertexReference to the stored instance that carries the flags.
     */
    @SuppressWarnings( "unchecked")
    public static final DirectedSparseMultigraph<ExtendedTable, TableRelation> constructGraph( ArrayList<ExtendedTable> tabList, ArrayList<TableRelation> fkList) {
        DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph = new DirectedSparseMultigraph<ExtendedTable, TableRelation>();
        for (ExtendedTable tblName : tabList) {
            dbGraph.addVertex( tblName);
        }
        for (TableRelation fk : fkList) {
            ExtendedTable pkTable = new ExtendedTable( fk.getPkTableSchema(), fk.getPkTableName());
            ExtendedTable fkTable = new ExtendedTable( fk.getFkTableSchema(), fk.getFkTableName());
            dbGraph.addEdge( fk, pkTable, fkTable);
        }
        return dbGraph;
    }

    
    /**
     * Returns a copy of dbGraph holding only the driving table, everything reachable from it
     * through child edges, and every ancestor of those tables. It marks childFlag and parentFlag
     * on the shared vertex objects. Example: edges A->B, C->B, D->C with driving table A give
     * children A and B (childFlag 1), then parents A, C and D (parentFlag 1). Another child E of D
     * (D->E) is removed. dbGraph itself keeps all its vertices and edges, but its vertices carry
     * the new flags.
     */
    public final DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanUpGraph( ExtendedTable drivingTable, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph) {
        ArrayList<ExtendedTable> relatedVertices = new ArrayList<ExtendedTable>();
        @SuppressWarnings( "unchecked")
        ArrayList<ExtendedTable> allVertexList = new ArrayList<ExtendedTable>( dbGraph.getVertices());
        // The driving table must be a vertex of dbGraph; its stored instance seeds the worklist.
        relatedVertices.add( getVertexReference( drivingTable, dbGraph));
	// Step1 : Compute primary children of the given vertex
        // Starting with given vertex in the queue
        // skipping visited vertices
        // looping through all vertices in queue(dynamically increases)
        // Also setChildFlag(1) for each current tbl visited
        ExtendedTable currentTbl = null;
        // relatedVertices is both worklist and result. The loop bound re-reads its size, so
        // successors appended during the scan are scanned too, giving a breadth-first closure.
        // contains() keeps each table once, which also ends the scan on cycles. childFlag is set
        // to 1 on each scanned table whether or not it reports visited().
        for ( int index = 0; index < relatedVertices.size(); index++) {
            currentTbl = relatedVertices.get( index);
            if ( !currentTbl.visited()) {
                // Adding all successors in the queue
                for (ExtendedTable sIterator : dbGraph.getSuccessors( currentTbl)) {
                    ExtendedTable successor = getVertexReference( sIterator, dbGraph);
                    if ( !relatedVertices.contains( successor)) {
                        relatedVertices.add( successor);
		    }
                }
            }
            currentTbl.setChildFlag( 1);
        }
	// Step2 : Compute parents of above children
        // Starting checking the parents of the above child vertices stored in relatedVertices
        ArrayList<ExtendedTable> tempQueue = new ArrayList<ExtendedTable>( relatedVertices);
        // Worklist pass over predecessors. Every table reached gets parentFlag 1. Only tables new
        // to relatedVertices are queued, so each table enters the queue at most once even when the
        // schema has cycles.
        while ( tempQueue.size() > 0) {
            ExtendedTable t = tempQueue.remove( 0);
            // Check all vertices for parent/predecessor
            for ( ExtendedTable pIterator : dbGraph.getPredecessors( t)) {
                ExtendedTable predecessor = getVertexReference( pIterator, dbGraph);
                // if parent is not already in a relatedVertices, add to list and set parentFlag
                if ( !relatedVertices.contains( predecessor)) {
                    predecessor.setParentFlag( 1);
                    relatedVertices.add( predecessor);
                    // Also add parent to tempQueue to reverse trace
                    // So that its parents can be found out in next iterations.
                    tempQueue.add( predecessor);
		} else {
                    // Tables already in the set, including children found in step 1, are still
                    // marked as parents here, so a table can carry both flags.
                    ExtendedTable predFromVertices = relatedVertices.get( relatedVertices.indexOf( predecessor));
                    predFromVertices.setParentFlag( 1);
                }
            }
        }

        // copyGraph shares the vertex and edge objects, so removing vertices below changes only
        // the copy while the flags stay visible through both graphs. JUNG also drops each removed
        // vertex's incident edges.
        @SuppressWarnings( "unchecked")
        DirectedSparseMultigraph<ExtendedTable, TableRelation> cleanGraph = copyGraph( dbGraph);
	// As some tables will not have parent and children relation within same set.
        // Removing these vertices from graph 
        for ( ExtendedTable v : allVertexList) {
            if ( !relatedVertices.contains( v)) {
                cleanGraph.removeVertex( v);
	    }
        }

        // Drop outgoing edges of parent-only vertices that lead outside the related set
        @SuppressWarnings( "unchecked")
            ArrayList<ExtendedTable> vertices = new ArrayList<ExtendedTable>( cleanGraph.getVertices());
        ArrayList<Integer> removeIndex = new ArrayList<Integer>();
        for ( int i = 0; i < vertices.size(); i++) {
            ExtendedTable v = vertices.get( i);
            // Tables that are only ancestors, with parentFlag 1 and childFlag still -1 because
            // step 1 never reached them, are collected by their position in the vertex snapshot.
            if ( v.getParentFlag() == 1 && v.getChildFlag() == -1) {
                removeIndex.add( i);
	    }
        }
        // For those ancestor-only tables, outgoing edges whose target lies outside relatedVertices
        // are removed. The snapshot list keeps the indexes stable while the graph changes.
        for ( int i = 0; i < vertices.size(); i++) {
            if ( removeIndex.contains( i)) {
                for ( TableRelation tr : cleanGraph.getOutEdges( vertices.get( i))) {
                    if ( !relatedVertices.contains( cleanGraph.getDest( tr))) {
                        cleanGraph.removeEdge( tr);
		    }
                }
            }
        }
        SystemOut.println( "Actual graph size: " + dbGraph.getVertexCount() + " " + dbGraph.getEdgeCount());
        SystemOut.println( "Reduced graph size: " + cleanGraph.getVertexCount() + " " + cleanGraph.getEdgeCount());
        return cleanGraph;
    }

    // Finds the graph's own instance of a vertex equal to the given one
    @SuppressWarnings( "unchecked")
    
    public static ExtendedTable getVertexReference( ExtendedTable tabInstance, DirectedSparseMultigraph<ExtendedTable, TableRelation> graph) {
        // Linear scan by equals(), so the cost grows with the vertex count on every call. It
        // returns null when no equal vertex exists, and the callers here use the result directly,
        // so the table must be in the graph.
        for (ExtendedTable t : graph.getVertices()) {
            if ( tabInstance.equals( t)) {
                return t;
	    }
        }
        return null;
    }

    // Finds the graph's own instance of an edge equal to the given one
    @SuppressWarnings( "unchecked")
    public static final TableRelation getEdgeReference( TableRelation relInstance, DirectedSparseMultigraph<ExtendedTable, TableRelation> graph) {
        // Same linear equals() scan over edges; it returns null when no equal edge exists.
        for (TableRelation edge : graph.getEdges()) {
            if ( relInstance.equals( edge)) {
                return edge;
	    }
        }
        return null;
    }

    // Print graph Method : Vertex only
    @SuppressWarnings( "unchecked")
    
    public static void printGraph( DirectedSparseMultigraph<ExtendedTable, TableRelation> graph) {
        SystemOut.println( "Graph details");
        for (ExtendedTable tbl : graph.getVertices()) {
            SystemOut.println( tbl.getFullName() + " " + tbl.getParentFlag() + " " + tbl.getChildFlag());
        }
    }

    
    @SuppressWarnings( "unchecked")
    private DirectedSparseMultigraph<ExtendedTable, TableRelation> copyGraph( DirectedSparseMultigraph<ExtendedTable, TableRelation> graph) {
        // Builds a new graph over the same vertex and edge objects. Flags and edge tallies set
        // through either graph are seen in both, while adding or removing vertices and edges
        // affects only one of them.
        DirectedSparseMultigraph<ExtendedTable, TableRelation> copyGraph = new DirectedSparseMultigraph<ExtendedTable, TableRelation>();
        for (ExtendedTable v : graph.getVertices()) {
            copyGraph.addVertex( v);
        }
        for (TableRelation e : graph.getEdges()) {
            // getIncidentVertices gives the source and destination pair of a directed edge, so the
            // copy keeps each edge's direction.
            copyGraph.addEdge( e, graph.getIncidentVertices( e));
        }
        return copyGraph;
    }

    /**
     * Phases of an archiving walk as seen by the cycle detector; UNINITIALIZED forces the counters
     * to be re-seeded on the next cycleDetector call.
     */
    protected enum TraversalMode { UNINITIALIZED, CHILDREN, PARENTS, PARENTS_OF_CHILDREN }

    /**
     * Mode of the last cycleDetector call. A different mode on the next call re-seeds every
     * table's counter, so counts never carry across phases.
     */
    protected TraversalMode tmode = TraversalMode.UNINITIALIZED;

    /**
     * Driving table of the current archiving walk, set by the driving-table callback;
     * startCycleDetector needs it for the CHILDREN and PARENTS modes.
     */
    protected ExtendedTable rememberDrivingTable = null;

    /**
     * Full names of the tables counted during the children phase; they start at 1 when the
     * parents-of-children phase seeds its counters. traverseForArchiving clears it before each
     * walk.
     */
    protected Set<String> rememberChildren = new TreeSet<String>();

    /**
     * Visit counts above this value are logged, whatever the configured limit.
     */
    protected static final int CYCLES_START_LOGGING = 10;

    /**
     * Seeds the visit counter attached to every table in the controller's map. Tables that already
     * count as visited get 1: the children found earlier in PARENTS_OF_CHILDREN mode, otherwise
     * the driving table. All others get 0, so a seeded table reaches the limit one visit sooner.
     * This method resets tmode and leaves setting the new mode to the caller.
     */
    protected void startCycleDetector( TraversalMode mode) {
        tmode = TraversalMode.UNINITIALIZED;
        // These guys start out with repeat count values of 1
        // so that the first cycle detection is 2
        if ( mode == TraversalMode.PARENTS_OF_CHILDREN) {
            // To be a candidate for parents of children, the
            // table's attached object needs to be one.
            for (ExtendedTable tbl : controller.getTablesMap().values()) {
                int ival = 0;
                if ( rememberChildren.contains( tbl.getFullName())) {
                    ival = 1;
		}
                tbl.setAttachedObject( new Integer( ival));
            }
        } else {
            // Set the attached object to 1 iff it is the
            // driving table
            for (ExtendedTable tbl : controller.getTablesMap().values()) {
                int ival = 0;
                // Tables are matched by full name, so seeding works even when the map holds
                // different objects from the graph's vertices.
                if ( tbl.getFullName().equals( rememberDrivingTable.getFullName())) {
                    ival = 1;
		}
                tbl.setAttachedObject( new Integer( ival));
            }
        }
    }

    /**
     * Counts how often a table is revisited in the current traversal mode
     * and fails once the configured cycle limit is exceeded.
     *
     * @param curMode The current traversal mode
     * @param tbl The current table being processed
     */
    protected void cycleDetector( TraversalMode curMode, ExtendedTable tbl) throws Exception {
        // Counts one more visit of tbl in this phase and throws when the count exceeds the
        // configured limit. Example with limit 3 in the PARENTS phase: an ordinary table goes 0 to
        // 1, 2, 3, and its fourth visit (4 > 3) throws. The driving table, seeded at 1, throws on
        // its third visit. A zero or negative limit turns off the whole check, including the
        // counter updates.
        int cycleLimit = config.getCycleLimit();
        // Won't check unless the cycle detection threshold is positive.
        if ( cycleLimit <= 0) {
            return;
        }
        // Switching phase re-seeds all counters before this visit is counted.
        if ( tmode != curMode) {
            startCycleDetector( curMode);
	}
        tmode = curMode;
        if ( curMode == TraversalMode.CHILDREN) {
            // Recording the name here is what lets the later parents-of-children phase seed this
            // table at 1.
            rememberChildren.add( tbl.getFullName());
	}
        ExtendedTable tblInMap = controller.getTablesMap().get( tbl.getFullName());
        if ( tblInMap == null) {
            throw new Exception( "Cycle detector did not find table " + tbl.getFullName()
                    + " in tables map");
	}
        // The attached object must be the Integer placed by startCycleDetector; the cast fails on
        // any other object.
        Integer iobj = (Integer) tblInMap.getAttachedObject();
        int nextval = iobj.intValue() + 1;

        String s = curMode.toString();
        switch ( curMode) {
        case CHILDREN:
            s = "children";
            break;
        case PARENTS:
            s = "parents";
            break;
        case PARENTS_OF_CHILDREN:
            s = "parents of children";
            break;
	// Callers pass only the three walk phases; UNINITIALIZED or any other value is reported as an
	// internal error.
	default:
	    throw new Exception( "Internal error: curMode is " + curMode);
        }

        if ( nextval > CYCLES_START_LOGGING) {
            SystemOut.println( "Number of cycles has reached " + nextval + " for table "
                    + tbl.getFullName() + " while processing " + s);
	}
        if ( nextval > cycleLimit) {
            throw new Exception( "Cycle limit " + cycleLimit + " has been exceeded for table " + tbl.getFullName()
                    + " while processing " + s);
	}

        Integer nextobj = new Integer( nextval);
        // The count is stored back on the map's instance, not on tbl, so a graph vertex and the
        // map entry with the same name share one counter.
        tblInMap.setAttachedObject( nextobj);
    }

    /**
     * Maps a table to the controller's instance with the same full name. When none exists it logs
     * and returns the argument itself, so the result is never null for a non-null argument.
     */
    public ExtendedTable getActualTable( ExtendedTable table) {
        ExtendedTable actualTable = controller.getTablesMap().get( table.getFullName());
        if ( actualTable == null) {
            SystemOut.println( "Table " + table.getFullName() + " not found in table map");
            return table;
        }
        return actualTable;
    }

    public boolean isDeleteRows( ExtendedTable table) {
        return table.isDeleteRows();
    }

    
    /**
     * Runs the archiving walk. Each callback executes SQL through utl, appends a step description
     * to sb when sb is non-null, and reports a row count that tells traverseWithCallbacks whether
     * to spread from that table. With multiple driving tables configured, it runs only each
     * driving-table query and returns without any parent or child traversal. A null query is
     * rejected before any state is touched.
     */
    public final void traverseForArchiving( ExtendedTable drivingTable, String drivingTableQuery, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, DBModelInterface utl, StringBuffer sb) throws Exception {
        // Check if there is a query on driving table else fail
        if ( drivingTableQuery == null) {
            throw new Exception( "Driving table has no query");
        }

        // steps numbers the entries written to sb; clearing it restarts numbering at Step 1 for
        // this walk.
        steps.clear();
	
        controller.progressToParent( "Running queries to find rows to archive");

        // Runs the driving table's query, records the table for cycle seeding and writes the first
        // step. It returns the row count that decides whether the walk continues past the driving
        // table.
        DrivingTableCallback drivingTableCallback = new DrivingTableCallback() {
                @Override
                public int function( ExtendedTable drivingVertex, String drivingTableQuery, DBModelInterface utl) throws Exception {
                    rememberDrivingTable = drivingVertex;

                    controller.pollParent();

                    // As per configurations, check if to delete rows from driver table
                    if ( !isDeleteRows( drivingVertex)) {
                        SystemOut.println( "As per the configuration, NOT deleting rows from driving table " + drivingVertex.getFullName());
		    }

                    /* Insert rows based on drivingTable query condition */
                    controller.progressToParent( "Running query on driving table " + drivingVertex.getFullName());
                    int nRows = utl.runDriverQuery( drivingVertex, drivingTableQuery);

                    /* Create index on the collect table of the driving table */
		
                    if ( nRows > 0) {
                        // An index on the collect table is built only when rows arrived, the
                        // controller is not set to create indexes immediately, and "idx_" plus the
                        // collect table name is not already listed by getClidxTbl.
                        String collectTbl = utl.getCollectTable( drivingVertex);
                        if ( !controller.isCreateIndexImmediately()
                             && !utl.getClidxTbl().contains( "idx_" + collectTbl)) {
                            utl.createIndex( collectTbl, drivingVertex);
			}
                    }
                    controller.finishedToParent();

                    SystemOut.println( "*** Collect table generation begins at driving table: " + drivingVertex.getFullName() + ", with query: " + drivingTableQuery + ", and rows=" + nRows);
                    // Writes Step N, the table name and the criteria, and also resets the per-walk
                    // child lists used by deleteSteps.
                    addDrivingTable( sb, drivingVertex, drivingTableQuery);
                    addRows( sb, nRows);
                    addSize( sb, drivingVertex, nRows, utl);
                    return nRows;
                }
            };
        
        
	// Multiple driving tables: every graph vertex must be a driving table and vice versa, checked
	// first by count and then by full-name lookup. Each driving query runs in the reader's order,
	// and no relations are followed.
	if (controller.isMultipleDrivingTables()) {
            XMLHandler graphReader = controller.getGraphReader();
            ArrayList<ExtendedTable> allVertexList = new ArrayList<ExtendedTable>( dbGraph.getVertices());
            int seqNo = -1;
            Map<String,ExtendedTable> vertexMap = new TreeMap<String,ExtendedTable>();
            if (allVertexList.size() != graphReader.getDrivingTables().size()) {
                throw new Exception( "There are " + graphReader.getDrivingTables().size() + " driving tables, but " + allVertexList.size() + " graph vertices");
	    }
            for (ExtendedTable drivingVertex : allVertexList)
                vertexMap.put( drivingVertex.getFullName(), drivingVertex);
            for (String drivingTableName : graphReader.getDrivingTables()) {
                ExtendedTable drivingVertex = vertexMap.get( drivingTableName);
                if (drivingVertex == null) {
                    for (ExtendedTable tbl : allVertexList) {
                        SystemOut.println( "Driving table vertex full name: " + tbl.getFullName());
		    }
                    throw new Exception( "Driving table vertex not found for " + drivingTableName);
		}
                // A missing or empty condition selects all rows. A leading WHERE, in any case and
                // followed by one space, is cut off so the callback receives a bare condition.
                // Example: "where id < 100" becomes "id < 100".
                String whereCondition = graphReader.getQuery( drivingTableName);
                if (whereCondition == null || whereCondition.isEmpty()) {
                    whereCondition = "1 = 1";
		}
                String WHERE_PREFIX = "WHERE ";
                String whereConditionUpper = whereCondition.toUpperCase();
                if ( whereConditionUpper.startsWith( WHERE_PREFIX))
                    whereCondition = whereCondition.substring( WHERE_PREFIX.length());
                drivingTableCallback.function( drivingVertex, whereCondition, utl);
                // seqNo starts at -1 and is pre-incremented, so the driving tables get sequences
                // 0, 1, 2 in reader order.
                collectSeq.add( new CollectSequence( drivingVertex, utl.getCollectTable( drivingVertex), ++seqNo));
            }
            return;
        }

        // Parents phase: counts the visit, records the parent's pseudo query, and runs each edge's
        // stored child-to-parent SQL for this parent. When the parent is the driving table itself,
        // its rows are first pushed with parentArchive. It returns the combined count; zero stops
        // the walk from stacking this parent and leaves its step out of sb.
        ParentsCallback parentsCallback = new ParentsCallback() {
                @Override
                public int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph,
                                    ExtendedTable drivingTable, ExtendedTable currentNode, ExtendedTable parent, int seqNo, 
                                    DBModelInterface utl) throws Exception {
                    controller.pollParent();

                    int tRows = 0;
                    cycleDetector( TraversalMode.PARENTS, parent);
                    SystemOut.println( "*** Parents callback, parent: " + parent.getFullName() + ", currentNode: " + currentNode.getFullName() + ", seqNo=" + seqNo);
                    controller.progressToParent( "Running query on table " + parent.getFullName() + ", a parent of " + currentNode.getFullName());
                    // With a null buffer nothing is written to sb here; the call still logs the
                    // clauses and adds pseudo queries to the parent.
                    printParentQueryInfo( parent, currentNode, dbGraph, null);

                    // Case-insensitive name match. A parent that is the driving table, reached
                    // through a self-reference or a cycle back to it, also gets its rows pushed by
                    // parentArchive.
                    if ( parent.getFullName().equalsIgnoreCase( drivingTable.getFullName())) {
                        tRows = parentArchive( dbGraph, currentNode, parent, seqNo, utl);
                        SystemOut.println( "*** parentArchive returns " + tRows + " rows");
		    }

                    int nRows = executeChildToParentQuery( dbGraph, currentNode, parent, seqNo, utl);
                    SystemOut.println( "*** childToParentQuery returns " + nRows + " rows");
                    
                    
                    // Add the rows pushed by parentArchive
                    nRows = nRows + tRows;

                    // For preview, remove parent that does not return any rows
                    if ( nRows == 0) {
                        // The step text is written only for parents that produced rows, so sb
                        // lists only parents that hold data.
                        SystemOut.println( "In preview, skipping parent " + currentNode.getFullName() + " with no rows");
		    } else {
                        addParent( sb, parent, currentNode, dbGraph);
                        addRows( sb, nRows);
                        addSize( sb, parent, nRows, utl);
		    }

                    controller.finishedToParent();

                    return nRows;
                }
            };

        // Moves the collected driving table rows to the archive once the parents have been collected
        IntermediateArchiveDriverCallback intermediateArchiveDriverCallback = new IntermediateArchiveDriverCallback() {
                @Override
                public int function(ExtendedTable drivingVertex, DBModelInterface utl) throws Exception {
                    controller.pollParent();

                    controller.progressToParent( "Running intermediate query on driving table " + drivingVertex.getFullName());
                    // Moves the driving rows collected so far with archiveDriver. When any rows
                    // moved, the table named by the config's archive-driver setting is truncated
                    // before the children phase. This runs once after the parents phase, even when
                    // no parents were stacked.
                    int driverarchCount1 = utl.archiveDriver( drivingVertex);
                    if ( driverarchCount1 > 0) {
                        SystemOut.println( "*** Immediately updated archive table with " + driverarchCount1 + " rows");
                        utl.truncateTable( config.getArchiveDriver());
		    } else {
                        SystemOut.println( "*** Immediate updated archive table with no rows");
		    }

                    controller.finishedToParent();

                    return driverarchCount1;
                }
            };
        
        
        // Children phase: runs the parent-to-child SQL for one queued edge first and counts the
        // visit afterwards, so a visit that exceeds the cycle limit throws after its rows were
        // collected. Only children with rows get a step and an entry in the delete lists.
        ChildrenCallback childrenCallback = new ChildrenCallback() {
                @Override
                public int function( DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph,
                                     Queue currentItem, int seqNo, int deleteSeqNo, 
                                     DBModelInterface utl) throws Exception {
                    controller.pollParent();

                    controller.progressToParent( "Running query on table " + currentItem.getToTbl().getFullName() + ", a child of " + currentItem.getFromTbl().getFullName());
                    
                    int nRows = executeParentToChildQuery( dbGraph, currentItem, seqNo, deleteSeqNo, utl);
                    cycleDetector( TraversalMode.CHILDREN, currentItem.getToTbl());


                    SystemOut.println( "*** Child callback, child: " + currentItem.getToTbl() + ", parent: " + currentItem.getFromTbl() + ", seqNo=" + seqNo + ", deleteSeqNo=" + deleteSeqNo + ", nRows="+nRows);

                    // For preview, add child only if it has rows
                    if ( nRows == 0) {
                        SystemOut.println( "In preview, skipping child " + currentItem.getToTbl().getFullName() + " with no rows");
		    } else {
                        addChild( sb, currentItem.getToTbl(), currentItem.getFromTbl(), dbGraph);
                        addRows( sb, nRows);
                        addSize( sb, currentItem.getToTbl(), nRows, utl);
		    }

                    controller.finishedToParent();

                    return nRows;
                }
            };

        ParentsOfChildrenCallback parentsOfChildrenCallback = new ParentsOfChildrenCallback() {
                @Override
                public int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, 
                                    ExtendedTable currentNode, ExtendedTable parent, 
                                    int seqNo, DBModelInterface utl) throws Exception {
                    // Parents-of-children phase. Unlike the other phases, the visit is counted
                    // before polling, and the step is written even when the query returns no rows.
                    cycleDetector( TraversalMode.PARENTS_OF_CHILDREN, parent);

                    controller.pollParent();

                    controller.progressToParent( "Running query on table " + parent.getFullName() + ", a parent of " + currentNode.getFullName());

                    int nRows = executeChildToParentQuery( dbGraph, currentNode, parent, seqNo, utl);
                    
                    SystemOut.println( "*** Parents of children callback, parent: " + parent.getFullName() + ", currentNode: " + currentNode.getFullName() + ", seqNo=" + seqNo + ", nRows=" + nRows);
                    addParent( sb, parent, currentNode, dbGraph);
                    addRows( sb, nRows);
                    addSize( sb, parent, nRows, utl);

                    controller.finishedToParent();

                    return nRows;
                }
            };

        // Runs at the end of every walk, whichever phases were configured. It archives the driving
        // table's collected rows and records its collect table with sequence -1 when any rows
        // moved.
        FinalArchiveDriverCallback finalArchiveDriverCallback = new FinalArchiveDriverCallback() {
                @Override
                public int function( ExtendedTable drivingVertex, DBModelInterface utl) throws Exception {
                    controller.pollParent();

                    controller.progressToParent( "Running final query on driving table " + drivingVertex.getFullName());
                    int driverarchCount = utl.archiveDriver( drivingVertex);
                    if ( driverarchCount > 0) {
                        SystemOut.println( "*** Updated archive table with " + driverarchCount + " rows");
                        collectSeq.add( new CollectSequence( drivingVertex, utl.getCollectTable( drivingVertex), -1));
		    } else {
                        SystemOut.println( "*** Updated archive table with no rows");
		    }

                    controller.finishedToParent();

                    return driverarchCount;
		}
            };

        // Starts every archiving walk with a clean detector: the first cycleDetector call seeds
        // the counters, and no earlier children carry over into parents-of-children seeding.
        tmode = TraversalMode.UNINITIALIZED;
        rememberChildren.clear();
        traverseWithCallbacks( drivingTable, drivingTableQuery, dbGraph, utl, drivingTableCallback, parentsCallback, intermediateArchiveDriverCallback, childrenCallback, parentsOfChildrenCallback, finalArchiveDriverCallback);
    
    }

    /**
     * Full names of tables in step order. Index plus one is the step number printed by addStep,
     * and findStep searches this list to tell in which step a neighbour was archived.
     */
    final ArrayList<String> steps = new ArrayList<String>();
    /**
     * Per-walk delete data built by addDrivingTable and addChild: the driving table's name and
     * criteria, and for each child with rows a header, the criteria text and the table object. The
     * three child lists are kept at matching indexes for deleteSteps.
     */
    private StringBuffer drivingTableSB;
    private ArrayList<String> childTables;
    private ArrayList<ExtendedTable> childTableObjects;
    private ArrayList<String> childTableQueries;

    static {
        // Registers this package with SystemOut when the class loads, through a throwaway instance
        // built with the constructor's null-controller branch.
        GraphProcessor g = new GraphProcessor( null);
        SystemOut.registerPackage( g.getClass().getPackage());
    }
	
    /**
     * Returns the 1-based step of the most recent entry matching name, ignoring case, or 0 if
     * there is none. Example: steps [A, B, A] give 3 for "a" and 2 for "B".
     */
    private int findStep(String name) {
        for ( int i=steps.size()-1; i>=0 ; i--)
            {
                if ( name.equalsIgnoreCase( steps.get(i)))
                    return i+1;
            }
        return 0;
    }

    /**
     * The step number is the count of steps so far plus one, so callers write the header before
     * adding the table name to steps.
     */
    private void addStep(StringBuffer sb) {
        if (sb == null) return;
        sb.append("\nStep "+ (steps.size() + 1) +":\n");
    }

    private void addDrivingTable(StringBuffer sb, ExtendedTable drivingTable) {
        if (sb == null) return;
        sb.append("Table name: "+drivingTable.getFullName()+"\n");
    }


    /**
     * Writes the criteria, first stripping one outer pair of parentheses when the clause has
     * exactly one '(' at the start and one ')' at the end. Example: "(F.ID = T.ID)" is printed as
     * "F.ID = T.ID", while "(a) AND (b)" and "((x))" stay unchanged. The end checks run only after
     * both counts equal one, so an empty clause is written as is.
     */
    private void addCriteria(StringBuffer sb, String where) {
        if (sb == null) return;
        int numLeftParen=0, numRightParen=0;
        for ( int i = 0; i < where.length(); i++)
            {
                char c = where.charAt( i);
                if (c == '(') {numLeftParen++;}
                if (c == ')') {numRightParen++;}
            }
        if ( numLeftParen == 1
             && numRightParen == 1
             && where.charAt( 0) == '('
             && where.charAt( where.length()-1) == ')')
            {
                where = where.substring( 1);
                where = where.substring( 0, where.length()-1);
            }
        sb.append("Criteria: WHERE " + where + "\n");
    }
	

    /**
     * Step 0 means the neighbour was never given a step in this walk.
     */
    private void archivedIn(StringBuffer sb, int step) {
        if (sb == null) return;
        sb.append(" (archived in step "+step +")\n");
    }

    private void addParent(StringBuffer sb, ExtendedTable parent, ExtendedTable child) {
        if (sb == null) return;
        sb.append("Table name (T): " + parent.getFullName() +"\n"+"Child name (F): "+child.getFullName());
    }

    private void addChild(StringBuffer sb, ExtendedTable child, ExtendedTable parent) {
        if (sb == null) return;
        sb.append("Table name (F): " + child + "\n" + "Parent name (T): " + parent);
    }

    private void addParentCycle(StringBuffer sb, ExtendedTable parent, ExtendedTable child) {
        if (sb == null) return;
        sb.append("A cycle is encountered for parent " + parent.getFullName() + " and child " + child.getFullName() + "\n");
    }

    private void addChildCycle(StringBuffer sb, ExtendedTable child, ExtendedTable parent) {
        if (sb == null) return;
        sb.append("A cycle is encountered for child " + child.getFullName() + " and parent " + parent.getFullName() +"\n");
    }



    private void addRows(StringBuffer sb, int rows) {
        if (sb == null) return;
        sb.append("Number of rows: "+rows+"\n");
    }


    /**
     * The size text comes from DBImplBase.sizeString, given the table's average row size and the
     * row count. Any failure there is logged, and only the Size line is left out.
     */
    private void addSize( StringBuffer sb, ExtendedTable table, int nRows, DBModelInterface utl) {
        if (sb == null) return;
        try {
            double d = utl.getAverageRowSize( table.getSchema(), table.getName());
            String s = DBImplBase.sizeString( d, nRows);
            sb.append("Size: "+s+"\n");
	} catch ( Exception e) {
            // Ignore: everything still worked
            SystemOut.println( "Could not determine average row size for " + table.getFullName());
            SystemOut.println( "Exception was: " + e.toString());
	}
    }


    /**
     * Writes the driving table's step to sb and starts fresh delete data for this walk. With a
     * null sb nothing happens, so lists from an earlier walk, if any, remain. Adding the name to
     * steps last keeps addStep's numbering right.
     */
    private void addDrivingTable(StringBuffer sb, ExtendedTable drivingTable, String drivingTableQuery) throws Exception {
        if (sb == null) return;
        addStep(sb);
        addDrivingTable(sb, drivingTable);
        addCriteria(sb, drivingTableQuery);

        drivingTableSB = new StringBuffer();
        childTables = new ArrayList<String>();
        childTableQueries = new ArrayList<String>();
        childTableObjects = new ArrayList<ExtendedTable>();
        addDrivingTable(drivingTableSB, drivingTable);
        addCriteria(drivingTableSB, drivingTableQuery);

        steps.add( drivingTable.getFullName());
    }


    private void addParent(StringBuffer sb, ExtendedTable parent, ExtendedTable child, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph) {
        if (sb == null) return;
        // The child's step is looked up before the parent's own step is added, so "archived in"
        // points at the step where the child was collected, for example step 1 for the driving
        // table.
        int s=findStep(child.getFullName());
        addStep(sb);
        addParent(sb, parent, child);
        archivedIn(sb, s);
        printParentQueryInfo(parent, child, dbGraph, sb);
        steps.add( parent.getFullName());
    }


    /**
     * Writes the child's step, pointing back to the step of its parent, and also appends this
     * child to the delete lists in discovery order.
     */
    private void addChild(StringBuffer sb, ExtendedTable child, ExtendedTable parent, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph) {
        if (sb == null) return;
        int s = findStep(parent.getFullName());
        addStep(sb);
        addChild(sb, child, parent);
        archivedIn(sb, s);
        printChildQueryInfo(child, parent, dbGraph, sb);
        steps.add( child.getFullName());

        // Remember the child tables and their criteria for the delete steps
        StringBuffer sb1 = new StringBuffer();
        // The delete data keeps separate copies of the header and the criteria, without step
        // numbers, so deleteSteps can renumber them in reverse order.
        addChild( sb1, child, parent);
        childTables.add( sb1.toString());
        
        childTableObjects.add( child);

        sb1 = new StringBuffer();
        printChildQueryInfo( child, parent, dbGraph, sb1);
        childTableQueries.add( sb1.toString());
    }

    /**
     * Runs the same walk without a database. utl is null and no SQL runs. Callbacks return 1 to
     * let the walk spread, or 0 to stop at a (child, parent) pair already seen in that phase,
     * which is how cycles end. The result lists the archive steps and, when the driving table
     * deletes rows, the delete steps in preview form.
     */
    public final String traverseForScriptPreview(ExtendedTable drivingTable, String drivingTableQuery, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, DBModelInterface srcDB) throws Exception {
        // Check if there is a query on driving table else fail
        if ( drivingTableQuery == null) {
            throw new Exception( "Driving table has no query");
        }

        StringBuffer sb = new StringBuffer();

        steps.clear();
        sb.append("Archive Steps:\n");

        DrivingTableCallback drivingTableCallback = new DrivingTableCallback() {
                @Override
                public int function(ExtendedTable drivingVertex, String drivingTableQuery, 
                                    DBModelInterface utl) throws Exception {
                    // Writes step 1 from the outer drivingTable parameter; returning 1 makes the
                    // walk treat the driving table as having rows.
                    addDrivingTable(sb, drivingTable, drivingTableQuery);
                    return 1;
		}
            };

        // Pairs seen in the parents phase, stored as Queue(child, parent), so getFromTbl is the
        // child here, the reverse of the walk's own queue items.
        ArrayList<Queue> parentNodes = new ArrayList<Queue>();
        ParentsCallback parentsCallback = new ParentsCallback() {
                @Override
                public int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, 
                                    ExtendedTable drivingTable, ExtendedTable child, 
                                    ExtendedTable parent, int seqNo, 
                                    DBModelInterface utl) {
                    addParent( sb, parent, child, dbGraph);

                    // The step is written before the repeat check, so a repeated pair shows its
                    // step followed by a cycle note. The 0 returned stops the walk from stacking
                    // that parent again.
                    for (Queue q: parentNodes) {

                        ExtendedTable child1 = q.getFromTbl();
                        ExtendedTable parent1 = q.getToTbl();
                        if ( child1.getFullName().equalsIgnoreCase( child.getFullName())
			     && parent1.getFullName().equalsIgnoreCase( parent.getFullName())) {
                            addParentCycle( sb, parent, child);
                            return 0;
			}
                    }

                    Queue q = new Queue( child, parent);
                    parentNodes.add( q);

                    return 1;
                }
            };

        // No archive action in a preview.
        IntermediateArchiveDriverCallback intermediateArchiveDriverCallback = new IntermediateArchiveDriverCallback() {
                @Override
                public int function( ExtendedTable drivingVertex, DBModelInterface utl) {
                    return 0;
                }
            };

        // Pairs seen in the children phase, also stored child first. A repeat returns 0, so the
        // walk does not expand that child a second time through the same parent.
        ArrayList<Queue> childNodes = new ArrayList<Queue>();
        ChildrenCallback childrenCallback = new ChildrenCallback() {
                @Override
                public int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, 
                                    Queue currentItem, int seqNo, int deleteSeqNo,
                                    DBModelInterface utl) {
                    ExtendedTable child = currentItem.getToTbl();
                    ExtendedTable parent = currentItem.getFromTbl();

                    addChild( sb, currentItem.getToTbl(), currentItem.getFromTbl(), dbGraph);

                    for (Queue q: childNodes) {

                        ExtendedTable child1 = q.getFromTbl();
                        ExtendedTable parent1 = q.getToTbl();
                        if ( child1.getFullName().equalsIgnoreCase( child.getFullName())
			     && parent1.getFullName().equalsIgnoreCase( parent.getFullName())) {
                            SystemOut.println( "*** A cycle is encountered for child " + child.getFullName() + " and parent " + parent.getFullName());
                            addChildCycle( sb, child, parent);
                            return 0;
			}

                    }

                    Queue q = new Queue( child, parent);
                    childNodes.add( q);

                    return 1;
                }
            };


        // Same repeat check for the parents-of-children phase, with its own list so pairs seen in
        // the parents phase do not stop it.
        ArrayList<Queue> parentOfChildrenNodes = new ArrayList<Queue>();
        ParentsOfChildrenCallback parentsOfChildrenCallback = new ParentsOfChildrenCallback() {
                @Override
                public int function(DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, 
                                    ExtendedTable currentNode, ExtendedTable parent, int seqNo, 
                                    DBModelInterface utl) {
                    ExtendedTable child = currentNode;

                    addParent( sb, parent, child, dbGraph);

                    for (Queue q: parentOfChildrenNodes) {

                        ExtendedTable child1 = q.getFromTbl();
                        ExtendedTable parent1 = q.getToTbl();
                        if ( child1.getFullName().equalsIgnoreCase( child.getFullName())
			     && parent1.getFullName().equalsIgnoreCase( parent.getFullName())) {
                            addParentCycle( sb, parent, child);
                            return 0;
			}
                    }

                    Queue q = new Queue( child, parent);
                    parentOfChildrenNodes.add( q);

                    return 1;
                }
            };

        FinalArchiveDriverCallback finalArchiveDriverCallback = new FinalArchiveDriverCallback() {
                @Override
                public int function(ExtendedTable drivingVertex, DBModelInterface utl) {
                    return 0;
		}
            };

        // A null utl skips collect-table bookkeeping, collectSeq entries and driving-table
        // warnings inside the walk.
        traverseWithCallbacks( drivingTable, drivingTableQuery, dbGraph, null, drivingTableCallback, parentsCallback, intermediateArchiveDriverCallback, childrenCallback, parentsOfChildrenCallback, finalArchiveDriverCallback);
        // Delete steps come from the child lists that addChild filled during this walk, listed in
        // preview mode without row counts.
        if ( drivingTable.isDeleteRows())
            deleteSteps( sb, srcDB, true);

        return sb.toString();
    }



    /**
     * Appends the deleted row count already stored on the table and, when the average row size can
     * be read, the size; returns the count for the caller's total.
     */
    private int addDeletedInfo( StringBuffer sb, DBModelInterface srcDB, ExtendedTable table) {
        int deletedRows = table.getDeletedRowCount();
        sb.append( "Total deleted rows: " + deletedRows + "\n");
        try {
            double avgSz = srcDB.getAverageRowSize( table.getSchema(), table.getName());
            String s = DBImplBase.sizeString( avgSz, deletedRows);
            sb.append( "Total deleted size: " + s + "\n");
	} catch(Exception e) {
            SystemOut.println( "Ignoring failure to get average row size for " + table.getFullName());
	}
        return deletedRows;
    }


    /**
     * Builds delete steps in reverse order of discovery, so the most recently found child comes
     * first and the driving table is always the last step. Outside preview, children with no
     * deleted rows and a child equal to the drivingTable field are skipped without using a step
     * number. The section is appended only if the total deleted rows is positive. Example:
     * children C1, C2, C3 with C2 empty give steps C3, C1 and the driving table as 1, 2, 3.
     */
    public void deleteSteps( StringBuffer sb, DBModelInterface srcDB, boolean previewOnly) {
        StringBuffer sb2 = new StringBuffer();

        sb2.append("\nDelete Steps:\n");
        int deleteStep = 1;
        int deletedRows = 0;

        for ( int i = childTables.size() - 1; i >= 0; i--)
            {
                String childTable = childTables.get( i);
                String query = childTableQueries.get( i);
                ExtendedTable childTableObject = childTableObjects.get( i);
                if ( !previewOnly && childTableObject.getDeletedRowCount() <= 0)
                    {
                        SystemOut.println( "Child table " + childTableObject.getFullName() + " is skipped in delete steps (no deleted rows)");
                        continue;
                    }
                if ( !previewOnly && childTableObject.equals( drivingTable))
                    {
                        SystemOut.println( "Skipping child table that is also driving table");
                        continue;
                    }
                sb2.append("\nStep "+ deleteStep++ +":\n");
                sb2.append( childTable + " (archived)\n");
                sb2.append( query);
                if ( !previewOnly)
                    deletedRows += addDeletedInfo( sb2, srcDB, childTableObject);
            }
        sb2.append("\nStep "+deleteStep+":\n");
        sb2.append( drivingTableSB);
        if ( !previewOnly)
            deletedRows += addDeletedInfo( sb2, srcDB, drivingTable);

        if ( deletedRows > 0 || previewOnly)
            sb.append( sb2);
    }

    /**
     * Shared walk. seqNo counts tables that produced rows and is handed to each callback; the
     * deleteSeqNo field numbers expanded children. The parents phase runs only if config adds
     * parents and the children phase only if it adds children. Parents of children run only inside
     * the children phase. Row counts from the callbacks decide spreading: zero means the table is
     * neither stacked nor expanded.
     */
    @SuppressWarnings( "unchecked")
    public final void traverseWithCallbacks( ExtendedTable drivingTable, String drivingTableQuery, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, DBModelInterface utl, DrivingTableCallback drivingTableCallback, ParentsCallback parentsCallback, IntermediateArchiveDriverCallback intermediateArchiveDriverCallback, ChildrenCallback childrenCallback, ParentsOfChildrenCallback parentsOfChildrenCallback, FinalArchiveDriverCallback finalArchiveDriverCallback) throws Exception {
        int nRows = 0;
        int seqNo = 0;
        Stack<ExtendedTable> stack = new Stack<ExtendedTable>();
        ArrayList<ExtendedTable> visitedParents = new ArrayList<ExtendedTable>();

        // All callbacks receive the graph's own instance of the driving table.
        ExtendedTable drivingVertex = getVertexReference( drivingTable, dbGraph);
        nRows = drivingTableCallback.function( drivingVertex, drivingTableQuery, utl);
        // Marks the driving table's collect table as already filled, so later pushes into it
        // append with executeStatement instead of pushInitialRows.
        if ( utl != null)
            utl.gettempCollectMap().put( utl.getCollectTable( drivingVertex), true);

        setDrivingnRows( nRows);
        SystemOut.println( "Rowcount: " + nRows);
        // With no driving rows the stack stays empty, so the parents phase does nothing and seqNo
        // stays 0. The driving table is still recorded in collectSeq with that seqNo.
        if ( nRows > 0)
            {
                // add to the stack of ExtendedTable..
                stack.add( drivingVertex);
                seqNo++;
            }
        else
            if ( utl != null)
                controller.warningToParent( "The driving table", drivingVertex.getFullName() + " query archives no rows");
        if ( utl != null)
            collectSeq.add( new CollectSequence( drivingVertex, utl.getCollectTable( drivingVertex), seqNo));

	// Parent Table
        if ( config.isAddParents()) {
            SystemOut.println( "\nTraverse from drivingTable to parents");

            // Depth first over predecessors: pop a table, run the callback for each of its
            // parents, and stack the parents that returned rows. Only the current stack is
            // checked, so a parent popped earlier can be stacked again. Repeats end through the
            // callbacks: the cycle limit when archiving, seen pairs in a preview.
            while ( stack.size() > 0) {
                ExtendedTable currentNode = stack.pop();
                //Child = F
                for ( ExtendedTable t : dbGraph.getPredecessors( currentNode)) {
                    ExtendedTable parent = getVertexReference( t, dbGraph);

                    nRows = parentsCallback.function( dbGraph, drivingTable, currentNode, parent, seqNo, utl);

                    SystemOut.println( "Parent " + parent.getFullName() + ", nRows=" + nRows);
                    if ( nRows < 1) {
                        continue;
		    }
                    if ( stack.contains( parent)) {
                        SystemOut.println( "Parent " + parent.getFullName() + " already in the stack");
                        continue;
                    }

                    SystemOut.println( "Adding parent " + parent.getFullName() + " to the stack");
                    stack.push( parent);
                    // seqNo advances once per stacked parent. visitedParents keeps each stacked
                    // parent once so the later parents-of-children phase does not start from it.
                    seqNo++;
                    if ( !visitedParents.contains( parent)) {
                        visitedParents.add( parent);
		    }
                }
                printStack(stack);
            }
            
            
            // Runs even when no parents were stacked, but only if the parents phase is configured.
            intermediateArchiveDriverCallback.function( drivingVertex, utl);
        }  else
            SystemOut.println( "\nSkipping traversal of parents");

        // Child Traversal
        if ( config.isAddChildren()) {
            SystemOut.println( "\nTraversal from drivingTable to children\n");

            ArrayList<Queue> queue = new ArrayList<Queue>();


            Stack<ExtendedTable> children = new Stack<ExtendedTable>();
            ExtendedTable vertexDriver = getVertexReference( drivingTable, dbGraph);
            // Breadth-first queue of (from, to) edges; the first item has no from table and stands
            // for the driving table itself.
            queue.add( new Queue( null, vertexDriver));
            // Start with the driving table in the children stack
            children.add( getVertexReference( drivingTable, dbGraph));

            while ( queue.size() > 0) {
                printQueue( queue);
                // Take the next item from the front of the queue (breadth first)
                Queue currentItem = queue.remove( 0);
                ExtendedTable childTable = currentItem.getToTbl();
                // Child edge. A child whose table keeps its rows is pushed with delete sequence -1
                // instead of the current counter.
                if ( currentItem.getFromTbl() != null) {
                    int conditionalDeleteSeqNo = deleteSeqNo;
                    if ( !isDeleteRows( childTable))
                        {
                            SystemOut.println( "As per the configuration, NOT deleting rows from child table "
                                               + childTable.getFullName() + " of parent "
                                               + currentItem.getFromTbl().getFullName());
                            conditionalDeleteSeqNo = -1;
                        }
                    nRows = childrenCallback.function( dbGraph, currentItem, seqNo, conditionalDeleteSeqNo, utl);

                }
                else
                    {
                        // The first queue item is the driving table itself
                        nRows = getDrivingnRows();
                        // Driving-table item: the stored row count is reused instead of
                        // re-querying, and seqNo and deleteSeqNo are decremented so the increments
                        // at the loop end cancel out. The table is removed from children here and
                        // re-added below only if it has rows. With no driving rows the loop
                        // continues before those increments, the queue is empty and both counters
                        // stay one lower.
                        children.remove( getVertexReference( drivingTable, dbGraph));
                        seqNo--;
                        deleteSeqNo--;
                    }

                SystemOut.println( "Child " + currentItem.getToTbl() + ", nRows=" + nRows);
                // A child without rows is neither recorded nor expanded, and the sequence counters
                // do not move.
                if ( nRows < 1) {
                    continue;
		}
                if ( children.contains( currentItem.getToTbl())) {
                    SystemOut.println( "Child " + currentItem.getToTbl() + " already in the queue");
		} else {
                    SystemOut.println( "Adding child " + currentItem.getToTbl() + " to the queue");
                    children.add( currentItem.getToTbl());
		}
                // Tables marked ancestor-only by cleanUpGraph (parentFlag 1, childFlag -1) are
                // recorded as children but not expanded, and they use no sequence numbers. The
                // from-table test means the driving table is always expanded.
                if (null != currentItem.getFromTbl()
                    && currentItem.getToTbl().getParentFlag() == 1
                    && currentItem.getToTbl().getChildFlag() == -1)
                    {
                        SystemOut.println( "Skipping successors check for child "
                                           + currentItem.getToTbl() + " and parent " + currentItem.getFromTbl());
                        continue;
                    }

                // Adds successor of child irrespective of successors present in parent stack
                for ( ExtendedTable t : dbGraph.getSuccessors( currentItem.getToTbl())) {
                    ExtendedTable neighbor = getVertexReference( t, dbGraph);

                    SystemOut.println( "Adding child " + neighbor.getFullName() + " of " + currentItem.getToTbl().getFullName() + " to the queue");
                    queue.add( new Queue( currentItem.getToTbl(), neighbor));
                }
                // Successors are queued without a visited check, so a table reachable by several
                // paths is queried once per queued path. Only expanded children advance seqNo and
                // deleteSeqNo.
                seqNo++;
                deleteSeqNo++;
            }
            SystemOut.println( "Done children traversal");
            printStack(children);

            // The children set becomes the start of the parents-of-children phase, after removing
            // tables already stacked in the parents phase.
            ArrayList<ExtendedTable> childrenList = new ArrayList<ExtendedTable>( children);
           
            // Tables already handled as parents are not traversed again
            childrenList.removeAll( visitedParents);
            Stack<ExtendedTable> childrenStack = new Stack<ExtendedTable>();
            childrenStack.addAll( childrenList);
            
            if ( config.isAddParentsOfChildren()) {
                SystemOut.println( "\nTraversal from children to parents\n");
                // Same depth-first pattern as the parents phase, starting from the last table in
                // the children list. A parent with rows advances seqNo even when it is already on
                // the stack and so is not pushed again.
                while ( childrenStack.size() > 0) {
                    ExtendedTable currentNode = childrenStack.pop();
                    //Child = F
                    for ( ExtendedTable t : dbGraph.getPredecessors( currentNode)) {
                        ExtendedTable parent = getVertexReference( t, dbGraph);
                        SystemOut.println( "Checking " + parent.getFullName() + " to the stack");
                        nRows = parentsOfChildrenCallback.function( dbGraph, currentNode, parent, seqNo, utl);
                        if ( nRows > 0) {
                            SystemOut.println( "Adding " + parent.getFullName() + " to the stack");
                            if ( !childrenStack.contains( parent)) {
                                childrenStack.push( parent);
			    }
                            seqNo++;
			}
                    }
                    printStack( childrenStack);
		}
            } else {
                SystemOut.println( "\nSkipping traversal of children to parents\n");
	    }
            
        } else {
            SystemOut.println( "\nSkipping traversal of children\n");
	}
        finalArchiveDriverCallback.function( drivingVertex, utl);


    }

    /**
     * Recursive depth-first walk over predecessors. stack holds the current path, with the table
     * being expanded on top. The callback sees each parent with that path and returns whether to
     * descend. Callers here return false for tables already on the path, which ends cycles.
     * Because the path is popped after each branch, a shared ancestor is visited once per path
     * that reaches it.
     */
    protected void traverseParents( ExtendedTable table, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, Stack<ExtendedTable> stack, GraphRecursionCallback callback) {
        ExtendedTable vertex = getVertexReference( table, dbGraph);

        for ( int i = 0; i < stack.size(); i++)
            {
                ExtendedTable t = stack.get( i);
                SystemOut.println( "Parents stack sub " + i
                                   + " element " + t.getFullName());
            }
        //Child = F
        for ( ExtendedTable t : dbGraph.getPredecessors( vertex)) {
            ExtendedTable parent = getVertexReference( t, dbGraph);
            SystemOut.println( "Parent: " + parent.getFullName() + ", at level " + stack.size());
            // Run the callback for this neighbor and see if we want to
            // push again and recurse to it.
            if ( !callback.function( parent, dbGraph, stack))
                {
                    SystemOut.println( "Parents recursion stopped for " + parent.getFullName() + " at level " + stack.size());
                    continue;
                }
            // Pushing before recursing and popping afterwards makes the stack exactly the path
            // again for the next parent.
            stack.push( parent);
            traverseParents( parent, dbGraph, stack, callback);
            stack.pop();
        }
    }

    /**
     * Like traverseParents over successors, but the callback runs for every direct child before
     * any recursion, so all children of a table are reported before its grandchildren. The results
     * are kept in a parallel list and replayed in the same order.
     */
    protected void traverseChildren( ExtendedTable table, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, Stack<ExtendedTable> stack, GraphRecursionCallback callback) {
        ExtendedTable vertex = getVertexReference( table, dbGraph);

        for ( int i = 0; i < stack.size(); i++)
            {
                ExtendedTable t = stack.get( i);
                SystemOut.println( "Parents stack sub " + i + " element " + t.getFullName());
            }

        ArrayList<ExtendedTable> children = new ArrayList<ExtendedTable>();
        ArrayList<Boolean> callbackReturns = new ArrayList<Boolean>();
        //Child = F
        for ( ExtendedTable t : dbGraph.getSuccessors( vertex)) {
            ExtendedTable child = getVertexReference( t, dbGraph);

            children.add( child);
            SystemOut.println( "Child: " + child.getFullName() + ", at level " + stack.size());

            // Run the callback for this neighbor.
            boolean bret = callback.function( child, dbGraph, stack);

            callbackReturns.add( new Boolean( bret));
        }

        for ( int i = 0; i < children.size(); i++)
            {
                ExtendedTable child = children.get( i);
                Boolean bret = callbackReturns.get( i);

                if ( bret)
                    {
                        stack.push( child);
                        SystemOut.println( "Recursing to child " + child.getFullName() + " at level " + stack.size());
                        traverseChildren( child, dbGraph, stack, callback);

                        SystemOut.println( "Returned from recursing to child " + child.getFullName() + " at level " + stack.size());
                        stack.pop();
                    }
                else 
                    SystemOut.println( "Children recursion stopped for " + child.getFullName() + " at level " + stack.size());
            }
    }

    /**
     * Strips the first and last characters, expected to be the outer parentheses, then qualifies
     * the aliases: "T." gets the parent's full name and "F." the child's. Example with parent S.P
     * and child S.C: "(T.ID = F.P_ID)" becomes "S.P(T).ID = S.C(F).P_ID". The query must have at
     * least two characters.
     */
    protected String computePseudoQuery( String query, ExtendedTable child, ExtendedTable parent) {
        String noParens = query.substring( 1).substring( 0, query.length() - 2);
        String replaced1 = noParens.replace( "T.", parent.getFullName() + "(T).");
        String replaced2 = replaced1.replace( "F.", child.getFullName() + "(F).");
        return replaced2;
    }

    /**
     * For every edge from parent to child, builds the child-to-parent clause with DBImplBase, logs
     * it, and stores its pseudo form on the parent. It writes the raw clause as criteria to
     * sbSteps, which is skipped when sbSteps is null.
     */
    protected void printParentQueryInfo( ExtendedTable parent, ExtendedTable child, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, StringBuffer sbSteps) {
        // Edges between parent and child
        for ( TableRelation tr : dbGraph.findEdgeSet( parent, child))
            {
                StringBuffer sb = new StringBuffer();
                DBImplBase.computeWhereClauseChildToParent( sb, tr, config);
                String query = sb.toString();

                String fkName = tr.getName(); 
                SystemOut.println("childToParent FK Name: " + fkName + ", query: " + query);
                
                String pseudoQuery = computePseudoQuery( query, child, parent);
                // Setting query on parent table
                parent.addPseudoQuery( "WHERE " + pseudoQuery);
                addCriteria( sbSteps, query);
            }
    }

    /**
     * Mirror of printParentQueryInfo for the parent-to-child clause, built with aliases T and F,
     * which computePseudoQuery maps to the parent and the child; the pseudo query is stored on the
     * child.
     */
    protected void printChildQueryInfo( ExtendedTable child, ExtendedTable parent, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, StringBuffer sbSteps) {
        for ( TableRelation tr : dbGraph.findEdgeSet( parent, child))
            {
                StringBuffer sb = new StringBuffer();
                DBImplBase.computeWhereClauseParentToChild( sb, tr, config, "T", "F");
                String query = sb.toString();
                String fkName = tr.getName(); 
                // parent to child relation name and query

                SystemOut.println("parentToChild FK Name: " + fkName + ", query: " + query);
                String pseudoQuery = computePseudoQuery( query, child, parent);
                // Setting query on child table
                child.addPseudoQuery( "WHERE " + pseudoQuery);
                addCriteria( sbSteps, query);
            }
    }
    
    /**
     * Logs a preview through recursion instead of the callback walk. It covers the parents of the
     * driving table along every path, then all descendants, then the parents of each distinct
     * descendant other than the driving table. No SQL runs and nothing is returned; the effects
     * are the log and the pseudo queries added to tables. Each callback stops at a table already
     * on the current path.
     */
    @SuppressWarnings( "unchecked")
    public final void traverseForScriptPreviewUsingRecursion( ExtendedTable drivingTable, String drivingTableQuery, DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph) {

        Stack<ExtendedTable> stack = new Stack<ExtendedTable>();

        ExtendedTable drivingVertex = getVertexReference( drivingTable, dbGraph);
        SystemOut.println( "\nPreview begins at driving table: " + drivingVertex.getFullName() + ", and query: " + drivingTableQuery);
        SystemOut.println( "\nParents traversal begins");
        stack.push( drivingVertex);
	GraphRecursionCallback parentsCallback = new GraphRecursionCallback() {
                @Override
                public boolean function( ExtendedTable parent,
                                         DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph,
                                         Stack<ExtendedTable> stack) {
                    boolean bret = stack.contains( parent);
                    // The top of the path is the table whose parent is being reported, so the
                    // clause is built for that pair before deciding whether to descend.
                    ExtendedTable child = stack.get( stack.size() - 1);
                    printParentQueryInfo( parent, child, dbGraph, null);
                    return !bret;
		}
            };
        traverseParents( drivingVertex, dbGraph, stack, parentsCallback);

        SystemOut.println( "\nChildren traversal begins");
        // Put children in a list
        ArrayList<ExtendedTable> listOfChildren = new ArrayList<ExtendedTable>();
	GraphRecursionCallback childrenCallback = new GraphRecursionCallback() {
                @Override
                public boolean function( ExtendedTable child,
                                         DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph,
                                         Stack<ExtendedTable> stack) {
                    boolean bret = stack.contains( child);

                    // Descendants are collected once each, in discovery order, skipping the
                    // driving table by case-insensitive name and any table already on the path.
                    if ( !bret
                         && !listOfChildren.contains( child)
                         && !child.getFullName().equalsIgnoreCase( drivingTable.getFullName()))
                        listOfChildren.add( child);
                    ExtendedTable parent = stack.get( stack.size() - 1);
                    printChildQueryInfo( child, parent, dbGraph, null);
                    return !bret;
		}
            };
        traverseChildren( drivingVertex, dbGraph, stack, childrenCallback);

        for (ExtendedTable child : listOfChildren) {
            SystemOut.println( "\nParents of child " + child.getFullName() + " traversal begins");
            GraphRecursionCallback parentsOfChildCallback = new GraphRecursionCallback() {
                    @Override
                    public boolean function( ExtendedTable parent,
                                             DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph,
                                             Stack<ExtendedTable> stack) {
                        boolean bret = stack.contains( parent);
                        ExtendedTable child = stack.get( stack.size() - 1);
                        printParentQueryInfo( parent, child, dbGraph, null);
                        return !bret;
		    }
		};
            
            // Push child and traverse its parents
            Stack<ExtendedTable> stack1 = new Stack<ExtendedTable>();
            stack1.push( child);
            traverseParents( child, dbGraph, stack1, parentsOfChildCallback);
        }
    }

    
    /**
     * Called when the driving table shows up as a parent. For each non-ignored edge from parent to
     * child it runs the archive-pusher SQL with delete sequence -1 and sums the rows. Rows
     * arriving trigger the same collect-table index check as elsewhere, here on the child's
     * collect table.
     */
    private int parentArchive( DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, ExtendedTable child, ExtendedTable parent, int seqNo, DBModelInterface utl) throws Exception {
        int nRows = 0;
        for ( TableRelation tr : dbGraph.findEdgeSet( parent, child))
            {
                // The SQL is fetched before the ignore check, so getArchivePusher is called for
                // ignored edges too.
                String sql = utl.getArchivePusher( tr);
                // Skip ignored edges
                if ( tr.isIgnored()) {
                    SystemOut.println( "Ignoring archive pusher for: " + tr);
                    continue;
		}
                SystemOut.println( "archive pusher: " + sql);
                int uRows = utl.executeStatement( sql, -1);
                nRows += uRows;
                // check if  at least one row is inserted to create index
                if (uRows > 0) {
                    String collectTbl = utl.getCollectTable( child);
                    if ( !controller.isCreateIndexImmediately()
                         && !utl.getClidxTbl().contains( "idx_" + collectTbl)) {
                        utl.createIndex( collectTbl, child);
		    }
		}
                SystemOut.println( "Parent push " + uRows + " row(s) to driver");
            }
        return nRows;
    }
    
    /**
     * Prints from the top of the stack down.
     */
    private void printStack(Stack<ExtendedTable>  visitedVertices) {
        SystemOut.println( "--------------");
        SystemOut.println( "Stack:");
        SystemOut.println( "--------------");
        for( int i = visitedVertices.size()- 1; i >= 0; i--) {
            SystemOut.println( visitedVertices.get( i).getFullName()); 
	}
    }

    /**
     * Runs the stored child-to-parent SQL of every non-ignored edge from parent to child and
     * returns the summed rows. While the collect map marks the parent's collect table as not yet
     * filled, the push goes through pushInitialRows; after that it goes through executeStatement,
     * both with delete sequence -1. Each edge that yields rows adds them to the relation's tally
     * with seqNo and logs the parent's collect table in collectSeq.
     */
    private int executeChildToParentQuery( DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, ExtendedTable child, ExtendedTable parent, int seqNo, DBModelInterface utl) throws Exception {
        int nRows = 0;
        SystemOut.println( "childToParentQuery : <child " + child.getFullName() + ", parent " + parent.getFullName() + ">");
        for ( TableRelation tr : dbGraph.findEdgeSet( parent, child)) {
            // ignoring the edge if it is marked as ignored
            if ( tr.isIgnored()) {
                SystemOut.println( "Ignoring child to parent query for: " + tr);
                continue;
            }
            
            int tRows = 0;
            // pushInitialRows for first insert to collect table, else executeStatement for parent push
            Boolean inserted = utl.gettempCollectMap().get( utl.getCollectTable( parent));
            // The comparison unboxes the map value, so the collect map must already hold an entry
            // for the parent's collect table.
            if ( inserted == false)
                {
                    // Set true for the given collect table
                    String collectTbl = utl.getCollectTable( parent);
                    // The table is marked before pushing, so even an empty first push makes later
                    // pushes append through executeStatement.
                    utl.gettempCollectMap().put( collectTbl, true);
                    SystemOut.println( "not inserted, parent " + parent + ", collect " + collectTbl);

                    tRows = utl.pushInitialRows( tr.getChildToParentQuery(), parent, -1);
                    if ( !controller.isCreateIndexImmediately()
                         && !utl.getClidxTbl().contains( "idx_" + collectTbl))
                        utl.createIndex( collectTbl, parent);
                }
            else {
                SystemOut.println( "inserted, parent " + parent);
                // For second inserts to collect table, no truncate rows
                tRows = utl.executeStatement( tr.getChildToParentQuery(), -1);
            }
            
            SystemOut.println( "Rowcount: " + tRows);
            nRows += tRows;
            if ( tRows > 0) {
                tr.addnRows( tRows);
                tr.addSeqNo( seqNo);
                collectSeq.add( new CollectSequence( parent, utl.getCollectTable( parent), -1));
		}
        }
        return nRows;
    }
    
    /**
     * Child-side counterpart of executeChildToParentQuery. It runs each non-ignored edge's
     * parent-to-child SQL for the child's collect table with the given delete sequence, which is
     * also stored in the CollectSequence entry, and returns the summed rows. The index check runs
     * after the first push and again after any push with rows, guarded by the same name test.
     */
    private int executeParentToChildQuery( DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, Queue currentItem, int seqNo, int deleteSeqNoArg, DBModelInterface utl) throws Exception {
        int nRows = 0;
        ExtendedTable parentTable = currentItem.getFromTbl();
        ExtendedTable childTable = currentItem.getToTbl();
        SystemOut.println( "parentToChildQuery : <parent " + parentTable.getFullName() + ", child " + childTable.getFullName() + ">");

        for ( TableRelation tr : dbGraph.findEdgeSet( parentTable, childTable)) {
            if ( tr.isIgnored()) {
                SystemOut.println( "Ignoring parent to child query for: " + tr);
                continue;
            }
            
            int tRows = 0;
            // pushInitialRows for first insert to collect table, else executeStatement for child push
            Boolean inserted = utl.gettempCollectMap().get( utl.getCollectTable( childTable));
            // As on the parent side, the collect map must already hold an entry for the child's
            // collect table, since the Boolean is unboxed here.
            if ( inserted == false)
                {
                    // Set true for the given collect table
                    String collectTbl = utl.getCollectTable( childTable);
                    utl.gettempCollectMap().put( collectTbl,true);
                    SystemOut.println( "not inserted, child " + childTable + ", collect " + collectTbl + ", seqNo " +
                                       deleteSeqNoArg);

                    tRows = utl.pushInitialRows( tr.getParentToChildQuery(), childTable, deleteSeqNoArg);
                    if ( !controller.isCreateIndexImmediately()
                         && !utl.getClidxTbl().contains( "idx_" + collectTbl))
                        utl.createIndex( collectTbl, childTable);
                }
            else {
                SystemOut.println( "inserted, child " + childTable + ", seqNo " + deleteSeqNoArg);
                // For second inserts to collect table, no truncate rows
                tRows = utl.executeStatement( tr.getParentToChildQuery(), deleteSeqNoArg);
            }
            
            SystemOut.println( "Rowcount: " + tRows);
            nRows += tRows;
            // check if  at least one row is inserted to create index
            if ( tRows > 0) {
                String collectTbl = utl.getCollectTable( childTable);
                if ( !controller.isCreateIndexImmediately()
                     && !utl.getClidxTbl().contains( "idx_" + collectTbl))
                    utl.createIndex( collectTbl, childTable);

                tr.addnRows( tRows);
                tr.addSeqNo( seqNo);
				
                collectSeq.add( new CollectSequence( childTable, utl.getCollectTable( childTable), deleteSeqNoArg));
		}
        }
        return nRows;

    }


    // Setting two queries as attributes of each edge
    public void setQueries( DirectedSparseMultigraph<ExtendedTable, TableRelation> dbGraph, DBModelInterface utl) throws Exception {
        // Iterates the graph's own edges, so getEdgeReference returns the same edge. Both SQL
        // strings are fetched from utl per edge and stored there for the executors.
        for ( TableRelation edge : dbGraph.getEdges()) {
            TableRelation edgeReference = getEdgeReference( edge, dbGraph);
            edgeReference.setParentToChildQuery( utl.getPusherParentToChild( edgeReference));
            edgeReference.setChildToParentQuery( utl.getPusherChildToParent( edgeReference));
        }
	
    }

    /**
     * Driving-table items have no from table and print as null.
     */
    private void printQueue(ArrayList<Queue> queue) {
        SystemOut.println( "\n----------------------------------------");
        for( Queue q: queue) {
            if ( null != q.getFromTbl())
                SystemOut.println( q.getFromTbl().getFullName() + " " + q.getToTbl().getFullName());
            else
                SystemOut.println( null+" " + q.getToTbl().getFullName());
        }
        SystemOut.println( "----------------------------------------\n");
    }

    //Locally setting the value of CollectSequence
    public void setCollectSeq( ArrayList<CollectSequence> seq) {
        // Replaces the list by reference, so later traversal entries go into the caller's list.
        collectSeq = seq;
    }

}
