package telnerex.parquet;

import archive.Controller;

import dao.DBModelInterface;

import java.sql.Connection;

import utilities.SystemOut;

/**
 * A TableNameCallback that performs renames on tables named
 * in the SQL database on the source database being restored to. 
 * A table is only renamed if its name already exists in the source 
 * database. The name is changed by adding a trailing _nnn where 
 * nnn is a unique numeric identifier.
 */
public class DynamicTableNameCallback extends TableNameCallback {
    protected Controller controller;
    public DynamicTableNameCallback( Controller controller, long jobID, String user ) {
	super( null, null );
	this.controller = controller;
	this.jobID = jobID;
	// For MSSQL, tables are always created under dbo whatever user was requested.
	if( controller.getConfig().getDbType().equalsIgnoreCase( "MSSQL" ) ) {
	    SystemOut.println( "For MSSQL restores, user " + user + " for restored and temporary tables is replaced with dbo" );
	    this.user = "dbo";
	} else
	    this.user = user;
    }
    protected long	jobID = -1;
    protected String	user = null;
    /**
     * Both names are cached, so later batches reuse them. forgetName clears only the table name,
     * never the temporary one.
     */
    @Override public String getLongName( AvroSchema schema, boolean temporaryTable ) throws Exception {
	DBModelInterface srcDB =  controller.getSrcDB();
	Connection conn = srcDB.getConnection();
	String longNameAtArchivingTime = schema.getLongName();
	if( temporaryTable ) {
	    if( temporaryLongName != null )
		return( temporaryLongName );
	    String name = "CV_TMP_" + jobID;
	    String origName = name;
	    // Tries CV_TMP_<jobID>, then appends _1, _2 and so on until no such table exists. For
	    // example, jobID 42 with CV_TMP_42 taken gives CV_TMP_42_1.
	    for( int loop = 1; srcDB.CheckTableExistsInDatabase( conn, user, name );  name = origName + "_" + loop++ ) {
		String longName = user.isEmpty() ? name : user + "." + name; 
		SystemOut.println( "Temporary table " + longName + " already exists" );
	    }
	    // An empty user gives an unqualified name.
	    temporaryLongName = user.isEmpty() ? name : user + "." + name; 
	    SystemOut.println( "Table originally named " + longNameAtArchivingTime + " with temporary rows restored to " +  temporaryLongName );
	    return temporaryLongName;
	}
	if( tableLongName != null )
	    return tableLongName;
	String name = schema.getName();
	String origName = name;
	// The archived table name gets the same suffixing, e.g. ORDERS taken gives ORDERS_1.
	for( int loop = 1; srcDB.CheckTableExistsInDatabase( conn, user, name );  name = origName + "_" + loop++ ) {
	    SystemOut.println( "Table " + user + "." +  name + " already exists" );
	}
	tableLongName = user.isEmpty() ? name : user + "." + name; 
	SystemOut.println( "Table originally named " + longNameAtArchivingTime + " is being restored to " +  tableLongName );
	return tableLongName;
    }
    /**
     * Force the next restore batch to use a clean name
     */
    @Override public void forgetName() {
	if( tableLongName != null )
	    SystemOut.println( "Table name " + tableLongName + " will be replaced in the next restore batch" );
	tableLongName = null;
    }

}
