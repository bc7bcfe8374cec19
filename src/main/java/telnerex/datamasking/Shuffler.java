/*
 * Permutes the elements at subscripts 0..getMaxSubscript by exchanges chosen with nextInt.
 * unshuffle undoes this when the generator has first been reseeded to the state shuffle started
 * from.
 */
package telnerex.datamasking;

public abstract class Shuffler extends PseudoRandom
{
    public Shuffler(boolean hardCodedSeed)
    {
        super(hardCodedSeed);
    }
    
    protected abstract int getMaxSubscript();
    
    protected abstract void exchange(int i,int j);
    
    protected abstract void print();
    
    public void shuffle()
    {
        int max = getMaxSubscript();
        
        // From the top down, element i is swapped with a random subscript in 0..i.
        for (int i = max; i >= 1; i--)
        {
            int rand = nextInt(i);
            exchange(i,rand);
        }
    }
    
    public void unshuffle()
    {
        int max = getMaxSubscript();
        Integer[] rands = new Integer[max];
        
        // Regenerate the same random values shuffle() drew, in the same order
        for (int i = 0; i < max; i++)
        {
            int rand = nextInt(max - i);
            rands[i] = rand;
        }
        
        // Replay the exchanges in reverse order
        for (int i = 1,j=max - 1; i <= max; i++,j--)
        {
            exchange(i,rands[j]);
        }
    }
}
