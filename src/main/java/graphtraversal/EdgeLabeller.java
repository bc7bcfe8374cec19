package graphtraversal;

import dao.DBModelInterface;

import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * Builds an HTML table for an edge tooltip with the foreign key, the parent and child tables and
 * their collect tables, the column pairs, and the rows and sequence numbers collected over it,
 * plus the row count of the driving table for its edges. The edge counterpart of VertexLabeller.
 */
public class EdgeLabeller<E> implements Transformer<E, String>
{

	private DBModelInterface utl;
	private GraphProcessor graphOper;

	public EdgeLabeller(DBModelInterface utl, GraphProcessor graphoper)
	{
		this.utl = utl;
		this.graphOper = graphoper;
	}

	private static void addRow(StringBuilder sb, String label, Object value)
	{
		sb.append("<tr>").append("<td>").append(label).append("</td>")
				.append("<td>").append(value).append("</td>")
				.append("</tr>");
	}

	@Override
	public final String transform(E e)
	{
		TableRelation tr = (TableRelation) e;
		// Collect map keys are tables, which are equal by full name.
		Map<ExtendedTable, String> collectMap = utl.getCollectMap();
		ExtendedTable parent = new ExtendedTable(tr.getPkTableSchema(), tr.getPkTableName());
		ExtendedTable child = new ExtendedTable(tr.getFkTableSchema(), tr.getFkTableName());
		StringBuilder toolTipString = new StringBuilder();
		toolTipString.append("<html>")
				.append("<table border = '1'>");
		addRow(toolTipString, "Foreign Key", tr.getName());
		addRow(toolTipString, "Parent", parent.getFullName());
		addRow(toolTipString, "Parent Collect Table", collectMap.get(parent));
		addRow(toolTipString, "Child", child.getFullName());
		addRow(toolTipString, "Child Collect Table", collectMap.get(child));
		for (Map.Entry<String, String> ref : tr.getRefList()) {
			// Ref list entries are (child column, parent column)
			addRow(toolTipString, "Columns", ref.getKey() + " = " + ref.getValue());
		}
		addRow(toolTipString, "Rows", tr.getnRows());
		addRow(toolTipString, "Sequence Numbers", tr.getSeqNo());
		if (child.equals(graphOper.getDrivingTable()) || parent.equals(graphOper.getDrivingTable()))
		{
			addRow(toolTipString, "Driver count", graphOper.getDrivingnRows());
		}
		toolTipString.append("</table>")
				.append("</html>");
		return toolTipString.toString();
	}

}
