// Stand-in for JIDE's tree helper (com.jidesoft.tree.TreeUtils, commercial, not served), written from
// its caller (telnerex.cte.component.tree.TreeUtils.expandPath). Plain JTree calls.
package com.jidesoft.tree;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils {

    private TreeUtils() {
    }

    /**
     * Expands (or with expand false collapses) the node at path and every node below it, deepest
     * first, so each parent is opened last.
     */
    public static void expandAll(JTree tree, TreePath path, boolean expand) {
        Enumeration<? extends TreeNode> children = ((TreeNode) path.getLastPathComponent()).children();
        while (children.hasMoreElements()) {
            expandAll(tree, path.pathByAddingChild(children.nextElement()), expand);
        }
        if (expand) {
            tree.expandPath(path);
        } else {
            tree.collapsePath(path);
        }
    }
}
