/*
 * Writes one page of a table's rows, plus the table's total matching row count, to a UTF-8
 * XML-like preview file. getData reads column metadata to build three things: the SELECT list, the
 * column header elements and a per-column list of placeholder labels. It then wraps the query in
 * an MSSQL ROW_NUMBER CTE or a ROWNUM subquery so only the requested page is returned. Each
 * fetched row is written as a size header and a delimiter-joined line, and labelled columns show
 * their label instead of their value. A second COUNT query on the same statement supplies
 * totalRows, and each error path closes the writer before throwing.
 */
package FetchSchema;

import archive.Config;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.commons.beanutils.ConvertUtils;

import utilities.SystemOut;

public class FetchPreviewData {
	/**
	 * Single-character separator built once in the static block from char code 21. It is appended
	 * after every value in a data line, including the last one.
	 */
	private static String DELIMITER;
	static {
		 FetchPreviewData fpd = new FetchPreviewData();
	    SystemOut.registerPackage(fpd.getClass().getPackage());
		char d[] = new char[1];
		d[0] = (char)21;
		DELIMITER = new String(d);
	}	
	
	/**
	 * Skips the first five characters, so the argument must already start with a five-letter
	 * keyword, as getData guarantees. Returns true when only whitespace follows. Example: "WHERE "
	 * gives true because index 5 is a space, while "WHERE x=1" gives false at the 'x'.
	 */
	public static boolean isWhereEmpty(String userSuppliedWhereClause) {
		boolean whereIsEmpty = true;
		for (int i = "WHERE".length(); i < userSuppliedWhereClause.length(); i++) {
			char c = userSuppliedWhereClause.charAt(i);
			if (Character.isWhitespace(c) == false) {
				whereIsEmpty = false;
				break;
			}
		}
		return whereIsEmpty;
	}
	
