/*
 * Exercises Shuffler on a small integer array. It prints the array, shuffles it, reseeds from the
 * same key, unshuffles it and prints again, so the first and last printouts can be compared.
 */
package telnerex.datamasking;

public class ShufflerTest extends Shuffler
{
    protected Integer[] vals;
    
    public ShufflerTest(int maxSubscript)
    {
        super(true);
        // Holds 1..maxSubscript+1 at subscripts 0..maxSubscript.
        vals = new Integer[maxSubscript + 1];
        
        for (int i = 0; i <= maxSubscript; i++)
        {
            vals[i] = i + 1;
        }
        
        print();
        shuffle();
        print();
        // Reseeding restarts the random sequence so that unshuffle draws the values shuffle used.
        setSeed(getKey());
        unshuffle();
        print();
    }

    @Override
    protected int getMaxSubscript()
    {
        return vals.length - 1;
    }    
    
    @Override
    protected void exchange(int i, int j)
    {
        int k = vals[i];
        vals[i] = vals[j];
        vals[j] = k;
    }
    
    @Override
    protected void print()
    {
        int max = getMaxSubscript();
        System.out.println("Max subscript = " + max);
        
        for (int i = 0; i <= max; i++)
        {
            System.out.println("vals[" + i + "] = " + vals[i]);
        }
    }
    
    public byte[] getKey()
    {
        return k;
    }
}
