/*
 * Supplies a unit's scale value, unit label and display name for charts.
 */
package telnerex.cte.util;

public interface ChartUnitConverter {
    
    long getUnitValue();
    String getUnitString();
    String getDisplayName();
}
