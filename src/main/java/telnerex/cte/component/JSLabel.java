package telnerex.cte.component;

import javax.swing.JLabel;

/**
 * Label of the library's report views; ReportUtilities measures report text with one.
 */
public class JSLabel extends JLabel {
}
