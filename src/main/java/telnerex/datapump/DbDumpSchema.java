package telnerex.datapump;

// One <schema val="..."/> element of the dump configuration, read by XStream
public class DbDumpSchema {
	private String val;
	
	public String getVal() { return val; }
}
