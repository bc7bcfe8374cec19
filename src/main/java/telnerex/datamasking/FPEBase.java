package telnerex.datamasking;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Format-preserving encryption core. A subclass maps a value to an array of digits, each digit
 * lying in 0..getRadix(position)-1. The digits are then permuted by a keyed, reversible,
 * length-preserving cipher, and the subclass maps the result back to a value of the same form.
 * <p>
 * The cipher is a balanced Feistel network over the digit array in the style of FF1: the array is
 * split into a left half A (the first n/2 digits) and a right half B. Each round adds to A, modulo
 * the number of values A can take, a number derived with AES from the key, the round number, the
 * layout of the digits and B. The halves then swap. Decryption runs the rounds backwards and
 * subtracts. After the even number of rounds each half is back in its own positions, so every
 * position keeps its radix.
 * <p>
 * Not thread-safe: subclasses keep per-value state between mapObject and unmapIntegers, and the
 * AES cipher object is reused.
 */
public abstract class FPEBase extends Keyed {

	protected static final int ROUNDS = 10;  // must stay even, see above
	protected static final int BLOCK = 16;   // AES block size in bytes
	
	protected int radix;
	protected int keyLength;  // bytes of the key used for AES: 16, 24 or 32
	
	
	protected FPEBase( int radix, int keyLength )
	{
		this.radix = radix;
		this.keyLength = keyLength;
	}
	
	
	protected abstract int [] mapObject( Object obj )
	throws Exception;
	
	
	protected abstract Object unmapIntegers( int [] ints )
	throws Exception;
	
	
	/**
	 * Radix of the digit at this position of the array mapObject returned last. One radix for all
	 * positions unless a subclass mixes digit kinds.
	 */
	protected int getRadix( int position )
	{
		return radix;
	}
	
	
	public Object encrypt( Object obj )
	throws Exception
	{
		int [] ints = mapObject( obj );
		return unmapIntegers( feistel( ints, true ) );
	}
	
	
	public Object decrypt( Object obj )
	throws Exception
	{
		int [] ints = mapObject( obj );
		return unmapIntegers( feistel( ints, false ) );
	}
	
	
	protected int [] feistel( int [] x, boolean encrypting )
	throws Exception
	{
		int n = x.length;
		int u = n / 2;  // A takes the first u digits, B the other n - u; an empty A (n = 1) is allowed
		int [] radices = new int[n];
		for( int i=0; i<n; ++i )
			radices[i] = getRadix( i );
		
		BigInteger a = num( x, radices, 0, u );
		BigInteger b = num( x, radices, u, n );
		BigInteger ma = modulus( radices, 0, u );
		BigInteger mb = modulus( radices, u, n );
		byte [] state = layoutMac( radices, u );
		
		for( int r=0; r<ROUNDS; ++r )
		{
			BigInteger c;
			if ( encrypting )
			{
				// (A, B) becomes (B, A + F(B)); the moduli swap with the halves
				c = a.add( roundValue( state, r, b, mb, ma ) ).mod( ma );
				a = b;
				b = c;
			}
			else
			{
				// Undo round ROUNDS-1-r: (A, B) becomes (B - F(A), A)
				c = b.subtract( roundValue( state, ROUNDS - 1 - r, a, ma, mb ) ).mod( mb );
				b = a;
				a = c;
			}
			BigInteger m = ma;
			ma = mb;
			mb = m;
		}
		
		int [] result = new int[n];
		digits( a, radices, 0, u, result );
		digits( b, radices, u, n, result );
		return result;
	}
	
	
	/**
	 * Reads digits from..to-1 as one number, most significant first, e.g. [1,2,3] in radix 10 is
	 * 123. Each position has its own radix.
	 */
	protected static BigInteger num( int [] x, int [] radices, int from, int to )
	{
		BigInteger ret = BigInteger.ZERO;
		for( int i=from; i<to; ++i )
			ret = ret.multiply( BigInteger.valueOf( radices[i] ) ).add( BigInteger.valueOf( x[i] ) );
		return ret;
	}
	
	
	protected static void digits( BigInteger value, int [] radices, int from, int to, int [] result )
	{
		for( int i=to-1; i>=from; --i )
		{
			BigInteger [] qr = value.divideAndRemainder( BigInteger.valueOf( radices[i] ) );
			result[i] = qr[1].intValue();
			value = qr[0];
		}
	}
	
	
	/**
	 * Number of values the digits from..to-1 can take; 1 for no digits.
	 */
	protected static BigInteger modulus( int [] radices, int from, int to )
	{
		BigInteger ret = BigInteger.ONE;
		for( int i=from; i<to; ++i )
			ret = ret.multiply( BigInteger.valueOf( radices[i] ) );
		return ret;
	}
	
	
	/**
	 * Bytes needed for any value below the modulus, e.g. 2 for 10^4.
	 */
	protected static int byteLength( BigInteger modulus )
	{
		return ( modulus.subtract( BigInteger.ONE ).bitLength() + 7 ) / 8;
	}
	
	
	private Cipher aes = null;
	private byte [] aesKey = null;
	
