package telnerex.cte.common.schema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * Built-in XML Schema types, each with the Java class it stands for. A type may also stand for
 * further classes (primitives, Calendar): these map to it in fromClass but are never its Java
 * class. Where several types share a class, fromClass returns the first.
 */
public enum GenericTypes
{
    STRING("string", String.class),
    BOOLEAN("boolean", Boolean.class, boolean.class),
    INT("int", Integer.class, int.class),
    LONG("long", Long.class, long.class),
    SHORT("short", Short.class, short.class),
    BYTE("byte", Byte.class, byte.class),
    FLOAT("float", Float.class, float.class),
    DOUBLE("double", Double.class, double.class),
    DECIMAL("decimal", BigDecimal.class),
    INTEGER("integer", BigInteger.class),
    DATETIME("dateTime", Date.class, Calendar.class),
    DATE("date", Date.class),
    BASE64BINARY("base64Binary", byte[].class),
    ANYTYPE("anyType", Object.class);

    private final String localName;

    private final Class<?> javaClass;

    private final Class<?>[] otherClasses;

    private GenericTypes(String localName, Class<?> javaClass, Class<?>... otherClasses)
    {
        this.localName = localName;
        this.javaClass = javaClass;
        this.otherClasses = otherClasses;
    }

    /**
     * Returns the type standing for the given class, or <code>null</code> if none.
     * 
     * @param clazz
     *        Java class
     * @return generic type
     */
    public static GenericTypes fromClass(Class<?> clazz)
    {
        for (GenericTypes type : values())
        {
            if (type.javaClass.equals(clazz))
            {
                return type;
            }
            for (Class<?> other : type.otherClasses)
            {
                if (other.equals(clazz))
                {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Returns the qualified name, in the XML Schema namespace.
     * 
     * @return name
     */
    public QName getName()
    {
        return new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, this.localName);
    }

    /**
     * Returns a new schema type of this name.
     * 
     * @return schema type
     */
    public SchemaType getType()
    {
        return new GenericType(getName());
    }

    /**
     * Returns the Java class of this type.
     * 
     * @return Java class
     */
    public Class<?> getJavaClass()
    {
        return this.javaClass;
    }
}
