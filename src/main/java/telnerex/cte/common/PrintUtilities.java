package telnerex.cte.common;

import java.awt.print.PrinterException;

import javax.swing.JTable;

/**
 * Printing helpers for components.
 */
public class PrintUtilities {

	/**
	 * Prints the table, header included, fitted to the page width, after the user's print dialog.
	 * A printing failure is reported on the error stream.
	 */
	public static void printComponent(JTable table) {
		try {
			table.print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}
}
