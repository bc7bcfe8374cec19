package telnerex.cte.webproxy;

import java.net.URL;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.soap.SOAPConstants;

/**
 * Client stub for the SOAP 1.2 port. The operations are those of WebProxyWebServiceSoapStub; each
 * call is switched to SOAP 1.2 when its request headers are set, which the operations do after
 * choosing SOAP 1.1 and before invoking.
 */
public class WebProxyWebServiceSoap12Stub extends WebProxyWebServiceSoapStub {

    public WebProxyWebServiceSoap12Stub(URL endpointURL, Service service) throws AxisFault {
        super(endpointURL, service);
    }

    protected void setRequestHeaders(Call call) throws AxisFault {
        call.setSOAPVersion(SOAPConstants.SOAP12_CONSTANTS);
        super.setRequestHeaders(call);
    }
}
