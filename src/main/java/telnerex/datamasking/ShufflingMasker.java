/*
 * Satisfies MaskerInterface without any transformation, so values pass through as given.
 */
package telnerex.datamasking;

public class ShufflingMasker implements MaskerInterface
{

    @Override
    public Object mask(Object input) throws Exception
    {
        // Returns the input unchanged
        return input;
    }

}
