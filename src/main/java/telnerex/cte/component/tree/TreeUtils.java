/*
 * Converts between Swing tree paths, backslash-joined strings and string arrays, and drives
 * expansion and searching of a JTree. getTreePath turns a string path back into a TreePath by
 * walking down from the root through getNode, which fills a lazily loaded CommNetTreeNode before
 * matching a child by its toString. The expand and collapse helpers recurse depth-first and act on
 * a parent only after its children. getDisplayNameTreeSearchable lets JIDE search match client
 * entities by display name.
 */
package telnerex.cte.component.tree;

import com.jidesoft.swing.TreeSearchable;

import telnerex.msgs.CvEntities.EntityType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils{

	/**
	 * A single backslash, used both to join names and as the StringTokenizer delimiter, so a node
	 * name containing a backslash splits into extra tokens when parsed back.
	 */
	public static final String pathSeparator = new String("\\");

	/**
	 * Populates the node first if isVirgin reports true, then returns the first child whose
	 * toString equals name, or null when none matches.
	 */
	public static CommNetTreeNode  getNode(CommNetTreeNode node, String name){

		if(node.isVirgin())
			node.populate();

		Enumeration e = node.children();
		while ( e.hasMoreElements() ){
			CommNetTreeNode temp = (CommNetTreeNode)e.nextElement();
			if ( temp.toString().equals(name) )
				return temp;
		}

		return null;
	}

	/**
	 * Joins the toString of every component from the root down; for example, a path [Root, A, B]
	 * becomes "Root\A\B".
	 */
	public static String getStringPath(TreePath path){
		StringBuffer strPath = new StringBuffer();

		for ( int i=0; i<path.getPathCount(); i++)
			{
			if ( i != 0 )
				strPath.append(pathSeparator);
			strPath.append( path.getPathComponent(i).toString() );
		}
		return strPath.toString();
	}

	public static String getStringPath(String[] path)
	{
		StringBuffer strPath = new StringBuffer();

		for ( int i=0; i<path.length; i++)
		{
			if ( i != 0 )
				strPath.append(pathSeparator);
			strPath.append( path[i] );
		}
		return strPath.toString();
	}

	/**
	 * The first token is taken as the root's name and skipped without being compared. Resolution
	 * stops at the first name with no matching child, so "Root\A\X" with no X returns [Root, A]. A
	 * string of zero or one token yields the root-only path.
	 */
	public static TreePath getTreePath(CommNetTreeNode rootNode, String strPath){
		StringTokenizer st = new StringTokenizer(strPath, pathSeparator);

		TreePath path = new TreePath(rootNode);

		if(st.countTokens() <= 1)
		{
			return path;
		}

		st.nextToken();	// remove 1 token as root is already used

		CommNetTreeNode temp = rootNode;
		CommNetTreeNode temp1 = null;

		while(st.hasMoreTokens()){
			temp1 = getNode(temp, st.nextToken() );
			if(temp1 != null)
			{
				temp = temp1;
				path = path.pathByAddingChild(temp);
			}
			else
				break;
		}
		return path;
	}

	/**
	 * True when the paths are equal or path1 lies strictly under path2. Appending the separator
	 * keeps "Root\Net10" from counting as under "Root\Net1".
	 */
	public static boolean isDescendant(TreePath path1, TreePath path2){
		String strPath1 = getStringPath(path1);
		String strPath2 = getStringPath(path2);
		return strPath1.equals(strPath2) || strPath1.startsWith( strPath2 + pathSeparator );
	}

	public static boolean isDescendant(String strPath1, String strPath2){
		return strPath1.equals(strPath2) || strPath1.startsWith( strPath2 + pathSeparator );
	}

	/**
	 * StringTokenizer drops empty tokens, so doubled separators collapse and an empty string gives
	 * an empty array.
	 */
	public static String[] getPath(String strPath){
		StringTokenizer st = new StringTokenizer(strPath, pathSeparator);
		String path[] = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens()){
			path[i] = st.nextToken();
			i++;
		}

		return path;
	}

	public static String[] getPath(TreePath path){
		return getPath(getStringPath(path));
	}

	/**
	 * A node with no parent passes a null root, which returns path unchanged; otherwise the node's
	 * own path from its tree root becomes the new base.
	 */
	public static TreePath getPathFromRoot(DefaultMutableTreeNode node, TreePath path){

		if(node.getParent() == null)
			return getPathFromRoot((TreePath)null, path);

		TreePath root = new TreePath(node.getPath());

		return getPathFromRoot(root, path);
	}

	/**
	 * Re-bases path so that it starts at root's last node. For root [R, A] and path [R, A, B, C],
	 * the length is 4-2+1=3 and copying from index 1 gives [A, B, C]. A path not at or under root
	 * comes back unchanged.
	 */
	public static TreePath getPathFromRoot(TreePath root, TreePath path){

		if(root == null || (!(root.isDescendant(path))))
			return path;

		Object[] objPath = null;

		objPath = new Object[(path.getPathCount()-root.getPathCount())+1];
		System.arraycopy(path.getPath(), root.getPathCount()-1, objPath, 0, objPath.length);

		return new TreePath(objPath);

	}

	/**
	 * Collects leaves in depth-first order; a node that is itself a leaf yields a one-element
	 * list.
	 */
	public static List<TreeNode> getLeafNodes(TreeNode node){

		ArrayList<TreeNode> alRet = new ArrayList<TreeNode>();
		findLeafNodes(node, alRet);
		return alRet;
	}

	private static void findLeafNodes(TreeNode node, List<TreeNode> listNodes){

		if(node.isLeaf())
			listNodes.add(node);
		else
		{
			Enumeration enumNodes = node.children();
			while(enumNodes.hasMoreElements()){

				findLeafNodes((TreeNode)enumNodes.nextElement(), listNodes);
			}
		}
	}

    public static void expandAll(JTree tree){

    	expandAll(tree, true);
    }

    public static void expandAll(JTree tree, boolean bExpand){

    	TreeNode root = (TreeNode)tree.getModel().getRoot();

        // Traverse tree from root
        expandAll(tree, new TreePath(root), bExpand);
    }

    /**
     * Children are handled before their parent. Collapsing bottom-up leaves the descendants
     * collapsed when the parent is reopened. Expanding a leaf path has no effect in JTree.
     */
    private static void expandAll(JTree tree, TreePath parent, boolean bExpand) {
        // Traverse children
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {

        	Enumeration e = node.children();

	        while (e.hasMoreElements())
	        {
	            TreeNode n = (TreeNode)e.nextElement();
	            TreePath path = parent.pathByAddingChild(n);
	            expandAll(tree, path, bExpand);
	        }
        }

        // Expand or collapse after the children, bottom-up
        if (bExpand)
		    tree.expandPath(parent);
        else
        	tree.collapsePath(parent);
    }

    public static void expandToShowParentsOfLeaves(JTree tree)
    {
    	TreeNode root = (TreeNode)tree.getModel().getRoot();
    	expandToShowParentsOfLeaves(tree, new TreePath(root));
    }

    /**
     * Stops at the first node whose first child is a leaf, without expanding it, so leaves stay
     * hidden while every ancestor is expanded. Only child 0 is tested.
     */
    private static void expandToShowParentsOfLeaves(JTree tree, TreePath parent)
    {
    	// Traverse children
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if(node.getChildCount() > 0 && node.getChildAt(0).isLeaf()) //is parent of leaves
        {
        	return;
        }
        else
        {
	       	if (node.getChildCount() >= 0) {

	        	Enumeration e = node.children();

		        while (e.hasMoreElements())
		        {
		            TreeNode n = (TreeNode)e.nextElement();
		            TreePath path = parent.pathByAddingChild(n);
		            expandToShowParentsOfLeaves(tree, path);
		        }
	        }
		    tree.expandPath(parent);
        }

    }

    /**
     * Acts only when the model root is a CommNetTreeNode. Each name after the root is looked up
     * among the children of a freshly populated node. If any name is missing, nothing is expanded.
     * Otherwise JIDE's TreeUtils.expandAll expands the resolved node and its subtree.
     */
    public static void expandPath(JTree tree, TreePath objTreePath){

    	Object objRoot = tree.getModel().getRoot();
    	boolean bExpand = true;

    	if(objRoot instanceof CommNetTreeNode){

    		CommNetTreeNode root = (CommNetTreeNode)objRoot;
    		CommNetTreeNode current = root;

    		boolean bRoot = true;

    		for(Object currentPath : objTreePath.getPath()){

    			if(bRoot)
    			{
    				bRoot = false;
    				continue;
    			}

    			current.populate();
    			current = current.getChildOfName(currentPath.toString());

    			if(current == null){
    				return;
    			}

    		}
    		TreePath nodePath = new TreePath(current.getPath());
    		if(bExpand && (!tree.isExpanded(nodePath)))
			    com.jidesoft.tree.TreeUtils.expandAll(tree,nodePath,true);
    	}

    }

    /**
     * When expanding, recursion ends at depth iMaxLevels, and a value of 0 or less means no limit.
     * With iMaxLevels 2 from level 0, levels 0 and 1 expand, showing level-2 nodes. When
     * collapsing, the whole tree is visited, but only nodes at depth iMaxLevels or deeper
     * collapse.
     */
    public static void expandNodesBasedonOnLevels(JTree tree,TreePath parent,int iMaxLevels, int iCurrentLevel,boolean expandRequired)
	{
    	if (tree == null){
    		return;
    	}
    	
    	// Stop expanding once the maximum level is reached
    	if((expandRequired == true) && ((iMaxLevels <= iCurrentLevel) && (iMaxLevels > 0)))
		{
			return;
		}
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		// Children are read through the model rather than through the node.
		TreeModel treeModel = tree.getModel();
		if (treeModel.getChildCount(node) >= 0) {

			for (int i = 0; i < treeModel.getChildCount(node); i++) {

				TreeNode n = (TreeNode) treeModel.getChild(node, i);
				TreePath path = parent.pathByAddingChild(n);
				expandNodesBasedonOnLevels(tree, path, iMaxLevels, iCurrentLevel + 1, expandRequired);
			}

			if (expandRequired == false && iCurrentLevel < iMaxLevels) {
				return;
			}

		}

		// Expand or collapse after the children, bottom-up
		if (expandRequired)
			tree.expandPath(parent);
		else
			tree.collapsePath(parent);
	}

	/**
	 * JIDE passes each element as a TreePath. A client-type EntityImpl with a non-blank display
	 * name is matched on that name. Every other case, including a failed cast, falls back to the
	 * default text.
	 */
	public static TreeSearchable getDisplayNameTreeSearchable(JTree tree)
	{
		return new TreeSearchable(tree)
		{
			protected String convertElementToString(Object object)
			{
				try
				{
					TreePath treePath = (TreePath) object;
					Object cObject = treePath.getLastPathComponent();
					if (cObject instanceof EntityTreeNode)
					{
						Entity cEntity = ((EntityTreeNode) cObject).getEntity();
						if (cEntity instanceof EntityImpl)
						{
							EntityImpl entity = (EntityImpl) cEntity;
							if (entity.getNodeType().getNodeType() == EntityType.CLIENT_ENTITY.getEnumValue())
							{
								String displayName = entity.getDisplayName();
								if (displayName != null && displayName.trim().length() > 0)
									return displayName;
							}
						}
					}
				}
				catch (Exception e)
				{
					//continue for calling super method
				}
				return super.convertElementToString(object);
			}
		};

	}

}
