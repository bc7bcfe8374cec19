/*
 * A stand-in for the save class of Oracle's XML SQL utility, which no Maven registry serves,
 * written from its caller (archive.XMLArchiver.restoreOracleXML). It reads the canonical
 *   <ROWSET><ROW num="1"><COLUMN>value</COLUMN>...</ROW>...</ROWSET>
 * document written by the query stand-in and inserts each ROW into the table with a parameterised
 * INSERT of the columns present in that row (a missing column is left to its default or null).
 * Values are bound by the table's column types: DATE and TIMESTAMP values are read with the
 * pattern the archiver writes them in, binary values from hex, numbers as decimals, others as text.
 */
package oracle.xml.sql.dml;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OracleXMLSave {
	// The date pattern archive.XMLArchiver sets on the query
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";

	private Connection conn;
	private String tableName;
	private Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();	// by INSERT text

	public OracleXMLSave(Connection conn, String tableName) {
		this.conn = conn;
		this.tableName = tableName;
	}

	// Inserts every ROW of the document and returns the number of rows inserted
	public int insertXML(Reader xml) throws Exception {
		// Column types of the table, by upper-case column name
		Map<String, Integer> types = new HashMap<String, Integer>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + tableName + " WHERE 1=0")) {
			ResultSetMetaData md = ps.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String typeName = md.getColumnTypeName(i);
				int type = (typeName != null && typeName.toUpperCase().startsWith("TIMESTAMP")) ? Types.TIMESTAMP : md.getColumnType(i);
				types.put(md.getColumnName(i).toUpperCase(), type);
			}
		}

		int[] count = { 0 };
		DefaultHandler handler = new DefaultHandler() {
			private Map<String, String> row = null;		// column values of the current ROW, in document order
			private StringBuilder text = null;			// text of the current column element

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				if (qName.equals("ROW"))
					row = new LinkedHashMap<String, String>();
				else if (row != null)
					text = new StringBuilder();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (text != null)
					text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				try {
					if (qName.equals("ROW")) {
						insertRow(row, types);
						count[0]++;
						row = null;
					}
					else if (text != null) {
						row.put(qName, text.toString());
						text = null;
					}
				}
				catch (Exception e) {
					throw new SAXException(e);
				}
			}
		};

		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(xml), handler);
		return count[0];
	}

	private void insertRow(Map<String, String> row, Map<String, Integer> types) throws Exception {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String col : row.keySet()) {
			if (cols.length() > 0) {
				cols.append(", ");
				marks.append(", ");
			}
			cols.append('"').append(col).append('"');
			marks.append('?');
		}
		String sql = "INSERT INTO " + tableName + " (" + cols + ") VALUES (" + marks + ")";
		PreparedStatement ps = statements.get(sql);
		if (ps == null) {
			ps = conn.prepareStatement(sql);
			statements.put(sql, ps);
		}

		int i = 1;
		for (Map.Entry<String, String> entry : row.entrySet()) {
			Integer type = types.get(entry.getKey().toUpperCase());
			String value = entry.getValue();
			switch (type == null ? Types.VARCHAR : type) {
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
				ps.setTimestamp(i, new Timestamp(new SimpleDateFormat(DATE_FORMAT).parse(value).getTime()));
				break;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
				byte[] bytes = new byte[value.length() / 2];
				for (int b = 0; b < bytes.length; b++)
					bytes[b] = (byte) Integer.parseInt(value.substring(2 * b, 2 * b + 2), 16);
				ps.setBytes(i, bytes);
				break;
			case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			case Types.BIGINT: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
				ps.setBigDecimal(i, new BigDecimal(value.trim()));
				break;
			default:
				ps.setString(i, value);
			}
			i++;
		}
		ps.executeUpdate();
	}

	// Closes the statements; the connection stays open
	public void close() throws SQLException {
		for (PreparedStatement ps : statements.values())
			ps.close();
		statements.clear();
	}
}
