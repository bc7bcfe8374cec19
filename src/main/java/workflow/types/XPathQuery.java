package workflow.types;

/**
 * Marks an element that XPath queries can be run against. XML extends it.
 */
public interface XPathQuery {
}
