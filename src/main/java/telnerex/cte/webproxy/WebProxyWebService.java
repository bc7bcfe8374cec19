package telnerex.cte.webproxy;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The web-proxy service as a JAX-RPC service: one endpoint address reached through a SOAP 1.1 port
 * or a SOAP 1.2 port.
 */
public interface WebProxyWebService extends javax.xml.rpc.Service {
    public String getWebProxyWebServiceSoap12Address();

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap12() throws ServiceException;

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap12(URL portAddress) throws ServiceException;

    public String getWebProxyWebServiceSoapAddress();

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap() throws ServiceException;

    public WebProxyWebServiceSoap getWebProxyWebServiceSoap(URL portAddress) throws ServiceException;
}
