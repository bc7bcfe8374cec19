/*
 * Carries three request values as an Apache Axis bean: a server string, a message size and a
 * time-out, the last two as unbounded integers. At class load the static block registers one
 * ElementDesc per field in the DMPROXY namespace, mapping each lower-case field to a capitalised
 * element name and an XML Schema type. getSerializer and getDeserializer pass this shared TypeDesc
 * to the Axis bean serializers. equals and hashCode cover all three fields and treat null safely.
 * No unit or range is enforced for msgSize or timeOut here, so any BigInteger, including null, is
 * accepted.
 */
package telnerex.cte.webproxy;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

public class GetClientInfoRAWReq implements Serializable {
    private String exchangeServer;
    private BigInteger msgSize;
    private BigInteger timeOut;
    /**
     * Shared by all instances and by both factory methods; it is filled only by the static block.
     */
    private static TypeDesc typeDesc = new TypeDesc(GetClientInfoRAWReq.class, true);

    static {
        typeDesc.setXmlType(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL,
                "GetClientInfoRAWReq"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("exchangeServer");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ExchangeServer"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "string"));
        // All three elements are optional and non-nillable, so a missing element simply leaves its
        // field null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // The local variable is pointed at a new descriptor, because changing the earlier object
        // would alter the entry already registered.
        elemField = new ElementDesc();
        elemField.setFieldName("msgSize");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "MsgSize"));
        // msgSize and timeOut are both typed xsd:integer, matching their BigInteger fields, which
        // have no fixed width.
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new ElementDesc();
        elemField.setFieldName("timeOut");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "TimeOut"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    public GetClientInfoRAWReq() {
    }

    /**
     * The values are stored as given, with no checks.
     */
    public GetClientInfoRAWReq(
            String exchangeServer,
            BigInteger msgSize,
            BigInteger timeOut) {
        this.exchangeServer = exchangeServer;
        this.msgSize = msgSize;
        this.timeOut = timeOut;
    }


    /**
     * Gets the exchangeServer value for this GetClientInfoRAWReq.
     *
     * @return exchangeServer
     */
    public String getExchangeServer() {
        return exchangeServer;
    }


    /**
     * Sets the exchangeServer value for this GetClientInfoRAWReq.
     *
     * @param exchangeServer
     */
    public void setExchangeServer(String exchangeServer) {
        this.exchangeServer = exchangeServer;
    }


    /**
     * Gets the msgSize value for this GetClientInfoRAWReq.
     *
     * @return msgSize
     */
    public BigInteger getMsgSize() {
        return msgSize;
    }


    /**
     * Sets the msgSize value for this GetClientInfoRAWReq.
     *
     * @param msgSize
     */
    public void setMsgSize(BigInteger msgSize) {
        this.msgSize = msgSize;
    }


    /**
     * Gets the timeOut value for this GetClientInfoRAWReq.
     *
     * @return timeOut
     */
    public BigInteger getTimeOut() {
        return timeOut;
    }


    /**
     * Sets the timeOut value for this GetClientInfoRAWReq.
     *
     * @param timeOut
     */
    public void setTimeOut(BigInteger timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * All three fields must match, each either null on both sides or equal; one missing value on
     * either side makes the result false.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof GetClientInfoRAWReq)) return false;
        GetClientInfoRAWReq other = (GetClientInfoRAWReq) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        _equals = true &&
                ((this.exchangeServer == null && other.getExchangeServer() == null) ||
                        (this.exchangeServer != null &&
                                this.exchangeServer.equals(other.getExchangeServer()))) &&
                ((this.msgSize == null && other.getMsgSize() == null) ||
                        (this.msgSize != null &&
                                this.msgSize.equals(other.getMsgSize()))) &&
                ((this.timeOut == null && other.getTimeOut() == null) ||
                        (this.timeOut != null &&
                                this.timeOut.equals(other.getTimeOut())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Adds the hashes of the present fields to 1, so swapping equal values between msgSize and
        // timeOut leaves the hash unchanged and all-null fields give 1; int overflow wraps
        // silently.
        int _hashCode = 1;
        if (getExchangeServer() != null) {
            _hashCode += getExchangeServer().hashCode();
        }
        if (getMsgSize() != null) {
            _hashCode += getMsgSize().hashCode();
        }
        if (getTimeOut() != null) {
            _hashCode += getTimeOut().hashCode();
        }
        return _hashCode;
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static Serializer getSerializer(
            String mechType,
            Class _javaType,
            QName _xmlType) {
        // mechType is ignored; the supplied Java and XML types are paired with the shared
        // descriptor.
        return
                new BeanSerializer(
                        _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static Deserializer getDeserializer(
            String mechType,
            Class _javaType,
            QName _xmlType) {
        // The deserializer fills a new instance through its no-argument constructor and setters,
        // guided by the same descriptor.
        return
                new BeanDeserializer(
                        _javaType, _xmlType, typeDesc);
    }

}
