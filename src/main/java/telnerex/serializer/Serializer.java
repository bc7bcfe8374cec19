package telnerex.serializer;

/**
 * Serializes objects to byte arrays
 */
public interface Serializer {
    /**
     * Serializes a supplied object
     * @param obj  Object to be serialized
     * @return Byte array which holds serialized data
     */
    <T> byte[] serialize(T obj);
}
