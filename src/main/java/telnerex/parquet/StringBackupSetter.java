/*
 * Stores any column value as its toString text. With encrypted true, the two-argument constructor
 * also marks the column encrypted and installs an FPEAlphanumericMasker.
 */
package telnerex.parquet;

import telnerex.datamasking.FPEAlphanumericMasker;

class StringBackupSetter extends  ColumnBackupSetter {
	public StringBackupSetter(final String name) {
		super(name);
	}
	
	public StringBackupSetter(final String name, boolean encrypted) {
		super(name);
		if (encrypted) {
			this.encrypted = true;
			this.masker = new FPEAlphanumericMasker();
		}
	}

	@Override
	protected Object transform(Object obj) throws Exception {
    	return obj.toString();
	}
}
