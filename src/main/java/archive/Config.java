/*
 * Holds one run's command-line settings and turns the stored argument strings into typed values,
 * applying defaults, case rules and validation. Arguments are kept by the ConfigBase store. Most
 * getters read them back through lookupArgValue or lookupArgValues and fall back to a default when
 * an argument is absent. A few arguments, such as mode, logFile, dbType, the restore list files
 * and datamasking, are caught in valueArgSpecialHandling, which sets fields (m_opMode, m_logFile,
 * dmconfig, the dump job id, folder and file lists) that later calls read. Factory methods pick
 * the database implementor and archiver from dbType and the folder arguments. A length-prefixed
 * socket protocol exchanges argument lists with a parent process, and it needs connectToParent to
 * have set the socket first.
 */
package archive;

import telnerex.datamasking.DMArgument;
import telnerex.datamasking.DMColumn;
import telnerex.datamasking.DMTable;
import telnerex.datamasking.DMType;
import telnerex.datamasking.DataMaskingConfig;
import telnerex.datamasking.Dictionary;
import telnerex.datapump.DataPumpConfig;
import telnerex.qnet.sys.CVPassword;

import dao.DBModelInterface;

import graphtraversal.ExtendedTable;
import graphtraversal.GraphProcessor;
import graphtraversal.XMLHandler;

import impl.DB2DBImpl;
import impl.MSSQLDBImpl;
import impl.OracleDBImpl;
import impl.PostgreSQLDBImpl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;

import utilities.SystemOut;

/*
 * 
 * This class processes the command line and generates the configuration. 
 */
public class Config extends ConfigBase
{

	
    /**
     * An enum specifying the operational mode. The first mode handles
     * techniques not related to the running of the archiving process
     * -- such as fetching a list of schemas.  The second (post-fetch mode)
     * runs the actual archive, cleanup, prune, or restore.
     */
    public static enum OpMode
    {
        // These modes return various information from the database
        // without actually running any processing.
        FETCH_SCHEMA_LIST,      // retrieve list of schemas
        FETCH_USER_LIST,        // retrieve list of schemas/users
        FETCH_PDB_LIST,			// retrieve list of pdbs
        FETCH_SCHEMA_DETAILS,   // retrieves detailed schema info including all tables
        FETCH_PREVIEW_DATA,     // retrieve preview data for a select statement
        FETCH_SCRIPT_PREVIEW,   // get preview of script based on the selected select statement
        FETCH_PREDICTION,		// predicting how long archive would take
        
        // These modes set up the parameters and metadata for the archive
        AR_CONFIG,
        
        // End of fetch modes, begin real action modes
        
        // These are the main Archive modes
        RUN_ARCHIVE,            // archive based on select statements
        RUN_DUMP,				// transporting via datapump dump
        
        RUN_CLEANUP,			// cleanup of archive files
        RUN_PRUNE,              // prune (delete) the archive data
        DUMP_PRUNE,
        
        RUN_RESTORE,            // restore archived data to dest db
        RUN_IMPORT,				// import dump files to dest db, similar to RUN_RESTORE
        
        CREATE_CONTENT_INDEX,   // creates a content index on already-restored data
        QUERY_CONTENT_INDEX,    // issue a test content index query
        
        // Remaining modes are test and special purpose
        ARCHIVE_CLEANUP,        // cleanup of archive files
        DUMP_CLEANUP,			// cleanup of dump files
        AR_COMPARE,             // used for testing
        DATA_MASKING,			// run a data masking job
        AR_COLUMNS,				// get columns in a collect table
        DM_SCHEMA,				// get tables and columns of schema available for data masking
        
        /**
         * Starting value of m_opMode, restored by reset; an unrecognised mode value in
         * valueArgSpecialHandling leaves the mode as it was, so it can stay here.
         */
        UNKNOWN_MODE
    }
        
    public OpMode getOpMode()
    {
		return m_opMode;
	}

	public void setOpMode(OpMode m_opMode)
    {
		this.m_opMode = m_opMode;
	}


	/**
	 * Both database checks compare the dbType value set through the dbType argument, ignoring
	 * case, so "oracle" and "ORACLE" match alike.
	 */
	public boolean isOracle()
    {
        return getDbType().equalsIgnoreCase("ORACLE");
    }

    public boolean isMSSQL()
    {
        return getDbType().equalsIgnoreCase("MSSQL");
    }
    
    /**
     * Only MSSQL names are wrapped in brackets, so "Order" becomes "[Order]" there; other database
     * types get the name back unchanged.
     */
    public String getSafeName(String name)
    {
    	if (isMSSQL())
    		return "[" + name + "]";
    	
    	return name;
    }
    
    public String getDbName()
	{
		return lookupArgValue("dbName");
	}
    
    public void setDbName(String s) {
        String name = "dbName";
        setValueArg(name, s);
    }
        
    /**
     * A missing or empty host argument falls back to "localhost" and logs that default, so this
     * getter never returns null.
     */
    public String getHostName() 
    {
    	String hostname = lookupArgValue("host");
    	if (hostname == null || hostname.isEmpty()) {
    		hostname = "localhost";
    		SystemOut.println("Missing host defaults to: " + hostname);
    	}
    	
    	return hostname;
    }
    
    public void setHostName(String s) {
        String name = "host";
        setValueArg(name, s);
    }
    
    /**
     * Returns an empty string rather than null when no user argument was given, so callers can
     * concatenate or compare it directly.
     */
    public String getUserName()
	{
		String ret = lookupArgValue("user");
		return ret == null ? "" : ret;
	}
    
    public void setUserName(String s) {
        String name = "user";
        setValueArg(name, s);
    }

    //
    // Allow Source OS Authentication Without Specifying Password
    //    
    public final String SOURCE_OS_AUTHENTICATION = "sourceOSAuthentication";

    public boolean isSourceOSAuthentication()
	{
    	return isBooleanArg(SOURCE_OS_AUTHENTICATION);
	}
    
    public boolean isSourceWalletAuthentication()
	{
    	return isBooleanArg("sourceWalletAuthentication");
	}
            
    /**
     * With no password argument, the literal "none" is used when OS authentication or integrated
     * security is on; otherwise an exception is thrown. A given password is decrypted first when
     * the cvp flag is set.
     */
    public String getPassword() throws Exception {
        
    	String password = lookupArgValue("password");
        if (password == null) 
        {
        	if(isSourceOSAuthentication() || isIntegratedSecurity()) {
		        password = "none";
        	}
        	else 
        		throw new Exception("There is no password");
        }
                
        else
        {
               // The cvp flag marks the stored password as encrypted; decrypt goes through
               // CVPassword and can fail with an exception if its native part cannot be loaded.
               if (isCvp())
               {
                	String s = decrypt(password);
                	return s;
               }
        }
        return password;
    }

    public void setPassword(String s) {
        setValueArg("password", s);
    }

    public String getPort() {
         return lookupArgValue("port");
    }

    /**
     * Falls back to DEFAULT_PORT when sourcePort is absent or empty; reset also seeds sourcePort
     * and destPort with DEFAULT_PORT.
     */
    public String getSourcePort() {
    	String port = lookupArgValue("sourcePort");
    	if (port == null || port.isEmpty()) {
    		port = DEFAULT_PORT;
    		SystemOut.println("Missing sourcePort defaults to: " + port);
    	}
    	
        return port;
    }

    public void setSourcePort(String s) {
        setValueArg("sourcePort", s);
    }

    public String getDestPort() {
         return lookupArgValue("destPort");
    }
    
    public String getSourceDefaultSQLInstancePort() {
    	return lookupArgValue("sourceDefaultSQLInstancePort");
   }
    
   public void setSourceDefaultSQLInstancePort(String s) {
	   setValueArg("sourceDefaultSQLInstancePort", s);
   }
    
   public String getDestDefaultSQLInstancePort() {
   	return lookupArgValue("destDefaultSQLInstancePort");
  }
   
  public void setDestDefaultSQLInstancePort(String s) {
	  setValueArg("destDefaultSQLInstancePort", s);
  }
    
    /**
     * One flag decides whether both the source and the destination password are decrypted before
     * use.
     */
    public boolean isCvp() 
    {
        return isBooleanArg("cvp");
    }

    // boolean prediction: this indicates that we are only predicting how long archive would run
    private boolean prediction = false;
    public boolean isPrediction() { return prediction; }

    /**
     * Defaults to true; it only changes through its setter.
     */
    private boolean cleanupOnPredictionFailure = true;
	private static final String DEFAULT_FILE_SIZE = "500M";
	public static final int DEFAULT_CYCLE_LIMIT = 200;
	public static final String DEFAULT_LOCALHOST = "localhost";
	public static final String NONE = "None";
	public static final String DEFAULT_PORT = "1521";
    
    public boolean isCleanupOnPredictionFailure() {
    	return cleanupOnPredictionFailure;
    }
    
    public void setCleanupOnPredictionFailure(boolean cleanupOnPredictionFailure) {
    	this.cleanupOnPredictionFailure = cleanupOnPredictionFailure;
    }
    
    public void setPrediction(boolean prediction) {
    	this.prediction = prediction;
    }

    /**
     * Oracle schema names are upper-cased, so "hr" is returned as "HR"; other database types
     * return the argument exactly as given, and a missing schema gives null.
     */
    public String getSchema() 
    {
    	String schema = lookupArgValue("schema");
    	if (schema == null)
    		return null;
    	
    	if (m_dbType.equalsIgnoreCase("ORACLE"))
     	{
     		return schema.toUpperCase(); 
     	}
     	else
     		return schema;
    }
    
