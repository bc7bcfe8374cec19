/*
 * Holds the reply to a send call: the number of bytes the proxy reports as written.
 * RpcHTTPSocket's flush compares its intValue with the length of the buffer it sent and throws
 * IOException on a mismatch. For example, 10 bytes sent with 9 reported fails, and the buffer is
 * kept, since it is cleared only after the check. The static TypeDesc maps the single field to the
 * BytesWritten xsd:integer element for the Axis bean serializer and deserializer.
 */
package telnerex.cte.webproxy;

public class SendResponseFromEvMgrS  implements java.io.Serializable {
    /**
     * A BigInteger because the element is xsd:integer; RpcHTTPSocket reads only its intValue.
     */
    private java.math.BigInteger bytesWritten;

    public SendResponseFromEvMgrS() {
    }

    public SendResponseFromEvMgrS(
           java.math.BigInteger bytesWritten) {
           this.bytesWritten = bytesWritten;
    }


    /**
     * Gets the bytesWritten value for this SendResponseFromEvMgrS.
     * 
     * @return bytesWritten
     */
    public java.math.BigInteger getBytesWritten() {
        return bytesWritten;
    }


    /**
     * Sets the bytesWritten value for this SendResponseFromEvMgrS.
     * 
     * @param bytesWritten
     */
    public void setBytesWritten(java.math.BigInteger bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof SendResponseFromEvMgrS)) return false;
        SendResponseFromEvMgrS other = (SendResponseFromEvMgrS) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        // Matches when both counts are null or are equal as BigIntegers.
        _equals = true && 
            ((this.bytesWritten==null && other.getBytesWritten()==null) || 
             (this.bytesWritten!=null &&
              this.bytesWritten.equals(other.getBytesWritten())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Gives 1 plus the count's hash, or just 1 when the count is null.
        int _hashCode = 1;
        if (getBytesWritten() != null) {
            _hashCode += getBytesWritten().hashCode();
        }
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SendResponseFromEvMgrS.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendResponseFromEvMgrS"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("bytesWritten");
        elemField.setXmlName(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "BytesWritten"));
        elemField.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        // minOccurs 0 allows the element to be left out of the reply.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is unused; a new serializer is built on each call around the shared typeDesc.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
