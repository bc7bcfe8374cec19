/*
 * Writes XML files describing a database's schemas, its schemas with their tables, or Oracle
 * pluggable database names, each to the output file named by Config. Every public method opens the
 * writer and a connection from srcDb in try-with-resources, then prints and rethrows any
 * exception. The schema-writing methods skip schemas in srcDb's system exclusion list.
 * getSchemaList hands MSSQL to getSchemaListMSSQL, which groups one flat table listing by schema,
 * while other databases are walked schema by schema. getSchemaOnlyList and getPdbList take their
 * names from getUsers and getPdbs, which query dictionary views and drop names containing a dollar
 * sign.
 */
package FetchSchema;

import archive.Config;

import dao.DBModelInterface;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import utilities.SystemOut;

public class FetchSchemaList {
	/**
	 * This path lists schemas first and then queries tables for each one, so a schema with no
	 * tables still gets an empty mapping element.
	 */
	public static void getSchemaList(Config config, DBModelInterface srcDb) throws Exception
	{
		try
		{
			if (config.isMSSQL())
			{
				getSchemaListMSSQL(config, srcDb);
				return;
			}
			String outFile = config.getOutFile();
			List<String> systemSchemasToExclude = srcDb.getSystemSchemasToExclude();
			// TreeSet lookup is exact and case-sensitive, so names must match the exclusion list
			// exactly as the database reports them.
			TreeSet<String> sts= new TreeSet<String>(systemSchemasToExclude);
			SystemOut.println("System_Schemas_To_Exclude:" + systemSchemasToExclude);
			try (BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outFile), Config.UTF8_CHARSET));
					Connection conn = srcDb.getConnection()) {
				DatabaseMetaData metaData = conn.getMetaData();
				String[] tableTypes = {"TABLE"};
				int count=0;
				bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");	
				bw.write("<Ida_GetSchemaTableMappingResp>\n");	
		        ResultSet allSchemas = metaData.getSchemas();	
		        while (allSchemas.next()) {
					String schemaN = allSchemas.getString("TABLE_SCHEM");
					if (sts.contains(schemaN)) {
						SystemOut.println("Schema " + schemaN + " is excluded");
						continue;
					}
					SystemOut.println("Processing schema " + schemaN);
		            String schemaForXml = schemaN;
					// Only the ampersand is replaced before the name goes into an attribute.
					if (schemaN.contains("&"))
					{
					    String s = schemaN.replace("&","&amp;");
					    schemaForXml = s;
					}

		        	bw.write("<schemaTableMapping schema=\"" + schemaForXml + "\">\n");	
		            try (ResultSet allTables = metaData.getTables(null, schemaN, "%", tableTypes))	{
		            while (allTables.next()) {
					count+=1;
					
					// count runs across all schemas, so progress is logged after every 100 tables
					// overall.
					if (count%100 ==0) {
		        		SystemOut.println("Tables count: " + count);
		        	}
					String tableN = allTables.getString("TABLE_NAME");
					
					if (tableN.contains("&"))
					{
					    String s = tableN.replace("&","&amp;");
					    tableN = s;
					}
		        	bw.write("<table val=\"" + tableN + "\"/>\n");	
		        }
		        }
		        bw.write("</schemaTableMapping>\n");	
			  	}
				bw.write("</Ida_GetSchemaTableMappingResp>\n");	
				SystemOut.println("Done");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Reads every table in one getTables call and starts a new mapping element whenever the schema
	 * changes. This relies on the JDBC rule that getTables results are ordered by schema within a
	 * table type. Unlike the other path, schemas without tables are not listed.
	 */
	protected static void getSchemaListMSSQL(Config config, DBModelInterface srcDb) throws Exception
	{
		try
		{
			SystemOut.println("Entered getSchemaList (MS SQL)");
			String outFile = config.getOutFile();
			try (BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outFile), Config.UTF8_CHARSET));
					Connection conn = srcDb.getConnection()) {
				DatabaseMetaData metaData = conn.getMetaData();
				String[] tableTypes = {"TABLE"};
				bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");	
				bw.write("<Ida_GetSchemaTableMappingResp>\n");	
		            ResultSet allTables = metaData.getTables(null, null, "%", tableTypes);
		            // Sentinel meaning no element is open yet. It is compared with unescaped
		            // schema names, so escaping never splits a group.
		            String NULL= "**null**";
		            String prevSchema= NULL;
		            List<String> systemSchemasToExclude = srcDb.getSystemSchemasToExclude();
					TreeSet<String> sts= new TreeSet<String>(systemSchemasToExclude);
					SystemOut.println("System_Schemas_To_Exclude:" + systemSchemasToExclude);
					int count=0;
		            while (allTables.next()) {
			            // Counted before the exclusion check, so excluded tables also advance the
			            // progress count.
			            count+=1;
			            
			        	if (count%100 ==0) {
			        		SystemOut.println("Tables count: " + count);
			        	}
		            	String schemaN = allTables.getString("TABLE_SCHEM");
		            	String origSchema= schemaN;
		            	// Skipping before prevSchema is updated means an excluded block neither
		            	// closes nor reopens the surrounding group.
		            	if (sts.contains(schemaN)) {
		            		continue;
		            	}
						if (schemaN.contains("&"))
						{
						    String s = schemaN.replace("&","&amp;");
						    schemaN = s;
						}
						String tableN= allTables.getString("TABLE_NAME");
		            	
		            	// Example: rows (dbo,A), (dbo,B), (sales,C) write open dbo, A, B, close,
		            	// open sales, C. The final close is written after the loop.
		            	if (origSchema.equals(prevSchema) == false) {
		            		SystemOut.println("Schema " + origSchema);
		            		if (prevSchema.equals(NULL) == false) {
		    		            bw.write("</schemaTableMapping>\n");	
		            		}
		    	        	bw.write("<schemaTableMapping schema=\"" + schemaN + "\">\n");	
		            	}
	            		prevSchema= origSchema;
			        	bw.write("<table val=\"" + tableN + "\"/>\n");	
		            }
		            // When every table was excluded or none exist, no element was opened, so none
		            // is closed.
		            if (prevSchema.equals(NULL) == false) {
			            bw.write("</schemaTableMapping>\n");	
	        		}
		        
				bw.write("</Ida_GetSchemaTableMappingResp>\n");	
				SystemOut.println("Done");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Schemas come from ALL_USERS rather than metadata, and each is written as an empty mapping
	 * element with no tables.
	 */
	public static void getSchemaOnlyList(Config config, DBModelInterface srcDb) throws Exception
	{
		try
		{
			SystemOut.println("Entered getSchemaOnlyList");
			String outFile = config.getOutFile();
			try (BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outFile), Config.UTF8_CHARSET));
					Connection conn = srcDb.getConnection()) {
				List<String> users = getUsers(conn);
				bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");	
				bw.write("<Ida_GetSchemaTableMappingResp>\n");	
		        List<String> systemSchemasToExclude = srcDb.getSystemSchemasToExclude();
				TreeSet<String> sts= new TreeSet<String>(systemSchemasToExclude);
				SystemOut.println("System_Schemas_To_Exclude:" + systemSchemasToExclude);
				
		        for (String schemaN : users) {
		            if (sts.contains(schemaN)) {
		            	continue;
		            }
					SystemOut.println("Schema " + schemaN);
					if (schemaN.contains("&"))
					{
					    String s = schemaN.replace("&","&amp;");
					    schemaN = s;
					}

		        	bw.write("<schemaTableMapping schema=\"" + schemaN + "\">\n");	
	        		bw.write("</schemaTableMapping>\n");	
		        }
				bw.write("</Ida_GetSchemaTableMappingResp>\n");	
				SystemOut.println("Done");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * A SQLException from getPdbs is logged and ignored, so the file still holds an empty list
	 * element.
	 */
	public static void getPdbList(Config config, DBModelInterface srcDb) throws Exception
	{
		try
		{
			SystemOut.println("Entered getPdbList");
			String outFile = config.getOutFile();
			try (BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outFile), Config.UTF8_CHARSET));
					Connection conn = srcDb.getConnection()) {
				List<String> pdbs = new ArrayList<String>();
				try {
					pdbs = getPdbs(conn);
				}
				catch(SQLException ex) {
					SystemOut.println("Ignoring exception during getPdbs: " + ex);
				}
				bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");	
				bw.write("<Ida_GetOraclePdbListResp>\n");	
		        for (String pdb : pdbs) {
					SystemOut.println("PDB " + pdb);
					if (pdb.contains("&"))
					{
					    String s = pdb.replace("&","&amp;");
					    pdb = s;
					}
	        		bw.write("<pdb>" + pdb + "</pdb>\n");	
		        }
				bw.write("</Ida_GetOraclePdbListResp>\n");	
				SystemOut.println("Done");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Reads container names from V$PDBS and skips any name containing a dollar sign. Closing the
	 * statement at the end of the try block also closes its result set.
	 */
	public static List<String> getPdbs(Connection connection) throws SQLException {
		final String pdbsSql = "SELECT NAME FROM V$PDBS";
		ResultSet rs = null;
		ArrayList<String> pdbs = new ArrayList<String>();
		try (PreparedStatement pdbsStmt = connection.prepareStatement(pdbsSql)) {
				pdbsStmt.execute();
		        rs = pdbsStmt.getResultSet();
		        while (rs.next())
		        {
		        	String pdbName = rs.getString(1);
		        	if(pdbName.contains("$"))
		        		continue;
		        	pdbs.add(pdbName);
		        }
	    }
		return pdbs;
	}

	/**
	 * Same pattern as getPdbs applied to ALL_USERS, dropping user names that contain a dollar
	 * sign.
	 */
	public static List<String> getUsers(Connection connection) throws SQLException {
		final String usersSql = "SELECT USERNAME FROM ALL_USERS";
		ResultSet rs = null;
		ArrayList<String> users = new ArrayList<String>();
		try (PreparedStatement usersStmt = connection.prepareStatement(usersSql)) {
				usersStmt.execute();
		        rs = usersStmt.getResultSet();
		        while (rs.next())
		        {
		        	String userName = rs.getString(1);
		        	if(userName.contains("$"))
		        		continue;
		        	users.add(userName);
		        }
	    }
		return users;
	}
}
