// Stand-in for the DdlUtils class org.apache.ddlutils.platform.SqlBuilder, written from its callers.
package org.apache.ddlutils.platform;

/**
 * Its only caller, DatabaseAdditionalInfo, declares fields of this type and never uses them, so
 * the class has no members.
 */
public class SqlBuilder {
}
