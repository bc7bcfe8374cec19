/*
 * Holds the tables of a masking configuration and hides tables marked as removed.
 */
package telnerex.datamasking;

import java.util.ArrayList;
import java.util.List;

import utilities.SystemOut;

public class DMConfig {
    private List<DMTable> tables;
    private boolean removalCheckDone = false;

    public List<DMTable> getTables() {
        if (tables == null) {
            tables = new ArrayList<DMTable>();
        }

        // The filter runs once per instance. The first getTables call drops tables whose database
        // is the removal marker and prints each one. Lists passed to setTables afterwards are
        // returned unfiltered.
        if (!removalCheckDone) {
            ArrayList<DMTable> tablesReplacement = new ArrayList<DMTable>();
            for (DMTable table : tables) {
                String db = table.getDatabase();
                if ((db != null) && db.equals("[-*-*ReMoVeD*-*-]")) {
                    SystemOut.println("Schema '" + table.getSchema() + "' table '" +
                                      table.getName() + "' has been removed");
                } else {
                    tablesReplacement.add(table);
                }
            }
            tables = tablesReplacement;
            removalCheckDone = true;
        }

        return tables;
    }

    public void setTables(List<DMTable> tableColumns) {
        this.tables = tableColumns;
    }

    public DMConfig() {
    }
}
