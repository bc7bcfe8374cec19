package telnerex.tools.generator;

/**
 * Generator of message classes. Only the target languages are here; NameSpace.type holds the one
 * being generated.
 */
public class Generator {

	/**
	 * Target language of the generated classes.
	 */
	public enum Type {
		java, cs, CPP
	}
}
