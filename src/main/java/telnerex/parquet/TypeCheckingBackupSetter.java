/*
 * Passes a value through unchanged when it is an instance of classVal or one of its subclasses,
 * and throws otherwise. With classVal Number, an Integer passes and a String fails.
 */
package telnerex.parquet;

class TypeCheckingBackupSetter extends ColumnBackupSetter {

	private Class<?> classVal;
	
	public TypeCheckingBackupSetter(final String name, final Class<?> classVal) {
		super(name);
		this.classVal = classVal;
	}
	
	@Override
	protected Object transform(Object obj) throws Exception {
		if (!classVal.isAssignableFrom(obj.getClass())) {
    		throw new Exception("Cannot process column " + name + " of class " + obj.getClass().getName() + ", expecting " + classVal);
    	}
		return obj;
	}

}
