/*
 * Builds Axis client stubs for a web proxy SOAP service that has a SOAP 1.2 port and a plain SOAP
 * port, both pointing at one endpoint URL held by the locator. Callers either ask for a port
 * directly or go through getPort, which picks the stub by port local name or by interface. Each
 * stub takes its port name from static fields of WebProxyAccessConstants, so renaming a port
 * through a setter changes it for every locator in the process. The endpoint setters for both
 * ports write the same field, so the two ports always share one address.
 */
package telnerex.cte.webproxy;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class WebProxyWebServiceLocator extends org.apache.axis.client.Service implements WebProxyWebService {

    /**
     * The one endpoint address, shared by both ports. Only the String constructor and the two
     * endpoint setters assign it, so the other constructors leave it null until a setter is
     * called.
     */
    private String webServiceURL;

    public WebProxyWebServiceLocator(String url) {
        this.webServiceURL = url;
    }

    public WebProxyWebServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public WebProxyWebServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    public String getWebProxyWebServiceSoap12Address() {
    	return webServiceURL;
    }

    // The WSDD service name is the shared port name constant.
    public java.lang.String getDMProxyWebServiceSoap12WSDDServiceName() {
        return WebProxyAccessConstants.WEB_SERVICE_PORT_NAME_12;
    }

    public void setDMProxyWebServiceSoap12WSDDServiceName(java.lang.String name) {
        // Writes a static constant, so the new name applies to every locator instance and to later
        // getPort matching.
        WebProxyAccessConstants.WEB_SERVICE_PORT_NAME_12 = name;
    }

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap12() throws ServiceException {
       java.net.URL endpoint;
        try {
            // The address is parsed on every call, so a bad address given to a setter shows up
            // here as a ServiceException wrapping the MalformedURLException.
            endpoint = new java.net.URL(webServiceURL);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getWebProxyWebServiceSoap12(endpoint);
    }

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap12(java.net.URL portAddress) throws ServiceException {
        try {
            WebProxyWebServiceSoap12Stub _stub = new WebProxyWebServiceSoap12Stub(portAddress, this);
            _stub.setPortName(getDMProxyWebServiceSoap12WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // A failure to build the stub comes back as a null return rather than an exception, so
            // callers must check for null.
            return null;
        }
    }

    public void setDMProxyWebServiceSoap12EndpointAddress(java.lang.String address) {
    	this.webServiceURL = address;
    }

    public String getWebProxyWebServiceSoapAddress() {
        return webServiceURL;
    }

    public java.lang.String getDMProxyWebServiceSoapWSDDServiceName() {
        return WebProxyAccessConstants.WEB_SERVICE_PORT_NAME;
    }

    public void setDMProxyWebServiceSoapWSDDServiceName(java.lang.String name) {
        WebProxyAccessConstants.WEB_SERVICE_PORT_NAME = name;
    }

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(webServiceURL);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getWebProxyWebServiceSoap(endpoint);
    }

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap(java.net.URL portAddress) throws ServiceException {
        try {
            WebProxyWebServiceSoapStub _stub = new WebProxyWebServiceSoapStub(portAddress, this);
            _stub.setPortName(getDMProxyWebServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Writes the same field as the SOAP 1.2 setter, so setting either port's address moves both.
     */
    public void setDMProxyWebServiceSoapEndpointAddress(java.lang.String address) {
    	this.webServiceURL = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the requested class is WebProxyWebServiceSoap or a subtype of it, and
            // answers with a SOAP 1.2 stub.
            if (WebProxyWebServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                WebProxyWebServiceSoap12Stub _stub = new WebProxyWebServiceSoap12Stub(new java.net.URL(webServiceURL), this);
                _stub.setPortName(getDMProxyWebServiceSoap12WSDDServiceName());
                return _stub;
            }
            if (WebProxyWebServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                WebProxyWebServiceSoapStub _stub = new WebProxyWebServiceSoapStub(new java.net.URL(webServiceURL), this);
                _stub.setPortName(getDMProxyWebServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure while building the stub, including a malformed endpoint URL, is wrapped
            // in a ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part of the QName is compared, so a known port name in another namespace
        // still selects that port.
        if (WebProxyAccessConstants.WEB_SERVICE_PORT_NAME_12.equals(inputPortName)) {
            return getWebProxyWebServiceSoap12();
        }
        else if (WebProxyAccessConstants.WEB_SERVICE_PORT_NAME.equals(inputPortName)) {
            return getWebProxyWebServiceSoap();
        }
        else  {
            // For an unknown port name, the stub is chosen by interface and then given the full
            // QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, WebProxyAccessConstants.WEB_SERVICE_SERVICENAME);
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built once, on the first call. Port names renamed later through the WSDD
        // setters do not appear in the cached set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, WebProxyAccessConstants.WEB_SERVICE_PORT_NAME_12));
            ports.add(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, WebProxyAccessConstants.WEB_SERVICE_PORT_NAME));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
if (WebProxyAccessConstants.WEB_SERVICE_PORT_NAME_12.equals(portName)) {
            setDMProxyWebServiceSoap12EndpointAddress(address);
        }
        else 
if (WebProxyAccessConstants.WEB_SERVICE_PORT_NAME.equals(portName)) {
            setDMProxyWebServiceSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            // Port names must match the current constants exactly. Anything else, including null,
            // is rejected here.
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
