package telnerex.cte.tree;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Expandable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A table row whose first column is the row object itself, so the tree column shows it through
 * toString.
 */
public class TreeTableRow
      extends DefaultExpandableRow {

	private Icon _icon;
	private String _name = "";
	private Vector _values;
	private Object dataObject = null;
	private boolean isUnregistered = false; 
    public TreeTableRow(Vector data) {
        this(data, null);
    }

    public TreeTableRow(Vector data, Icon icon) {
        _values = data;
        _icon = icon;
        // The name is fixed at construction from the first element; an empty vector throws here.
        _name = data.elementAt(0).toString();
    }

    public Object getValueAt(int column) {
        if (column == 0) {
            // Column 0 returns the row, not _values.get(0), so the tree cell gets the row and its
            // icon.
            return this;
        }

        return _values.get(column);
    }

    public Icon getIcon() {
        return _icon;
    }

    public String toString() {
        return _name;
    }
    
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(null == obj)
			return false;
		
		if(!(obj instanceof TreeTableRow))
			return false;
		
		TreeTableRow obj2 = (TreeTableRow)obj;
		
		// Rows are equal when their names match, so two rows with the same first value are treated
		// as one in hash-based collections.
		return (toString().equals(obj2.toString()));
	}  
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return (toString().hashCode());
	}
	
	public void setDataObject(Object data){dataObject=data;}
	public Object getDataObject(){return dataObject;}
	public Vector getRow(){return _values;}
	/**
	 * @param isUnregistered the isUnregistered to set
	 */
	public void setUnregistered(boolean isUnregistered) {
		this.isUnregistered = isUnregistered;
	}

	/**
	 * @return the isUnregistered
	 */
	public boolean isUnregistered() {
		return isUnregistered;
	}	
	
	/**
	 * gets the path from root to this row.
	 * @return the rows from the root down to this row
	 */
	public TreeTableRow[] getPath()
	{
		return getPath(this);		
	}
	
	/**
	 * gets the path from root to child r
	 * @param r child
	 * @return an array of TreeTableRows
	 */
	private TreeTableRow [] getPath(Expandable r)
	{
		// Walks up the parents, inserting each at the front so index 0 is the topmost row; the
		// walk stops at the first parent that is null or not a TreeTableRow, and that parent is
		// not included.
		List<Expandable> path = new ArrayList<Expandable>();
		
		do
		{
			path.add(0,r);
			r = r.getParent();
		}while(r != null && r instanceof TreeTableRow );
		
		TreeTableRow rows[] = new TreeTableRow[path.size()];
		
		for(int i = 0; i < path.size(); i++)
			rows[i] = (TreeTableRow)path.get(i);
		
		return (rows);		
	}
	
}
