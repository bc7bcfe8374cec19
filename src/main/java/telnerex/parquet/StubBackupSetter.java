/*
 * Stands in for column types that cannot be backed up: transform always throws an exception naming
 * desc.
 */
package telnerex.parquet;

class StubBackupSetter extends ColumnBackupSetter {

	protected String colName;
	protected String desc; 
	
	public StubBackupSetter(final String name, final String desc) {
		super(name);
		this.desc = desc;
	}

	@Override
	protected Object transform(Object obj) throws Exception {
    	throw new Exception(desc + " type is not supported");
	}
}
