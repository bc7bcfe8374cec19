/*
 * Holds shared string constants: table and savepoint names, archive labels, database product names
 * and paths.
 */
package utilities;

public class GraphConstants {
    public static String COLLECTTBL = "CvCollect";
	
    public static final String SAVEPOINT = "testSave";
    
    public static final String ARCHIVEDRIVER = "ARCHDRIV";
    public static final String ARCHIVESOURCE = "ARCHSRC";
    public static final String ARCHIVEDESTINATION = "ARCHDEST";
    public static final String ORACLE = "Oracle";
    public static final String SQL_SERVER = "Microsoft SQL Server";
    public static final String DB2  = "DB2";

    /**
     * DataLoader joins this prefix with script names such as "dropCases.sql", so FileReader
     * resolves them against the working directory.
     */
    public static final String resourcePath = "resources/"; 
    
    public static final String commUrl = ".EXAMPLECORP.EXAMPLE";
    public static final String commDomain  = "\\EXAMPLECORP";
}
