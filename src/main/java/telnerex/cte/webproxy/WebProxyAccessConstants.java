package telnerex.cte.webproxy;

/**
 * Names of the web-proxy SOAP service: the namespace of its message types, the XML Schema
 * namespace of their simple types, and the service's own namespace, port names and service name.
 * The two port names are not final: the locator's WSDD service name setters change them.
 */
public class WebProxyAccessConstants {
    /** Namespace of the request and response types (ConnectRequestToEvMgrS, ...). */
    public static final String DMPROXY_SCHEME_URL = "http://telnerex.com/DMProxy/Schema";

    /** XML Schema namespace of the simple element types (string, integer). */
    public static final String XML_SCHEMA_URL = "http://www.w3.org/2001/XMLSchema";

    /** Namespace of the service, its ports and the operation result elements. */
    public static final String WEB_SERVICE_NAMESPACE = "http://telnerex.com/DMProxy/";

    public static String WEB_SERVICE_PORT_NAME = "DMProxyWebServiceSoap";

    public static String WEB_SERVICE_PORT_NAME_12 = "DMProxyWebServiceSoap12";

    public static final String WEB_SERVICE_SERVICENAME = "DMProxyWebService";
}
