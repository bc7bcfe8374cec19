/*
 * Masker that returns each input unchanged, as the same object.
 */
package telnerex.datamasking;

public class NoOpMasker implements MaskerInterface {
	
	public NoOpMasker()
	{
	}

	@Override
	public Object mask(Object input) {
		return input;
	}
}
