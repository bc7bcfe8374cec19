package utilities;

/**
 * Quoting helpers for SQL Server names.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Quotes one identifier with double quotes, doubling any double quote inside: col gives
	 * "col". Used for column and linked server names.
	 */
	public static String MSSQLStyleQuery(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Quotes one identifier with square brackets, doubling any closing bracket inside: a]b gives
	 * [a]]b].
	 */
	public static String MSSQLStyleEscapeSquareBracket(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Two-part name with each part bracketed: dbo and T give [dbo].[T].
	 */
	public static String MSSQLStyleNormalize(String schema, String table) {
		return MSSQLStyleEscapeSquareBracket(schema) + "." + MSSQLStyleEscapeSquareBracket(table);
	}

	/**
	 * Bracketed as in MSSQLStyleEscapeSquareBracket, with single quotes doubled too, for names
	 * that end up inside the quoted query of an OPENQUERY: o'k gives [o''k].
	 */
	public static String MSSQLStyleEscapeAll(String name) {
		return MSSQLStyleEscapeSquareBracket(name).replace("'", "''");
	}

	/**
	 * Doubles single quotes so a name can be placed in an N'...' literal and compared with stored
	 * names: O'Brien.T gives O''Brien.T.
	 */
	public static String MSSQLStyleOpenQueryAndCompare(String name) {
		return name.replace("'", "''");
	}

	/**
	 * Bracketed as in MSSQLStyleEscapeSquareBracket, with double quotes escaped by a backslash so
	 * the name survives as part of the query argument of the bcp command line.
	 */
	public static String escapeCharBCP(String name) {
		return MSSQLStyleEscapeSquareBracket(name).replace("\"", "\\\"");
	}
}
