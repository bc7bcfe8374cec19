/*
 * Shows a tree of browse nodes with tri-state check selection, lazy loading and an optional search
 * bar. The constructor builds a CVFilterableTreeModel around the root and can add listeners: a
 * mouse press in a row's leading check-box square, or Ctrl+Enter on the selected row, calls
 * toggleSelection. toggleSelection flips the node, fires STATE_CHANGE and notifies the optional
 * selection listener and INodeSelection callback. Expanding a node first populates its children
 * through treeWillExpand while populate is true. QNetTreeRenderer picks each row's icon from the
 * node's state and entity flags. getSearchBar builds a JIDE search bar and registers Ctrl+F and
 * Escape shortcuts on the tree.
 */
package telnerex.cte.component.tree;

import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TreeSearchable;

import telnerex.cte.component.ComponentComboEditor;
import telnerex.cte.component.CompoundIcon;
import telnerex.cte.component.Utilities;
import telnerex.cte.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class is the generic container for the navigation views for entities and
 * their children. The class makes no assumptions about the entity types in the
 * tree. The specific behavior associated with an entity should be encapsulated
 * by customized entity nodes and an associated tree model.
 */
public class EntityTree extends JTree implements TreeWillExpandListener, ComponentComboEditor{
	/**
	 * When true, treeWillExpand calls populate() on each node about to expand; setPopulate can
	 * turn this off.
	 */
	protected boolean populate = true;

	/**
	 * Property name fired by toggleSelection, with null as the old value and the toggled node as
	 * the new value.
	 */
	public static final String STATE_CHANGE = "stateChange";
	ValueHolder selection = new ValueHolder();
	
