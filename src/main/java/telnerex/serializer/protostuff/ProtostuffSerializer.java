package telnerex.serializer.protostuff;

import telnerex.serializer.Deserializer;
import telnerex.serializer.Serializer;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import io.protostuff.Input;
import io.protostuff.LinkedBuffer;
import io.protostuff.Output;
import io.protostuff.Pipe;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.WireFormat.FieldType;
import io.protostuff.runtime.DefaultIdStrategy;
import io.protostuff.runtime.Delegate;
import io.protostuff.runtime.RuntimeEnv;
import io.protostuff.runtime.RuntimeSchema;

/**
 * Serializes objects with Protostuff, using a runtime schema built by reflection from the
 * object's class. Fields declared as Object carry their class name, so the same class must be
 * given to deserialize. Runs on JDK 17 without --add-opens: the runtime reads fields through
 * sun.misc.Unsafe (module jdk.unsupported).
 */
public class ProtostuffSerializer implements Serializer, Deserializer {

    /**
     * Writes a value as its text and parses it back.
     */
    private static abstract class TextDelegate<V> implements Delegate<V> {
        private final Class<V> clazz;

        TextDelegate(Class<V> clazz) {
            this.clazz = clazz;
        }

        protected String format(V value) {
            return value.toString();
        }

        protected abstract V parse(String s);

        @Override
        public FieldType getFieldType() {
            return FieldType.STRING;
        }

        @Override
        public V readFrom(Input input) throws IOException {
            return parse(input.readString());
        }

        @Override
        public void writeTo(Output output, int number, V value, boolean repeated) throws IOException {
            output.writeString(number, format(value), repeated);
        }

        @Override
        public void transfer(Pipe pipe, Input input, Output output, int number, boolean repeated) throws IOException {
            input.transferByteRangeTo(output, true, number, repeated);
        }

        @Override
        public Class<?> typeClass() {
            return clazz;
        }
    }

    static {
        // Without this, null elements of arrays (SerialArray elements, SerialStruct attributes)
        // are dropped and the later elements move up. The runtime reads it once when it first
        // loads, which is in the registrations below.
        System.setProperty("protostuff.runtime.preserve_null_elements", "true");

        // java.util.Date keeps its time in transient fields, which the runtime skips, so the
        // java.sql date/time values of arrays and structs go as text: the local date, time of
        // day (with milliseconds) or timestamp (with nanoseconds).
        DefaultIdStrategy ids = (DefaultIdStrategy) RuntimeEnv.ID_STRATEGY;
        ids.registerDelegate(new TextDelegate<Date>(Date.class) {
            @Override
            protected Date parse(String s) {
                return Date.valueOf(s);
            }
        });
        ids.registerDelegate(new TextDelegate<Time>(Time.class) {
            @Override
            protected String format(Time value) {
                return new Timestamp(value.getTime()).toString();
            }

            @Override
            protected Time parse(String s) {
                return new Time(Timestamp.valueOf(s).getTime());
            }
        });
        ids.registerDelegate(new TextDelegate<Timestamp>(Timestamp.class) {
            @Override
            protected Timestamp parse(String s) {
                return Timestamp.valueOf(s);
            }
        });
    }

    public ProtostuffSerializer() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> byte[] serialize(T obj) {
        Schema<T> schema = (Schema<T>) RuntimeSchema.getSchema(obj.getClass());
        LinkedBuffer buffer = LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE);
        return ProtostuffIOUtil.toByteArray(obj, schema, buffer);
    }

    @Override
    public <T> T deserialize(byte[] data, Class<T> expectedClazz) {
        Schema<T> schema = RuntimeSchema.getSchema(expectedClazz);
        T obj = schema.newMessage();
        ProtostuffIOUtil.mergeFrom(data, obj, schema);
        return obj;
    }
}
