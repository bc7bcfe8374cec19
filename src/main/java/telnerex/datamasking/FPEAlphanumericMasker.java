package telnerex.datamasking;

/**
 * Masks text through FPEAlphanumeric. Any value is taken by its toString, and a String is
 * returned.
 */
public class FPEAlphanumericMasker implements MaskerInterface {
	
	protected FPEAlphanumeric an = new FPEAlphanumeric();
	
	public FPEAlphanumericMasker()
	{
	}
	
	
	public Object mask( Object input )
	throws Exception
	{
		return an.encrypt( input.toString() );
	}
}
