package telnerex.datamasking;

/**
 * Format-preserving encryption of text. Every ASCII digit stays a digit, every ASCII letter stays
 * a letter of the same case, and any other character stays unchanged in its place, e.g.
 * "Ab-12" may become "Qx-90". The length never changes.
 */
public class FPEAlphanumeric extends FPEBase {

	public FPEAlphanumeric()
	{
		// 62 alphanumeric characters in all; each position is permuted within its own class,
		// radix 10 for digits and 26 for letters (see getRadix).
		super( 62, 16 );
	}
	
	
	public String encrypt( String s ) throws Exception
	{
		return (String) encrypt( (Object) s );
	}
	
	
	/**
	 * mapObject sets these on every call and getRadix and unmapIntegers read them, so each
	 * map/unmap pair must handle one value at a time.
	 */
	protected char [] template = null;  // the input characters, copied back where not alphanumeric
	protected int [] radices = null;    // radix of each mapped character
	
	
	/**
	 * Returns '0', 'A' or 'a' for the class of an ASCII digit, capital or small letter, and 0 for
	 * any other character.
	 */
	protected static char classBase( char c )
	{
		if ( ( c >= '0' ) && ( c <= '9' ) )
			return '0';
		if ( ( c >= 'A' ) && ( c <= 'Z' ) )
			return 'A';
		if ( ( c >= 'a' ) && ( c <= 'z' ) )
			return 'a';
		return 0;
	}
	
	
	/**
	 * One int per alphanumeric character, its offset within its class, e.g. "b-7" gives [1,7].
	 */
	protected int [] mapObject( Object obj )
	throws Exception
	{
		template = obj.toString().toCharArray();
		int count = 0;
		for( char c : template )
			if ( classBase( c ) != 0 )
				++count;
		
		int [] result = new int[count];
		radices = new int[count];
		int j = 0;
		for( char c : template )
		{
			char base = classBase( c );
			if ( base == 0 )
				continue;
			result[j] = c - base;
			radices[j] = ( base == '0' ) ? 10 : 26;
			++j;
		}
		return result;
	}
	
	
	protected int getRadix( int position )
	{
		return radices[position];
	}
	
	
	/**
	 * Puts the ints back into the alphanumeric places of the last mapped text, in the class each
	 * place had.
	 */
	protected Object unmapIntegers( int [] ints )
	throws Exception
	{
		char [] out = template.clone();
		int j = 0;
		for( int i=0; i<out.length; ++i )
		{
			char base = classBase( out[i] );
			if ( base == 0 )
				continue;
			out[i] = (char) ( base + ints[j] );
			++j;
		}
		return new String( out );
	}
}
