package archive;

import dao.DBModelInterface;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.TableRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import utilities.GraphConstants;

/**
 * Base class.
 * Given a directed graph, it creates collect_table names, etc.
 * It does not do any create, insert, etc with respect to Collect_Table_ID_Map
 */
public class CollectManagerBase {
    protected GraphProcessor graphOper;
    protected DBModelInterface srcDB;

    public CollectManagerBase(GraphProcessor graphOper, DBModelInterface srcDB) {
        this.graphOper = graphOper;
        this.srcDB = srcDB;
    }

    /**
     * create a mapping from table in graph to collect table name
     **/
    public Map<ExtendedTable, String> createCollectMap(
    DirectedSparseMultigraph<ExtendedTable,TableRelation> cleanGraph)
    throws Exception{

        Map<ExtendedTable, String> collectMap = new HashMap<ExtendedTable, String>();
        // Collect table names are COLLECTTBL plus the 1-based position in sorted order, so three
        // vertices get suffixes 1, 2 and 3. A new table that sorts earlier renumbers every table
        // after it.
        int count = 1;
        
        /*
         * To create a reproducible archive order for the same graph every time, we sort the vertices
         * of the graph based on their full name.
         */
        final ArrayList<ExtendedTable> vertexList = new ArrayList<ExtendedTable>(cleanGraph.getVertices());
        Collections.sort(vertexList, new Comparator<ExtendedTable>() {
			public int compare(ExtendedTable first, ExtendedTable second)
			{
				// Names differing only in case compare equal. Because the sort is stable, their
				// order then follows the graph's vertex iteration order.
				return (first.getFullName()).compareToIgnoreCase(second.getFullName());
			}
		});
        for (ExtendedTable vertex : vertexList) {
            collectMap.put(vertex, GraphConstants.COLLECTTBL + Integer.toString(count++));
        }
        return collectMap;
    }
}