	public static void getData(DBModelInterface srcDB, ExtendedTable tableWithColumns,
		String dbms, 
		Connection conn, 
		String schemaName, 
		String tableName, 
		String userSuppliedWhereClause,
		int startRowNum,
		int pageSize,
		int maxBuffSize,
		String outFile			
		)  throws Exception {
	
		boolean sqlServer = dbms.equalsIgnoreCase("MSSQL");
		Statement stmt = null;
		java.io.BufferedWriter bw = null;
		// An empty or blank clause becomes "WHERE ", which isWhereEmpty later reports as empty, so
		// neither query gets a WHERE clause.
		if(!userSuppliedWhereClause.trim().toUpperCase().startsWith("WHERE "))
			userSuppliedWhereClause= "WHERE " + userSuppliedWhereClause;
		
		SystemOut.println("Inside getData: schemaName="+ schemaName + "\n" +
			"tableName=" + tableName);
		bw = new java.io.BufferedWriter(
				new java.io.OutputStreamWriter(new FileOutputStream(outFile), Config.UTF8_CHARSET));
		try {
		DatabaseMetaData metaData = conn.getMetaData();
	    ResultSet allColRes = metaData.getColumns(null, schemaName, tableName, null);	
		bw.write("<TMMsg_DBArchiveDataPreviewResponse>");
		bw.newLine();
		bw.write("<tableData>");
		bw.newLine();
		String query = " SELECT ";
		String columns = "";
		int nCol = 0;
		// Holds one entry per column in metadata order, so index col lines up with result column
		// col+1. An empty entry means the real value is printed.
		ArrayList <String> overrides = new ArrayList <String>();
		while (allColRes.next()) {
			String curColumn = allColRes.getString(4);
			int curColumnType = allColRes.getInt(5);
			String typeName = allColRes.getString(6);
			// Large-object, binary, reference, structured and XML columns get a fixed label in
			// place of their value. A Types.OTHER column whose type name contains NVARCHAR is read
			// like an ordinary column.
			switch(curColumnType) {
			case Types.BINARY:
				overrides.add("BINARY");
				break;
			case Types.BLOB:
				overrides.add("BLOB");
				break;
			case Types.CLOB:
				overrides.add("CLOB");
				break;
			case Types.DATALINK:
				overrides.add("DATALINK");
				break;
			case Types.VARBINARY:
				overrides.add("BINARY");
				break;
			case Types.NCLOB:
				overrides.add("NCLOB");
				break;
			case Types.OTHER:
				if(typeName.contains("NVARCHAR")) {
					overrides.add("");
				}
				else
					overrides.add("SQL OTHER");
				break;
			case Types.REF:
				overrides.add("SQL REF");
			break;
			case Types.STRUCT:
				overrides.add("SQL STRUCT");
			break;
			case Types.SQLXML:
				overrides.add("SQL XML");
			break;
			default:
				overrides.add("");
			}
			if (nCol > 0) {
				columns = columns + " , ";					
			}
			columns += curColumn;
			bw.write("<columns val=\"" + curColumn + "\"/>");
			bw.newLine();
			nCol += 1;
		}
		allColRes.close();
		// Without columns the SELECT list would be empty, so the method stops here. The finally
		// block closes the writer again, which has no effect on a Writer that is already closed.
		if (nCol == 0) {
			SystemOut.println("No table/columns found to print...");
			bw.close();
			throw new Exception("Unable to get columns to print for the table " + schemaName + "." + tableName);
		}
		query += columns;
		// ROW_NUMBER needs an ORDER BY, so the table's primary keys from srcDB give the paging a
		// fixed order.
		if (sqlServer) {
			String pks = srcDB.commaSeparatedPrimaryKeys(tableWithColumns.getFullName());
			query += ", ROW_NUMBER() OVER (ORDER BY " + pks + ") AS RowNum";
			
		}
		query += " FROM " + schemaName + "." + tableName;
		boolean whereIsEmpty = isWhereEmpty(userSuppliedWhereClause);
		if(!whereIsEmpty)
			query += " " + userSuppliedWhereClause;
		if (sqlServer) {
			String alias= "CVResults";
			// Keeps RowNum in [startRowNum, startRowNum+pageSize); for example, start 11 and size
			// 10 give rows 11 to 20. The leading semicolon ends any earlier statement, which T-SQL
			// requires before WITH.
			String fullQuery = ";WITH " + alias + " AS (" + query + " ) SELECT " + columns + ", RowNum FROM " + alias
				+ " WHERE RowNum >= " + startRowNum + " AND RowNum < " + (startRowNum + pageSize);
			query = fullQuery;
		}
		else {
			// Same window using ROWNUM: start 11 and size 10 give rownum < 21 and rnum > 10, so
			// rows 11 to 20. The wrapper adds one trailing rnum column.
			int prevRow= startRowNum-1;
			int nextToLast= startRowNum+pageSize;
			query += " ORDER BY ROWNUM asc";
			String q_prefix = "SELECT * FROM ( SELECT a.*,rownum rnum from ( ";
			String q_suffix= " ) a WHERE rownum < " + nextToLast
						+ " ) WHERE rnum > " + prevRow;
			query = q_prefix + query + q_suffix;
		}
		SystemOut.println("Query To execute:" + query);
		stmt = conn.createStatement();
    	ResultSet rs = stmt.executeQuery(query);
		int columnCount = rs.getMetaData().getColumnCount();
		columnCount--;//a row number column is added by the paging query - ignore since we dont need  it.
		int rowsWritten = 0;
		while(rs.next()) {
			String v;
			String outLine = "";
			for (int col= 0; col < columnCount; col+=1) {
				String override= overrides.get(col);
				if(override.length() == 0) {
					Object obj = rs.getObject(col+1);
					v = ConvertUtils.convert(obj);
				}
				else {
					v= override;
				}
				outLine += v + DELIMITER;
			}
			// Each row is written as a header giving the UTF-8 byte length of the delimited line,
			// followed by the line itself.
			bw.write("<source_row size=\"" + outLine.getBytes(Config.UTF8_CHARSET).length + "\" />");
			bw.newLine();
			bw.write(outLine);
			bw.newLine();
			rowsWritten+= 1;
		}
		bw.write("</tableData>");
		bw.newLine();
		// Counts every row matching the same filter, not just the page, and reports it as
		// totalRows. Zero matches raise an exception even though the page rows were already
		// written.
		String count_rows_query = " SELECT COUNT(*) FROM " + schemaName + "." + tableName;
		if(!whereIsEmpty)
			count_rows_query += " " + userSuppliedWhereClause;
		SystemOut.println("Query To execute for getting total rows:" + count_rows_query);
    	ResultSet rs1 = stmt.executeQuery(count_rows_query);
		if (rs1.next() == false) {
			SystemOut.println("Query To execute for getting total rows did not return anything.. Unexpected");
			bw.close();
			throw new Exception("Unable to get total number of rows - check the query and if db is up");
		}
		int totalRows = rs1.getInt(1);
		if (totalRows < 1) {
			SystemOut.println("Query To execute for getting total rows returned " + totalRows);
			bw.close();
			throw new Exception("No rows found in the source table for the query given in archiving criteria.");
		}
		SystemOut.println("Count..totalRows=" + totalRows + 
				";rowsWritten=" + rowsWritten);
		bw.write("<totalRows val=\"" + totalRows + "\" />");	
		bw.newLine();		
		bw.write("</TMMsg_DBArchiveDataPreviewResponse>");
		bw.newLine();
		bw.close();
		return;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} finally {
				bw.close();
			}
		}
		
	}
}
