/*
 * Mutable description of how one column type maps to Avro. It holds the support flag, the scale,
 * precision and LOB flags, the Avro type (NULL by default) and the backup setter.
 */
package telnerex.parquet;

class TypeDesc {
	
	public String name = null;
	public boolean supported = true;
	public boolean hasScale = false;
	public boolean hasPrecision = false;
	public boolean lob = false;
	public AvroField.PrimitiveType avroType = AvroField.PrimitiveType.NULL;
	public ColumnBackupSetter columnSetter = null;
}