    public void setSchema(String s) {
        String name = "schema";
        setValueArg(name, s);
    }
    
    public String getDrivingTableName()
    {
    	return lookupArgValue("drivingTableName");
    }

    public void setDrivingTableName(String s) {
        String name = "drivingTableName";
        setValueArg(name, s);
    }

    
    // Warning: a null might indicate that it was going to be replaced
    // but it never was, i.e. start mode is cleanup
    public String getWhereClause()
    {
        return m_whereClause;
    }
        
    public String getDestInstance() {
    	return lookupArgValue("destInstance");
    }
    
    public void setDestInstance(String destInstance) {
    	setValueArg("destInstance", destInstance);
	}
    
    public String getSourceInstance() {
    	return lookupArgValue("sourceInstance");
    }
    
    public void setSourceInstance(String sourceInstance) {
    	setValueArg("sourceInstance", sourceInstance);
	}

    // Drops a leading "where" keyword and rejoins the remaining tokens with single spaces
    public void setWhereClause(String s)
    {
        
    	// A null clause clears any earlier one, which is how the getter can return null.
    	if (s == null) {
    		m_whereClause = null;
    		return;
    	}
        // Tokens are split on single spaces only, so newlines or tabs stay inside tokens; a first
        // token of "where\nid" is not the bare keyword and is kept.
        Scanner scanner = new Scanner(s);
        try
        {
            scanner.useDelimiter(" ");
            
            StringBuffer sb = new StringBuffer();
            boolean firstToken = true;
            boolean firstPrepend = true;
            
            while(scanner.hasNext())
            {
                String next = scanner.next();
                if (firstToken)
                {
                    firstToken = false;
                    // Only the first token is tested, ignoring case: "WHERE id > 5" becomes "id >
                    // 5", while "id > 5" is kept as it is.
                    if (next.equalsIgnoreCase("where"))
                        continue;
                }
                // The separator goes only between tokens that are kept, so dropping the keyword
                // leaves no leading space in the result.
                if (firstPrepend)
                    firstPrepend = false;
                else
                    sb.append(" ");

                sb.append(next);
            }
            
            m_whereClause = sb.toString();
        }
        finally
        {
            scanner.close();
        }
    }

    public String getContentIndexInFile()
    {
        return lookupArgValue("contentIndexInFile");
    }

    public String getDbType()
    {
        return m_dbType;
    }
    
    public void setDbType(String s)
    {
        m_dbType = s;
    }
     
    public String getArConfigFile()
    {
        return lookupArgValue("arConfigFile");
    }

    public String getArConfigOther()
    {
        return lookupArgValue("arConfigOther");
    }

    public String getDestHost() 
    {
        return lookupArgValue("archiveDestHost");
    }

    public String getDestDbName()
	{
		return lookupArgValue("archiveDestDbName");
	}    
    
    /**
     * With destination integrated security on, the user is the literal "none" whatever
     * archiveDestConnectUserName holds.
     */
    public String getDestUser()
	{
    	if(isDestIntegratedSecurity())
    		return "none";
    	
        return lookupArgValue("archiveDestConnectUserName");
	}
    
    /**
     * Unlike getPassword, a missing destination password returns null instead of throwing, unless
     * destination integrated security is on, which gives "none"; a given password is decrypted
     * when cvp is set.
     */
    public String getDestPassword() throws Exception {
        
    	String password = lookupArgValue("archiveDestConnectUserPassword");
        if (password == null) 
        {
        	if(isDestIntegratedSecurity() )
		        password = "none";
            else
            	return null;
        }
        else
        {
               if (isCvp())
               {
                	String s = decrypt(password);
                	return s;
               }
        }
        return password;
    }
    
    
    public String getDestSchema()
    {
    	return lookupArgValue("archiveDestSchema");
    }
    
    public String getXmlFolder() 
    {
        return lookupArgValue("xmlFolder");
    }
    
    public String getParquetFolder() 
    {
        return lookupArgValue("parquetFolder");
    }

    public String getXsdFolder() 
    {
        return lookupArgValue("xsdFolder");
    }
    
    
    /**
     * Defaults to 6 when absent; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getCorruptionCleanupDays()
    {
        String name = "corruptionCleanupDays";
        String s = lookupArgValue(name);
        if (s == null)
            return 6;
        
        return Integer.parseInt(s);
    }
    
    public void setCorruptionCleanupDays(int corruptionCleanupDays)
    {
        String name = "corruptionCleanupDays";
        String s = "" + corruptionCleanupDays;
        setValueArg(name, s);
    }
    
    public boolean isNoSchemaCheck()
    {
    	String s = lookupArgValue("noSchemaCheck");
    	if (s == null)
    		return false;

    	return XMLHandler.isTrue(s);
    }
    
    public void setNoSchemaCheck(boolean b) {
        String name = "noSchemaCheck";
        setValueArg(name, b?"1":"0");
    }
    
    public boolean isShrinkTableAfterPrune()
    {
    	String s = lookupArgValue("shrinkTableAfterPrune");
    	if (s == null)
    		return false;

    	return XMLHandler.isTrue(s);
    }
    
    
    public void setShrinkTableAfterPrune(boolean b) {
        String name = "shrinkTableAfterPrune";
        setValueArg(name, b?"1":"0");
    }
    
    
    /**
     * Returns -1 when the argument is absent, after logging that the default applies.
     */
    public int getnDaysToRetain()
	{
    	String s = lookupArgValue("nDaysToRetain");
    	if (s == null)
    	{
    		SystemOut.println("nDaysToRetain defaults");
    		return -1;
    	}
    	
    	return Integer.parseInt(s);
	}
	
	public String getDataFolder() 
	{
		return lookupArgValue("dataFolder");
	}
    
    public void setDataFolder(String s) {
        String name = "dataFolder";
        setValueArg(name, s);
    }
    
    /**
     * The size is kept as the given string, with no parsing, and defaults to DEFAULT_FILE_SIZE.
     */
    public String getFileSize()
    {
    	String s = lookupArgValue("fileSize");
    	if (s == null)
    		return DEFAULT_FILE_SIZE;
    	
    	return s;
    }
    
    public void setFileSize(String fileSize)
    {
        String name = "fileSize";
        setValueArg(name, fileSize);
    }
        
    public void setNumStreams(int numStreams)
    {
        String name = "numStreams";
        String s = "" + numStreams;
        setValueArg(name, s);
    }
    
    /**
     * reset(true) clears the argument store, seeds the default ports and sets the mode and job id
     * to their unset values.
     */
    public Config()
    {
    	reset(true);
    }
       
    /**
     * Defaults to DEFAULT_CYCLE_LIMIT (200); a non-numeric value throws NumberFormatException.
     */
    public int getCycleLimit()
    {
        String s = lookupArgValue("cycleLimit");
        return (s == null) ? DEFAULT_CYCLE_LIMIT : Integer.parseInt(s);
    }
    
    public void setCycleLimit(int s) {
        String name = "cycleLimit";
        String str = "" + s;
        setValueArg(name, str);
    }

    public boolean isNoStaging() {
        return isBooleanArg("noStaging");
    }

    public boolean isUpdate() {
        return isBooleanArg("update");
    }

    public boolean isSimplified() {
        return isBooleanArg("simplified");
    }

    public boolean isBulkcopy() {
        return isBooleanArg("bulkcopy");
    }

    public boolean isDontDropCollectTables() {
        return isBooleanArg("dontDropCollectTables");
    }

    public boolean isCheckForUpdateBeforePruning() {
    	return isBooleanArg("checkForUpdateBeforePruning");
    }

    public boolean isIntegratedSecurity() {
    	return isBooleanArg("integratedSecurity");
    }

    public boolean isDestIntegratedSecurity() {
    	return isBooleanArg("destIntegratedSecurity");
    }

    public boolean isStandalone() {
        return isBooleanArg("standalone");
    }
  
    public boolean isOverwriteTables() {
        return isBooleanArg("overwriteTables");
    }
    
	public boolean isRdsLocalMode() {
		return isBooleanArg("rdsLocalMode");
	}

	/**
	 * Defaults to 1 when absent; it is not checked for being positive.
	 */
	public int getParallelism() {
        String s = lookupArgValue("parallelism");
        if (s == null)
            return 1;
        return Integer.parseInt(s);
    }
  
    public boolean isErrorOnCycle() {
    	return isBooleanArg("errorOnCycle");
    }

    public boolean isDropCycle() {
        return isBooleanArg("dropCycle");
    }

    public boolean isNoPostArchive() {
        return isBooleanArg("noPostArchive");
    }
    
    public boolean isMergeIntoSingleDestTable() {
        return isBooleanArg("mergeIntoSingleDestTable");
    }
    
    public boolean isDoNotCreateSourceView() {
        return isBooleanArg("doNotCreateSourceView");
    }
    

    public void setStandalone() throws Exception {
        setBooleanArg("standalone");
    }

    public boolean isWithNolock() {
        return isBooleanArg("withNolock");
    }
    
    /**
     * Brings the instance back to its starting state so it can be reused for another argument set.
     * Fields such as dmconfig, the traversal flags, the dump lists and destCommcellId are not
     * touched here and keep their values.
     */
    public void reset(boolean closeSocket) 
    {
        clearAll();
        m_opMode = OpMode.UNKNOWN_MODE;
        try
        {
        	// The default ports are added right after clearAll, so the port getters see
        	// DEFAULT_PORT unless an argument overrides it; a failure here is only logged.
        	addValueArg("sourcePort", DEFAULT_PORT);
        	addValueArg("destPort", DEFAULT_PORT);
        }
        catch (Exception ex)
        {
        	SystemOut.println("Ignoring " + ex + " during reset");
        }
        m_whereClause = null;
        m_dbType = null;
        arConfigString = null;
        // With closeSocket false, the parent connection survives the reset, so a new argument list
        // can be read over the same socket.
        if (closeSocket && socket != null)
        {
        	try
			{
				socket.close();
			}
			catch (IOException e)
			{
				SystemOut.printStackTrace(e, false);
			}
        	socket = null;
        }
        arConfigString = null;
        // A non-positive job id makes the next getCurrentJobId call generate a fresh one.
        m_currentJobId = -1;
        sourceCommcellId = 1;
    }
    
