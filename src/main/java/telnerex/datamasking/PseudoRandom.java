/*
 * Draws bounded integers, longs, uniform doubles and approximately normal values from a
 * SecureRandom held in sr. The bounded and uniform draws each take raw bytes through nextBytes,
 * pack them into one number, fold negatives to positive and scale by the type's maximum. gaussian
 * sums gaussianN uniform draws and rescales the sum. Calling setSeed, or constructing with
 * hardCodedSeed true, seeds a fresh SecureRandom from a key, so later draws depend on that key.
 */
package telnerex.datamasking;

import java.security.SecureRandom;

public class PseudoRandom extends Keyed
{
    /**
     * Prints 20000 gaussian draws with mean 100, variance 10 and N 50, and their extremes. It then
     * checks that 100000 draws each of nextLong(9) and nextInt(9) land in 0..9, and prints how
     * many times each value came up.
     */
    public static void test() throws Exception
    {
        PseudoRandom pr = new PseudoRandom(false);
        pr.setGaussianMean(100.0);
        pr.setGaussianVariance(10.0);
        pr.setGaussianN(50);
        // The extremes start at opposite sentinels so that the first draw replaces both.
        double minG = 100000.0;
        double maxG = 0.0;
        
        for (int i = 0; i < 20000; i++)
        {
            double d = pr.gaussian();
            
            if (d < minG)
            {
                minG = d;
            }
            
            if (d > maxG)
            {
                maxG = d;
            }
            
            System.out.println("Gaussian: " + d);
        }
        
        System.out.println("max=" + maxG + ", min=" + minG);
        
        // Test nextLong
        int maxL = 9;
        int[] distL = new int[maxL+1];
        
        for (int i = 0; i < 100000; i++)
        {
            long ival = pr.nextLong(maxL);
            System.out.println("i=" + i + ", ival=" + ival);
            
            // Any value outside 0..max stops the test with an exception.
            if (ival < 0 || ival > maxL)
            {
                throw new Exception("ival=" + ival);
            }
            
            distL[(int) ival]++;
        }
        
        for (int i = 0; i <= maxL; i++)
        {
            System.out.println("Dist " + i + "=" + distL[i]);
        }
        
        // Test nextInt
        int max = 9;
        int[] distI = new int[maxL+1];
        
        for (int i = 0; i < 100000; i++)
        {
            int ival = pr.nextInt(max);
            System.out.println("i=" + i + ", ival=" + ival);
            
            if (ival < 0 || ival > max)
            {
                throw new Exception("ival=" + ival);
            }
            
            distI[ival]++;
        }
        
        for (int i = 0; i <= max; i++)
        {
            System.out.println("Dist " + i + "=" + distI[i]);
        }
    }

    
    /**
     * Replaced by setSeed, so a reference taken from getSr before reseeding keeps the old
     * generator.
     */
    protected SecureRandom sr = new SecureRandom();

    public SecureRandom getSr() 
    {
        return sr;
    }

    public void setSr(SecureRandom sr) 
    {
        this.sr = sr;
    }
    
    /**
     * With hardCodedSeed false, the default unseeded SecureRandom is kept and no key is set.
     */
    public PseudoRandom(boolean hardCodedSeed)
    {
        if (hardCodedSeed)
        {
            setSeed(k);
        }
    }
    
    /**
     * Stores the bytes as the key and seeds a new generator rather than adding the seed to the
     * current one. Shuffler.unshuffle relies on this to replay a shuffle; whether the sequence
     * actually repeats depends on the SecureRandom provider.
     */
    public void setSeed(byte[] s)
    {
        this.setKey(s);
        sr = new SecureRandom();
        sr.setSeed(s);
    }
    
    public void nextBytes(byte[] bytes)
    {
        sr.nextBytes(bytes);
    }

    /**
     * Scratch buffers that every call overwrites, so concurrent calls on one instance share them.
     */
    protected byte[] byte4 = new byte[4];
    protected byte[] byte8 = new byte[8];
    
