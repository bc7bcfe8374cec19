/*
 * Produces an HTML tooltip for a graph vertex. The tooltip is a bordered table with the vertex
 * name, its collect table from the DBModelInterface, and that table's archived and deleted row
 * counts. The driving table named by the GraphProcessor gets one more row with its driver row
 * count.
 */
package graphtraversal;

import dao.DBModelInterface;

import java.util.ArrayList;

import org.apache.commons.collections15.Transformer;

public class VertexLabeller<V> implements Transformer<V,String >
{

	private DBModelInterface utl;
	private GraphProcessor graphOper;

	public VertexLabeller(DBModelInterface utl, GraphProcessor graphoper)
	{
	    this.utl = utl;
		this.graphOper = graphoper;
	}

	@Override
	public final String transform(V v)
	{
		StringBuilder toolTipString = new StringBuilder();
		// The collect table's row-count list needs at least two entries: index 0 archived, index 1
		// deleted.
		String collectTbl = utl.getCollectMap().get(v);
		ArrayList<Integer> collectRowCounts = utl.getCollectRowCounts(collectTbl);
		toolTipString.append("<html>")
				.append("<table border = '1'>")
				.append("<tr>").append("<td>").append("Node").append("</td>")
				.append("<td>").append(v.toString()).append("</td>")
				.append("</tr>")
				.append("<tr>").append("<td>").append("Collect Table").append("</td>")
				.append("<td>").append(collectTbl).append("</td>")
				.append("</tr>")
				.append("<tr>").append("<td>").append("Archived").append("</td>")
				.append("<td>").append(collectRowCounts.get(0)).append("</td>")
				.append("</tr>")
				.append("<tr>").append("<td>").append("Deleted").append("</td>")
				.append("<td>").append(collectRowCounts.get(1)).append("</td>")
				.append("</tr>");

		// The match ignores case and compares the vertex's toString with the driving table's full
		// name.
		if( v.toString().equalsIgnoreCase(graphOper.getDrivingTable().getFullName()))
		{
			toolTipString.append("<tr>").append("<td>").append("Driver count").append("</td>")
					.append("<td>").append(graphOper.getDrivingnRows()).append("</td>")
			.append("</tr>");
		}
		// The closing tags come after the optional row, so that row stays inside the table.
		toolTipString.append("</table>")
				.append("</html>");
		return toolTipString.toString();
	}

}