    /**
     * When data masking runs on a non-Oracle database, the name is returned unchanged; otherwise
     * the source database implementor does the transformation.
     */
    public String transformName(String name, DBModelInterface srcDB)
    {
        if (isDataMasking() && !isOracle())
        	return name;   // table analysis is not done by CV_ARCHIVE_TABLE_MAP, so don't need the complicated name transformation
        
        return srcDB.transformName(name);
    }
    
	private OpMode m_opMode = OpMode.UNKNOWN_MODE;
    private String arConfigString = null;
    private String m_whereClause;
    private String m_dbType;

	public String getArConfigString()
	{
		return arConfigString;
	}

	public void setArConfigString(String arConfigString)
	{
		this.arConfigString = arConfigString;
	}
	
	public String getRestoreUser()
	{
		return lookupArgValue("restoreUser");
	}

	public void setRestoreUser(String restoreUser)
	{
    	setValueArg("restoreUser", restoreUser);
	}

	
    private Socket socket = null;
    private long m_currentJobId = -1;
    
    private static String COLLECTMAP_NAME = "CvCollectTableMap";
    private static String ARCHIVETABLEMAP_NAME = "CvArchiveTableMap";
    private static String COMMCELLMAP_NAME = "CvCommCellMap";

	/**
	 * These graph traversal settings are changed through the addChildren, addParent,
	 * addParentsOfChildren and max* arguments in valueArgSpecialHandling, where "Y" (any case)
	 * turns a flag on.
	 */
	private boolean addChildren = true;
	private int addChildrenMaxDepth = 0;		// 0 means unlimited
	private boolean addParents = true;
	private int addParentsMaxDepth = 0;			// 0 means unlimited
	private boolean addParentsOfChildren = true;
	private int addParentsOfChildrenMaxDepth = 0;	// 0 means unlimited

	/**
	 * Defaults of 60 and 360 seconds; they only change through the setters.
	 */
	private int parentCheckSeconds = 60;
	private int quitWaitSeconds = 360;

	/**
	 * These static setters change the map table name for every Config instance in the process, not
	 * just this one.
	 */
	static public void updateCollectTableMap(String newName)
	{
		COLLECTMAP_NAME = newName;
	}

	static public void updateCommcellMap(String newName)
	{
		COMMCELLMAP_NAME = newName;
	}

	static public void updateArchiveTableMap(String newName)
	{
		ARCHIVETABLEMAP_NAME = newName;
	}

	/**
	 * Decides whether source and destination point at the same database. The user names must
	 * match, ignoring case. If both TNS names are set, they alone decide. Otherwise, if either
	 * instance name is set, both must be set and match. If neither is set, host and database name
	 * must both match.
	 */
	public boolean srcEqualsDest()
	{
		if (getUserName(  ) == null || getDestUser(  ) == null)
			return false;
		
		if (!(getUserName(  ).equalsIgnoreCase(getDestUser(  ))))
			return false;
	
		if (getTnsName() != null && getDestTnsName() != null)
		{
			return (getTnsName().equalsIgnoreCase(getDestTnsName()));
		}
	
		else if (!(getSourceInstance() == null && getDestInstance() == null))
		{
			// One instance set and the other missing counts as different databases.
			if (!(getSourceInstance() != null && getDestInstance() != null))
				return false;
			
			return getSourceInstance().equalsIgnoreCase(getDestInstance());
		}
	
		// This host and database name comparison is reached only when no TNS pair and no instance
		// name is in play.
		if (getHostName() == null || getDestHost() == null)
			return false;
		
		if (getDbName() == null || getDestDbName() == null)
			return false;
		
		if (!(getHostName().equalsIgnoreCase(getDestHost())))
			return false;
		
		if (!(getDbName().equalsIgnoreCase(getDestDbName())))
			return false;
	
		return true;
	}

	public int getQuitWaitSeconds()
	{
		return quitWaitSeconds;
	}

	public void setQuitWaitSeconds(int quitWaitSeconds)
	{
		this.quitWaitSeconds = quitWaitSeconds;
	}
	
	public int getParentCheckSeconds()
	{
		return parentCheckSeconds;
	}
	
	public void setParentCheckSeconds(int parentCheckSeconds)
	{
		this.parentCheckSeconds = parentCheckSeconds;
	}
	
	public boolean isAddChildren()
	{
		return addChildren;
	}


    public boolean isAvro()
    {
        return isBooleanArg("avro");
    }

    

	/**
	 * Avro output gets ".avro"; every other case, including XML and CTAS runs, gets ".parquet".
	 */
	public String computeArchiveFileExtension()
	{
	  if(isAvro())
      {
	    return ".avro";
	  }          
	    
	  return ".parquet";        
	}

	public void setAddChildren(boolean addChildren)
	{
		this.addChildren = addChildren;
	}

	public int getAddChildrenMaxDepth()
	{
		return addChildrenMaxDepth;
	}

	public void setAddChildrenMaxDepth(int addChildrenMaxDepth)
	{
		this.addChildrenMaxDepth = addChildrenMaxDepth;
	}

	public boolean isAddParents()
	{
		return addParents;
	}

	public void setAddParents(boolean addParents)
	{
		this.addParents = addParents;
	}

	public int getAddParentsMaxDepth()
	{
		return addParentsMaxDepth;
	}

	public void setAddParentsMaxDepth(int addParentsMaxDepth)
	{
		this.addParentsMaxDepth = addParentsMaxDepth;
	}

	public boolean isAddParentsOfChildren()
	{
		return addParentsOfChildren;
	}

	public void setAddParentsOfChildren(boolean addParentsOfChildren)
	{
		this.addParentsOfChildren = addParentsOfChildren;
	}

	public int getAddParentsOfChildrenMaxDepth()
	{
		return addParentsOfChildrenMaxDepth;
	}

	public void setAddParentsOfChildrenMaxDepth(int addParentsOfChildrenMaxDepth)
	{
		this.addParentsOfChildrenMaxDepth = addParentsOfChildrenMaxDepth;
	}

	public String getCommCellGuid()
	{
		String s = lookupArgValue("commcellGuid");
		if (s == null)
			return NONE;
		
		return s;
	}

	public void setCommCellGuid(String s)
	{
		setValueArg("commcellGuid", s);
	}

	/**
	 * A run with neither an XML folder nor a Parquet folder is a CTAS job, the same case in which
	 * createArchiver returns a CTASArchiver.
	 */
	public boolean isCTASJob()
	{
		return getXmlFolder() == null && getParquetFolder() == null;
	}

	public int getNumStreams()
	{
		String s = lookupArgValue("numStreams");
		if (s == null)
			return 1;
		return Integer.parseInt(s);
	}

	public String getTableSpaceName()
	{
		return lookupArgValue("tableSpaceName");
	}

	public void setTableSpaceName(String s)
	{
        String name = "tableSpaceName";
        setValueArg(name , s);
	}

	private String m_logFile = null;


	public String getPruneScriptPath()
	{
		return lookupArgValue("savePruneScriptAs");
	}
    
    public boolean connectedToParent()
    {
    	return (socket != null);
    }
    
    public String getTnsName()
    {
    	return lookupArgValue("tnsName");
    }

    public String getTnsAdmin()
    {
    	return lookupArgValue("tnsAdmin");
    }

    public String getDestTnsName()
    {
    	return lookupArgValue("destTnsName");
    }
    
    /**
     * A job id that is unset or non-positive is filled once from Controller.autoGenerateJobId and
     * cached, so later calls return the same value until reset or setCurrentJobId changes it.
     */
    public long getCurrentJobId()
	{
		if (m_currentJobId <= 0)
		{
			long autoGeneratedValue = Controller.autoGenerateJobId();
			SystemOut.println("Setting current job id to auto-generated value: " + autoGeneratedValue);
			m_currentJobId = autoGeneratedValue;
		}
		return m_currentJobId;
	}

	public void setCurrentJobId(long jobId)
	{
		m_currentJobId = jobId;
	}

	public int getSubClientId()
	{
		String s = lookupArgValue("subClientId");
		if (s == null)
		{
			SystemOut.println("Subclient id default to 0");
			return 0;
		}
		
		return Integer.parseInt(s);
	}
	
	public String getCollectTableMapName()
	{
		return COLLECTMAP_NAME;
	}
	
	public String getCollectTableMapFullName()
	{
		return getUserName() + "." + getCollectTableMapName();
	}

	public String getArchiveTableMapName()
	{
		return ARCHIVETABLEMAP_NAME;
	}
	
	public String getCommCellMapName()
	{
		return COMMCELLMAP_NAME;
	}

	public String getOutFile()
	{
		return lookupArgValue("outFile");
	}
	
	public int getPreviewStartRow()
    {
        String s = lookupArgValue("previewStartRow");
        if (s == null)
        {
            SystemOut.println("Preview start row defaults");
            return -1;
        }
        
        return Integer.parseInt(s);
    }	

