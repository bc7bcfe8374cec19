package telnerex.cte.alert.model;

/**
 * An alert of the host; the library only passes it between the host's ASO methods and uses none of
 * its members.
 */
public class Alert {
}
