package telnerex.cte.common.ui;

/**
 * Base type of the host's client-browse bean: Application.getClientBrowseActionBean() loads the
 * host class telnerex.client.clientbrowse.ClientBrowseAction by name and returns it as this type.
 */
public class ClientBrowseAction {
}
