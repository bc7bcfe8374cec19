package telnerex.cte.component.table;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.jidesoft.grid.JideTable;

/**
 * A panel showing a tree table (rows such as telnerex.cte.tree.TreeTableRow) in a scroll pane.
 */
public class TreeTablePanel extends JPanel {

	private final JideTable treeTable;

	public TreeTablePanel(JideTable treeTable) {
		super(new BorderLayout());
		this.treeTable = treeTable;
		add(new JScrollPane(treeTable), BorderLayout.CENTER);
	}

	public JideTable getTreeTable() {
		return treeTable;
	}
}
