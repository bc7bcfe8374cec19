/*
 * Holds the reply to a receive call: the returned bytes as one Base64 string. RpcHTTPSocket
 * decodes it with Base64.decodeAsInt for a single byte or Base64.decodeAsByte for a block, and
 * treats an empty result as the end of the stream. The static TypeDesc maps the one field to the
 * BlobBase64 element as xsd:string, and the serializer and deserializer factories share that
 * metadata.
 */
package telnerex.cte.webproxy;

public class RecvResponseFromEvMgrS  implements java.io.Serializable {
    /**
     * Base64 text, not raw bytes; its decoded length is what RpcHTTPSocket reports as the number
     * of bytes read.
     */
    private java.lang.String blobBase64;

    public RecvResponseFromEvMgrS() {
    }

    public RecvResponseFromEvMgrS(
           java.lang.String blobBase64) {
           this.blobBase64 = blobBase64;
    }


    /**
     * Gets the blobBase64 value for this RecvResponseFromEvMgrS.
     * 
     * @return blobBase64
     */
    public java.lang.String getBlobBase64() {
        return blobBase64;
    }


    /**
     * Sets the blobBase64 value for this RecvResponseFromEvMgrS.
     * 
     * @param blobBase64
     */
    public void setBlobBase64(java.lang.String blobBase64) {
        this.blobBase64 = blobBase64;
    }

    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof RecvResponseFromEvMgrS)) return false;
        RecvResponseFromEvMgrS other = (RecvResponseFromEvMgrS) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        // Matches when both strings are null or are equal character for character.
        _equals = true && 
            ((this.blobBase64==null && other.getBlobBase64()==null) || 
             (this.blobBase64!=null &&
              this.blobBase64.equals(other.getBlobBase64())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Starts at 1 and adds the string hash, so a null blob gives 1 and "AA" gives 1 + 2080 =
        // 2081.
        int _hashCode = 1;
        if (getBlobBase64() != null) {
            _hashCode += getBlobBase64().hashCode();
        }
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RecvResponseFromEvMgrS.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvResponseFromEvMgrS"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("blobBase64");
        elemField.setXmlName(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "BlobBase64"));
        elemField.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.XML_SCHEMA_URL, "string"));
        // minOccurs 0 allows the element to be absent from the reply.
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
        // mechType is ignored; a new serializer is built on each call around the shared typeDesc.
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
