/*
 * Binds one XML parameter of a prepared statement, accepting a String, an Avro Utf8 or a
 * ByteBuffer decoded as UTF-8, and wrapping the text in an SQLXML object made by the connection. A
 * null value goes to the inherited null setter, and any other type raises an exception naming the
 * parameter position.
 */
package telnerex.parquet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.apache.avro.util.Utf8;

class XMLRestoreSetter extends StringRestoreSetter {
	protected SQLXML sqx;
	protected Connection conn;

	/**
	 * Construct an XML setter
	 */
	public XMLRestoreSetter(Connection conn, int ss, PreparedStatement ps, int jsqlType)
			throws SQLException {
		super(ss, ps, jsqlType);
		this.conn = conn;
	}

	/**
	 * Construct an XML setter with an explicit target type name
	 */
	public XMLRestoreSetter(Connection conn, int ss, PreparedStatement ps, int jsqlType, String typeName)
			throws SQLException {
		super(ss, ps, jsqlType, typeName);
		this.conn = conn;
	}

	protected long set(String str) throws Exception {
		// Each setter keeps only the last SQLXML it made, so the one from the previous row is
		// freed before a new one replaces it.
		if (sqx != null)
			sqx.free();

		sqx = conn.createSQLXML();
		sqx.setString(str);
		ps.setSQLXML(subscript, sqx);
		// The result counts UTF-16 chars of the text, not bytes: for "<a/>x" it is 5.
		return str.length();
	}

	@Override
	public long set(Object obj) throws Exception {
		if (obj == null) {
			setNull();
			return 0;
		}

		if (obj instanceof String) {
			String str = (String) obj;
			return set(str);
		}

		if (obj instanceof Utf8) {
			String str = obj.toString();
			return set(str);
		}

		if (obj instanceof ByteBuffer) {
			ByteBuffer bb = (ByteBuffer) obj;
			
			byte[] bytes = AvroField.toArray(bb);
			try {
				String str = new String(bytes, "UTF-8");
				return set(str);
			} catch (UnsupportedEncodingException ex) {
					throw new Exception("String subscript " + subscript + " could not decode UTF8");
			}
		}

		throw new Exception("Unexpected object type " + obj.getClass().getName() + " for (XML) subscript " + subscript);
	}
}
