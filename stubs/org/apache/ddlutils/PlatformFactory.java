// Stand-in for the DdlUtils class org.apache.ddlutils.PlatformFactory, written from its callers.
package org.apache.ddlutils;

import javax.sql.DataSource;

/**
 * Makes the Platform that reads database models through a data source.
 */
public class PlatformFactory {

    public static Platform createNewPlatformInstance(DataSource dataSource) {
        return new Platform(dataSource);
    }
}
