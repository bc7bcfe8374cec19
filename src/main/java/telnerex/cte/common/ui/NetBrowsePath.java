package telnerex.cte.common.ui;

/**
 * A path chosen in the host's network browser; the library only passes it on (ASO.browseScriptPath)
 * and uses none of its members.
 */
public class NetBrowsePath {
}
