package telnerex.cte.common;

/**
 * PDF details a ContentExtractor may supply for a component's output.
 */
public class PDFInfo {
}
