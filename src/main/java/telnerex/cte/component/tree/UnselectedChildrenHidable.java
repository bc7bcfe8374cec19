/*
 * Declares index-based access to a node's selected children and a reset.
 */
package telnerex.cte.component.tree;

public interface UnselectedChildrenHidable {
	Object getSelectedChildAt(int iIndex);
	
    int getSelectedChildCount();
	
	int getIndexOfSelectedChild(Object objChild);
	
	void resetSelectedIndex();
}
