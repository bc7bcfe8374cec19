/*
 * Splits a simple SELECT statement into column, table and where tokens, and rebuilds them as
 * strings or lists. parse must run first: it clears and refills the five shared lists, and every
 * getter reads what the last parse left. The drill variants copy the where tokens and add ".0" to
 * integer operands, leaving the stored tokens unchanged.
 */
package utilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SimpleSelectParser {
	/**
	 * The raw token lists keep each comma as its own "," entry. columns and tables hold the
	 * comma-separated items, with their words joined by one space.
	 */
	protected ArrayList<String> columnTokens = new ArrayList<String>();
	protected ArrayList<String> tableTokens = new ArrayList<String>();
	protected ArrayList<String> whereTokens = new ArrayList<String>();
	protected ArrayList<String> columns = new ArrayList<String>();
	protected ArrayList<String> tables = new ArrayList<String>();

	public ArrayList<String> getColumnTokens() {
		return columnTokens;
	}

	public ArrayList<String> getTableTokens() {
		return tableTokens;
	}

	public ArrayList<String> getWhereTokens() {
		return whereTokens;
	}

	/**
	 * Allows one optional leading sign, then at least one ASCII digit only, with no decimal point
	 * and no range limit.
	 */
	public boolean isAnInteger(String s) {
		 if (s.isEmpty())
		 return false;
		 char firstChar = s.charAt(0);
		 String s1 = firstChar == '-' || firstChar == '+' ? s.substring(1) : s;
		 for (int i = 0; i < s1.length(); i++) {
		 char c = s1.charAt(i);
		 if (c < '0' || c > '9')
		 return false;
		 }
		 return !s1.isEmpty();
	}

	
	// appends ".0" to integer operands of a where token
	public String transformWhereTokenForDrill(String s) {
		// One leading "(" and one trailing ")" are stripped and put back, and the rest is split on
		// "=". For example, "(a=5)" gives "(a=5.0)", "7" gives "7.0" and "=5" gives "=5.0". A bare
		// "=" splits into nothing and returns "=". "a=" loses its empty trailing part in split, so
		// it comes back unchanged.
		String origS = s;
		boolean startParen = false, endParen = false;
		if (s.startsWith("(")) {
			startParen = true;
			s = s.substring(1);
		}
		if (s.endsWith(")")) {
			endParen = true;
			s = s.substring(0, s.length()-1);
		}
		String splitUp[] = s.split("=");
		if (splitUp.length == 1 && !isAnInteger(splitUp[0]))
			return origS;
		if (splitUp.length == 0 || splitUp[0].isEmpty() && splitUp[1].isEmpty())
			return "=";
		StringBuffer sb = new StringBuffer();
		if (startParen)
			sb.append("(");
		for (int i = 0; i < splitUp.length; i++) {
			String s1 = splitUp[i];
			if (isAnInteger(s1))
				sb.append(s1+".0");
			else
				sb.append(s1);
			if(i < splitUp.length-1)
				sb.append("=");
		}
		if (endParen)
			sb.append(")");
		return sb.toString();
	}

	public ArrayList<String> getWhereTokensForDrill() {
		ArrayList<String> als = getWhereTokens();
		if (als.size() == 0)
			return als;
		ArrayList<String> newAls = new ArrayList<String>();
		for (String s : als) {
			String forDrill = transformWhereTokenForDrill(s);
			newAls.add(forDrill);
		}
		return newAls;
	}

	public String getWhereForDrill() {
		return concat(getWhereTokensForDrill());
	}
	
	public String getColumns() {
		return concat(columnTokens);
	}

	public String getTables() {
		return concat(tableTokens);
	}

	public String getWhere() {
		return concat(whereTokens);
	}

	public ArrayList<String> getColumnsList() {
		return columns;
	}

	public ArrayList<String> getTablesList() {
		return tables;
	}

	/**
	 * Returns null when there is no table or the table tokens include a comma. So "from a, b"
	 * gives null, while "from a x" gives only the first token, "a".
	 */
	public String getSingleTable() {
		if (tableTokens.isEmpty())
			return null;
		String tables = getTables();
		if (tables.contains(","))
			return null;
		return tableTokens.get(0);
	}

	protected boolean isWhitespaceCharacter(String s) {
		if (s.length() != 1)
			return false;
		char c = s.charAt(0);
		return (c == ' ' || c == '\t' || c == '\r' || c == '\n');
	}

	public void parse(String select) throws Exception {
		columnTokens.clear();
		tableTokens.clear();
		whereTokens.clear();
		tables.clear();
		columns.clear();
		// With delimiters returned, each space, tab, CR, LF and comma comes back as a
		// one-character token. The whitespace tokens are skipped below and the commas are kept.
		StringTokenizer st = new StringTokenizer(select, " \t\r\n,", true);
		if (!st.hasMoreTokens())
			throw new Exception("Select is empty");
		String s = st.nextToken();
		// The keyword checks ignore case. A statement without from throws, while a missing where
		// just leaves whereTokens empty.
		if (!s.equalsIgnoreCase("select"))
			throw new Exception("Select must start with select");
		boolean fromFound = false;
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			if (isWhitespaceCharacter(s)) {
				continue;
			} else if (s.equalsIgnoreCase("from")) {
				fromFound = true;
				break;
			} else {
				columnTokens.add(s);
			}
		}
		if (!fromFound)
			throw new Exception("Select must contain from");
		boolean whereFound = false;
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			if (isWhitespaceCharacter(s)) {
				continue;
			} else if (s.equalsIgnoreCase("where")) {
				whereFound = true;
				break;
			} else {
				tableTokens.add(s);
			}
		}

		StringBuffer sb = new StringBuffer();
		// Tokens a, ",", b, c give the columns "a" and "b c". An empty item, such as one between
		// two commas, is dropped.
		for (String col : columnTokens) {
			if (col.equals(",")) {
				if (!sb.toString().isEmpty()) {
					columns.add(sb.toString());
					sb = new StringBuffer();
				}
				continue;
			}
			if (!sb.toString().isEmpty())
				sb.append(" ");
			sb.append(col);
		}
		if (!sb.toString().isEmpty())
			columns.add(sb.toString());

		sb = new StringBuffer();
		for (String table : tableTokens) {
			if (table.equals(",")) {
				if (!sb.toString().isEmpty()) {
					tables.add(sb.toString());
					sb = new StringBuffer();
				}
				continue;
			}
			if (!sb.toString().isEmpty())
				sb.append(" ");
			sb.append(table);
		}
		if (!sb.toString().isEmpty())
			tables.add(sb.toString());

		
		if (!whereFound)
			return;
		// Everything after where is kept, commas included, so any trailing clause also ends up in
		// whereTokens.
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			if (isWhitespaceCharacter(s)) {
				continue;
			} else {
				whereTokens.add(s);
			}
		}
	}

	/**
	 * For "select a, b", getColumns gives "a , b", with a space on each side of the comma token.
	 */
	public String concat(ArrayList<String> tokens) {
		int num = 1;
		StringBuffer sb = new StringBuffer();
		for (String token : tokens) {
			if (num++ > 1)
				sb.append(" ");
			sb.append(token);
		}
		return sb.toString();
	}

	public void test(String sql) {
		try {
			parse(sql);
			System.out.println("Parsed " + sql);
			System.out.println("Single table: " + getSingleTable());
			System.out.println("Columns: " + getColumns());
			System.out.println("Tables: " + getTables());
			System.out.println("Where: " + getWhere());
			for (String s : tables)
				System.out.println("Table: " + s);
			for (String s : columns)
				System.out.println("Column: " + s);
		} catch (Exception ex) {
			System.out.println("Caught: " + ex.toString());
		}
	}
	
}
