/*
 * Loads two properties files and shows them side by side in a four-column table: key and value
 * from the first file, then key and value from the second. A combo box picks one of eight actions,
 * and the Run button passes its index to executeCommand. Copy actions move key/value pairs between
 * the two sides of chosen rows. Save actions build a Properties from chosen rows and write it as
 * sorted "key = value" lines to a path the user picks. A shared cell renderer colours each row by
 * which side's key is missing or empty.
 */
package telnerex.cte.tools;

import telnerex.cte.component.SComboBox;
import telnerex.cte.component.Utilities;
import telnerex.cte.component.table.NTable;
import telnerex.cte.component.table.SortedTableModel;
import telnerex.cte.registry.UnixRegistryProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
	Compares two resource bundles side by side and copies or saves their strings
 */
public class ResourceBundleTool extends JFrame{

	String oldVersion;
	String newVersion;
	/**
	 * Sorted view over an NTableModel. Copy and save actions read and write cells through its
	 * getTableModel(), and selected rows come from getUnsortedSelectedRows.
	 */
	NTable table ;
	
	/**
	 * The position of each entry is the index that executeCommand switches on, so reordering this
	 * array changes which action runs.
	 */
	String[] actions = new String[]{"Copy Resources from First Resoucebundle to Second Resourcebundle where Second resource string is empty",
		"Copy Resources from Second Resoucebundle to First Resourcebundle where First resource string is empty",
		"Copy selected resources from First to second resource bundle",
		"Copy selected resources from Second to first resource bundle",
		"Save first bundle",
		"Save second bundle",
		"Save missing resource sting in first bundle",
		"Save missing resource string in second bundle"};
   	
    /**
     * Throws if either file cannot be opened or parsed; each stream is closed in a finally block
     * whether or not loading succeeds.
     */
    public ResourceBundleTool(String file1,String file2) throws Exception{
        //load the two files

		Properties p1 = new Properties();
		FileInputStream in1 = new FileInputStream(file1);
		try {
			p1.load(in1);
		} finally {
			in1.close();
		}
		Properties p2=new Properties();
		FileInputStream in2 = new FileInputStream(file2);
		try {
			p2.load(in2);
		} finally {
			in2.close();
		}
        
        // split the keys into common ones and the ones found in only one of the props
        
		Set s1=new HashSet(p1.keySet());
		Set s2 = new HashSet(p2.keySet());
		
		// s3 becomes the keys both files share; removing it from s1 and s2 leaves the keys found
		// in only one file. Example: first keys {a,b}, second {b,c} gives s3 {b}, s1 {a}, s2 {c}.
		Set s3 = new HashSet(s1);
		s3.retainAll(s2);
		s1.removeAll(s3);s2.removeAll(s3);
        
        // create a dataVector
        
		Vector dataVector=new Vector();
		
		// A shared key is written into both key columns, 0 and 2, so each side counts as present.
		Iterator itr = s3.iterator();
		// construct the data for table
		while (itr.hasNext()){
			Vector row = new Vector();
			Object key =itr.next();
			row.add(key);
			row.add(p1.get(key));
			row.add(key);
			row.add(p2.get(key));
			dataVector.add(row);
		}
		
		// Keys only in the first file leave columns 2 and 3 null, which
		// getRowsWithEmptyKeys(false) and the renderer treat as missing.
		itr=s1.iterator();
		while (itr.hasNext()){
			Vector row = new Vector();
			Object key = itr.next();
			row.add(key);
			row.add(p1.get(key));
			row.add(null);
			row.add(null);
			dataVector.add(row);
		}
		
		// Mirror case: keys only in the second file leave columns 0 and 1 null.
		itr=s2.iterator();
		while (itr.hasNext()){
			Vector row = new Vector();
			Object key = itr.next();
			row.add(null);
			row.add(null);
			row.add(key);
			row.add(p2.get(key));
			dataVector.add(row);
		}
		
		// The anonymous Vector subclass fills in the four column names in its instance
		// initializer.
		SortedTableModel stm = new SortedTableModel(new NTableModel(dataVector,new Vector(){
					{
						add("Keys");add("Values");add("Keys");add("Values");
					}
				}));
		this.table = new NTable(stm);
		// Runs after the table is assigned, because initGUI adds it to the frame and sets
		// renderers on its columns.
		initGUI();
		
    }

