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
     * Expands the node at path, and with withDescendants every node below it too (deepest first,
     * so each parent is opened last). The caller passes false to open just the node it found.
     */
    public static void expandAll(JTree tree, TreePath path, boolean withDescendants) {
        if (withDescendants) {
            Enumeration<? extends TreeNode> children = ((TreeNode) path.getLastPathComponent()).children();
            while (children.hasMoreElements()) {
                expandAll(tree, path.pathByAddingChild(children.nextElement()), true);
            }
        }
        tree.expandPath(path);
    }
}
