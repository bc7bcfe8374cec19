package telnerex.cte.alert;

import javax.swing.JPanel;

/**
 * Base of the host's panels that edit the criteria of an alert (ASO.getSrmRepPanel returns one);
 * the library uses none of its members.
 */
public abstract class AbstractAlertCritPanel extends JPanel {
}