	/**
	 * The cipher is rebuilt when setKey has replaced the key.
	 */
	protected Cipher getAes()
	throws Exception
	{
		if ( ( aes == null ) || ( aesKey != k ) )
		{
			aes = Cipher.getInstance( "AES/ECB/NoPadding" );
			aes.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( k, 0, keyLength, "AES" ) );
			aesKey = k;
		}
		return aes;
	}
	
	
	/**
	 * CBC-MAC with a zero IV: each 16-byte block of data is XORed into the state, which is then
	 * encrypted. data must be a whole number of blocks.
	 */
	protected byte [] cbcMac( byte [] state, byte [] data )
	throws Exception
	{
		Cipher c = getAes();
		byte [] s = state.clone();
		for( int off=0; off<data.length; off+=BLOCK )
		{
			for( int j=0; j<BLOCK; ++j )
				s[j] ^= data[off + j];
			c.doFinal( s, 0, BLOCK, s, 0 );
		}
		return s;
	}
	
	
	/**
	 * MAC state over the fixed part of the round input: the rounds, the length, the split and the
	 * radix of every position, so arrays of other lengths or layouts use unrelated round functions.
	 */
	protected byte [] layoutMac( int [] radices, int u )
	throws Exception
	{
		int len = 9 + 4 * radices.length;
		byte [] p = new byte[ ( len + BLOCK - 1 ) / BLOCK * BLOCK ];
		p[0] = (byte) ROUNDS;
		putInt( p, 1, radices.length );
		putInt( p, 5, u );
		for( int i=0; i<radices.length; ++i )
			putInt( p, 9 + 4 * i, radices[i] );
		return cbcMac( new byte[BLOCK], p );
	}
	
	
	protected static void putInt( byte [] b, int off, int val )
	{
		b[off]     = (byte) ( val >>> 24 );
		b[off + 1] = (byte) ( val >>> 16 );
		b[off + 2] = (byte) ( val >>> 8 );
		b[off + 3] = (byte) val;
	}
	
	
	/**
	 * Round function: the MAC of the round number and the value, continued from the layout state,
	 * stretched by encrypting it XORed with a counter until it has 4 bytes more than the output
	 * modulus needs, so that the result mod that modulus is close to uniform.
	 */
	protected BigInteger roundValue( byte [] state, int round, BigInteger value, BigInteger valueModulus, BigInteger outModulus )
	throws Exception
	{
		int b = byteLength( valueModulus );
		byte [] q = new byte[ ( b + 1 + BLOCK - 1 ) / BLOCK * BLOCK ];
		q[q.length - b - 1] = (byte) round;
		byte [] vb = value.toByteArray();  // may carry a leading sign byte of zero
		int vlen = Math.min( vb.length, b );
		System.arraycopy( vb, vb.length - vlen, q, q.length - vlen, vlen );
		byte [] r = cbcMac( state, q );
		
		int d = byteLength( outModulus ) + 4;
		byte [] s = new byte[ ( d + BLOCK - 1 ) / BLOCK * BLOCK ];
		System.arraycopy( r, 0, s, 0, BLOCK );
		Cipher c = getAes();
		for( int j=1; j*BLOCK<s.length; ++j )
		{
			byte [] rj = r.clone();
			rj[BLOCK - 1] ^= (byte) j;
			rj[BLOCK - 2] ^= (byte) ( j >>> 8 );
			c.doFinal( rj, 0, BLOCK, s, j * BLOCK );
		}
		byte [] y = new byte[d];
		System.arraycopy( s, 0, y, 0, d );
		return new BigInteger( 1, y );
	}
}
