package workflow.types;

/**
 * Workflow type for a file. Its class name marks such values in form XML, where they are treated
 * as flattened (EncoderUtils).
 */
public class File {
}
