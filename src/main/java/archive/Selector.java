/*
 * Maps fixed strings to fixed names: selectionCriteria turns a selected item into a source
 * instance name, getDestInstance and getViewInstance turn a database product name into destination
 * and view instance names, and getDBInstance picks an implementation class name from a name's
 * prefix. The methods are static, keep no state, and each returns null when nothing matches.
 */
package archive;

public class Selector {
	
	public static String selectionCriteria(String selectedItem)
	{
		
		// -----------------------------------
        // Method selectionCriteria
        // Maps the selected item to its instance name.
        // Returns a String containing the instance name
        // or null if no match is found.
		// -----------------------------------
		String returnString;
		// Matching is exact and case-sensitive, and many items share one instance; for example,
		// every oracle-case and oracle-emp item gives oraunixdb1. A null argument throws
		// NullPointerException from the switch instead of reaching default.
		switch(selectedItem) {		
		case "cycle1":
			returnString = "oraunixdb1";
			break;
		case "archdb":
			returnString = "orahindu";
			break;
		case "oracle-case1" :
		case "oracle-case2" :
		case "oracle-case22":
		case "oracle-case3" :
		case "oracle-case32":
		case "oracle-case4" :
		case "oracle-emp"   :
		case "oracle-emp2"  :
		case "oracle-emp3"  :
		case "oracle-demo"  :
			returnString = "oraunixdb1";
			break;
		case "oracle-unixdb2" :
			returnString = "oraunixdb2";
			break;
		case "vizio"  :
			returnString = "oravizio";
			break;
		case "mssql-local" :
		case "mssql-emp" :
		case "mssql-emp3" :
		case "mssql-case1" :
		case "mssql-case2" :
		case "mssql-case22":
		case "mssql-case3" :
		case "mssql-case32":
		case "mssql-case4" :
		case "mssql-demo"  :
		case "reporting"  :
			returnString = "mshindu";
			break;
		case "mssql-rt":
			returnString = "mshindu2"; 
			break;
		case "db2-case1" :
		case "db2-case2" :
		case "db2-case22":
		case "db2-case3" :
		case "db2-case32":
		case "db2-case4" :
		case "db2-emp" :
		case "db2-emp2" :
		case "db2-emp3" :
			returnString = "db2rh5" ;
			break;
		default:
			returnString = null;
			break;
		}
		return(returnString);
	}
	
	static public String getDestInstance(String databaseProduct) {
		String instance = null;
		
		// The product name must match one of the case strings exactly, including case and spacing;
		// any other spelling returns null.
		switch (databaseProduct) {
		case "Microsoft SQL Server":
			instance = "msdestArchive";
			break;
		case "Oracle":
			instance = "oradestArchive";
			break;
		case "DB2":
			instance = "db2destArchive";
			break;
		default:
			instance = null;
			break;
		}
		return instance;
	}
	
	
	static public String getViewInstance(String databaseProduct) {
		String instance = null;
		
		switch (databaseProduct) {
		case "Microsoft SQL Server":
			instance = "msView";
			break;
		case "Oracle":
			instance = "oraView";
			break;
		case "DB2":
			instance = "db2View";
			break;
		default:
			instance = null;
			break;
		}
		return instance;
	}
	
	public static String getDBInstance(String propertyName) {
		// From string: ms*, database = impl.MSSQLDBImpl
		// From string: ora*, database = impl.OracleDBImpl
		String instance = null;
		String oramatcher = "^ora.*$";
		String sqlservermatcher = "^ms.*$";
		
		// Both tests run, but the two prefixes cannot both match: oraunixdb1 gives
		// impl.OracleDBImpl, mshindu gives impl.MSSQLDBImpl, and db2rh5 gives null.
		if (propertyName.matches(oramatcher)) {
			instance = "impl.OracleDBImpl";
		}
		if (propertyName.matches(sqlservermatcher)) {
			instance = "impl.MSSQLDBImpl";
		} 
		return instance;
	}
}
