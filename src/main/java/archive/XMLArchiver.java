/*
 * Writes each archived table as an XML data file plus an XSD schema file using the Oracle XML SQL
 * utility, and can load such XML back into an Oracle table. archiveRows builds the select
 * statement for a collect name, streams its rows through saveOracleXML into the XML file, and
 * writes the returned schema to the XSD file. It reports the table to the controller only if
 * neither file detected a write error. printResultSetXML is a separate path that turns any
 * ResultSet into ROWSET/ROW XML in batches. The pre- and post-archive hooks do nothing.
 */
package archive;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.jdbc.pool.OracleDataSource;
import oracle.xml.parser.v2.XMLSAXSerializer;
import oracle.xml.sql.dml.OracleXMLSave;
import oracle.xml.sql.query.OracleXMLQuery;

import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import utilities.SystemOut;

/*****************************************************************
 * XMLArchiver
 * Archives tables to XML files, each with a matching XSD file,
 * using the Oracle XML SQL utility.
 * 
 *****************************************************************/
public class XMLArchiver extends ArchiverBase {
	
	/**
	 * Written once by printResultSetXML when requested. saveOracleXML always writes it with the
	 * encoding declared as UTF-8.
	 */
	public static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n"; 
	
	// Vars for printResultSetXML, to generate XML in batches of XML_ROW_BUFFER_SIZE
	// at a time (for memory conservation)
	private static final String topLevelName = "ROWSET";
	private static final String rowName = "ROW";
	/**
	 * Maximum number of rows built into one DOM document before it is serialized and discarded;
	 * each batch is one call to printResultSetXMLInternal.
	 */
	private static final int XML_ROW_BUFFER_SIZE = 256;


	// Routine which takes a result set and prints out
	// XML results to depth of exactly one.
	public long printResultSetXML(ResultSet rs, OutputStream out, boolean includeXmlHeader) throws ParserConfigurationException, SQLException, TransformerException, IOException {
		// Writes the optional header and the opening ROWSET tag itself, appends batches until one
		// returns zero rows, then closes the tag and returns the total row count. For 600 rows,
		// the batches hold 256, 256, 88 and 0 rows, and the call returns 600.
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// The declaration is omitted because each batch is a fragment; the header, if any, is
		// written once at the top.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");        

		
		
		String s1 = "<" + topLevelName + ">";
		String s2 = "</" + topLevelName + ">";
		out.write(((includeXmlHeader ? xmlHeader : "") + s1).getBytes());

		long rows = 0;
		
		while (true) {
			// Call the internal routine to write out rows.
			// If no rows were written, then that's the end of the line
			long val = printResultSetXMLInternal(rs, rsmd, colCount, transformer, out, rows);
			if (val <= 0) {
				break;
			}
			rows += val;
		}
		out.write(s2.getBytes());
		
		
		return rows;
	}
	
	private long printResultSetXMLInternal(ResultSet rs, ResultSetMetaData rsmd, int colCount, Transformer transformer, OutputStream out, long rowBase) throws ParserConfigurationException, SQLException, TransformerException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();        
		Element results = doc.createElement(topLevelName);            
		doc.appendChild(results);

		
		long rowNum = 0;
		// rowBase is the number of rows already written, so num attributes continue across
		// batches; for example, the second batch starts at 257.
		long overallRowNum = rowBase + 1;
		// The count test comes before rs.next(), so a full batch does not consume a row it will
		// not write.
		while (rowNum < XML_ROW_BUFFER_SIZE && rs.next()) {
			rowNum++;
			Element row = doc.createElement(rowName);
			row.setAttribute("num", Long.toString(overallRowNum));
			results.appendChild(row);
			for(int i = 1; i <= colCount; i++) {
				// The column name becomes the element name.
				String columnName = rsmd.getColumnName(i);
				Object value = rs.getObject(i);
				Element node = doc.createElement(columnName);
				// A null value leaves the element unattached, so each ROW lists only its non-null
				// columns.
				if (value != null) {
					node.appendChild(doc.createTextNode(value.toString()));
					row.appendChild(node);
				}
			}
			overallRowNum++;
		}
		
		if (rowNum > 0) {
			DOMSource domSource = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult sr = new StreamResult(sw);
			transformer.transform(domSource, sr);
			String entireXML = sw.toString();

			// Strip the enclosing top-level tags so batches can be concatenated
			String chopOffHeader = entireXML.substring((topLevelName.length() + 2));
			char firstChar = chopOffHeader.charAt(0);
			if (firstChar != '<') {
				chopOffHeader = chopOffHeader.substring(1);
			}
			char secondChar = chopOffHeader.charAt(0);
			if (secondChar != '<') {
				chopOffHeader = chopOffHeader.substring(1);
			}
			// Drops the last 9 characters, the length of </ROWSET>, so the text ends with the last
			// ROW.
			String toWrite = chopOffHeader.substring(0, (chopOffHeader.length() - (topLevelName.length() + 2) - 1));
			out.write(toWrite.getBytes());
		}
		
