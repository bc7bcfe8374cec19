/*
 * Holds stored procedure names as string constants; any of them fits the procedure argument of
 * DBXml.execute, which wraps the name in a call escape.
 */
package telnerex.cte.cm.db;

/**
 * Contains the Data Base Constants
 * 
 */
public class CMDB {

	public static final String SP_GET_FOLDER = "GetFolder";
	public static final String SP_CREATE_FOLDER = "CreateFolder";
	public static final String SP_UPDATE_FOLDER = "p_UpdateFolder";
	public static final String SP_GET_SITE = "p_GetSite";
	public static final String SP_CREATE_SITE = "p_CreateSite";
}
