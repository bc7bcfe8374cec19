package databasemodel;

/**
 * The details of a link to another database (an Oracle database link, a SQL Server linked
 * server or a DB2 federated server): its name, the database and catalog it reaches, and the
 * host, port and credentials it connects with.
 */
public class DatabaseLink {

    private String linkName;
    private String linkDatabase;
    private String linkCatalog;
    private String port;
    private String user;
    private String password;
    private String host;

    public DatabaseLink(String linkName, String linkDatabase, String linkCatalog, String port, String user, String password, String host) {
        this.linkName = linkName;
        this.linkDatabase = linkDatabase;
        this.linkCatalog = linkCatalog;
        this.port = port;
        this.user = user;
        this.password = password;
        this.host = host;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkDatabase() {
        return linkDatabase;
    }

    public String getLinkCatalog() {
        return linkCatalog;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }
}
