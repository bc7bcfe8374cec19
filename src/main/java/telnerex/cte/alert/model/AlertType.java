package telnerex.cte.alert.model;

/**
 * An alert type of the host (ASO.getAlertType, getAlertTypes); the library uses none of its
 * members.
 */
public class AlertType {
}