	public int getPreviewPageSize()
    {
        String s = lookupArgValue("previewPageSize");
        if (s == null)
        {
            SystemOut.println("Preview page size defaults");
            return -1;
        }
        
        return Integer.parseInt(s);
    }	

	public int getPreviewMaxBuffSize()
    {
        String s = lookupArgValue("previewMaxBuffSize");
        if (s == null)
        {
            SystemOut.println("Preview max buff size defaults");
            return -1;
        }
        
        return Integer.parseInt(s);
    }	
	
	public boolean isDeleteRows()
    {
    	String s = lookupArgValue("deleteRows");
    	if (s == null)
    		return false;

    	return XMLHandler.isTrue(s);
    }


	/**
	 * Defaults to 0 when absent; a non-numeric value throws NumberFormatException.
	 */
	public int getMSSQLTimeout()
	{
		String s = lookupArgValue("mssqlTimeout");
		
		if(s == null)
			return 0;
		
		return Integer.parseInt(s);	
	}
	
	/**
	 * Both delimiter getters return an empty string instead of null when the argument is missing.
	 */
	public String getMSSQLFieldDelimiter()
    {
    	String s = lookupArgValue("mssqlFieldDelimiter");
    	
    	if(s == null)
    		return "";
    	
    	return s;
    }
	
	public String getMSSQLRowDelimiter()
    {
    	String s = lookupArgValue("mssqlRowDelimiter");
    	if(s == null)
    		return "";
    	
    	return s;
    }
    
	public boolean isMSSQLDelimiterSet()
	{
		String s = getMSSQLFieldDelimiter();
		
		return ((s != "") && (s != ""));
	}
	
    // FQDN replacing the host part of the SQL instance name
    public String getSrcFQDN() {
    	
       	// An absent argument gives an empty string; preValidate uses this value to rewrite the
       	// host part of sourceInstance.
       	String s = lookupArgValue("srcFQDN");
    	if (s == null)
    		return "";    	
    	
    	return s;
    }
    
	public String getDestFQDN() {
    	
       	String s = lookupArgValue("destFQDN");
    	if (s == null)
    		return "";    	
    	
    	return s;
    }
	
	/**
	 * Both ids default to 1; reset restores only sourceCommcellId.
	 */
	private long sourceCommcellId = 1;
	
	private long destCommcellId = 1;
	
	public long getDestCommcellId()
    {
    	return destCommcellId;
    }
    
    public void setDestCommcellId(long destCommcellId)
    {
    	this.destCommcellId = destCommcellId;
    }
	
	private static final int DEFAULT_DELETE_BATCH_SIZE = 50000;
	private static final int DEFAULT_ARCHIVE_BATCH_SIZE = 50000;
	
	/**
	 * A missing value or one that is zero or negative gives DEFAULT_ARCHIVE_BATCH_SIZE (50000), so
	 * only positive sizes get through; text that is not a number throws NumberFormatException.
	 */
	public int getArchiveBatchSize()
	{
		String s = lookupArgValue("archiveBatchSize");
		if (s == null)
			return DEFAULT_ARCHIVE_BATCH_SIZE;
		
		int i = Integer.parseInt(s);
		if (i <= 0)
		{
			SystemOut.println("Using default archiveBatchSize");
			return DEFAULT_ARCHIVE_BATCH_SIZE;
		}
		
		return i;
	}
	
	public void setArchiveBatchSize(int archiveBatchSize)
	{
		String name = "archiveBatchSize";
		String s = ""+archiveBatchSize;
		setValueArg(name, s);
	}
	
	/**
	 * Same rule as the archive batch size: absent or non-positive values give 50000.
	 */
	public int getDeleteBatchSize()
    {
    	String s = lookupArgValue("deleteBatchSize");
    	if (s == null)
    		return DEFAULT_DELETE_BATCH_SIZE;
    	    	
    	int i = Integer.parseInt(s);
    	if (i <= 0)
    	{
    		SystemOut.println("deleteBatchSize must be positive, using default value");
    		return DEFAULT_DELETE_BATCH_SIZE;
    	}
    	
    	return i;
    }	
	
	public long getSourceCommcellId()
    {
    	return sourceCommcellId;
    }
    
    public void setSourceCommcellId(long sourceCommcellId)
    {
    	this.sourceCommcellId = sourceCommcellId;
    }
	
	public String getArchiveDriver()
	{
		return getArchiveDriver(getSourceCommcellId(), getCurrentJobId());
	}
	
	/**
	 * Builds the driver name from the commcell and job ids; commcell 1 and job 42 give
	 * "ARCHDRIV_1_42".
	 */
	public String getArchiveDriver(long commcellId, long jobId)
	{
		return "ARCHDRIV_" + commcellId + "_" + jobId;  
	}

	/**
	 * Defaults to "ARCHSRC", and the destination link below to "ARCHDEST", when the arguments are
	 * absent.
	 */
	public String getSourceDblink()
	{
		String s = lookupArgValue("sourceDblink");
		return s == null ? "ARCHSRC" : s; 
	}

	public void setSourceDblink(String s)
	{
        String name = "sourceDblink";
        setValueArg(name , s);
	}

	public String getDestDblink()
	{
		String d = lookupArgValue("destDblink");
		return d == null ? "ARCHDEST" : d; 
	}

	public void setDestDblink(String d)
	{
        String name = "destDblink";
        setValueArg(name , d);
	}
	
	public String getXmlFrom()
	{
		return lookupArgValue("xmlFrom");
	}
	
