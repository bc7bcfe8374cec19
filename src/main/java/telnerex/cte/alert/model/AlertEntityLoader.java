package telnerex.cte.alert.model;

/**
 * The host's loader of the entities an alert can be associated with (ASO.getEntityLoader); the
 * library uses none of its members.
 */
public interface AlertEntityLoader {
}
