/*
 * Client-side SOAP proxy that turns nine Java method calls into document/literal SOAP 1.1 requests
 * sent through Apache Axis, and maps each reply back to a Java bean. A static block builds one
 * operation descriptor per call, indexed 0 to 8. Each constructor fills four parallel lists that
 * pair fifteen bean classes with their XML type names and bean serializer and deserializer
 * factories. Every public operation first checks that an endpoint is set, then obtains a Call from
 * createCall, which copies the stub's cached settings and, on the first call only, registers those
 * type mappings with the service. The operation then sets the action, encoding and SOAP version,
 * invokes the Call, and casts or converts the result.
 */
package telnerex.cte.webproxy;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Settings inherited from Stub are read by createCall on every invocation: endpoint, credentials,
 * timeout, session flag, port name and properties. Headers and attachments are attached per
 * request by the operation methods.
 */
public class WebProxyWebServiceSoapStub extends Stub implements telnerex.cte.webproxy.WebProxyWebServiceSoap {
    /**
     * The four vectors are parallel: entry i of each describes one type mapping, so they must
     * always be appended together and in the same order. createCall reads them with one shared
     * index bounded by the size of cachedSerFactories. For example, entry 0 pairs
     * ConnectRequestToEvMgrS.class with its QName and the two bean factory classes.
     */
    private Vector cachedSerClasses = new Vector();
    private Vector cachedSerQNames = new Vector();
    private Vector cachedSerFactories = new Vector();
    private Vector cachedDeserFactories = new Vector();

    /**
     * Shared by all instances. Each operation method picks its descriptor by a fixed index, so the
     * order in which _initOperationDesc1 fills the array is binding: index 0 is
     * RecoverySubmitReqOP and index 8 is DisconnectRequestToEvMgrSOP.
     */
    static OperationDesc[] _operations;

    static {
        // The size 9 equals the number of descriptors stored by _initOperationDesc1. Adding a
        // descriptor without enlarging the array makes _index overrun it, and class initialization
        // then fails.
        _operations = new OperationDesc[9];
        _initOperationDesc1();
    }

