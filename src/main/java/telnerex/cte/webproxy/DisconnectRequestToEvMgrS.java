/*
 * Wraps a single session identifier in an Apache Axis bean with its XML mapping. The static block
 * registers one field descriptor at class load, mapping sessionID to the element SessionID of type
 * xsd:integer in the DMPROXY namespace. This is the same qualified element name that
 * ConnectResponseFromEvMgrS uses, so a value read from one can be set on the other unchanged. Both
 * factory methods give the shared TypeDesc to the Axis bean serializers.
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

public class DisconnectRequestToEvMgrS implements Serializable {
    private BigInteger sessionID;
    /**
     * Single descriptor shared by every instance and by both factories.
     */
    private static TypeDesc typeDesc = new TypeDesc(DisconnectRequestToEvMgrS.class, true);

    static {
        typeDesc.setXmlType(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL,
                "DisconnectRequestToEvMgrS"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("sessionID");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SessionID"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        // The element may be omitted, which leaves the field null, and is never written as
        // xsi:nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    public DisconnectRequestToEvMgrS() {
    }

    public DisconnectRequestToEvMgrS(
            BigInteger sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * Gets the sessionID value for this DisconnectRequestToEvMgrS.
     *
     * @return sessionID
     */
    public BigInteger getSessionID() {
        return sessionID;
    }


    /**
     * Sets the sessionID value for this DisconnectRequestToEvMgrS.
     *
     * @param sessionID
     */
    public void setSessionID(BigInteger sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Equal when both identifiers are null or equal by BigInteger.equals; a null on one side and a
     * value on the other gives false.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof DisconnectRequestToEvMgrS)) return false;
        DisconnectRequestToEvMgrS other = (DisconnectRequestToEvMgrS) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        _equals = true &&
                ((this.sessionID == null && other.getSessionID() == null) ||
                        (this.sessionID != null &&
                                this.sessionID.equals(other.getSessionID())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Starts at 1 and adds the identifier's hash only when it is present, so an empty request
        // hashes to 1.
        int _hashCode = 1;
        if (getSessionID() != null) {
            _hashCode += getSessionID().hashCode();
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
        // mechType plays no part; the type arguments from Axis are combined with the shared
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
        return
                new BeanDeserializer(
                        _javaType, _xmlType, typeDesc);
    }

}
