/*
 * Checks the tri-state selection of CommNetBrowseBaseNode trees in an EntityTree, and the
 * TreeUtils helpers that turn paths into strings and back. states() reads getTriState for each
 * node. The expected values show 2 for a node whose whole subtree is selected, 1 for a partial
 * selection and 0 after deselecting; b, never touched, stays -1.
 */
package telnerex.cte.component.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class EntityTreeTest
{
	static int[] states(CommNetBrowseBaseNode... nodes)
	{
		int[] states = new int[nodes.length];
		for (int i = 0; i < nodes.length; i++) states[i] = nodes[i].getTriState();
		return states;
	}

	@Test
	void selectingAParentSelectsItsChildrenAndTreeUtilsFindsNodesByPath() throws Exception
	{
		CommNetBrowseBaseNode root = new CommNetBrowseBaseNode(0, "Root");
		CommNetBrowseBaseNode a = new CommNetBrowseBaseNode(1, "A");
		CommNetBrowseBaseNode a1 = new CommNetBrowseBaseNode(11, "A1");
		CommNetBrowseBaseNode a2 = new CommNetBrowseBaseNode(12, "A2");
		CommNetBrowseBaseNode b = new CommNetBrowseBaseNode(2, "B");
		root.addChild(a);
		root.addChild(b);
		a.addChild(a1);
		a.addChild(a2);
		List<CommNetBrowseBaseNode> told = new ArrayList<>();
		// told collects what EntityTree passes to its third argument; selecting a passes only the
		// root.
		EntityTree tree = get(() -> new EntityTree(root, true, told::add));

		run(() -> tree.setSelection(a));
		// Selecting a makes a and both of its children full (2). Root is partial (1) because b is
		// not selected.
		assertArrayEquals(new int[] {1, 2, 2, 2, -1}, states(root, a, a1, a2, b));
		assertEquals(List.of(root), told);

		run(() -> tree.setSelection(a1));
		// Selecting the already selected a1 again toggles it off, so a drops to partial while a2
		// stays full.
		assertArrayEquals(new int[] {1, 1, 0, 2}, states(root, a, a1, a2));

		assertSame(a2, TreeUtils.getTreePath(root, "Root\\A\\A2").getLastPathComponent());
		// When the last name has no match, the path stops at the deepest node found, here A.
		assertSame(a, TreeUtils.getTreePath(root, "Root\\A\\X").getLastPathComponent());
		// Names along the path are joined with backslashes, starting at the root.
		assertEquals("Root\\A\\A2", TreeUtils.getStringPath(new TreePath(a2.getPath())));
	}

	@Test
	void reloadedChildrenAreCountedAfresh()
	{
		CommNetBrowseBaseNode root = new CommNetBrowseBaseNode(0, "Root");
		CommNetBrowseBaseNode a = new CommNetBrowseBaseNode(1, "A");
		CommNetBrowseBaseNode a1 = new CommNetBrowseBaseNode(11, "A1");
		CommNetBrowseBaseNode a2 = new CommNetBrowseBaseNode(12, "A2");
		root.addChild(a);
		a.addChild(a1);
		a.addChild(a2);
		// a1 is selected before its siblings are removed, to show that the old selection is not
		// carried over.
		a1.toggleSelection();
		a.removeAllChildren();
		CommNetBrowseBaseNode a3 = new CommNetBrowseBaseNode(13, "A3");
		a.addChild(a3);
		// a3 takes a's current state before it is toggled.
		a3.applyStateFromParent(a);
		a3.toggleSelection();
		// After the reload only a3 counts, so selecting it makes a and root full even though a1
		// had been selected.
		assertArrayEquals(new int[] {2, 2, 2}, states(root, a, a3));
		a3.toggleSelection();
		// Deselecting a3 brings the whole chain back to 0.
		assertArrayEquals(new int[] {0, 0, 0}, states(root, a, a3));
	}
}
