// Stand-in for the DdlUtils class org.apache.ddlutils.model.IndexColumn, written from its callers.
package org.apache.ddlutils.model;

/**
 * One column of an index, by name.
 */
public class IndexColumn {
    private String name;

    public IndexColumn(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
