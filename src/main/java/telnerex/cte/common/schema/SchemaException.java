package telnerex.cte.common.schema;

/**
 * Schema exception.
 */
public class SchemaException extends Exception
{
    /**
     * Creates a new instance with the given error and cause.
     * 
     * @param msg
     *        error message
     * @param cause
     *        cause
     */
    public SchemaException(String msg, Throwable cause)
    {
        // Keeps the underlying cause, so parse and retrieval failures still carry their original
        // stack trace.
        super(msg, cause);
    }

    /**
     * Creates a new instance with the given error.
     * 
     * @param msg
     *        error message
     */
    public SchemaException(String msg)
    {
        super(msg);
    }
}