	/**
	 * May be null; when set, it is told about the root node after each toggle attempt.
	 */
	private EntityTreeSelectionListener selectionListener;
	private CommNetBrowseBaseNode rootNode;
	/* USED FOR SEARCHING */
	private SearchableBar searchBar;
	private JPanel searchbarPanel;
	/**
	 * Stays null until getSearchBar calls initializeKeyboardShortcuts, so
	 * registerKeyboardShortcuts needs getSearchBar to have run first.
	 */
	private Map<KeyStroke, ActionListener> keyboardShortcutMap;
	private final KeyStroke showSearchBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK);
	/**
	 * Optional callback told which node was toggled; set through setINodeSelection.
	 */
	private INodeSelection iNodeSelection;

	/**
	 * Defaults: listeners added, no selection listener, and the root's children expanded.
	 */
	public EntityTree(CommNetBrowseBaseNode node) {
		this(node, true);
	}

	public EntityTree(CommNetBrowseBaseNode node, boolean addListeners) {
		this(node, addListeners, null);
	}

	public EntityTree(CommNetBrowseBaseNode node, boolean addListeners, EntityTreeSelectionListener selectionListener) {
		this(node, addListeners, selectionListener, true);
	}
	
	/**
	 * Construct the tree from the input root node tree
	 */
	public EntityTree(CommNetBrowseBaseNode rootNode, boolean addListeners,
			EntityTreeSelectionListener selectionListener, boolean expandRootChilds) {

		// The root gets a reference back to this tree before the model is built around it.
		rootNode.setTree(this);
		this.rootNode = rootNode;
		this.selectionListener = selectionListener;
		setModel(new CVFilterableTreeModel(rootNode));
		// The root row is hidden, so its children show as the top-level rows, which is why
		// expandRootChilds expands the children.
		setRootVisible(false);
		setCellRenderer(new QNetTreeRenderer());
		// The tree listens to its own will-expand events, so a node loads its children just before
		// it opens.
		addTreeWillExpandListener(this);
		resetRowHeight();
		
		if (addListeners) {

			addMouseListener( new MouseAdapter() {
				public void mousePressed( MouseEvent event ) {
					// Presses outside the check-box square fall through to normal JTree selection;
					// when the tree is disabled, a press inside it is ignored.
					if (isTriStateClick(event)) {
						if(!isEnabled()){
							return;
						}
						toggleSelection((CommNetBrowseBaseNode) getPathForLocation(event.getX(), event.getY()).getLastPathComponent());
					}
				}
			});

			addKeyListener( new KeyAdapter() {  
				public void keyPressed(KeyEvent event) {
					if (getSelectionPath() == null) {
						return;
					} 
					Object o = getSelectionPath().getLastPathComponent();
					if (o == null || !(o instanceof CommNetBrowseBaseNode)){
						return;
					}
					CommNetBrowseBaseNode cnbbn = (CommNetBrowseBaseNode)o;
					// Ctrl+Enter toggles the selected row; the event is consumed so the key press
					// is not handled further.
					if (event.getKeyChar() == '\n' && event.isControlDown()) {
						event.consume();
						toggleSelection(cnbbn);
					}
				}
			});

			// Root children are expanded only when listeners are also being added.
			if (expandRootChilds) { 
				expandRootChilds();
			}
		}
	}
	private void resetRowHeight( ) {
		Utilities.resetRowHeight(this);
	}
	
	/**
	 * Always answers true here; subclasses can override it.
	 */
	protected boolean isParentAndAllSiblingsSelected(CommNetBrowseBaseNode node){
		return true; 
	}
	
	/**
	 * Delegates to toggleSelection, so each call flips the node's state rather than setting it.
	 */
	public void setSelection( CommNetBrowseBaseNode node ) {
		toggleSelection(node);
	}
	
	/**
	 * Toggles the selection state of the node and notifies the registered listeners.
	 * Restricted entity nodes are left unchanged.
	 */
	protected void toggleSelection(CommNetBrowseBaseNode node) {
		// Restricted entity nodes return before any listener is notified.
		if (node instanceof EntityTreeNode && ((EntityTreeNode)node).getEntity().isRestricted()){
			return;
		}
		// A null or disabled node is not toggled and fires no property change, but the listeners
		// below are still called.
		if (node!=null && node.isEnabled()) {						
				node.toggleSelection();
				firePropertyChange(STATE_CHANGE, null, node);			
		}
		// The listener receives the root rather than the toggled node.
		if (selectionListener!=null){
			selectionListener.nodeSelectionChanged(rootNode);
		}
		// The callback takes an EntityTreeNode, so when it is set the toggled node must be one for
		// this cast to succeed.
		if (iNodeSelection !=null){
			iNodeSelection.fireNodeSelected((EntityTreeNode)node);
		}		
	}
	
	/**
	 * Collapsing is never vetoed.
	 */
	public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException {}

	public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException {
		if (populate){
			// A wait cursor is shown while node.populate() runs, and the elapsed milliseconds are
			// then logged.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			CommNetBrowseBaseNode node = (CommNetBrowseBaseNode)event.getPath().getLastPathComponent();
			long t1 = System.currentTimeMillis();
			node.populate();
			// Elapsed time is logged in milliseconds.
			Logger.write(Logger.JC, this, "Loading time", new Integer((int)(System.currentTimeMillis() - t1)));
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Expands each direct child of the hidden root, so a root with 3 children makes 3 expandPath
	 * calls; each child must be a DefaultMutableTreeNode.
	 */
	public void expandRootChilds() {

		TreeNode root = (TreeNode) getModel().getRoot();
		if (root.getChildCount() > 0) {
			for (int i = 0; i < root.getChildCount(); i++) {
				expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
			}
		}
	}
	
	/**
	 * (Un)Expands all the sub-nodes of the JTree.
	 * 
	 * @param expand
	 *            a boolean indicating if it expands or collapses the JTree.
	 */
	public void expandAll(boolean expand) {
		TreeUtils.expandAll(this, expand);
	}
	
	/**
	 * Walks levels from the root path through TreeUtils.
	 */
	public void expandBasedOnLevel(int fromLevel, int expandToLevel){
		TreeNode root = (TreeNode) getModel().getRoot();
		TreeUtils.expandNodesBasedonOnLevels(this, new TreePath(root), fromLevel, expandToLevel, true);
		
	}
	
	/**
	 * Recursion only goes into selected nodes. Multi-state nodes must also not be virgin; others
	 * need TRISTATE_PARTSELECTION or TRISTATE_FULLSELECTION, which the renderer draws as half or
	 * full.
	 */
	public void expandSelectedAndLoadedNodes(TreeNode root){
		// Depth-first: a child is expanded and then searched only if it qualifies, so a qualifying
		// node under an unqualified parent stays closed.
		if (root.getChildCount() > 0) {
			for (int i = 0; i < root.getChildCount(); i++) {
				TreeNode treeNode = root.getChildAt(i);				
				if (treeNode instanceof MultiStateTreeNode){
					if (((MultiStateTreeNode)treeNode).isNodeSelectionState() && (!((MultiStateTreeNode)treeNode).isVirgin())){
						expandPath(new TreePath(((DefaultMutableTreeNode)treeNode).getPath()));
						expandSelectedAndLoadedNodes(treeNode);
					}
				} else if (treeNode instanceof CommNetBrowseBaseNode && 
						(((CommNetBrowseBaseNode)treeNode).getTriState() == CommNetBrowseBaseNode.TRISTATE_FULLSELECTION || 
								((CommNetBrowseBaseNode)treeNode).getTriState() == CommNetBrowseBaseNode.TRISTATE_PARTSELECTION)) {
						expandPath(new TreePath(((DefaultMutableTreeNode)treeNode).getPath()));
						expandSelectedAndLoadedNodes(treeNode);
				}
			}
		}
		
	}

	/**
	 * The check box is taken as a square whose side is the row height. For row bounds x=40, y=32,
	 * h=16, a press at (50, 40) lies inside the 40..56 square and counts.
	 */
	public boolean isTriStateClick(MouseEvent event) {
		int x = event.getX();
		try{
			// Bounds of the row closest to the mouse location
			Rectangle r = getPathBounds(getClosestPathForLocation( event.getX(), event.getY()));
					
			// The check box is taken as a square at the start of the row
			r.width = r.height;
			return (r.contains(event.getPoint()));
		}	catch(Exception e){
			// For example, an empty tree gives a null path and null bounds; the failing access
			// lands here and yields false.
			return false;
		}
		
	}

	/**
	 * Callback told about the entity node toggled in toggleSelection.
	 */
	public interface INodeSelection {
		void fireNodeSelected(EntityTreeNode node);
	}

	public static class QNetTreeRenderer extends DefaultTreeCellRenderer {
		/**
		 * Flag bit tested against the entity's flags to pick the overlay icon.
		 */
		private static final int ILM_CLASS = 0x8;

		@Override
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
			// The base renderer sets the text, colours and default icon first.
			Component l = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			// Icons from the node are applied only while the base label is enabled.
			if (value instanceof CommNetBrowseBaseNode && l.isEnabled()){
				CommNetBrowseBaseNode node = (CommNetBrowseBaseNode) value;
				Icon icon = node.getTreeIcon();
				
				// Precedence: a multi-state node's own state icon; else, for an entity node, the
				// flag bit adds an overlay; else a restricted entity gets the disabled variant of
				// its tri-state; else TRISTATE_NONE gets the empty icon; otherwise the node's tree
				// icon stays.
				if( value instanceof MultiStateTreeNode ) {
					MultiStateTreeNode node2 = ((MultiStateTreeNode)value);
					icon = node2.getIconForCurrentState();
				} else if (value instanceof EntityTreeNode) {
					if((((EntityTreeNode)value).getEntity().getFlags() & ILM_CLASS) > 0){
						icon = new CompoundIcon(icon, Utilities.getIcon("DCA_Installed_16x16.gif"), 2);
					} else if (((EntityTreeNode)value).getEntity().isRestricted() && (((EntityTreeNode)value).getTriState()==CommNetBrowseBaseNode.TRISTATE_NOSELECTION || ((EntityTreeNode)value).getTriState() == CommNetBrowseBaseNode.TRISTATE_NONE)) {
						icon = CommNetBrowseBaseNode.EMPTY_DISABLED_ICON;
					} else if (((EntityTreeNode)value).getEntity().isRestricted() && ((EntityTreeNode)value).getTriState() == CommNetBrowseBaseNode.TRISTATE_PARTSELECTION) {
						icon = CommNetBrowseBaseNode.HALF_DISABLED_ICON;
					} else if (((EntityTreeNode)value).getEntity().isRestricted() && ((EntityTreeNode)value).getTriState() == CommNetBrowseBaseNode.TRISTATE_FULLSELECTION) {
						icon = CommNetBrowseBaseNode.FULL_DISABLED_ICON;
					} else if (((EntityTreeNode)value).getTriState()==CommNetBrowseBaseNode.TRISTATE_NONE) {
						icon = CommNetBrowseBaseNode.EMPTY_ICON;
					} 
				} 
				// A non-null display name from the entity replaces the label text.
				if (value instanceof EntityTreeNode && ((EntityTreeNode)value).getEntity() instanceof EntityImpl){
					EntityImpl iEntity = (EntityImpl)((EntityTreeNode)value).getEntity();
					if (iEntity.getDisplayName()!=null) {
						setText(iEntity.getDisplayName());
					}
				}
				setIcon(icon);
				// The same icon is used when disabled, so a disabled node still shows its state
				// icon.
				setDisabledIcon(icon);
				// The label's enabled state then follows the node, not the tree.
				l.setEnabled(node.isEnabled());
			}
			return l;
		}
	}
	/**
	 * The tree itself serves as the editor component.
	 */
	public JComponent getEditor() {
		return this;
	}

	public ValueModel getSelectionValueModel() {
		return selection;
	}

	public void setPopulate(boolean populate) {
		this.populate = populate;
	}
	

	
	/**
	 * Returns a search bar for a jtree;
	 *
	 */
	public JPanel getSearchBar(){
		// Each call builds a new panel and search bar, replacing the previous fields.
		searchbarPanel = new JPanel(new BorderLayout());
		TreeSearchable tSearchable = TreeUtils.getDisplayNameTreeSearchable(this);
		// The search also covers nodes inside collapsed branches.
		tSearchable.setRecursive(true);
		tSearchable.setFromStart(false);
		searchBar = new SearchableBar (tSearchable);
		searchBar.setCompact(true);
		// Opening puts the bar in the panel's centre; closing empties the panel.
		searchBar.setInstaller(new SearchableBar.Installer() {
			public void openSearchBar(SearchableBar searchBar) {
				searchbarPanel.add(searchBar,BorderLayout.CENTER);
				searchbarPanel.invalidate();
				searchbarPanel.revalidate();
			}
			public void closeSearchBar(SearchableBar searchBar) {
				searchbarPanel.removeAll();
				searchbarPanel.invalidate();
				searchbarPanel.revalidate();
			}
		});
		initializeKeyboardShortcuts();
		// Focus is requested later, after the panel has been shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchBar.focusSearchField();
			}
		});
		// Opened at once, so the returned panel already holds the bar.
		searchBar.getInstaller().openSearchBar(searchBar);
		
		// On each expansion the searchable is told that nodes under that path changed, so freshly
		// populated children can be found.
		this.addTreeExpansionListener(new TreeExpansionListener() {
			
			public void treeExpanded(TreeExpansionEvent event) {
				((TreeSearchable)searchBar.getSearchable()).treeNodesChanged(new TreeModelEvent(this, event.getPath()));
				
			}
			
			public void treeCollapsed(TreeExpansionEvent event) {
			}
			
		});
		
		return searchbarPanel;
	}
	
	
	/**
	 * Does nothing until getSearchBar has created the bar.
	 */
	public void setSearchbarButtons( int buttonsToBeVisible){
		if ( searchBar != null){
			searchBar.setVisibleButtons(buttonsToBeVisible);
		}
	}
	private void initializeKeyboardShortcuts() {
		keyboardShortcutMap = new HashMap<KeyStroke, ActionListener>();

		// Ctrl+F reopens the bar and focuses its field.
		keyboardShortcutMap.put(showSearchBarKeyStroke, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchBar.getInstaller().openSearchBar(searchBar);
				searchBar.focusSearchField();
			}

		});

		// Escape empties the panel directly, which hides the bar.
		keyboardShortcutMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						searchbarPanel.removeAll();
						searchbarPanel.invalidate();
						searchbarPanel.revalidate();
					}
				});


		registerKeyboardShortcuts(this);
	}
	

	
	/**
	 * The shortcuts fire while focus is anywhere inside the given component, so a containing panel
	 * can be passed as well; null is ignored.
	 */
	public void registerKeyboardShortcuts(JComponent component) {
		if (component != null) {
			for (Map.Entry<KeyStroke, ActionListener> keyStrokeActionEntry : keyboardShortcutMap.entrySet()) {
				component.registerKeyboardAction(keyStrokeActionEntry.getValue(), keyStrokeActionEntry.getKey(),
						JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			}
		}
	}
	public void setINodeSelection(INodeSelection iNodeSelection) {
		this.iNodeSelection = iNodeSelection;
	}
}
