/*
 * Holds two response values as an Apache Axis bean: an integer flag-like field isTimeOut and a
 * string blobBase64. The static block maps each field at class load, isTimeOut to xsd:integer and
 * blobBase64 to xsd:string, both in the DMPROXY namespace. The factory methods reuse that single
 * TypeDesc for serializing and deserializing. No Base64 decoding or encoding happens in this
 * class; the string is carried exactly as received.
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

public class GetClientInfoRAWResp implements Serializable {
    private BigInteger isTimeOut;
    private String blobBase64;
    /**
     * One descriptor, created at class load and shared by all instances.
     */
    private static TypeDesc typeDesc = new TypeDesc(GetClientInfoRAWResp.class, true);

    static {
        typeDesc.setXmlType(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL,
                "GetClientInfoRAWResp"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("isTimeOut");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "IsTimeOut"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        // Both elements are optional and not nillable, so either may be missing and its field left
        // null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A new descriptor is needed for the second field, because the first one is already held
        // by typeDesc.
        elemField = new ElementDesc();
        elemField.setFieldName("blobBase64");
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "BlobBase64"));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    public GetClientInfoRAWResp() {
    }

    /**
     * Both values are stored without validation.
     */
    public GetClientInfoRAWResp(
            BigInteger isTimeOut,
            String blobBase64) {
        this.isTimeOut = isTimeOut;
        this.blobBase64 = blobBase64;
    }


    /**
     * Gets the isTimeOut value for this GetClientInfoRAWResp.
     *
     * @return isTimeOut
     */
    public BigInteger getIsTimeOut() {
        return isTimeOut;
    }


    /**
     * Sets the isTimeOut value for this GetClientInfoRAWResp.
     *
     * @param isTimeOut
     */
    public void setIsTimeOut(BigInteger isTimeOut) {
        this.isTimeOut = isTimeOut;
    }


    /**
     * Gets the blobBase64 value for this GetClientInfoRAWResp.
     *
     * @return blobBase64
     */
    public String getBlobBase64() {
        return blobBase64;
    }


    /**
     * Sets the blobBase64 value for this GetClientInfoRAWResp.
     *
     * @param blobBase64
     */
    public void setBlobBase64(String blobBase64) {
        this.blobBase64 = blobBase64;
    }

    /**
     * Equal only when isTimeOut and blobBase64 each match, null with null or equal by equals.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof GetClientInfoRAWResp)) return false;
        GetClientInfoRAWResp other = (GetClientInfoRAWResp) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        _equals = true &&
                ((this.isTimeOut == null && other.getIsTimeOut() == null) ||
                        (this.isTimeOut != null &&
                                this.isTimeOut.equals(other.getIsTimeOut()))) &&
                ((this.blobBase64 == null && other.getBlobBase64() == null) ||
                        (this.blobBase64 != null &&
                                this.blobBase64.equals(other.getBlobBase64())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Sums the hashes of the non-null fields onto 1, so a response with both fields null
        // hashes to 1.
        int _hashCode = 1;
        if (getIsTimeOut() != null) {
            _hashCode += getIsTimeOut().hashCode();
        }
        if (getBlobBase64() != null) {
            _hashCode += getBlobBase64().hashCode();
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
        // mechType is unused; the shared descriptor supplies the element names and types.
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