    /**
     * Each descriptor names the operation and declares a single IN parameter whose element and
     * type QNames both use the schema namespace, along with the bean class for it. It also sets
     * the return type and class and a result element name that lives in the service namespace
     * instead. All nine use document style with literal use.
     */
    private static void _initOperationDesc1(){
        OperationDesc oper;
        ParameterDesc param;
        int _index = 0;
        oper = new OperationDesc();
        oper.setName("RecoverySubmitReqOP");
        // The two trailing false arguments place the parameter in the SOAP body, not in a request
        // or response header.
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoverySubmitReq"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoverySubmitReq"), telnerex.cte.webproxy.RecoverySubmitReq.class, false, false);
        oper.addParameter(param);
        // RecoverySubmitReqOP, RecoveryCheckReqOP and RecoveryCancelReqOP all declare RecoveryResp
        // as their result, so one bean type and one mapping serve three operations.
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryResp"));
        oper.setReturnClass(telnerex.cte.webproxy.RecoveryResp.class);
        // The result element is the operation name plus "Result" in the service namespace, for
        // example RecoverySubmitReqOPResult. Axis matches this name to pick the return value out
        // of the response body.
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "RecoverySubmitReqOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        // _index is advanced after every store, so after the nine blocks it reaches 9, exactly the
        // array length.
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("RecoveryCheckReqOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryCheckReq"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryCheckReq"), telnerex.cte.webproxy.RecoveryCheckReq.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryResp"));
        oper.setReturnClass(telnerex.cte.webproxy.RecoveryResp.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "RecoveryCheckReqOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("RecoveryCancelReqOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryCancelReq"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryCancelReq"), telnerex.cte.webproxy.RecoveryCancelReq.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryResp"));
        oper.setReturnClass(telnerex.cte.webproxy.RecoveryResp.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "RecoveryCancelReqOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("GetClientInfoRAWOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "GetClientInfoRAWReq"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "GetClientInfoRAWReq"), telnerex.cte.webproxy.GetClientInfoRAWReq.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "GetClientInfoRAWResp"));
        oper.setReturnClass(telnerex.cte.webproxy.GetClientInfoRAWResp.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "GetClientInfoRAWOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("IsSelDelEnabledOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsSelDelEnabledReq"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsSelDelEnabledReq"), telnerex.cte.webproxy.IsSelDelEnabledReq.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsSelDelEnabledResp"));
        oper.setReturnClass(telnerex.cte.webproxy.IsSelDelEnabledResp.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "IsSelDelEnabledOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("ConnectRequestToEvMgrSOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ConnectRequestToEvMgrS"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ConnectRequestToEvMgrS"), telnerex.cte.webproxy.ConnectRequestToEvMgrS.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ConnectResponseFromEvMgrS"));
        oper.setReturnClass(telnerex.cte.webproxy.ConnectResponseFromEvMgrS.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "ConnectRequestToEvMgrSOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("SendRequestToEvMgrSOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendRequestToEvMgrS"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendRequestToEvMgrS"), telnerex.cte.webproxy.SendRequestToEvMgrS.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendResponseFromEvMgrS"));
        oper.setReturnClass(telnerex.cte.webproxy.SendResponseFromEvMgrS.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "SendRequestToEvMgrSOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("RecvRequestToEvMgrSOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvRequestToEvMgrS"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvRequestToEvMgrS"), telnerex.cte.webproxy.RecvRequestToEvMgrS.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvResponseFromEvMgrS"));
        oper.setReturnClass(telnerex.cte.webproxy.RecvResponseFromEvMgrS.class);
        oper.setReturnQName(new javax.xml.namespace.QName(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE, "RecvRequestToEvMgrSOPResult"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;

        oper = new OperationDesc();
        oper.setName("DisconnectRequestToEvMgrSOP");
        param = new ParameterDesc(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "DisconnectRequestToEvMgrS"), ParameterDesc.IN, new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "DisconnectRequestToEvMgrS"), telnerex.cte.webproxy.DisconnectRequestToEvMgrS.class, false, false);
        oper.addParameter(param);
        // This is the only descriptor without a response bean: it declares the Axis void type and
        // sets neither a return class nor a result element name, so its stub method returns
        // nothing.
        oper.setReturnType(XMLType.AXIS_VOID);
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        _operations[_index++] = oper;
    }

    /**
     * Creates a stub with a new Axis service and no endpoint. cachedEndpoint has to be set before
     * any operation is called, because each operation throws NoEndPointException while it is null.
     */
    public WebProxyWebServiceSoapStub()
	throws AxisFault {
		this(null);
	}

    /**
     * Delegates to the one-argument constructor first so the type-mapping lists are filled, then
     * stores the endpoint that createCall will copy onto every Call.
     */
    public WebProxyWebServiceSoapStub(URL endpointURL, Service service)
	throws AxisFault {
		this(service);
		cachedEndpoint = endpointURL;
	}

    /**
     * A null service is replaced by a new Axis client service. A service passed in is cast to the
     * Axis client Service class below, so any other implementation makes this constructor throw
     * ClassCastException. The lists filled here are registered lazily in createCall, not now.
     */
    public WebProxyWebServiceSoapStub(Service service)
	throws AxisFault {
		if (service == null) {
			super.service = new org.apache.axis.client.Service();
		}
		else {
			super.service = service;
		}
		((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
		Class cls;
		QName qName;
		// All fifteen bean types share this same pair of factory classes, stored as Class objects,
		// so createCall registers every one of them through its class-based branch.
		Class beansf = BeanSerializerFactory.class;
		Class beandf = BeanDeserializerFactory.class;
		// The order of these blocks does not have to match the operation array. Each block only
		// has to append to all four vectors once, keeping them the same length.
		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ConnectRequestToEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.ConnectRequestToEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ConnectResponseFromEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.ConnectResponseFromEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "DisconnectRequestToEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.DisconnectRequestToEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "GetClientInfoRAWReq");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.GetClientInfoRAWReq.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "GetClientInfoRAWResp");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.GetClientInfoRAWResp.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsSelDelEnabledReq");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.IsSelDelEnabledReq.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsSelDelEnabledResp");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.IsSelDelEnabledResp.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryCancelReq");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.RecoveryCancelReq.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryCheckReq");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.RecoveryCheckReq.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		// RecoveryResp is registered once even though three operations return it; a second entry
		// for the same class and QName would add nothing, because registration does not force
		// replacement.
		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoveryResp");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.RecoveryResp.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecoverySubmitReq");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.RecoverySubmitReq.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvRequestToEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.RecvRequestToEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvResponseFromEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.RecvResponseFromEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendRequestToEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.SendRequestToEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

		qName = new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendResponseFromEvMgrS");
		cachedSerQNames.add(qName);
		cls = telnerex.cte.webproxy.SendResponseFromEvMgrS.class;
		cachedSerClasses.add(cls);
		cachedSerFactories.add(beansf);
		cachedDeserFactories.add(beandf);

	}

    /**
     * Builds a Call for a single invocation. Each stub-level setting is copied only when it has
     * been set, so a null username, password, endpoint, timeout or port name leaves the Call's own
     * value in place. Any Throwable raised here, including one from type registration, is wrapped
     * in an AxisFault that keeps it as the cause.
     */
    protected Call createCall() throws RemoteException {
		try {
			Call _call = super._createCall();
			// The session flag is forwarded only if it was explicitly set on the stub, so an
			// untouched stub does not impose either value on the Call.
			if (super.maintainSessionSet) {
				_call.setMaintainSession(super.maintainSession);
			}
			if (super.cachedUsername != null) {
				_call.setUsername(super.cachedUsername);
			}
			if (super.cachedPassword != null) {
				_call.setPassword(super.cachedPassword);
			}
			if (super.cachedEndpoint != null) {
				_call.setTargetEndpointAddress(super.cachedEndpoint);
			}
			if (super.cachedTimeout != null) {
				_call.setTimeout(super.cachedTimeout);
			}
			if (super.cachedPortName != null) {
				_call.setPortName(super.cachedPortName);
			}
			// Every cached property is copied onto the Call. Keys are cast to String, so a key of
			// another type aborts the call through the AxisFault below.
			Enumeration keys = super.cachedProperties.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				_call.setProperty(key, super.cachedProperties.get(key));
			}
			// All the type mapping information is registered
			// when the first call is made.
			// The type mapping information is actually registered in
			// the TypeMappingRegistry of the service, which
			// is the reason why registration is only needed for the first call.
			synchronized (this) {
				// The lock on this stub keeps two threads that make their first calls at the same
				// moment from both registering the fifteen mappings.
				if (firstCall()) {
					// must set encoding style before registering serializers
					_call.setEncodingStyle(null);
					// Walks the four parallel vectors with one index. With the fifteen entries
					// added in the constructor, this registers fifteen mappings, each from a bean
					// class to its schema QName.
					for (int i = 0; i < cachedSerFactories.size(); ++i) {
						Class cls = (Class) cachedSerClasses.get(i);
						QName qName =
							(QName) cachedSerQNames.get(i);
						Object x = cachedSerFactories.get(i);
						if (x instanceof Class) {
							Class sf = (Class)
								 cachedSerFactories.get(i);
							Class df = (Class)
								 cachedDeserFactories.get(i);
							// With force set to false, a mapping already present for this class
							// and QName is kept rather than replaced.
							_call.registerTypeMapping(cls, qName, sf, df, false);
						}
						else if (x instanceof SerializerFactory) {
							org.apache.axis.encoding.SerializerFactory sf = (org.apache.axis.encoding.SerializerFactory)
								 cachedSerFactories.get(i);
							DeserializerFactory df = (DeserializerFactory)
								 cachedDeserFactories.get(i);
							_call.registerTypeMapping(cls, qName, sf, df, false);
						}
					}
				}
			}
			return _call;
		}
		catch (Throwable _t) {
			throw new AxisFault("Failure trying to get the Call object", _t);
		}
	}

    /**
     * Sends a RecoverySubmitReq under descriptor 0 and returns the decoded RecoveryResp. When no
     * endpoint is set, it throws before any Call is created.
     */
    public RecoveryResp recoverySubmitReqOP(RecoverySubmitReq recoverySubmitReq)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[0]);
		// The SOAPAction header carries the bare operation name, here RecoverySubmitReqOP, with no
		// namespace or URI prefix.
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("RecoverySubmitReqOP");
		// A null encoding style matches the literal use declared in the descriptor, so no SOAP
		// encoding is applied to the body.
		_call.setEncodingStyle(null);
		// Turns off xsi:type attributes and multi-reference serialization, so each bean is written
		// inline as plain literal XML.
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "RecoverySubmitReqOP"));

		// Headers and attachments must already be set on the stub before the operation is called;
		// these two calls move them onto this request.
		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 // The bean is passed as the only argument, matching the one IN parameter in the
			 // descriptor.
			 Object _resp = _call.invoke(new Object[] {recoverySubmitReq});

			// A RemoteException returned as a value rather than thrown is rethrown here, and
			// response attachments are then not extracted.
			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				// Response attachments are moved back onto the stub before returning, where the
				// caller can read them after the method ends.
				extractAttachments(_call);
				try {
					// If the returned object is not already a RecoveryResp, the failed cast is
					// caught and JavaUtils.convert tries to turn it into one instead.
					return (RecoveryResp) _resp;
				} catch (Exception _exception) {
					return (RecoveryResp) JavaUtils.convert(_resp, RecoveryResp.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Same flow as recoverySubmitReqOP with descriptor 1: sends a RecoveryCheckReq and receives
     * the shared RecoveryResp type.
     */
    public RecoveryResp recoveryCheckReqOP(RecoveryCheckReq recoveryCheckReq)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		// Index 1 must keep pointing at the RecoveryCheckReqOP descriptor. Any other index would
		// send this bean under another operation's parameter and return description.
		_call.setOperation(_operations[1]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("RecoveryCheckReqOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "RecoveryCheckReqOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {recoveryCheckReq});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (RecoveryResp) _resp;
				} catch (Exception _exception) {
					return (RecoveryResp) JavaUtils.convert(_resp, RecoveryResp.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 2. A cancel request also yields RecoveryResp, so the three recovery replies
     * differ only by the method that produced them.
     */
    public RecoveryResp recoveryCancelReqOP(RecoveryCancelReq recoveryCancelReq)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[2]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("RecoveryCancelReqOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "RecoveryCancelReqOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {recoveryCancelReq});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (RecoveryResp) _resp;
				} catch (Exception _exception) {
					return (RecoveryResp) JavaUtils.convert(_resp, RecoveryResp.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 3; GetClientInfoRAWReq goes out and GetClientInfoRAWResp comes back, both
     * among the fifteen registered mappings.
     */
    public GetClientInfoRAWResp getClientInfoRAWOP(GetClientInfoRAWReq getClientInfoRAWReq)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[3]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("GetClientInfoRAWOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "GetClientInfoRAWOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {getClientInfoRAWReq});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (GetClientInfoRAWResp) _resp;
				} catch (Exception _exception) {
					// Conversion is only attempted when the direct cast fails; if it cannot
					// produce a GetClientInfoRAWResp, the exception it raises leaves this method
					// unhandled.
					return (GetClientInfoRAWResp) JavaUtils.convert(_resp, GetClientInfoRAWResp.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 4; sends an IsSelDelEnabledReq and returns the IsSelDelEnabledResp bean
     * decoded from the response element.
     */
    public IsSelDelEnabledResp isSelDelEnabledOP(IsSelDelEnabledReq isSelDelEnabledReq)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[4]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("IsSelDelEnabledOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "IsSelDelEnabledOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {isSelDelEnabledReq});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (IsSelDelEnabledResp) _resp;
				} catch (Exception _exception) {
					return (IsSelDelEnabledResp) JavaUtils.convert(_resp, IsSelDelEnabledResp.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 5; sends a ConnectRequestToEvMgrS and returns the ConnectResponseFromEvMgrS
     * the service replies with.
     */
    public ConnectResponseFromEvMgrS connectRequestToEvMgrSOP(ConnectRequestToEvMgrS connectRequestToEvMgrS)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[5]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("ConnectRequestToEvMgrSOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "ConnectRequestToEvMgrSOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {connectRequestToEvMgrS});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (ConnectResponseFromEvMgrS) _resp;
				} catch (Exception _exception) {
					return (ConnectResponseFromEvMgrS) JavaUtils.convert(_resp, ConnectResponseFromEvMgrS.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 6; sends a SendRequestToEvMgrS and returns SendResponseFromEvMgrS.
     */
    public SendResponseFromEvMgrS sendRequestToEvMgrSOP(SendRequestToEvMgrS sendRequestToEvMgrS)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[6]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("SendRequestToEvMgrSOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "SendRequestToEvMgrSOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {sendRequestToEvMgrS});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (SendResponseFromEvMgrS) _resp;
				} catch (Exception _exception) {
					return (SendResponseFromEvMgrS) JavaUtils.convert(_resp, SendResponseFromEvMgrS.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 7; sends a RecvRequestToEvMgrS and returns RecvResponseFromEvMgrS. Like
     * every operation here, it builds a fresh Call, so per-call settings changed on the stub apply
     * to the next invocation.
     */
    public RecvResponseFromEvMgrS recvRequestToEvMgrSOP(RecvRequestToEvMgrS recvRequestToEvMgrS)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[7]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("RecvRequestToEvMgrSOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "RecvRequestToEvMgrSOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 Object _resp = _call.invoke(new Object[] {recvRequestToEvMgrS});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
				try {
					return (RecvResponseFromEvMgrS) _resp;
				} catch (Exception _exception) {
					return (RecvResponseFromEvMgrS) JavaUtils.convert(_resp, RecvResponseFromEvMgrS.class);
				}
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

    /**
     * Uses descriptor 8, the only operation with a void result. Once attachments are extracted,
     * any non-exception value returned by invoke is discarded.
     */
    public void disconnectRequestToEvMgrSOP(DisconnectRequestToEvMgrS disconnectRequestToEvMgrS)
	throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call _call = createCall();
		_call.setOperation(_operations[8]);
		_call.setUseSOAPAction(true);
		_call.setSOAPActionURI("DisconnectRequestToEvMgrSOP");
		_call.setEncodingStyle(null);
		_call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		_call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		_call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		_call.setOperationName(new javax.xml.namespace.QName("", "DisconnectRequestToEvMgrSOP"));

		setRequestHeaders(_call);
		setAttachments(_call);
		try {
			 // The request is still sent and the reply still parsed, so faults from the service
			 // surface as exceptions even though there is no result to return.
			 Object _resp = _call.invoke(new Object[] {disconnectRequestToEvMgrS});

			if (_resp instanceof RemoteException) {
				throw (RemoteException)_resp;
			}
			else {
				extractAttachments(_call);
			}
		} catch (AxisFault _axisFaultException) {
  throw _axisFaultException;
}
	}

}
