/*
 * Collects unrelated scratch code for the table package. main reads class names from a file and
 * writes map.put lines and a name list. showFrame, reached from _main, shows an NTable next to
 * radio buttons, one of which prints the inner JTable. No other member is reached from main or
 * showFrame.
 */
package telnerex.cte.component.table;

import com.jidesoft.swing.JideToggleButton;
import com.jidesoft.utils.Lm;

import telnerex.cte.common.PrintUtilities;
import telnerex.cte.component.Utilities;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/** The Class MainRunner for table testing. */
public class MainRunner extends JFrame implements Runnable {

	public static void main(String[] args) throws Exception {
		String[] ss=Utilities.getFileContent("D:/nodes.txt").split("\n");
		StringBuilder sbmap=new StringBuilder(); 
		StringBuilder sb=new StringBuilder(); 
		// Blank lines are skipped. Each name loses a trailing TreeNode, then a trailing Node, then
		// its package, so a.b.FooTreeNode yields map.put(a.b.FooTreeNode.class, NodeLevel.Foo);
		// and Foo,.
		for (String str : ss) {
			if( str==null || str.trim().equals("")) continue;
			str = str.trim();
			String tmp = str; 
			
			if(tmp.endsWith("TreeNode")) tmp = tmp.substring(0,tmp.lastIndexOf("TreeNode"));
			if(tmp.endsWith("Node")) tmp = tmp.substring(0,tmp.lastIndexOf("Node"));
			tmp = tmp.substring( tmp.lastIndexOf(".")+1);
			sbmap.append("map.put("+str+".class, NodeLevel."+tmp+");\n");
			sb.append(tmp+",\n");
		}
		Utilities.writeToFile(sbmap.toString(),"d:/map.txt");
		Utilities.writeToFile(sb.toString(),"d:/types.txt");
	} 