    /**
     * Returns a value in 0..max built from four random bytes.
     */
    public int nextInt(int max)
    {
        nextBytes(byte4);
        int unscaled = 0;
        
        for (int i = 0; i < 4; i++)
        {
            unscaled = (unscaled << 8) + byte4[i];
        }
        
        if (unscaled < 0)
        {
            unscaled = -unscaled;
        }
        
        // The ratio lies in 0..1 and is stretched over max+1 buckets, then truncated. For example,
        // with max 9 and unscaled half of Integer.MAX_VALUE, the ratio is 0.5, times 10 gives 5.0,
        // and the result is 5.
        double d = ((double)unscaled) / Integer.MAX_VALUE;
        d *= (double)(max + 1);
        int scaled = (int) d;
        // A ratio of exactly 1 yields max+1, so it is pulled back to max.
        return scaled > max ? max : scaled;
    }

    /**
     * Same packing, scaling and clamp as nextInt, over eight bytes and Long.MAX_VALUE.
     */
    public long nextLong(long max)
    {
        nextBytes(byte8);
        long unscaled = 0;
        
        for (int i = 0; i < 8; i++)
        {
            unscaled = (unscaled << 8) + byte8[i];
        }
        
        if (unscaled < 0)
        {
            unscaled = -unscaled;
        }
        
        double d = ((double)unscaled) / Long.MAX_VALUE;
        d *= (double)(max + 1L);
        long scaled = (long) d;
        return scaled > max ? max : scaled;
    }
    
    /**
     * Returns unscaled divided by Long.MAX_VALUE, a double in 0..1 that is used by gaussian.
     */
    public double uniform()
    {
        nextBytes(byte8);
        long unscaled = 0;
        
        for (int i = 0; i < 8; i++)
        {
            unscaled = (unscaled << 8) + byte8[i];
        }
        
        if (unscaled < 0)
        {
            unscaled = -unscaled;
        }
        
        return ((double)unscaled) / Long.MAX_VALUE;
    }

    /**
     * Number of uniform draws summed per gaussian value.
     */
    protected int gaussianN = 20;
    
    public int getGaussianN() 
    {
        return gaussianN;
    }
    
    public void setGaussianN(int N) 
    {
        // Values below 20 are raised to 20, and the derived factors are recomputed.
        this.gaussianN = N < 20 ? 20 : N;
        gaussianChanged();
    }

    public double getGaussianMean() {
        return gaussianMean;
    }
    
    public void setGaussianMean(double gaussianMean) {
        this.gaussianMean = gaussianMean;
    }
    
    public double getGaussianVariance() {
        return gaussianVariance;
    }
    
    public void setGaussianVariance(double gaussianVariance) {
        this.gaussianVariance = gaussianVariance;
        gaussianChanged();
    }
    
    /**
     * Must run after N or the variance changes. The mean is only read by gaussian, so
     * setGaussianMean needs no recompute.
     */
    protected void gaussianChanged()
    {
        gaussianNHalf = gaussianN / 2.0;
        gaussianVarianceFactor = Math.sqrt(12.0 / gaussianN) * Math.sqrt(gaussianVariance);
    }
    
    private double gaussianMean = 0.0;
    private double gaussianVariance = 1.0;
    /**
     * Derived from the default N 20 and variance 1. gaussianN is declared earlier, so it is
     * already set here.
     */
    private double gaussianNHalf = gaussianN / 2.0;
    private double gaussianVarianceFactor = Math.sqrt(12.0 / gaussianN);
    
    /**
     * The sum of N uniforms has mean N/2 and variance N/12. Subtracting N/2 and multiplying by
     * sqrt(12/N)·sqrt(variance) gives the chosen variance, and the mean is then added. For N 20
     * and variance 1, the factor is sqrt(0.6), about 0.775.
     */
    public double gaussian()
    {
        double X = 0.0;
        
        for (int i = 1; i <= gaussianN; i++)
        {
            double U = uniform();
            X += U;
        }
        
        X -= gaussianNHalf;
        X = gaussianMean + (X * gaussianVarianceFactor);
        return X;
    }
}
