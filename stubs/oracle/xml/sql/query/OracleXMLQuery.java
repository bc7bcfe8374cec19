/*
 * A stand-in for the query class of Oracle's XML SQL utility, which no Maven registry serves,
 * written from its caller (archive.XMLArchiver.saveOracleXML). It runs the statement over JDBC and
 * gives the rows as SAX events in the canonical form
 *   <ROWSET><ROW num="1"><COLUMN>value</COLUMN>...</ROW>...</ROWSET>
 * A null value gives no element. DATE and TIMESTAMP values are written with the date format
 * (a java.text.SimpleDateFormat pattern), binary values as hex, other values as their text.
 * The metadata is an XML Schema of that form.
 */
package oracle.xml.sql.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class OracleXMLQuery {
	// Metadata type asking for an XML Schema, the only type the callers use
	public static final int SCHEMA = 2;

	private Connection conn;
	private String sql;
	private String dateFormat = "yyyy/MM/dd HH:mm:ss.SSS";
	private boolean keepOpen = false;
	private PreparedStatement stmt = null;
	private ResultSet rs = null;

	public OracleXMLQuery(Connection conn, String sql) {
		this.conn = conn;
		this.sql = sql;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	// When set, the result set opened by one call stays open for the next one (metadata, then rows)
	// until close() is called
	public void keepObjectOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	private ResultSet open() throws SQLException {
		if (rs == null) {
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
		}
		return rs;
	}

	public void close() throws SQLException {
		if (stmt != null)
			stmt.close();
		stmt = null;
		rs = null;
	}

	// Returns an XML Schema of the ROWSET document, with one optional element per column
	public String getXMLMetaData(int metaType, boolean withVersion) throws SQLException {
		if (metaType != SCHEMA)
			throw new SQLException("Only XML Schema metadata (" + SCHEMA + ") is supported");
		ResultSetMetaData md = open().getMetaData();
		StringBuilder sb = new StringBuilder();
		if (withVersion)
			sb.append("<?xml version = '1.0'?>\n");
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n");
		sb.append("   <xsd:element name=\"ROWSET\">\n      <xsd:complexType>\n         <xsd:sequence>\n");
		sb.append("            <xsd:element name=\"ROW\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
		sb.append("               <xsd:complexType>\n                  <xsd:sequence>\n");
		for (int i = 1; i <= md.getColumnCount(); i++) {
			sb.append("                     <xsd:element name=\"").append(md.getColumnName(i)).append("\" type=\"")
					.append(xsdType(md.getColumnType(i), md.getColumnTypeName(i))).append("\" minOccurs=\"0\"/>\n");
		}
		sb.append("                  </xsd:sequence>\n");
		sb.append("                  <xsd:attribute name=\"num\" type=\"xsd:integer\"/>\n");
		sb.append("               </xsd:complexType>\n            </xsd:element>\n");
		sb.append("         </xsd:sequence>\n      </xsd:complexType>\n   </xsd:element>\n</xsd:schema>\n");
		if (!keepOpen)
			close();
		return sb.toString();
	}

	// Writes the rows as SAX events to the handler
	public void getXMLSAX(ContentHandler handler) throws SQLException, SAXException {
		ResultSet rs = open();
		ResultSetMetaData md = rs.getMetaData();
		int colCount = md.getColumnCount();
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		AttributesImpl noAttrs = new AttributesImpl();

		handler.startDocument();
		handler.startElement("", "ROWSET", "ROWSET", noAttrs);
		for (long num = 1; rs.next(); num++) {
			AttributesImpl rowAttrs = new AttributesImpl();
			rowAttrs.addAttribute("", "num", "num", "CDATA", Long.toString(num));
			handler.startElement("", "ROW", "ROW", rowAttrs);
			for (int i = 1; i <= colCount; i++) {
				String value = valueText(rs, i, md.getColumnType(i), md.getColumnTypeName(i), df);
				if (value == null)
					continue;
				String name = md.getColumnName(i);
				handler.startElement("", name, name, noAttrs);
				handler.characters(value.toCharArray(), 0, value.length());
				handler.endElement("", name, name);
			}
			handler.endElement("", "ROW", "ROW");
		}
		handler.endElement("", "ROWSET", "ROWSET");
		handler.endDocument();
		if (!keepOpen)
			close();
	}

	private static String valueText(ResultSet rs, int i, int type, String typeName, SimpleDateFormat df) throws SQLException {
		if (isDateType(type, typeName)) {
			Timestamp ts = rs.getTimestamp(i);
			return (ts == null) ? null : df.format(ts);
		}
		if (isBinaryType(type)) {
			byte[] bytes = rs.getBytes(i);
			if (bytes == null)
				return null;
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02X", b));
			return sb.toString();
		}
		if (type == Types.NUMERIC || type == Types.DECIMAL) {
			java.math.BigDecimal bd = rs.getBigDecimal(i);
			return (bd == null) ? null : bd.toPlainString();
		}
		return rs.getString(i);
	}

	private static String xsdType(int type, String typeName) {
		if (isBinaryType(type))
			return "xsd:hexBinary";
		if (isDateType(type, typeName))
			return "xsd:string";		// in the date format, which is not an XML Schema date form
		switch (type) {
		case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
			return "xsd:decimal";
		case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
			return "xsd:double";
		default:
			return "xsd:string";
		}
	}

	// Oracle reports TIMESTAMP WITH (LOCAL) TIME ZONE with types of its own, so the type name is checked too
	private static boolean isDateType(int type, String typeName) {
		return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE
				|| (typeName != null && typeName.toUpperCase().startsWith("TIMESTAMP"));
	}

	private static boolean isBinaryType(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}
}
