/*
 * Carries one receive call to the web proxy service. RpcHTTPSocket's input stream builds one for
 * each read, with its connection's session ID and a byte count: READ_BYTE for a single-byte read,
 * or the caller's len for a block read. The static TypeDesc maps both fields to XML elements.
 * getSerializer and getDeserializer hand that same metadata to Axis bean serializers, so the field
 * names listed there must match the bean properties. equals and hashCode compare and combine both
 * fields, and either field may be null.
 */
package telnerex.cte.webproxy;

public class RecvRequestToEvMgrS  implements java.io.Serializable {
    /**
     * The session ID returned by the connect call; it is sent unchanged in every receive request
     * of that connection.
     */
    private java.math.BigInteger sessionID;

    /**
     * The number of bytes asked for in this call; it goes out as xsd:integer, and BigInteger
     * carries it without an int range limit.
     */
    private java.math.BigInteger blobSize;

    /**
     * Leaves both fields null until the setters assign them.
     */
    public RecvRequestToEvMgrS() {
    }

    public RecvRequestToEvMgrS(
           java.math.BigInteger sessionID,
           java.math.BigInteger blobSize) {
           this.sessionID = sessionID;
           this.blobSize = blobSize;
    }


    /**
     * Gets the sessionID value for this RecvRequestToEvMgrS.
     * 
     * @return sessionID
     */
    public java.math.BigInteger getSessionID() {
        return sessionID;
    }


    /**
     * Sets the sessionID value for this RecvRequestToEvMgrS.
     * 
     * @param sessionID
     */
    public void setSessionID(java.math.BigInteger sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * Gets the blobSize value for this RecvRequestToEvMgrS.
     * 
     * @return blobSize
     */
    public java.math.BigInteger getBlobSize() {
        return blobSize;
    }


    /**
     * Sets the blobSize value for this RecvRequestToEvMgrS.
     * 
     * @param blobSize
     */
    public void setBlobSize(java.math.BigInteger blobSize) {
        this.blobSize = blobSize;
    }

    public synchronized boolean equals(java.lang.Object obj) {
        // A null argument also returns false here, because instanceof is false for null, so the
        // cast below never sees null.
        if (!(obj instanceof RecvRequestToEvMgrS)) return false;
        RecvRequestToEvMgrS other = (RecvRequestToEvMgrS) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        boolean _equals;
        // Each field matches when both sides are null or both are equal by BigInteger.equals, so 5
        // and 5 match but null and 0 do not.
        _equals = true && 
            ((this.sessionID==null && other.getSessionID()==null) || 
             (this.sessionID!=null &&
              this.sessionID.equals(other.getSessionID()))) &&
            ((this.blobSize==null && other.getBlobSize()==null) || 
             (this.blobSize!=null &&
              this.blobSize.equals(other.getBlobSize())));
        return _equals;
    }

    public synchronized int hashCode() {
        // Starts at 1 and adds the hash of each non-null field, so two null fields give 1, and
        // swapping the values of the two fields gives the same sum.
        int _hashCode = 1;
        if (getSessionID() != null) {
            _hashCode += getSessionID().hashCode();
        }
        if (getBlobSize() != null) {
            _hashCode += getBlobSize().hashCode();
        }
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RecvRequestToEvMgrS.class, true);

    static {
        // typeDesc is already built when this block runs, because its initializer comes before the
        // block in the class. The type name sits in the proxy schema namespace, while field value
        // types come from the XML Schema namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "RecvRequestToEvMgrS"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sessionID");
        // Java field sessionID maps to the element SessionID; the capitalised name is the one used
        // in the XML.
        elemField.setXmlName(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "SessionID"));
        elemField.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
        // minOccurs 0 lets the element be missing from the message, and nillable false means it is
        // not declared nillable.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A fresh ElementDesc is needed for the second field, since the first one has already been
        // added to typeDesc.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("blobSize");
        elemField.setXmlName(new javax.xml.namespace.QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, "BlobSize"));
        elemField.setXmlType(new javax.xml.namespace.QName(WebProxyAccessConstants.XML_SCHEMA_URL, "integer"));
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
        // mechType is not used; each call builds a new BeanSerializer over the shared typeDesc
        // filled in by the static block.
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
