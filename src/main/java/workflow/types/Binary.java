package workflow.types;

/**
 * Workflow type for binary content. Its class name marks such values in form XML; the shown value
 * is the text of the "name" child (EncoderUtils).
 */
public class Binary {
}