	static void print() {
		FileInputStream fis=null;
		try {
			fis = new FileInputStream("D:/hi.html");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing file is only logged, and this check ends printing.
		if(fis==null)return;

		try {
			// The HTML file goes to the default print service flagged as plain US-ASCII text, so
			// the raw markup is what gets printed.
			DocFlavor docFlavor = DocFlavor.INPUT_STREAM.TEXT_PLAIN_US_ASCII;
			Doc doc = new SimpleDoc(fis, docFlavor, null);
			HashPrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
			DocPrintJob job = PrintServiceLookup
					.lookupDefaultPrintService().createPrintJob();
			docFlavor = doc.getDocFlavor();
			try {
				job.print(doc, set);
			} catch (PrintException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * An inner class may declare these static final fields only because they are compile-time
	 * constants.
	 */
	class A {
		String txt = "a";
		String b=new String("asdsa"); 
		static final String s1 = "";
		static final String s2 = "";
		
		void m(){
			
		}
	}
	class B extends A {
		
	}
	interface Test{
		public String getTxt(A a);
	}
	class DefTest implements Test{
		@Override
		public String getTxt(A a) {
			return a.txt;
		}
	} 
	
	/**
	 * getTxt(B) overloads getTxt(A) rather than overriding it, so the version is picked by the
	 * argument's static type.
	 */
	class AnotherImpl extends DefTest {
		public String getTxt(B a) {
			return "hi";
		}
	}
	
	void test(){
		A a = new A();
		B b = new B();
		B b1 = new B();
		// Prints a, a, hi: the first two arguments have static type A and reach DefTest's method,
		// and only b1, typed B, selects the overload.
		System.err.println(new AnotherImpl().getTxt(a));
		System.err.println(new AnotherImpl().getTxt((A) b));
		System.err.println(new AnotherImpl().getTxt(b1));
	}
	
	/**
	 * Gives for each index the product of all other elements by dividing the full product: {2, 3,
	 * 4} has product 24 and gives {12, 8, 6}. A zero element makes the division throw
	 * ArithmeticException.
	 */
	static int[] buildArr(int[]inp){
		int val=1; 
		for (int i : inp) {
			val*=i;
		}
		int[] out = new int[inp.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = val / inp[i]; 
		}
		return out;
	}
	/**
	 * The overload is fixed at compile time, so a B held in an A variable prints a.
	 */
	void print(A a){
		System.err.println("a");
	} 
	
	void print(B b){
		System.err.println("b");
	} 

	@Override
	public int hashCode() {
		return 10000;
	}

	static String LOGON_SITE = "www.bluehost.com";

	@Override
	public void run() {
	}

	
	public static void _main(String[] args) throws Exception {
		showFrame();
	}

	/**
	 * Children are handled from last to first, each container child before the child itself, and
	 * the parent last, so the whole subtree ends in the given state.
	 */
	static void setChildState(final Container parent, boolean stat) {
		Component arr[] = parent.getComponents();
		int i = arr.length - 1;
		for (; i >= 0; i--) {
			if (arr[i] instanceof Container) {
				setChildState((Container) arr[i], stat);
			}
			arr[i].setEnabled(stat);
		}
		parent.setEnabled(stat);
	}

	static void showFrame() {
		// JIDE's license check runs before the JideToggleButton below is created.
		Lm.verifyLicense("ExampleCompany", "ExampleProject", "LICENSE_KEY_PLACEHOLDER");
		MainRunner frame = new MainRunner();
		frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container pan = frame.getContentPane();
		JButton btn = new JButton("Add");
		JTextField f1=new JTextField(23);
		pan.setLayout(new BorderLayout());
		JPanel panInn = new JPanel(new FlowLayout());
		panInn.add(new JButton("InnerButton1"));
		panInn.add(new JButton("InnerButton2"));
		JPanel jpan = new JPanel(new FlowLayout());
		jpan.add(btn);
		jpan.add(new JTextArea(2,2));
		jpan.add(panInn);
		pan.add(jpan);

		System.err.println("Setting to false");
		
		System.err.println("Setting to true");
		
		System.err.println("Setting to false");
		
		Vector<String> vc = new Vector<String>();
		vc.add("no");
		vc.add("str");

		Vector<Vector<Object>> v = new Vector<Vector<Object>>();
		Vector<Object> vv = new Vector<Object>();
		vv.add(new Integer(1));
		vv.add("one");

		v.add(vv);

		Vector<Object> vv2 = new Vector<Object>();
		vv2.add(new Integer(2));
		vv2.add("two");
		v.add(vv2);
		// Rows 1 and 2 plus rows 3 to 99 give a 99-row model with columns no and str.
		for (int i = 3; i < 100; i++) {
			Vector<Object> vv3 = new Vector<Object>();
			vv3.add(new Integer(i));
			vv3.add("three" + i);
			v.add(vv3);
		}
		DefaultTableModel model = new DefaultTableModel(v, vc);
		final NTable table = new NTable(model);
		// Changing the layout after jpan was added keeps jpan as a child, now placed by FlowLayout
		// beside the scroll pane and buttons.
		frame.getContentPane().setLayout(new FlowLayout());	
		frame.getContentPane().add(new JScrollPane(table));
		
		JRadioButton j = new JRadioButton("O1");
		 JideToggleButton but = new JideToggleButton(new ImageIcon(Toolkit.
         getDefaultToolkit().getImage("D:/pb_gap.gif"))); 
		JRadioButton j1 = new JRadioButton("O2",true);
		Toolkit.getDefaultToolkit().getImage("D:/pb_gap.gif");
		j.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Selecting O1 prints the JTable inside the NTable rather than the wrapper.
				JTable t=table.getActualTable();
				t.setTableHeader(t.getTableHeader());
				PrintUtilities.printComponent(t);
			}
			
		});
		ButtonGroup group = new ButtonGroup();
		group.add(j);
		group.add(j1);
		frame.getContentPane().add(j);
		frame.getContentPane().add(j1);
		frame.getContentPane().add(but);
		j1.setSelected(false);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * A panel whose button toggles a black 200 by 100 canvas, which starts hidden.
	 */
	static class Pan extends JPanel {
		JButton btn = new JButton("Go");
		JTextArea are = new JTextArea();
		Canvas c = new Canvas();

		Pan() {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.add(btn);
			this.add(c);
			c.setBackground(Color.black);
			c.setSize(new Dimension(200, 100));
			c.setVisible(false);
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					c.setVisible(!c.isVisible());
					repaint();
				}
			});
		}
	}

}
