/*
 * Turns a byte array back into an object of the requested class, the reverse of Serializer.
 */
package telnerex.serializer;

public interface Deserializer {
    <T> T deserialize(byte[] data, Class<T> expectedClazz);
}
