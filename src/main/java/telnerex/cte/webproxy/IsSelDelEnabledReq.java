/*
 * Carries a server string and a time-out as an Apache Axis bean with its XML mapping. The static
 * block registers two optional, non-nillable elements in the DMPROXY namespace, ExchangeServer as
 * xsd:string and TimeOut as xsd:integer. These are the same qualified names GetClientInfoRAWReq
 * uses for its matching fields. Both factory methods pass the shared TypeDesc to the Axis bean
 * serializers, which read and write the fields through the getters and setters.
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

public class IsSelDelEnabledReq implements Serializable {
    private String exchangeServer;
    private BigInteger timeOut;
    /**
     * Shared by every instance and filled once by the static block.
     */
    private static TypeDesc typeDesc = new TypeDesc(IsSelDelEnabledReq.class, true);

    static {
        typeDesc.setXmlType(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsSelDelEnabledReq"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("exchangeServer");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "ExchangeServer"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "string"));
        // A missing ExchangeServer element leaves the field null, and no xsi:nil is used for it.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A fresh descriptor for the second field, so the already registered first one is left
        // unchanged.
        elemField = new ElementDesc();
        elemField.setFieldName("timeOut");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "TimeOut"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    public IsSelDelEnabledReq() {
    }

    /**
     * Both arguments are stored as given; nulls are allowed.
     */
    public IsSelDelEnabledReq(
            String exchangeServer,
            BigInteger timeOut) {
        this.exchangeServer = exchangeServer;
        this.timeOut = timeOut;
    }


    /**
     * Gets the exchangeServer value for this IsSelDelEnabledReq.
     *
     * @return exchangeServer
     */
    public String getExchangeServer() {
        return exchangeServer;
    }


    /**
     * Sets the exchangeServer value for this IsSelDelEnabledReq.
     *
     * @param exchangeServer
     */
    public void setExchangeServer(String exchangeServer) {
        this.exchangeServer = exchangeServer;
    }


    /**
     * Gets the timeOut value for this IsSelDelEnabledReq.
     *
     * @return timeOut
     */
    public BigInteger getTimeOut() {
        return timeOut;
    }


    /**
     * Sets the timeOut value for this IsSelDelEnabledReq.
     *
     * @param timeOut
     */
    public void setTimeOut(BigInteger timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Equal only when both fields match pairwise, each null on both sides or equal by equals.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof IsSelDelEnabledReq)) return false;
        IsSelDelEnabledReq other = (IsSelDelEnabledReq) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        _equals = true &&
                ((this.exchangeServer == null && other.getExchangeServer() == null) ||
                        (this.exchangeServer != null &&
                                this.exchangeServer.equals(other.getExchangeServer()))) &&
                ((this.timeOut == null && other.getTimeOut() == null) ||
                        (this.timeOut != null &&
                                this.timeOut.equals(other.getTimeOut())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Starts at 1 and adds each present field's hash, so an instance with both fields null
        // hashes to 1.
        int _hashCode = 1;
        if (getExchangeServer() != null) {
            _hashCode += getExchangeServer().hashCode();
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
        // mechType is ignored; Axis supplies the type pair, and the shared descriptor supplies the
        // field mapping.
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
