/*
 * Column type that keeps XML as a plain string, the form in which it is read from result sets and
 * bound to statements. get parses the stored text into a JDOM Element on each call, and
 * set(Element) serializes an element back to text without an XML declaration.
 */
package telnerex.cte.db;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class CTEDBXml extends CTEDBColumn
{
	public CTEDBXml(String sName, boolean bNull, boolean bIdentity)
	{
		super(sName, bNull, bIdentity);
	}

	public CTEDBXml(String sName, int size, boolean bNull, boolean bIdentity)
	{
		super(sName, size, bNull, bIdentity);
	}
	
	/**
	 * Parses anew on every call, so edits to the returned element are lost unless passed back to
	 * set; parse errors surface as unchecked RuntimeException.
	 */
	public Element get()
	{
		try
		{
			return parseXml(getString());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public String getString()
	{
		return (String) getValue();
	}

	public void set(Element val)
	{
		set(toString(val));
	}

	public void set(String val)
	{
		setValue(val);
	}
	
	public Element parseXml(String sXml) throws Exception
	{
		// A null or empty string gives a null element rather than a parse error.
		if (sXml == null || sXml.length()<=0) return null;

		// external entities and DTDs are not resolved
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(new StringReader(sXml)).getRootElement();
	}

	private String toString(Element elem)
	{
		// A null element stores a null string.
		if (elem == null) return null;
		
		try
		{
			XMLOutputter xml = new XMLOutputter();
			// Without the declaration only the element markup is stored.
			xml.getFormat().setOmitDeclaration(true);
			StringWriter w = new StringWriter();
			xml.output(elem, w);
			w.close();
			return w.toString();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void fromResult(ResultSet rset) throws CTEDBException
	{
		try
		{
			set(rset.getString(getColumnName()));
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error retrieving string value from result set for column [" + getColumnName() + "]", e);
		}
	}
	
	@Override
	protected void fromResult(ResultSet rset, int col) throws CTEDBException
	{
		try
		{
			set(rset.getString(col));
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error retrieving string value from result set for column index [" + col + "], col [" + getColumnName() + "]", e);
		}
	}
	
	@Override
	protected void setParameter(PreparedStatement stmt, int col) throws CTEDBException
	{
		try
		{
			// Binds the stored text as is; no parsing or check happens here.
			stmt.setString(col, getString());
		}
		catch (SQLException e)
		{
			throw new CTEDBException("error adding string parameter [" + getString() + "] for index [" + col + "], col [" + getColumnName() + "]", e);
		}
	}
	
	@Override
	protected void zero()
	{
		// Unlike the timestamp column, zeroing clears the value to null.
		setNull();
	}
}
