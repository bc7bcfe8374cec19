/*
 * Reads SQLXML values through getString and falls back to toString for anything else. Unlike its
 * parent, it offers no encrypted constructor.
 */
package telnerex.parquet;

import java.sql.SQLXML;

class XMLBackupSetter extends StringBackupSetter {
	public XMLBackupSetter(final String name) {
		super(name);
	}

	@Override
	protected Object transform(Object obj) throws Exception {
    	if (obj instanceof SQLXML) {
    		SQLXML x = (SQLXML)obj;
        	return x.getString();
    	}
    	return obj.toString();
	}
}
