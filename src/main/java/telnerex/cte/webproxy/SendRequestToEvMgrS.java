/*
 * Carries one send call to the web proxy. RpcHTTPSocket's output stream buffers written bytes; on
 * flush it Base64-encodes them into one string and sends it here with the connection's session ID.
 * The reply, a SendResponseFromEvMgrS, reports how many bytes were written, and flush throws if
 * that count differs from the number it sent. The static TypeDesc maps sessionID to xsd:integer
 * and blobBase64 to xsd:string, and the Axis bean serializer and deserializer built by the factory
 * methods both use it. equals and hashCode work field by field, and either field may be null.
 */
package telnerex.cte.webproxy;

public class SendRequestToEvMgrS  implements java.io.Serializable {
    /**
     * The session ID returned by the connect call; RpcHTTPSocket passes the same value in every
     * send, receive and disconnect request.
     */
    private java.math.BigInteger sessionID;

    /* Base64 encoded blob */
    private java.lang.String blobBase64;

    /**
     * Leaves both fields null until the setters assign them.
     */
    public SendRequestToEvMgrS() {
    }

    public SendRequestToEvMgrS(
           java.math.BigInteger sessionID,
           java.lang.String blobBase64) {
           this.sessionID = sessionID;
           this.blobBase64 = blobBase64;
    }


    /**
     * Gets the sessionID value for this SendRequestToEvMgrS.
     * 
     * @return sessionID
     */
    public java.math.BigInteger getSessionID() {
        return sessionID;
    }


    /**
     * Sets the sessionID value for this SendRequestToEvMgrS.
     * 
     * @param sessionID
     */
    public void setSessionID(java.math.BigInteger sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * Gets the blobBase64 value for this SendRequestToEvMgrS.
     * 
     * @return blobBase64   * Base64 encoded blob
     */
    public java.lang.String getBlobBase64() {
        return blobBase64;
    }


    /**
     * Sets the blobBase64 value for this SendRequestToEvMgrS.
     * 
     * @param blobBase64   * Base64 encoded blob
     */
    public void setBlobBase64(java.lang.String blobBase64) {
        this.blobBase64 = blobBase64;
    }

    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof SendRequestToEvMgrS)) return false;
        SendRequestToEvMgrS other = (SendRequestToEvMgrS) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        // Each field matches when both sides are null or both are equal, so a null sessionID never
        // matches one that is set.
        _equals = true && 
            ((this.sessionID==null && other.getSessionID()==null) || 
             (this.sessionID!=null &&
              this.sessionID.equals(other.getSessionID()))) &&
            ((this.blobBase64==null && other.getBlobBase64()==null) || 
             (this.blobBase64!=null &&
              this.blobBase64.equals(other.getBlobBase64())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Starts at 1 and adds the hash of each non-null field; with both fields null the result
        // is 1.
        int _hashCode = 1;
        if (getSessionID() != null) {
            _hashCode += getSessionID().hashCode();
        }
        if (getBlobBase64() != null) {
            _hashCode += getBlobBase64().hashCode();
        }
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SendRequestToEvMgrS.class, true);

    static {
        // typeDesc is already built here, because its initializer comes before this block in the
        // class.
        typeDesc.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SendRequestToEvMgrS"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sessionID");
        elemField.setXmlName(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SessionID"));
        // The session ID travels as xsd:integer, matching the BigInteger field.
        elemField.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A new ElementDesc is made for blobBase64, so the sessionID entry already added is left
        // unchanged.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("blobBase64");
        elemField.setXmlName(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "BlobBase64"));
        // The blob is declared as xsd:string because it carries Base64 text rather than raw bytes.
        elemField.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.XML_SCHEMA_URL, "string"));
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
        // mechType is unused; every call returns a new BeanSerializer over the shared typeDesc.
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
        // Likewise builds a new BeanDeserializer over typeDesc, which reads the elements named in
        // the static block.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