	private void initGUI(){
        JOptionPane.showInputDialog(null,"Please Input the directory or file on which you want to run this tool");
        
        getContentPane().setLayout(new GridBagLayout());
		final SComboBox actionsCB = new SComboBox(actions, false);
		final JButton button = new JButton("Run");
        
        Utilities.addRow(this.getContentPane(),actionsCB,button);
        
        Utilities.fillRemaining(this.getContentPane(),table);
			
			
			// Field initializers run before the constructor body, so renderer is already set when
			// it is attached to every column here.
			Enumeration enu = this.table.getTable().getColumnModel().getColumns();
			while(enu.hasMoreElements()){
				((TableColumn)enu.nextElement()).setCellRenderer(this.renderer);
			}
			
			button.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						executeCommand(actionsCB.getSelectedIndex());
					}
				});
				this.setSize(400,400);
				this.setVisible(true);
    }
	
	/**
	 * For each row index, copies the key and value from one side into the other side's columns
	 * (fromFirst: 0,1 to 2,3). It then fires a single data-changed event on the underlying
	 * NTableModel so the view repaints. The cast assumes getTableModel returns a SortedTableModel
	 * wrapping an NTableModel. A null rows array does nothing.
	 */
	private void copyStrings(boolean fromFirst,int[] rows){
		if(rows==null){
			return ;
		}
		
		TableModel tm = this.table.getTableModel();
		for(int i=0;i<rows.length;i++){
			if(fromFirst){
				Object st = tm.getValueAt(rows[i],0);
				Object st1 = tm.getValueAt(rows[i],1);
				tm.setValueAt(st,rows[i],2);
				tm.setValueAt(st1,rows[i],3);
			}else{
				Object st = tm.getValueAt(rows[i],2);
				Object st1 = tm.getValueAt(rows[i],3);
				tm.setValueAt(st,rows[i],0);
				tm.setValueAt(st1,rows[i],1);
			}
		}
		((NTableModel)(((SortedTableModel)tm).getModel())).updateUI();
	}
	
	/**
	 * Collects the indices of rows whose key column (0 when firstCol, else 2) is null or blank
	 * after trimming. Example: rows [a,x,a,y] and [b,z,null,null] with firstCol false give [1].
	 * Returns an empty array, never null, when no row matches.
	 */
	private int[] getRowsWithEmptyKeys(boolean firstCol){
		TableModel ttm = this.table.getTableModel();
		int rows=ttm.getRowCount();
		Vector dataVector=new Vector();
		for(int i=0;i<rows;i++){
			if(ttm.getValueAt(i,firstCol?0:2)==null || ttm.getValueAt(i,firstCol?0:2).toString().trim().equals("")){
				dataVector.add(new Integer(i));
			}
		}
		// Unboxes the collected Integer indices into the int[] that copyStrings and saveStrings
		// take.
		int[] copyFrom1 = new int[dataVector.size()];
		for(int i=0;i<copyFrom1.length;i++){
			copyFrom1[i]=((Integer)dataVector.get(i)).intValue();
		}
		return copyFrom1;
	}
	
	private void executeCommand(int actionIndex){
		switch(actionIndex){
			case 0:
				// Fills rows whose second key is empty with the first side's pair. Case 1 is the
				// mirror.
				copyStrings(true,getRowsWithEmptyKeys(false));
			break;
			case 1:
				copyStrings(false,getRowsWithEmptyKeys(true));
			break;
			case 2:
				copyStrings(true,this.table.getUnsortedSelectedRows());
			break;
				case 3:
					copyStrings(false,this.table.getUnsortedSelectedRows());
				break;
				case 4:
					saveBundle(true);
				break;
				case 5:
					saveBundle(false);
				break;
			case 6://save the strings missing in the first bundle
				// Rows with an empty first key are saved from columns 2 and 3, giving the strings
				// the first bundle lacks. Case 7 mirrors this for the second bundle.
				saveStrings(false,getRowsWithEmptyKeys(true));
			break;
			case 7:
				saveStrings(true,getRowsWithEmptyKeys(false));
			break;
			// Any other index, such as -1 when nothing is selected, does nothing.
			default:
		}
	}
	
	/**
	 * firstColumn selects columns 0/1, otherwise 2/3. Rows whose key on that side is null are
	 * skipped, so absent entries are left out of the saved file.
	 */
	private void saveStrings(boolean firstColumn,int[] rows){
		if(rows==null){
			return ;
		}
		Properties p =new Properties();
		TableModel tm=this.table.getTableModel();
		Object key;
		for(int i=0;i<rows.length;i++){
			key = tm.getValueAt(rows[i],firstColumn?0:2);
			if(key!=null){
				p.put(key,tm.getValueAt(rows[i],firstColumn?1:3));
			}
			
		}
		saveRB(p);
	}

	/**
	 * Asks for one path through a single-path FindResourceFiles panel. createNewFile returns false
	 * when the file already exists, so an existing file is not written. In that case, or on any
	 * exception, a message is shown and the entries are printed to standard output instead.
	 */
	private void saveRB(Properties p){
		FindResourceFiles frf = new FindResourceFiles(true);
		JOptionPane.showMessageDialog(this,frf,"Where you want to save ?",JOptionPane.UNDEFINED_CONDITION);
		String path=frf.firstSource.getText().trim();
		
		File file = new File(path);
		try {
			if(!file.createNewFile()){
				JOptionPane.showMessageDialog(this,"Could not save");
				printRCFile(System.out,p);
				return ;
			}
			
			PrintStream out = new PrintStream(new FileOutputStream(file));
			try {
				printRCFile(out,p);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,"Could not save");
			printRCFile(System.out,p);
		}
	}
	
	/**
	 * Iterates over a TreeSet copy of the keys, so lines come out in ascending key order. Keys and
	 * values are cast to String, so a non-String entry would throw ClassCastException.
	 */
	private void printRCFile(PrintStream ps,Properties p){
		String k;
		for(Iterator itr = new TreeSet(p.keySet()).iterator();itr.hasNext();){
			k = (String)itr.next();
			String s =((String)p.get(k));
			ps.println(UnixRegistryProperties.saveConvert(k,true,true)+" = "+UnixRegistryProperties.saveConvert(s,false,true));
		}
	}
	
	/**
	 * Passes every row index from 0 to rowCount-1. saveStrings then drops the rows where this
	 * side's key is null.
	 */
	private void saveBundle(boolean first){
		int[] t = new int[this.table.getTableModel().getRowCount()];
		for(int i=0;i<t.length;i++){
			t[i]=i;
		}
		
		saveStrings(first,t);
	}
    
    /**
     * Shows a modal message dialog holding two path fields. The panel is returned after the dialog
     * closes, so main can read whatever the user typed or browsed to.
     */
    private static FindResourceFiles getSources(){
		FindResourceFiles jopt=new FindResourceFiles();
		JOptionPane.showMessageDialog(null,jopt,"Get two resource bundles",JOptionPane.UNDEFINED_CONDITION);
        return jopt;
    }
    
    public final static void main(String[] str)throws Exception{
		FindResourceFiles c = getSources();
		new ResourceBundleTool(c.firstSource.getText(),c.secondSource.getText()).setVisible(true);
    }
    
	
	/**
	 * Panel with labelled path fields, each with a Browse button. singlePath changes the first
	 * label, the chooser's filter, and whether the chooser opens as a save dialog instead of an
	 * open dialog.
	 */
	private static class FindResourceFiles extends JPanel{
		JTextField firstSource = new JTextField(30);
		JTextField secondSource = new JTextField(30);
		private boolean singlePath;
		
		public FindResourceFiles(){
			this(false);
		}
		
		public FindResourceFiles(boolean singlePath){
			super(new GridBagLayout());
			this.singlePath=singlePath;
			Utilities.addRow(this,new JLabel(singlePath?"ResourceBundle Path":"First Resource Bundle"),firstSource,true);
			final JButton firstBrowse = new JButton("Browse");
			Utilities.addRow(this,null,firstBrowse,GridBagConstraints.EAST);
			Utilities.addRow(this,new JLabel("Second Resource Bundle"),secondSource,true);
			final JButton secondBrowse = new JButton("Browse");
			Utilities.addRow(this,null,secondBrowse,GridBagConstraints.EAST);
			Utilities.addRow(this,null,new JSeparator(JSeparator.HORIZONTAL));
			firstBrowse.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						firstSource.setText(getResourcePath());
					}
				});
				secondBrowse.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent ae){
							secondSource.setText(getResourcePath());
						}
					});
					Utilities.fillRemaining(this);
		}
		
		/**
		 * With two paths, the filter shows .properties files and directories. With a single path,
		 * it shows only directories. Returns null when no file is selected.
		 */
		private String getResourcePath(){
			JFileChooser jf = new JFileChooser();
			jf.setFileFilter(new FileFilter(){
					public boolean accept(File f){
						if(f.getPath().endsWith(".properties")&&!singlePath){
							return true;
						}
						if(f.isDirectory()){
							return true;
						}
						return false;
					}
					
					public String getDescription(){
						return "ResourceFiles";
					}
					
				});
				if(!singlePath){
					jf.showOpenDialog(this);
				}else{
					jf.showSaveDialog(this);
				}
				File f= jf.getSelectedFile();
				return f==null?null:f.getPath();
		}
		
	}
	
	/**
	 * Colours cells from the view row's key columns 0 and 2. A null first key gives gray. An empty
	 * first key gives gray in columns 0–1 and green in 2–3. Otherwise a null second key gives
	 * blue, and an empty one gives blue in columns 0–1 and gray in 2–3. Only rows with both keys
	 * non-empty get the table's normal or selection colours.
	 */
	TableCellRenderer renderer= new DefaultTableCellRenderer(){
		public Component getTableCellRendererComponent(JTable table,Object o,boolean isSelected,boolean hasFocus,int row,int col){
			Component c=super.getTableCellRendererComponent(table,o,isSelected,hasFocus,row,col);
			Object o1 = table.getValueAt(row,0);
			table.getValueAt(row,1);
			Object o3 = table.getValueAt(row,2);
			table.getValueAt(row,3);

			if(o1==null || (o1.equals("")&&col<=1)){
				c.setBackground(Color.gray);
			}else if(o1.equals("")){
				c.setBackground(Color.green);
			}else if(o3==null || (o3.equals("")&&col<=1)){
				c.setBackground(Color.blue);
			}else if(o3.equals("")){
				c.setBackground(Color.gray);
			}else if(isSelected){
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}else{
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			} 
			return c;
		}
	};
	
			
	/**
	 * setValueAt writes straight into the row Vector and fires no event, so callers batch their
	 * edits and then call updateUI once to refresh listeners.
	 */
	class NTableModel extends DefaultTableModel{
			public NTableModel(Vector dataVector,Vector colNames){
				super(dataVector,colNames);
			}
			
			public void setValueAt(Object o,int r,int c){
				((Vector)this.dataVector.elementAt(r)).setElementAt(o,c);
			}
			
			public void updateUI(){
				this.fireTableDataChanged();
			}
		}
}