	public String getXmlTo()
	{
		return lookupArgValue("xmlTo");
	}
	
		
	/**
	 * Checks whether the column is listed under the given multi-valued option (ecolumn or
	 * scolumn), ignoring case.
	 */
	protected boolean isColumnMaskedByOption(String columnName, String maskingType) {
		ArrayList<String> names = lookupArgValues(maskingType);
		if (names == null || names.isEmpty())
			return false;
                    		
		for(String col : names)
		{
			if(columnName.equalsIgnoreCase(col))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Counts every value given for the option; it does not filter by table.
	 */
	protected int countMaskedColumns(String maskingType) {
		ArrayList<String> names = lookupArgValues(maskingType);
		if (names == null || names.isEmpty())
			return 0;
                    		
		return names.size();
	}

	
    /**
     * When a masking config is loaded, only that config decides and the ecolumn option is ignored;
     * without one, the option list decides, whatever the table.
     */
    public boolean isFPEAlphanumericColumnSelected(String tableName, String column) throws Exception
	{
    	if (dmconfig != null)
    	{
    		DMColumn dcol = dmconfig.getColumnInfo(DMType.FPE_ALPHANUMERIC, tableName, column);
    		return dcol != null;
    	}
    	else
    	{
    		return isColumnMaskedByOption(column, "ecolumn");
    	}
	}

    /**
     * A null table gives 0 before either source is checked. With a config, it counts the columns
     * of type FPE_ALPHANUMERIC in that table; otherwise it counts all ecolumn values.
     */
    public int countFPEAlphanumericColumns(DMTable dmTable) throws Exception
    {
    	if (dmTable == null)
    		return 0;
    	
    	if (dmconfig != null)
    	{
    		Map<String, DMColumn> cols = dmconfig.getTable(dmTable);
    		if (cols == null)
    			return 0;
    		
    		int count = 0;
    		for (DMColumn col : cols.values())
    		{
    			DMType type = DMType.fromInt(col.getType());
    			if (type == DMType.FPE_ALPHANUMERIC)
    				++count;
			}
    		return count;
    	}
    	else
    	{
    		return countMaskedColumns("ecolumn");
    	}
    }

    /**
     * Non-zero scolumn option counts win over the masking config. Only when the option is absent
     * does it count the SHUFFLING columns of the table in the config.
     */
    public int countShufflingColumns(DMTable dmTable) throws Exception
    {
    	int ret = countMaskedColumns("scolumn");
    	if (ret != 0)
    		return ret;

    	if (dmTable == null)
    		return 0;

    	if (dmconfig != null)
    	{
    		Map<String, DMColumn> cols = dmconfig.getTable(dmTable);
    		if (cols == null)
    			return 0;

    		int count = 0;
    		for (DMColumn col : cols.values())
    		{
    			DMType type = DMType.fromInt(col.getType());
    			if (type == DMType.SHUFFLING)
    				++count;
			}
    		return count;
    	}
    	else
    	{
    		return 0;
    	}
    }
    
    
    /**
     * The scolumn option is checked first, and the masking config is consulted only if the option
     * did not list the column, so either source can select it.
     */
    public boolean isShufflingColumnSelected(String tableName, String column) throws Exception
    {
    	boolean bret = isColumnMaskedByOption(column, "scolumn");
    	if (bret)
    		return true;
    	
    	if (dmconfig != null)
    	{
    		DMColumn dcol = dmconfig.getColumnInfo(DMType.SHUFFLING, tableName, column);
    		return dcol != null;
    	}
    	
    	return false;
    }

    
    /**
     * With a config, a DICTIONARY entry throws and a FIXED_STRING entry becomes a Dictionary
     * holding its first argument as the fixed value; a column with neither gives null. Without a
     * config, the dcolumn option must give exactly one value for the column.
     */
    public Dictionary getDictionaryDataMaskingColumnInfo(String tableName, String name) throws Exception
	{
    	if(dmconfig != null)
    	{
    		// Check for dictionary option
    		DMColumn dcol = dmconfig.getColumnInfo(DMType.DICTIONARY, tableName, name);
    		if (dcol != null)
    		{
        		List<DMArgument> vals = dcol.getArguments();
    			vals.get(0).getVal();
    			throw new Exception("Dictionary masking is not yet implemented");
    		}
    		
    		dcol = dmconfig.getColumnInfo(DMType.FIXED_STRING, tableName, name);
    		if (dcol != null)
    		{
    			List<DMArgument> vals = dcol.getArguments();
    			String dinfo = vals.get(0).getVal();
    			
    			Dictionary dict = new Dictionary();
    			dict.setFixedValue(dinfo);
    			return dict;
    		}
    		
    		return null;
    	}
    	else
    	{
    		// For example, dcolumn "NAME(XXX)" for column name gives a Dictionary with fixed value
    		// "XXX"; "NAME(A,B)" throws because two values were found.
    		List<String> values = getDataMaskingColumnInfo(name, "dcolumn");
    		if (values == null)
    			return null;
    		if (values.size() != 1)
    			throw new Exception("Invalid dictionary info size " + values.size() + " for " + name);
    		
    		String dinfo = values.get(0);
    		
    		Dictionary dict = new Dictionary();
    		dict.setFixedValue(dinfo);
    		return dict;
    	}
	}

    /**
     * With a config, a NUMERIC_RANGE entry is checked before NUMERIC_VARIANCE, and the first one
     * found gives all its argument values in order. Without a config, the ncolumn option is
     * parsed, and a column that is not listed gives null.
     */
    public List<String> getNumericDataMaskingColumnInfo(String tableName, String name) throws Exception
    {
    	if (dmconfig != null)
    	{
    		DMColumn dcol = dmconfig.getColumnInfo(DMType.NUMERIC_RANGE, tableName, name);
    		if (dcol != null)
    		{
    			List<DMArgument> args = dcol.getArguments();
    			List<String> ret = new ArrayList<String>();
    			for (DMArgument arg : args)
    			{
    				ret.add(arg.getVal());
    			}
    			return ret;
    		}
    		
    		dcol = dmconfig.getColumnInfo(DMType.NUMERIC_VARIANCE, tableName, name);
    		if (dcol != null)
    		{
    			List<DMArgument> args = dcol.getArguments();
    			
    			List<String> ret = new ArrayList<String>();
    			for (DMArgument arg : args)
    			{
    				ret.add(arg.getVal());
    			}
    			return ret;
    		}
    		
    		return null;
    	}
    	else
    	{
    		List<String> values = getDataMaskingColumnInfo(name, "ncolumn");
    		return values;
    	}
    }
    
    /**
     * Finds the option value whose text starts with the column name and "(" (ignoring case) and
     * splits what is inside the parentheses on commas. Values are not trimmed, and only the first
     * matching entry is used.
     */
    protected List<String> getDataMaskingColumnInfo(String columnName, String maskingType) 
        throws Exception {    	
    	List<String> values = lookupArgValues(maskingType);
    	if (values == null || values.isEmpty())
    		return null;
                    		
    	// Example: column "salary" with the option value "Salary(10,20)" matches the prefix
    	// "SALARY(", the inner text is "10,20", and the result is ["10", "20"].
    	String prefix = columnName.toUpperCase() + "(";
    	for(String info : values)
    	{
    		String uinfo = info.toUpperCase(); 
    		if(uinfo.startsWith(prefix))
    		{
    			// Found      			
    			int idx1 = info.indexOf('(');
    			int idx2 = info.indexOf(')');
    			// The first ")" must come after the first "(", otherwise the entry is rejected
    			// with an exception.
    			if (idx1 < 0 || idx2 < 0 || idx2 < idx1)
    			{
    				throw new Exception("Invalid masking info string: " + info + " for " + columnName);	
    			}
    			
    			String s = info.substring(idx1+1, idx2);
    			
    			SystemOut.println("Column " + columnName + " has masking info: '" + s + "'");
    			ArrayList<String> vals = new ArrayList<String>();
    			// Each pass takes the text before the next comma; the last piece, possibly empty
    			// as in "a,", is added when no comma is left.
    			for (;;)
    			{
    				int idxComma = s.indexOf(',');
    				if (idxComma < 0)
    				{
    					vals.add(s);
    					break;
    				}
    				
        			vals.add(s.substring(0, idxComma));
        			s = s.substring(idxComma+1);
    			}

    			return vals;
    		}
    	}      		

    	return null;
	}

    
    /**
     * Set only by the datamasking argument; while it is non-null, isDataMasking is true and the
     * masking getters read column rules from it instead of from the command-line options.
     */
    private DataMaskingConfig dmconfig = null;
    
    public DataMaskingConfig getDataMaskingConfig()
    {
    	return dmconfig;
    }
    
	public boolean isDataMasking()
	{
		return dmconfig != null; 
	}

	
    /**
     * Driving tables and SQL selects are multi-valued arguments; either one being non-empty in
     * RUN_ARCHIVE mode makes isSimplifiedArchivingMode true.
     */
    public ArrayList<String> getDrivingTables()
    {
        return lookupArgValues("drivingTable");
    }
    
    /**
     * Each of these list setters clears the argument first, so the given collection replaces
     * earlier values rather than adding to them.
     */
    public void setDrivingTables(ArrayList<String> drivingTables) throws Exception
    {
        String name = "drivingTable";
        clearValueArg(name);
    	for (String table : drivingTables)
    	{
    		addValueArg(name, table);
    	}
    	
    }
    
    /**
     * Values are upper-cased into a sorted set, so "emp" and "EMP" collapse into one entry "EMP".
     */
    public Set<String> getRestores()
    {
        ArrayList<String> restores = lookupArgValues("restore");
        Set<String> ret = new TreeSet<String>();
        for (String restore : restores)
        {
        	ret.add(restore.toUpperCase());
        }
        
        return ret;
    }
        
    public void setRestores(Set<String> restores) throws Exception
    {
        String name = "restore";
        clearValueArg(name);
    	for (String restore : restores)
    	{
    		addValueArg(name, restore);
    	}
    }
    
    /**
     * Same upper-casing and de-duplication as getRestores.
     */
    public Set<String> getSkips()
    {
        ArrayList<String> skips = lookupArgValues("skip");
        Set<String> ret = new TreeSet<String>();
        for (String skip : skips)
        {
        	ret.add(skip.toUpperCase());
        }
        
        return ret;
    }
    
    public void setSkips(Set<String> skips) throws Exception
    {
        String name = "skip";
        clearValueArg(name);
    	for (String skip : skips)
    	{
    		addValueArg(name, skip);
    	}
    }

    public void setSqlSelects(ArrayList<String> sqlSelects) throws Exception
    {
        String name = "sqlSelect";
        clearValueArg(name);
    	for (String sql : sqlSelects)
    	{
    		addValueArg(name, sql);
    	}
    }
    
    public void setArchiveFullNames(ArrayList<String> archiveFullNames) throws Exception
    {
        String name = "archiveFullName";
        clearValueArg(name);
    	for (String s : archiveFullNames)
    	{
    		addValueArg(name, s);
    	}
    }
    
    public ArrayList<String> getSqlSelects()
    {
        return lookupArgValues("sqlSelect");
    }
  
	/**
	 * DATA_MASKING mode always counts as simplified; RUN_ARCHIVE counts only when at least one
	 * sqlSelect or drivingTable value is given.
	 */
	public boolean isSimplifiedArchivingMode()
	{
	    return ((!getSqlSelects().isEmpty() || !getDrivingTables().isEmpty()) && getOpMode() == OpMode.RUN_ARCHIVE)
	           || getOpMode() == OpMode.DATA_MASKING;
	}
  
	/**
	 * The four data-pump modes: dump, import, and the dump cleanup and prune variants.
	 */
	public boolean isLogicalDumpSubclient()
	{
		OpMode om = getOpMode();
		return om == OpMode.RUN_DUMP || om == OpMode.RUN_IMPORT
				|| om == OpMode.DUMP_CLEANUP || om == OpMode.DUMP_PRUNE;
	}
  
    public ArrayList<String> getArchiveFullNames()
    {
        return lookupArgValues("archiveFullName");
    }
    
    public List<String> getParquetFrom()
    {
        return lookupArgValues("parquetFrom");
    }
    
    public String getParquetTo()
    {
        return lookupArgValue("parquetTo");
    }
    
    public List<String> getParquetRestore()
    {
        return lookupArgValues("parquetRestore");
    }
    
    public String getParquetTmp()
    {
        return lookupArgValue("parquetTmp");
    }

    /**
     * Falls back to the arConfigFile argument when dmSchemaFile is not given.
     */
    public String getDmSchemaFile() 
    {
    	String s = lookupArgValue("dmSchemaFile");
        if (s == null)
            return getArConfigFile();
    	return s; 
    }
    
    /**
     * Only ARCHIVE_CLEANUP and DUMP_CLEANUP count here; RUN_CLEANUP does not.
     */
    public boolean isCleanupMode()
    {
    	OpMode om = getOpMode();
    	return om == OpMode.ARCHIVE_CLEANUP || om == OpMode.DUMP_CLEANUP;
    }

    /**
     * Only the three list-fetch modes count here, and preValidate skips all its checks for them.
     */
    public boolean isFetchMode()
    {
    	OpMode om = getOpMode();
    	return om == OpMode.FETCH_SCHEMA_LIST || om == OpMode.FETCH_USER_LIST
    			|| om == OpMode.FETCH_PDB_LIST;
    }
    
    
    /**
     * Restore and import are the two modes that read back what was archived or dumped.
     */
    public boolean isRestoreOrImport()
    {
    	OpMode om = getOpMode();
    	return om == OpMode.RUN_RESTORE || om == OpMode.RUN_IMPORT;
    }
    
	/**
	 * Checks the settings after all arguments are loaded and rewrites instance names with the FQDN
	 * arguments. The three list-fetch modes return at once, skipping both the dbType check and the
	 * instance rewrite.
	 */
	public void preValidate() throws Exception
    {
        if (isFetchMode())
            return;
        
        if (m_dbType == null)
            throw new Exception("DbType not defined in command line parameter -dbType");
        
        OpMode om = getOpMode();
        // DM_SCHEMA needs a schema file, and getDmSchemaFile falls back to arConfigFile, so either
        // argument is enough.
        if (om == OpMode.DM_SCHEMA)
        {
        	if (getDmSchemaFile() == null)
        		throw new Exception("dm schema file is not configured for DM_SCHEMA mode");
        }
        else
        {
        	// Unless cleanup, restore/import or simplified archiving, arConfigFile must be given
        	if (!isCleanupMode() && !isRestoreOrImport()
    		   && !isSimplifiedArchivingMode()
    		   && getArConfigFile() == null)
        		throw new Exception("m_arConfigFile not defined in command line parameter -arConfigFile");
        }
        
        // The part of sourceInstance before the first backslash is replaced with srcFQDN; for
        // example "HOSTA\SQL1" with srcFQDN "F" becomes "F\SQL1", and the argument is stored again
        // with that value.
        String srcFQDN = getSrcFQDN();
        if (srcFQDN != "") 
        {
        	String name = "sourceInstance";
        	String sourceInstance = lookupArgValue(name);
        	if (sourceInstance == null)
        	{
        		SystemOut.println("There is no source instance to apply FQDN");
        	}
        	else
        	{
	            sourceInstance = sourceInstance.replaceFirst(sourceInstance.split("\\\\")[0], srcFQDN);
	            clearValueArg(name);
	            addValueArg(name, sourceInstance);
        	}
        }

        // Same host replacement for destInstance using destFQDN.
        String destFQDN = getDestFQDN();
        if (destFQDN != "") 
        {
        	String name = "destInstance";
        	String destInstance = lookupArgValue(name);
        	if (destInstance == null)
        	{
        		SystemOut.println("There is no dest instance to a apply FQDN");
        	}
        	else
        	{
	            destInstance = destInstance.replaceFirst(destInstance.split("\\\\")[0], destFQDN);
	            clearValueArg(name);
	            addValueArg(name, destInstance);
        	}
        }
        
   }
    
    
    /**
     * The source view prefix defaults to "CV_SV_" and the destination one to "CV_DV_".
     */
    public String getSourceViewPrefix() 
	{
		String s = lookupArgValue("sourceViewPrefix");
		return s == null ? "CV_SV_" : s; 
	}

	public void setSourceViewPrefix(String s)
	{
        String name = "sourceViewPrefix";
        setValueArg(name, s);
	}

	public String getDestViewPrefix() 
	{
		String d = lookupArgValue("destViewPrefix");
		return d == null ? "CV_DV_" : d; 
	}

	public void setDestViewPrefix(String d)
	{
        String name = "destViewPrefix";
        setValueArg(name, d);
	}
	
	public String getLocalhost() 
	{
		return lookupArgValue("localhost"); 
	}

	public void setLocalhost(String s)
	{
        String name = "localhost";
        setValueArg(name, s);
	}
	
	/**
	 * Picks the source implementor from dbType, ignoring case; ORACLE, MSSQL, POSTGRESQL and DB2
	 * are accepted, and Oracle is told it is the SOURCE side.
	 */
	public DBModelInterface getSourceDatabaseImplementor(Controller controller) throws Exception
	{
		DBModelInterface ret = null;
		if (m_dbType.equalsIgnoreCase("ORACLE"))
		{
			ret = new OracleDBImpl(controller, "SOURCE");
			return ret;
		}
		else if (m_dbType.equalsIgnoreCase("MSSQL"))
		{
			ret = new MSSQLDBImpl(controller);
			return ret;
		}
		else if (m_dbType.equalsIgnoreCase("POSTGRESQL"))
		{
			ret = new PostgreSQLDBImpl(controller);
			return ret;
		}
		else if (m_dbType.equalsIgnoreCase("DB2"))
		{
			ret = new DB2DBImpl(controller);
			return ret;
		}
		else
		{
			throw new Exception("Invalid source DbType " + m_dbType);
		}
	}

	/**
	 * The destination accepts only ORACLE, MSSQL and DB2; a POSTGRESQL dbType throws here even
	 * though the source side accepts it.
	 */
	public DBModelInterface getArchiveDestinationDatabaseImplementor(Controller controller) throws Exception
	{
		DBModelInterface ret = null;
		if (m_dbType.equalsIgnoreCase("ORACLE"))
		{
			ret = new OracleDBImpl(controller, "DESTINATION");
			return ret;
		}
		else if (m_dbType.equalsIgnoreCase("MSSQL"))
		{
			ret = new MSSQLDBImpl(controller);
			return ret;
		}
		else if (m_dbType.equalsIgnoreCase("DB2"))
		{
			ret = new DB2DBImpl(controller);
			return ret;
		}
		else
		{
			throw new Exception("Invalid destination DbType " + m_dbType);
		}
	}

	/**
	 * Both managers are built with the table-mapping implementations, and this config is passed in
	 * so they can read the map table names and settings.
	 */
	public CollectManagerBase createCollectManager(GraphProcessor graphOper, DBModelInterface srcDB)
			throws Exception
	{
		return new CollectTableManagerWithDbTableMapping(this, graphOper, srcDB);
	}

	public ArchiveNameManagerBase createArchiveNameManager(GraphProcessor graphOper, DBModelInterface destDB, Map<ExtendedTable, String> collectTableMap)
			throws Exception
	{
		return new ArchiveNameManagerWithDbTableMapping(graphOper, destDB, this, collectTableMap);
	}

	public String getArchiveTableMapFullName()
	{
		return getDestSchema() + "." + getArchiveTableMapName();
	}

	/**
	 * The Parquet folder argument wins over the XML folder, and with neither set a CTAS archiver
	 * is used.
	 */
	public Archiver createArchiver()
	{
        if (isParquetArchiving())
        	return new ParquetArchiver();            	
    	else if (getXmlFolder() != null)
    		return new XMLArchiver();
    	else
    		return new CTASArchiver();		
	}

	public boolean isParquetArchiving()
	{
		return lookupArgValue("parquetFolder") != null;
	}

	/**
	 * The presence of a port argument is what decides whether this process talks to a parent over
	 * a socket.
	 */
	public boolean isConnectToParent()
	{
		return getPort() != null;
	}

	public void connectToParent(String host, String portString) throws Exception
	{
    	int port = Integer.parseInt(portString);
        SystemOut.println("Connecting to TCP port " + port + " on " + host);
        try
        {
        	socket = new Socket(host, port);
        }
        catch (Exception ex)
        {
            host = "127.0.0.1";
            SystemOut.println("Exception while connecting: " + ex.toString());
            SystemOut.println("Automatically trying TCP port " + port + " on " + host);
        	socket = new Socket(host, port);
        }
	}

	/**
	 * Both stream getters throw when connectToParent has not set a socket.
	 */
	public InputStream getSocketInputStream() throws Exception
    {
    	if (socket == null)
    		throw new Exception("No socket");
    	
    	return socket.getInputStream();
    }

	public OutputStream getSocketOutputStream() throws Exception
    {
    	if (socket == null)
    		throw new Exception("No socket");
    	
    	return socket.getOutputStream();
    }
	
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");	

	/**
	 * Every length field is exactly 8 bytes, so MAX_LENGTH is the largest value that fits, with 8
	 * decimal digits.
	 */
	static final int LENGTH_OF_LENGTH = 8;
	static final int MAX_LENGTH = 99999999;
	
    /**
     * When the CV_DBARCH_AUTH_KEY environment variable is non-empty, its UTF-8 bytes are written
     * to the parent, with no length prefix, before the argument list is read.
     */
    public String[] getArgsFromSocket() throws Exception
    {
    	InputStream is = getSocketInputStream();
    	
    	// Possibly handshake for authentication
        String authKey = System.getenv("CV_DBARCH_AUTH_KEY");
        if (authKey != null && authKey.length() > 0)
        {
        	// Handshake
        	byte[] bytes = authKey.getBytes(UTF8_CHARSET);
        	OutputStream os = getSocketOutputStream();
        	os.write(bytes);
        	SystemOut.println("Sending auth key");
        }
        else
        {
        	SystemOut.debugln("No auth key");
        }
        
    	return getArgsFromStream(is);    	
    }
    
    /**
     * Reads an argument stream from a fixed local file and prints each string, to check
     * getArgsFromStream outside a socket.
     */
    public void argsFromStreamTest() throws Exception
    {
    	FileInputStream fis = new FileInputStream("c://tmp//test.out");
    	String[] sa = getArgsFromStream(fis);
    	for (String s : sa)
    	{
    		SystemOut.println("String: '" + s + "'");    		
    	}
    }
    
    // Writes the length as a decimal string padded with spaces to LENGTH_OF_LENGTH bytes
    private static void sendLengthToStream(int length, OutputStream os) throws Exception
    {
    	// Lengths above 99999999 cannot be written in 8 digits, so they are rejected.
    	if (length > MAX_LENGTH)
    		throw new Exception("Arg too long at " + length);
    	
    	// The decimal text is padded on the right with spaces; length 3 becomes "3" followed by
    	// seven spaces, and -1 becomes "-1" followed by six.
    	String s = Integer.toString(length);
    	while (s.length() < LENGTH_OF_LENGTH)
    	{
    		s = s + " ";
    	}
    	
    	byte[] bytes = s.getBytes(UTF8_CHARSET);
    	int slength = bytes.length;
    	// The digits and spaces are ASCII, so after padding there are always 8 bytes.
    	if (slength != LENGTH_OF_LENGTH)
    		throw new Exception("Invalid length " + slength + " for length string");

    	os.write(bytes);
    }
    
    private static void sendArgToStream(String arg, OutputStream os) throws Exception
    {
    	// A null is sent as length -1, which the reader takes as the end of the list.
    	if (arg == null)
    	{
    		sendLengthToStream(-1, os);
    		return;
    	}
    	
    	if (arg.isEmpty())
    	{
    		// Can't send an empty string, instead we send a single space
    		arg = " ";
    	}
    	
    	// The length counts UTF-8 bytes, not characters, so a string with one two-byte character
    	// is sent with length 2.
    	byte[] bytes = arg.getBytes(UTF8_CHARSET);
    	int length = bytes.length;
    	
    	sendLengthToStream(length, os);
    	
    	os.write(bytes);
    }
    
    public void sendArgsToSocket(String[] args) throws Exception
    {
    	OutputStream os = getSocketOutputStream();
    	sendArgsToStream(args, os);
    }
    
    /**
     * This overload is synchronized on the config, so two threads using it cannot mix up their
     * frames on the shared socket; the array overload is not synchronized.
     */
    public synchronized void sendArgsToSocket(Collection<String> args) throws Exception
    {
    	OutputStream os = getSocketOutputStream();
    	sendArgsToStream(args, os);
    }
    
    /**
     * Each argument is sent as a length frame followed by its bytes, and the list ends with a null
     * frame.
     */
    public static void sendArgsToStream(String[] args, OutputStream os) throws Exception
    {
    	for (String arg : args)
        {
        	sendArgToStream(arg, os);
        }
        sendArgToStream(null, os); // Signal the end of the args
    }

    public static void sendArgsToStream(Collection<String> args, OutputStream os) throws Exception
    {
    	for (String arg : args)
        {
        	sendArgToStream(arg, os);
        }
        sendArgToStream(null, os); // Signal the end of the args
    }    
    
    /**
     * Reads frames until a negative length and returns the strings in the order sent. An empty
     * string sent by sendArgToStream arrives as a single space.
     */
    public static String[] getArgsFromStream(InputStream is) throws Exception
    {
    	DataInputStream dis = new DataInputStream(is);
    	ArrayList<String> as = new ArrayList<String>();
    	for (;;)
    	{
    		byte[] lengthBytes = new byte[LENGTH_OF_LENGTH];
    		// Bytes are read one at a time so that EOF partway through a length or a value is
    		// reported with its position.
    		for (int i=0; i < LENGTH_OF_LENGTH; ++i)
    		{
    			int b = dis.read();
    			SystemOut.debugln("length sub " + i + " read " + b);
    			if (b == -1)
    				throw new Exception("Premature EOF (no length)");
    			lengthBytes[i] = (byte)b;
    		}
    		
    		String lengthString = new String(lengthBytes, UTF8_CHARSET);
    		// The padding is trimmed before parsing, so "-1" followed by six spaces gives -1; a
    		// malformed field throws NumberFormatException.
    		int length = Integer.parseInt(lengthString.trim());
    		
    		if (length < 0)
    		{
    			SystemOut.debugln("done reading " + as.size() + " strings");
    			return as.toArray(new String[as.size()]);
    		}    			

    		byte[] stringBytes = new byte[length];
    		for (int i=0; i < length; ++i)
    		{
    			int b = dis.read();    		
    			SystemOut.debugln("data sub " + i + " of " + length + " read " + b); 
    			if (b == -1)
        			throw new Exception("Premature EOF (length=" + length + ", i=" + i + ")");
        		stringBytes[i] = (byte)b;
    		}
    		
    		String s = new String(stringBytes, UTF8_CHARSET);
    		as.add(s);
    		SystemOut.debugln("read string: '" + s + "'");
    	}
    }

	/**
	 * Defaults to 0 when absent; Long.parseLong throws on text that is not a number.
	 */
	public long getJobIdToPrune()
	{
		String s = lookupArgValue("jobIdToPrune");
    	if (s == null)
    	{
    		SystemOut.println("Default jobIdToPrune is 0");
    		return 0;
    	}
    	    	
    	return Long.parseLong(s);
    	 
	}

    public String getLogFile()
	{
		return m_logFile;
	}
    
    public void setLogFile(String x) {
    	m_logFile = x;
    }
    
    

    /*
     * Get the working folder as configured by the log file
     */
    public String getWorkingFolder()
    {
    	// Without a log file, the working folder is "./"; otherwise it is the log file's directory
    	// with its trailing separator, so "logs/run.log" gives "logs/".
    	if (m_logFile == null || m_logFile.isEmpty())
    		return "./";
    	
    	return FilenameUtils.getFullPath(m_logFile);
    }
    
    /**
     * Both encrypt and decrypt turn an UnsatisfiedLinkError, raised when CVPassword's native code
     * cannot be linked, into a checked Exception, so callers that catch Exception also see this
     * failure instead of an Error passing by them.
     */
    protected String encrypt(String s) throws Exception {
 	   CVPassword pw = new CVPassword(  );
 	   
        try
        {
        	String enc = pw.encrypt(s);
        	return enc;
        }
        catch (UnsatisfiedLinkError ex)
        {
        	//Loading error in to custom exception
        	throw new Exception(ex.toString());
        }
    }
    
    protected String decrypt(String s) throws Exception {
  	   CVPassword pw = new CVPassword(  );
  	   
        try
		{
			String dec= pw.decrypt(s);
			return dec;
		}
        catch (UnsatisfiedLinkError ex)
        {
        	//Loading error in to custom exception
        	throw new Exception(ex.toString());
        }
     }
 		
	/**
	 * The debug flag also switches on SystemOut debug output at once; other boolean arguments need
	 * no extra handling here.
	 */
	@Override
	protected void booleanArgSpecialHandling(String argName) throws Exception
	{
		if (argName.equalsIgnoreCase("debug"))
		{
			SystemOut.setDebugFlag(true);
			return;
		}		
	}
	
	
   
	/**
	 * Filled from the dumpRestoreFile list: .DMP names go to the first list and .log names to the
	 * second, as bare file names without folders.
	 */
	protected List<String> dumpFileBasenames = new ArrayList<String>();
	protected List<String> dumpLogBasenames = new ArrayList<String>();
	
	// Only final when restoring or importing
	public List<String> getDumpFileBasenames()
	{
		return dumpFileBasenames;
	}

	public List<String> getDumpLogBasenames()
	{
		return dumpLogBasenames;
	}
    
    /**
     * Returns an empty string instead of null when the argument is missing or empty, which
     * prepareRemapTablespaces relies on.
     */
    public String getTablespaces()
    {
    	String tablespaces = lookupArgValue("tablespaces");
    	if (tablespaces == null || tablespaces.isEmpty())
    		return "";
    		
    	return tablespaces;
    }
    
    /**
     * Parses space-separated "FROM:TO" pairs into a sorted map, so "A:B C:D" gives {A=B, C=D}; a
     * later pair with the same source name replaces the earlier one.
     */
    public Map<String,String> prepareRemapTablespaces() throws Exception
    {
    	Map<String,String> ret = new TreeMap<String,String>();
    	String tablespaces = getTablespaces();
    	if (tablespaces.isEmpty())
    		return ret;
    	
        String[] splitBySpaces = tablespaces.split(" ");
        for (String s : splitBySpaces)
        {
            // A token without exactly one colon throws, and so does the empty token left by two
            // spaces in a row, since it splits into a single part.
            String[] splitByColon = s.split(":");
            if (splitByColon.length != 2)
            	throw new Exception("Tablespace remap specifier '" + s + "' is invalid");
            
            SystemOut.println("Tablespace '" + splitByColon[0] + "' will remap to '" + splitByColon[1] + "'");
            ret.put(splitByColon[0], splitByColon[1]);
        }
        return ret;
    }
    
	/**
	 * Hook from ConfigBase that turns some value arguments into field state; each matched branch
	 * returns at once, so only one branch runs per argument.
	 */
	@Override
	protected void valueArgSpecialHandling(String argName, String value)
			throws Exception
	{
		if (argName.equalsIgnoreCase("mode"))
		{
            // Mostly exact matches, but any value containing USER_LIST or PDB_LIST selects those
            // fetch modes, so both "USER_LIST" and "FETCH_USER_LIST" work; schema details is
            // accepted only as "SCHEMA_DETAILS".
            if (value.equals("SCHEMA_LIST") || value.equals("FETCH_SCHEMA_LIST"))
            {
                m_opMode = OpMode.FETCH_SCHEMA_LIST;
            }
            else if (value.contains("USER_LIST"))
            {
            	m_opMode = OpMode.FETCH_USER_LIST;
            }
            else if (value.contains("PDB_LIST"))
            {
            	m_opMode = OpMode.FETCH_PDB_LIST;
            }
            else if (value.equals("SCHEMA_DETAILS"))
            {
                m_opMode = OpMode.FETCH_SCHEMA_DETAILS;
            }
            else if (value.equals("FETCH_PREVIEW_DATA"))
            {
                m_opMode = OpMode.FETCH_PREVIEW_DATA;
            }
            else if (value.equals("FETCH_SCRIPT_PREVIEW"))
            {
                m_opMode = OpMode.FETCH_SCRIPT_PREVIEW;
            }
            else if (value.equals("FETCH_PREDICTION"))
            {
                m_opMode = OpMode.FETCH_PREDICTION;
            }
            else if (value.equals("AR_CONFIG"))
            {
                m_opMode = OpMode.AR_CONFIG;
            }
            else if (value.equals("AR_COLUMNS"))
            {
                m_opMode = OpMode.AR_COLUMNS;
            }
            else if (value.equals("RUN_ARCHIVE"))
            {
                m_opMode = OpMode.RUN_ARCHIVE;
            }
            else if (value.equals("RUN_DUMP"))
            {
                m_opMode = OpMode.RUN_DUMP;
            }
            else if (value.equals("RUN_CLEANUP"))
            {
                m_opMode = OpMode.RUN_CLEANUP;
            }
            else if (value.equals("RUN_PRUNE"))
            {
                m_opMode = OpMode.RUN_PRUNE;
            }
            else if (value.equals("DUMP_PRUNE"))
            {
                m_opMode = OpMode.DUMP_PRUNE;
            }
            else if (value.equals("RUN_RESTORE"))
            {
                m_opMode = OpMode.RUN_RESTORE;
            }
            else if (value.equals("RUN_IMPORT"))
            {
                m_opMode = OpMode.RUN_IMPORT;
            }
            else if (value.equals("ARCHIVE_CLEANUP"))
            {
                m_opMode = OpMode.ARCHIVE_CLEANUP; 
            }
            else if (value.equals("DUMP_CLEANUP"))
            {
                m_opMode = OpMode.DUMP_CLEANUP; 
            }
            else if (value.equals("CREATE_CONTENT_INDEX"))
            {
                m_opMode = OpMode.CREATE_CONTENT_INDEX; 
            }
            else if (value.equals("QUERY_CONTENT_INDEX"))
            {
                m_opMode = OpMode.QUERY_CONTENT_INDEX; 
            }
            else if (value.equals("AR_COMPARE"))
            {
                m_opMode = OpMode.AR_COMPARE;
            }
            else if (value.equals("DATA_MASKING"))
            {
                m_opMode = OpMode.DATA_MASKING;
            }
            else if (value.equals("DM_SCHEMA"))
            {
                m_opMode = OpMode.DM_SCHEMA;
            }		    
			// A mode value that matches no branch leaves m_opMode unchanged.
			return;
		}		
		

		
		if (argName.equalsIgnoreCase("logFile"))
		{
			// The log file is stored before SystemOut is given this config, so SystemOut already
			// sees the new path.
			m_logFile = value;
			SystemOut.setCfg(this);
			return;
		}

		// Each line of the named file becomes one parquetRestore value, added after any values
		// already given.
		if (argName.equalsIgnoreCase("parquetRestoreFile"))
		{
			SystemOut.println("Reading restore paths from: " + value);

			List<String> lines = readAllLines(value);
			for (String line : lines)
			{
				SystemOut.println("Restore will read: " + line);
				addValueArg("parquetRestore", line);
			}
			return;
		}
		
		
		
		// Reads a list of dump and expdp log paths. All of them must share one parent folder and
		// one job id, which become dumpFolder and dumpJobId. A path with no parent folder throws.
		if (argName.equalsIgnoreCase("dumpRestoreFile"))
		{
			SystemOut.println("Reading dump paths from: " + value);

			List<String> lines = readAllLines(value);
			// The folder and job id are cleared before the lines are read, so they come only from
			// this file, while the basename lists are appended to.
			dumpJobId = -1;
			dumpFolder = null;
			for (String line : lines)
			{
				SystemOut.println("Dump or expdp log file: " + line);				
		        File f = new File(line);
		        String basename = f.getName();
		        // The job id comes from the file name alone, through DataPumpConfig.extractJobId.
		        long jobId = DataPumpConfig.extractJobId(basename);
		        String folder = f.getParent();
		        if (folder == null)
		        	throw new Exception("Bad folder for " + line);
		        if (dumpFolder == null)
		        	dumpFolder = folder;
		        else if (!dumpFolder.equals(folder))
		        	throw new Exception("There are multiple dump folders");
		        if (dumpJobId < 0)
		        	dumpJobId = jobId;
		        else if (jobId != dumpJobId)
		        	throw new Exception("There are multiple dump job id's");
		        
		        // The suffix test is case-sensitive: ".DMP" must be upper case and ".log" lower
		        // case; a file with any other suffix counts only toward the folder and job id
		        // checks.
		        if (basename.endsWith(".DMP"))
		        {
		        	dumpFileBasenames.add(basename);
		        }
		        else if (basename.endsWith(".log"))
		        {
		        	dumpLogBasenames.add(basename);
		        }
			}
			return;
		}

        // Lines are joined with a newline after each one, then passed through setWhereClause,
        // which drops a leading "where" only when it is followed by a space.
        if (argName.equalsIgnoreCase("queryWhereClauseFile"))
        {
            List<String> lines = readAllLines(value);
            StringBuffer sb = new StringBuffer();
            for (String x : lines)
            {
                sb.append(x + "\n");
            }
            SystemOut.println("Query from file set: " + sb);
            setWhereClause(sb.toString());
            return;
        }
        
		if (argName.equalsIgnoreCase("queryWhereClause"))
        {
            setWhereClause(value);
            SystemOut.println("Where clause: '" + value + "'");
            return;
        }
		

		if (argName.equalsIgnoreCase("dbType"))
		{
			setDbType(value);
			return;
		}
		
		
		// Sets a JVM-wide system property for the Oracle JDBC driver; this branch does nothing
		// more with the folder value.
		if (argName.equalsIgnoreCase("xmlFolder"))
		{
	        System.setProperty("oracle.jdbc.J2EE13Compliant","true");
			return;
		}
		
		
		// The database argument is an alias stored under dbName.
		if (argName.equalsIgnoreCase("database"))
		{
			addValueArg("dbName", value);
			return;
		}
		
		
		if (argName.equalsIgnoreCase("jobId"))
		{
			// Parsed as an int before widening to long, so a job id outside the int range throws
			// NumberFormatException.
			setCurrentJobId(Integer.parseInt(value));					
				return;
		}
		
		if (argName.equalsIgnoreCase("addChildren"))
		{
			addChildren = value.equalsIgnoreCase("Y");
			return;
		}
		
		if (argName.equalsIgnoreCase("maxChildren"))
		{
			// A non-numeric depth throws NumberFormatException; 0 means no depth limit.
			addChildrenMaxDepth = Integer.valueOf(value);
			return;
		}
		
		if (argName.equalsIgnoreCase("addParent"))
		{
			addParents = value.equalsIgnoreCase("Y");
			return;
		}
		
		if (argName.equalsIgnoreCase("maxParent"))
		{
			addParentsMaxDepth = Integer.valueOf(value);
			return;
		}
		
		if (argName.equalsIgnoreCase("addParentsOfChildren"))
		{
			addParentsOfChildren = value.equalsIgnoreCase("Y");
			return;
		}
		
		if (argName.equalsIgnoreCase("maxParentsOfChildren"))
		{
			addParentsOfChildrenMaxDepth = Integer.valueOf(value);
			return;
		}
		
		// Loads the masking XML into a new DataMaskingConfig, forces DATA_MASKING mode, points
		// parquetFolder at "none", sets update, and clears the SQL selects and the table set so
		// that only tables added through addDataMaskingTable are selected.
		if (argName.equalsIgnoreCase("datamasking"))
		{
			dmconfig = new DataMaskingConfig(this);
			String xml = DataMaskingConfig.readFile(value);
			dmconfig.parse(xml);
			m_opMode = OpMode.DATA_MASKING;
			
			setValueArg("parquetFolder", "none");
			String name = "sqlSelect";
			clearValueArg(name);
			dataMaskingTables.clear();
			setBooleanArg("update");
			return;
		}
	}

	/**
	 * -1 means no dump job id yet; getDumpJobId throws while it is negative.
	 */
	protected long dumpJobId = -1;
	protected String dumpFolder;

	public long getDumpJobId() throws Exception
	{
		if (dumpJobId < 0)
			throw new Exception("Job id of dump not set");
		return dumpJobId;
	}
	
	/**
	 * An explicit dumpFolder argument wins over the folder taken from the dumpRestoreFile list;
	 * with neither, this throws.
	 */
	public String getDumpFolder() throws Exception
	{
		// Here dumpFolder gets set by an argument
		// We also need to be able to set it by processing
		// one of the dump files given on the command line
		
		String dumpFolderArg = lookupArgValue("dumpFolder");
		if (dumpFolderArg != null)
		{
			return dumpFolderArg;
		}
		
		if (dumpFolder == null)
			throw new Exception("Dump files folder not set");
		
		return dumpFolder;
	}

	/**
	 * The set catches tables already added, while the list keeps them in the order they were
	 * added.
	 */
	protected Set<DMTable> dataMaskingTables = new TreeSet<DMTable>();
	protected ArrayList<DMTable> dataMaskingTablesList = new ArrayList<DMTable>();
	
	public ArrayList<DMTable> getDataMaskingTablesList()
	{
		return dataMaskingTablesList;
	}
	
	/*
	 * Register a table for data masking by adding
	 * a SELECT of all its rows to the config
	 */
	public void addDataMaskingTable(DMTable table) throws Exception
	{
		// fix() runs before the membership test, so the set sees the table as fixed. A table
		// already present is skipped, so each table adds exactly one "SELECT * FROM" statement.
		table.fix();
		if (dataMaskingTables.contains(table))
			return;
		String name = "sqlSelect";
		String select = "SELECT * FROM " + table.getFullName(this, false);
		addValueArg(name, select);
		dataMaskingTables.add(table);
		dataMaskingTablesList.add(table);
	}
	
}
