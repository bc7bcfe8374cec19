package telnerex.cte.webproxy;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * Builds the type metadata of the request and response beans: an optional, non-nillable element in
 * the service's type namespace for each bean field, typed by an XML Schema simple type.
 */
final class ElementDescs {
    private ElementDescs() {
    }

    /** The type description of bean class cls, named xmlType. */
    static TypeDesc typeDesc(Class cls, String xmlType) {
        TypeDesc typeDesc = new TypeDesc(cls, true);
        typeDesc.setXmlType(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, xmlType));
        return typeDesc;
    }

    /** Adds the element xmlName of schema type xsdType ("string", "integer") for field fieldName. */
    static void add(TypeDesc typeDesc, String fieldName, String xmlName, String xsdType) {
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName(fieldName);
        elemField.setXmlName(new QName(WebProxyAccessConstants.DMPROXY_SCHEME_URL, xmlName));
        elemField.setXmlType(new QName(WebProxyAccessConstants.XML_SCHEMA_URL, xsdType));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }
}
