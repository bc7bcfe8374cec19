/*
 * Holds a domain name and user name, exposed only through read-only getters.
 */
package telnerex.datapump;

public class DataPumpSqlConnect {
	private String domainName;
	private String userName;
	
	public String getDomainName() { return domainName; }
	public String getUserName() { return userName; }
}
