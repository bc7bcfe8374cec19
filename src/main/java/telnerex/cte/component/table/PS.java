package telnerex.cte.component.table;

/**
 * Every instance returns the same hash code, so all instances share one bucket in hash-based
 * collections.
 */
class PS extends MainRunner
{
    /**
     * Returns a fixed constant.
     */
    public int hashCode() {
        return 9000;
    }
}
