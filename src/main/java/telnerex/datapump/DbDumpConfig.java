package telnerex.datapump;

import java.util.ArrayList;
import java.util.List;

// The <App_DbDumpConfig> element of the dump configuration, read by XStream (see DataPumpConfig.parse).
// Flags are kept as the strings of the XML attributes; "0" means false.
public class DbDumpConfig {
	private String database;
	private String dumpDir;
	private String fullMode;
	private String overrideInstanceUser;
	private String parallelism;
	private DataPumpSqlConnect sqlConnect;
	private List<DbDumpSchema> schema;		// implicit collection of <schema> elements
	
	public String getDatabase() { return database; }
	public String getDumpDir() { return dumpDir; }
	public String getFullMode() { return fullMode; }
	public String getOverrideInstanceUser() { return overrideInstanceUser; }
	public String getParallelism() { return parallelism; }
	public DataPumpSqlConnect getDataPumpSqlConnect() { return sqlConnect; }
	
	// No <schema> elements leave the field null, which is returned as an empty list
	public List<DbDumpSchema> getSchemas() {
		return (schema==null) ? new ArrayList<DbDumpSchema>() : schema;
	}
}
