/*
 * Holds one server-name string as an Apache Axis bean and describes its XML form. The static block
 * builds a single TypeDesc when the class loads. It maps the field evMgrSServer to the element
 * EvMgrSServer, typed xsd:string, in the DMPROXY namespace. getSerializer and getDeserializer pass
 * that same TypeDesc to the Axis bean serializers, so the names on the wire come from it rather
 * than from the Java field names.
 */
package telnerex.cte.webproxy;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

public class ConnectRequestToEvMgrS implements Serializable {
    private String evMgrSServer;
    /**
     * One descriptor, shared by every instance and by both serializer factories.
     */
    private static TypeDesc typeDesc = new TypeDesc(ConnectRequestToEvMgrS.class, true);

    static {
        typeDesc.setXmlType(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL,
                "ConnectRequestToEvMgrS"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("evMgrSServer");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "EvMgrSServer"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "string"));
        // A minimum of zero occurrences lets the element be absent, which leaves the field null;
        // non-nillable means no xsi:nil marker is used for it.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    public ConnectRequestToEvMgrS() {
    }

    public ConnectRequestToEvMgrS(
            String evMgrSServer) {
        this.evMgrSServer = evMgrSServer;
    }


    /**
     * Gets the evMgrSServer value for this ConnectRequestToEvMgrS.
     *
     * @return evMgrSServer
     */
    public String getEvMgrSServer() {
        return evMgrSServer;
    }


    /**
     * Sets the evMgrSServer value for this ConnectRequestToEvMgrS.
     *
     * @param evMgrSServer
     */
    public void setEvMgrSServer(String evMgrSServer) {
        this.evMgrSServer = evMgrSServer;
    }

    /**
     * Two requests are equal when both server strings are null or String.equals holds; only this
     * object's monitor is held, not the one of other.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof ConnectRequestToEvMgrS)) return false;
        ConnectRequestToEvMgrS other = (ConnectRequestToEvMgrS) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        _equals = true &&
                ((this.evMgrSServer == null && other.getEvMgrSServer() == null) ||
                        (this.evMgrSServer != null &&
                                this.evMgrSServer.equals(other.getEvMgrSServer())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Starts at 1 and adds the string's hash only when it is present, so a null server hashes
        // to 1, which agrees with equals.
        int _hashCode = 1;
        if (getEvMgrSServer() != null) {
            _hashCode += getEvMgrSServer().hashCode();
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
        // mechType is not used; the Java and XML types supplied by Axis are passed through
        // together with the shared descriptor.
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
