package telnerex.datamasking;

/* This interface ensures that implementing classes have
 * a mask() entry point that transforms a provided object to
 * one of different masking information.
 */
public interface MaskerInterface {
	/**
	 * May return the input itself or a new value. Throws for unsupported input.
	 */
	public Object mask( Object input )
	throws Exception;
}
