/*
 * Mutable holder for one Long, read and written through its public field.
 */
package telnerex.datamasking;

class ValueHolder
{
    public Long longValue;
}