		// Zero means the result set had no more rows, which ends the loop in printResultSetXML.
		return rowNum;
	}
	
	/**
	 * Session formats that render dates and timestamps as text with a literal T between date and
	 * time; timestamps keep three fractional digits.
	 */
	private static final String timestampCmd = "alter session set NLS_TIMESTAMP_FORMAT = 'YYYY-MM-DD\"T\"HH24:MI:SS.FF3'";
	private static final String dateCmd = "alter session set NLS_DATE_FORMAT = 'YYYY-MM-DD\"T\"HH24:MI:SS'";
	private static final String timestampTzCmd = "alter session set NLS_TIMESTAMP_TZ_FORMAT = 'YYYY-MM-DD\"T\"HH24:MI:SS.FF3'";

	/**
	 * Runs the three commands in order. The first failure is logged and skips any commands after
	 * it.
	 */
	public static void alterConnection(JdbcTemplate queryRunner) {
		try {
			queryRunner.execute(timestampCmd);
			queryRunner.execute(dateCmd);
			queryRunner.execute(timestampTzCmd);
		}
		catch (Exception ex) {
			SystemOut.println("Caught exception while attempt to alter session: " + ex.toString());
		}
		
	}

	/**
	 * Writes a UTF-8 XML declaration, then streams the query result as SAX events into a
	 * serializer on the same stream, and returns the schema text from getXMLMetaData. The query
	 * object is closed even if generation fails.
	 */
	public static String saveOracleXML(Connection conn, String query, OutputStream out) throws Exception {
		
		// The shared header is reused with its encoding swapped so the declaration matches the
		// UTF-8 output.
		out.write(xmlHeader.replace("ISO-8859-1", "UTF-8").getBytes(Config.UTF8_CHARSET));

		XMLSAXSerializer sample = new XMLSAXSerializer(out);
		sample.setProperty("oracle.xml.parser.v2.XMLSAXSerializer.encoding", "UTF-8");

		OracleXMLQuery qry = new OracleXMLQuery(conn, query);
		
		qry.setDateFormat("yyyy/MM/dd HH:mm:ss.SSS");		
		// Keeps the query's underlying objects open after a fetch, so the same object can produce
		// the schema and then the data.
		qry.keepObjectOpen(true);
		
		String mdstr;
		try {
			mdstr = qry.getXMLMetaData(2, true);
			
			qry.getXMLSAX(sample);

			sample.flush();
		} finally {
			qry.close();
		}
		
		return mdstr;
	}
	
	private OracleDataSource oracleSource = null;
	/**
	 * Builds the OracleDataSource once from the source settings; later calls return at once.
	 */
	public void initOracle() throws Exception {
		if (oracleSource != null) {
			return;
		}
		
		oracleSource = new OracleDataSource();
		String dbName = config.getDbName();
		String host = config.getHostName();

		String port = config.getSourcePort();
		// A missing or empty port falls back to Config.DEFAULT_PORT.
		if (port == null || port.length() == 0) {
			//default to oracle default
			port = Config.DEFAULT_PORT;
		}
		String user = config.getUserName();
		String password = config.getPassword();
		String tnsName = config.getTnsName();

		oracleSource.setDatabaseName(dbName);
		
		// Thin driver URL: TNS alias if given, SID form for "orcl", otherwise service name form
		String url;
		// A TNS alias takes precedence over host and port. Otherwise, a database named orcl in any
		// letter case gets the host:port:name form, and every other name gets the //host:port/name
		// form.
		if (tnsName != null) {
			url = "jdbc:oracle:thin:@" + tnsName;
			SystemOut.println("TNS URL: " + url);
		} else if (dbName.equalsIgnoreCase("orcl")) {
			url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbName;
			SystemOut.println("Old URL: " + url);
		} else {
			url = "jdbc:oracle:thin:@//" + host + ":" + port + "/" +dbName;
			SystemOut.println("New URL: " + url);
		}
		
		oracleSource.setURL(url);
		oracleSource.setUser(user);
		oracleSource.setPassword(password);
	}

	/**
	 * Inserts the XML rows into tableLongName over its own connection from oracleSource, building
	 * that source on first use. Both the save object and that connection are closed even when the
	 * insert fails.
	 */
	public void restoreOracleXML(Connection conn, String tableLongName, InputStream xml) throws Exception {
		
		initOracle();
		
		Connection oraConn = oracleSource.getConnection();
		try {
			OracleXMLSave sav = new OracleXMLSave(oraConn, tableLongName);
			try {
				// The stream is read as UTF-8, matching what saveOracleXML writes.
				BufferedReader in = new BufferedReader(new InputStreamReader(xml, Config.UTF8_CHARSET));
				sav.insertXML(in);
			} finally {
				sav.close();
			}
		} finally {
			oraConn.close();
		}
		
	}
	/**
	 * xmlDoc is a file path; the file is closed after the load, whether or not it succeeds.
	 */
	public void restoreOracleXML(Connection conn, String tableLongName, String xmlDoc) throws Exception {
		FileInputStream fis = new FileInputStream(xmlDoc);
		try {
			restoreOracleXML(conn, tableLongName, fis);
		} finally {
			fis.close();
		}
	}

    
	/**
	 * The XML archiver has nothing to prepare before archiving.
	 */
	@Override
	public void preArchive(GraphProcessor graphOper,  DBModelInterface srcDB, DBModelInterface destDB,ArchiveNameManagerBase archiveManager, boolean trialOnly  ) throws Exception {
	}

	/**
	 * The XML archiver has nothing to finish after archiving.
	 */
	@Override
	public void postArchive(GraphProcessor graphOper, DBModelInterface srcDB, DBModelInterface destDB,ArchiveNameManagerBase archiveManager, boolean trialOnly ) throws Exception {
	}

	/**
	 * Every XML and XSD path planned by this archiver, including those from trial runs; each
	 * archiveRows call appends two entries.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();
	
	public static final String xmlExt = ".xml";
	public static final String xsdExt = ".xsd";

	@Override
	public void archiveRows(String collectName, ArchiveNameManagerBase archiveManager, DBModelInterface srcDB, DBModelInterface destDB,ArchivedThroughCallback callback, boolean trialOnly) throws Exception {
		ExtendedTable sourceTable = srcDB.mapCollectToSourceTable(collectName);

		String sql = srcDB.getArchiveSelectStatement(collectName, sourceTable, archiveManager, null, 1L, -1);
		SystemOut.println("SQL to use to create XML for " + sourceTable.getFullName() + (trialOnly ? "(trial only" : "") + ":\n" + sql);
		
		Connection connection = srcDB.getConnection();
		
		// Files are named after the table's full name. For example, with XML folder x, no XSD
		// folder and table a.b, the files are x/a.b.xml and x/a.b.xsd.
		String xmlBase = config.getXmlFolder() + "/" + sourceTable.getFullName();
		String xsdBase = xmlBase;	// if not pointed at a different folder
		if (config.getXsdFolder() != null ) {
			// User supplied target folder for the XSD
			xsdBase = config.getXsdFolder() + "/" + sourceTable.getFullName();
		}
		String xmlName = xmlBase + xmlExt;
		String xsdName = xsdBase + xsdExt;
		fileNames.add(xmlName);
		fileNames.add(xsdName);
		
		// A trial run only logs the SQL and records the file names. No file is written, and
		// nothing is reported to the controller.
		if (!trialOnly) {
			ErrorDetectOutputStream fos = new ErrorDetectOutputStream(xmlName);
			String xsd;
			boolean err1;
			try {
				// The error flag is read before close. The XSD is still written after an XML
				// error, so both files are closed before either error is thrown.
				xsd = saveOracleXML(connection, sql, fos);
				err1 = fos.isError();
			} finally {
				fos.close();
			}
			
			fos = new ErrorDetectOutputStream(xsdName);
			boolean err2;
			try {
				fos.write(xsd.getBytes(Config.UTF8_CHARSET));
				err2 = fos.isError();
			} finally {
				fos.close();
			}
			
			if (err1) {
				throw new Exception("Detected error in xml file " + xmlName);
			}
			if (err2) {
				throw new Exception("Detected error in xsd file " + xsdName);
			}

			// Reached only when both files were written without a detected error.
			controller.archivingDoneToParent(sourceTable.getFullName());
		}
	}
	
	@Override
	public void cleanup() {
		SystemOut.println("XML archiver cleanup entered");
		try {
			// Any exception from the shared cleanup is logged with its stack trace and not
			// rethrown.
			RunArchiveCleanup(controller, config);
		} catch (Exception e) {
			SystemOut.println("Ignoring exception during XML archiver cleanup: " + e.toString());
			SystemOut.printStackTrace(e, false);
		}
	}	
}
