package telnerex.cte.common.schema;

/**
 * Maps the local names of built-in XML Schema types (e.g. "string", "dateTime") to GenericTypes and
 * Java classes. Names are case-sensitive, as in XML Schema.
 */
public class TypeMap
{
    /**
     * Returns the built-in type with the given local name, or <code>null</code> if none.
     * 
     * @param name
     *        local name
     * @return generic type
     */
    public static GenericTypes fromName(String name)
    {
        for (GenericTypes type : GenericTypes.values())
        {
            if (type.getName().getLocalPart().equals(name))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the Java class of the built-in type with the given local name, or <code>null</code>.
     * 
     * @param name
     *        local name
     * @return Java class
     */
    public static Class getJavaClass(String name)
    {
        GenericTypes type = fromName(name);
        return type == null ? null : type.getJavaClass();
    }
}
