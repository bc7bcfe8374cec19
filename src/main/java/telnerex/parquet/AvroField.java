package telnerex.parquet;

import archive.Controller;

import telnerex.datamasking.Dictionary;
import telnerex.datamasking.DictionaryMasker;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import oracle.jdbc.OracleTypes;

import org.apache.avro.generic.GenericRecord;
import org.apache.parquet.schema.OriginalType;
import org.apache.parquet.schema.PrimitiveType.PrimitiveTypeName;
import org.json.JSONObject;
import org.json.JSONStringer;

import utilities.SystemOut;

public class AvroField {
	protected Controller controller;
	private AvroField(Controller controller) { this(controller, false); }	// short-cut
	public AvroField(Controller controller, boolean variableBytesDecimalMode) {
		this.controller = controller;
		this.variableBytesDecimalMode = variableBytesDecimalMode;
	}
	
	public Controller getController() { return controller; }
	
	public String toString() { return getName(); }
	
	public enum PrimitiveType {
		NULL, BOOLEAN, INT, LONG, FLOAT, DOUBLE, BYTES, STRING, DECIMAL
	}
	
	/**
	 * Required fields get REQUIRED repetition and so cannot hold nulls; all others are OPTIONAL.
	 */
	private org.apache.parquet.schema.Types.BasePrimitiveBuilder<org.apache.parquet.schema.PrimitiveType, org.apache.parquet.schema.Types.PrimitiveBuilder<org.apache.parquet.schema.PrimitiveType>> 
			parquetPrimitiveType(PrimitiveTypeName typeName) {
		org.apache.parquet.schema.Types.BasePrimitiveBuilder<org.apache.parquet.schema.PrimitiveType, org.apache.parquet.schema.Types.PrimitiveBuilder<org.apache.parquet.schema.PrimitiveType>>
			builder;
		if (isRequired())
			// this is required, create required type
			builder = org.apache.parquet.schema.Types.required(typeName);
		else
			// this can be missing, create optional type
			builder = org.apache.parquet.schema.Types.optional(typeName);
		
		return builder;
	}

	/**
	 * A null dictionary leaves the setter without a masker. The masker is keyed by the decoded
	 * name, not the encoded one.
	 */
	public void setDInfo(Dictionary dict, ColumnBackupSetter backupSetter) throws Exception {
		if (dict == null) {
			return;
		}
		DictionaryMasker masker = new DictionaryMasker(name, dict);
		backupSetter.setMasker(masker);
	}
	
	/**
	 * Throws for NULL. The column is named with the encoded name, the same name toJSON writes into
	 * the Avro schema.
	 */
	public org.apache.parquet.schema.PrimitiveType parquetConversion() throws Exception {
		// Fill in with the details for this column so the Parquet generic code can use it
		org.apache.parquet.schema.Types.BasePrimitiveBuilder<org.apache.parquet.schema.PrimitiveType, org.apache.parquet.schema.Types.PrimitiveBuilder<org.apache.parquet.schema.PrimitiveType>>
			builder;
		switch (type) {
		case NULL: 
			// Parquet does not support the Null type for a field.  That is, there is
			// no Parquet value which represents a field without any value, so this
			// concept cannot be supported by Parquet.
			throw new Exception("Null type is not supported");

		case BOOLEAN:
			// Native Boolean type supported by Parquet
			builder = parquetPrimitiveType(PrimitiveTypeName.BOOLEAN);
			break;

		case INT:
			// Native INT type supported by Parquet
			builder = parquetPrimitiveType(PrimitiveTypeName.INT32);
			break;

		case LONG:
			// Native Long type supported by Parquet
			builder = parquetPrimitiveType(PrimitiveTypeName.INT64);
			break;

		case FLOAT:
			// Native FLOAT type supported by Parquet
			builder = parquetPrimitiveType(PrimitiveTypeName.FLOAT);
			break;

		case DOUBLE:
			// Native DOUBLE type supported by Parquet
			builder = parquetPrimitiveType(PrimitiveTypeName.DOUBLE);
			break;

		case BYTES:
			// Native BINARY type supported by Parquet, just add it as-is (we have prepared binary to store)
			builder = parquetPrimitiveType(PrimitiveTypeName.BINARY);
			break;

		case STRING:			
			// String is just UTF8 stream of chars in binary output, annotate it when adding
			builder = parquetPrimitiveType(PrimitiveTypeName.BINARY);
			builder.as(OriginalType.UTF8);
			break;

		case DECIMAL:
			// Variable mode declares no length and matches the Avro "bytes" form in encodeType.
			// Fixed mode matches "fixed".
			if (variableBytesDecimalMode) {
				builder = parquetPrimitiveType(PrimitiveTypeName.BINARY);
				builder.as(OriginalType.DECIMAL).precision(getPrecision()).scale(getScale());
			}
			else {
				builder = parquetPrimitiveType(PrimitiveTypeName.FIXED_LEN_BYTE_ARRAY);
				
				// Annotate the binary add so Parquet knows to treat it as a decimal
				builder.as(OriginalType.DECIMAL).length(getDecimalSize(this)).precision(getPrecision()).scale(getScale());
			}
			break;

		default:
			throw new Exception("Unknown type " + type.toString());
		}
		
		// Build the named Parquet type for this field
		return builder.named(getEncodedName());
	}
	
	/**
	 * Shared by all fields in the process. The synchronized counter keeps generated fixed-type
	 * names distinct even when schemas are built on several threads.
	 */
	private static int nameNumber = 0;
	private static synchronized int allocateNameNumber() { return ++nameNumber; }
			
	/**
	 * Writes the type part of a schema. With fieldOnly, the keys go into the object the caller has
	 * already opened. Otherwise a bare type value or a nested object is written at the current
	 * position.
	 */
	public void setupType(JSONStringer json, boolean fieldOnly) throws Exception {
		// Spit out the type of this fragment of a schema
		String encodedType = encodeType();
		if (getLogicalType() == null) {
			if (getAnnotations().isEmpty())
				if (fieldOnly)
					json.key("type").value(encodedType);
				else
					json.value(encodedType);
			else {
				if (fieldOnly) {
					json.key("type").value(encodedType);
					setupAnnotations(json);
				} else {
					json.object().key("type").value(encodedType);
					setupAnnotations(json);
					json.endObject();
				}
			}
		} else {
			if (!fieldOnly)
				json.object();
			
			json.key("type").value(encodedType).key("logicalType").value(getLogicalType());
			if (getType() == PrimitiveType.DECIMAL) {
				if (isVariableBytesDecimalMode())
					json.key("precision").value(getPrecision()).key("scale").value(getScale());
				else {
					json.key("precision").value(getPrecision());
					json.key("scale").value(getScale());
					json.key("size").value(getDecimalSize(this));
					if (!fieldOnly) {
						// If within a field, the previous name is sufficient--it belongs to this level
						// If not within a field, we need to name the fragment so it can be referenced below
						json.key("name").value("nameNeeded" + allocateNameNumber());
					}
				}
			}
			setupAnnotations(json);
			if (!fieldOnly)
				json.endObject();
		}
	}

	/**
	 * Writes one JSON object holding the namespace, the encoded name and the type keys that
	 * setupType adds. A NULL type is rejected.
	 */
	public String toJSON() throws Exception {
		JSONStringer json = new JSONStringer();
		json.object().key("namespace").value("com.telnerex");
		json.key("name").value(getEncodedName());
		if (getType() == PrimitiveType.NULL)
			throw new Exception("Null type is not allowed");
		
		setupType(json, true);
		json.endObject();
		return json.toString();
	}
	
	private boolean variableBytesDecimalMode = false;
	public boolean isVariableBytesDecimalMode() { return variableBytesDecimalMode; }
	public void setVariableBytesDecimalMode(boolean variableBytesDecimalMode) { 
		this.variableBytesDecimalMode = variableBytesDecimalMode; 
	}
	private ColumnBackupSetter columnBackupSetter = null;
	public ColumnBackupSetter getColumnBackupSetter() { return columnBackupSetter; }
	public void setColumnBackupSetter(ColumnBackupSetter columnSetter) { this.columnBackupSetter = columnSetter; }
	private Connection connection = null;
	public Connection getConnection() { return connection; }
	public void setConnection(Connection connection) { this.connection = connection; }
	private ColumnRestoreSetter columnRestoreSetter = null;
	public ColumnRestoreSetter getColumnRestoreSetter() { return columnRestoreSetter; }
	/**
	 * The "type" annotation must hold an Integer JDBC type code; any other object fails this cast.
	 */
	public Integer getSQLType() { return (Integer)getCVAnnotation("type"); }
	/**
	 * getModifiedTypename should already have run for this field, because its lob flags and
	 * replacementSqlType choose between the LOB and plain setters below.
	 */
	public void setupColumnRestoreSetter(Connection conn, int subscript, 
			PreparedStatement ps) throws Exception {
		setConnection(conn);
		Integer typeObj = getSQLType();
		String typeName = (String)getCVAnnotation("typename");
		ColumnRestoreSetter crs;
		if (typeObj == null)
			throw new Exception("SQL type is missing for column " + getName());
		
		int sqlType = typeObj;
		switch (sqlType) {
			// Start of binary types, e.g., not necessarily character-safe
			case Types.BINARY:
			case Types.VARBINARY:
		    case Types.LONGVARBINARY:
		    	crs = new BytesRestoreSetter(subscript, ps, sqlType);
		    	break;
			// Values restored as plain objects
		    case Types.BIT:	
		    case Types.TINYINT:
		    case Types.SMALLINT:
		    case Types.INTEGER:
		    case Types.DOUBLE:
		    case Types.FLOAT:
		    case Types.BIGINT:
		    case Types.REAL:
		    	crs = new ObjectRestoreSetter(subscript, ps, sqlType);
		    	break;
			// Character values that may have been forced into a CLOB
		    case Types.CHAR:
		    case Types.VARCHAR:
			case Types.LONGVARCHAR:
		    	if (lobForced)
		    		crs = new ClobRestoreSetter(subscript, ps, sqlType, connection);
		    	else
		    		crs = new StringRestoreSetter(subscript, ps, sqlType);
		    	break;
			// Decimal values use the decimal setter only when stored as decimals
		    case Types.DECIMAL:
		    case Types.NUMERIC:
		    	// Only a field stored as an Avro decimal has the scale the decimal setter is
		    	// given. Otherwise the value was stored as another Avro type and is bound as an
		    	// object.
		    	if (getType() == PrimitiveType.DECIMAL)
		    		crs = new DecimalRestoreSetter(subscript, ps, sqlType, getScale());
		    	else
		    		crs = new ObjectRestoreSetter(subscript, ps, sqlType);
		    	break;
			// Date and time values restored as strings
		    case Types.DATE:
		    case Types.TIME:
		    case Types.TIMESTAMP:
		    	crs = new StringRestoreSetter(subscript, ps, sqlType);
		    	break;
			// Unicode character values that may have been forced into an NCLOB
		    case Types.NCHAR:
		    case Types.NVARCHAR:
		    case Types.LONGNVARCHAR:
		    	if (lobForced)
		    		crs = new NClobRestoreSetter(subscript, ps, sqlType, connection);
		    	else
		    		crs = new StringRestoreSetter(subscript, ps, 
		    				replacementSqlType == BAD_SQL_TYPE? sqlType : replacementSqlType);
		    	break;
		    case Types.NCLOB:
		    	// lobCanceled is only set together with a replacementSqlType, so the non-LOB
		    	// setter here always gets a real type.
		    	if (lobCanceled)
		    		crs = new StringRestoreSetter(subscript, ps, replacementSqlType);
		    	else
		    		crs = new NClobRestoreSetter(subscript, ps, sqlType, connection);
		    	break;
		    case Types.CLOB:
		    	if (lobCanceled)
		    		crs = new StringRestoreSetter(subscript, ps, replacementSqlType);
		    	else
		    		crs = new ClobRestoreSetter(subscript, ps, sqlType, connection);
		    	break;
		    case OracleTypes.INTERVALYM:
		    	crs = new IntervalYMRestoreSetter(subscript, ps, sqlType);
		    	break;
		    case Types.ARRAY:
		    	crs = new ArrayRestoreSetter(subscript, ps, sqlType, connection, typeName);
		    	break;
		    case Types.BOOLEAN:
		    	crs = new BooleanRestoreSetter(subscript, ps, sqlType);
		    	break;
		    case Types.BLOB:
		    	if (lobCanceled)
			    	crs = new BytesRestoreSetter(subscript, ps, replacementSqlType);
		    	else
		    		crs = new BlobRestoreSetter(subscript, ps, sqlType, connection);
		    	break;
		    case Types.DATALINK:
		    	throw new Exception("DATALINK type is not supported");
		    case Types.DISTINCT:
		    	throw new Exception("DISTINCT type is not supported");
		    case Types.JAVA_OBJECT:
		    	throw new Exception("JAVA_OBJECT type is not supported");
		    case Types.NULL:
		    	throw new Exception("NULL type is not supported");
		    case Types.REF:
		    	throw new Exception("REF type is not supported");
		    case Types.ROWID:
		    	throw new Exception("ROWID type is not supported");
		    case Types.OTHER:
		    	throw new Exception("OTHER type is not supported");
		    case Types.STRUCT:
		    	crs = new StructRestoreSetter(subscript, ps, sqlType, connection, typeName);
		    	break;
		    case Types.SQLXML:
		    	typeName = (String)getCVAnnotation("typename");
		    	crs = new XMLRestoreSetter(connection, subscript, ps, sqlType, typeName);
		    	break;
		    case OracleTypes.BFILE:
		    	// The BFILE setter is told whether the LOB was canceled, and in that case binds
		    	// with the replacement type instead of the BFILE code.
		    	crs = new BfileRestoreSetter(lobCanceled, subscript, ps, 
		    			lobCanceled? replacementSqlType : sqlType, connection);
		    	break;
			default:
				throw new Exception("Unsupported JDBC type " + sqlType);
		}
		columnRestoreSetter = crs;
	}
	
	public static final String MAGIC_ENCODE_PREFIX = "_xX";
	public static final String DECIMAL = "decimal";
	protected String encodedName;
	protected String effectiveName;
	public String encodeType() throws Exception {
		switch (type) {
		case NULL: return "null";
		case BOOLEAN: return "boolean";
		case INT: return "int";
		case LONG: return "long";
		case FLOAT: return "float";
		case DOUBLE: return "double";

		case BYTES:
			return "bytes";
		
		case STRING: 
			return "string";
			
		case DECIMAL: 
			if (variableBytesDecimalMode)
				return "bytes";
			else
				return "fixed";
		}
		throw new Exception("Unknown type " + type.toString());
	}
	public String getName() { return name; }
	/**
	 * Falls back to the original name until setEffectiveName supplies a non-null one.
	 */
	public String getEffectiveName() {
		if (effectiveName != null)
			return effectiveName;	// the name we should really be using from here on
		else
			return name;
	}
	public void setEffectiveName(String effectiveName) { this.effectiveName = effectiveName; }	// reflect the name we will really use
	/**
	 * Cached on first use; a later setName does not refresh it.
	 */
	public String getEncodedName() {
		if (encodedName == null)
			// Encode the name once and keep it for later calls
			encodedName = encodeName(getName());
		return encodedName;
	}
	public void setName(String name) { this.name = name; }
	/**
	 * Only the decoded name is kept. getEncodedName re-encodes it, and the result can differ from
	 * the string passed here, for example in hex case.
	 */
	public void setEncodedName(String encodedName) throws Exception { 
		String decodedName = decodeName(encodedName);
		this.setName(decodedName); 
	}
	/**
	 * Output uses only letters, digits and underscores. Any other character, and a leading digit,
	 * becomes the prefix, its lowercase hex code and an underscore. "a b" becomes "a_xX20_b" and
	 * "1x" becomes "_xX31_x".
	 */
	public static String encodeName(String name) {
		boolean magicNeedsEncoding = name.contains(MAGIC_ENCODE_PREFIX);
		// A literal prefix inside the name is itself escaped character by character, so decodeName
		// never takes it for an escape: "_xX" becomes "_xX5f__xX78__xX58_".
		if (magicNeedsEncoding) {
			// Special case that name itself contains this magic sequence; encode it so we do not confuse secondary
			// encoding issues
			StringBuffer sb = new StringBuffer();
			StringBuffer encodedPrefix = new StringBuffer();
			for (int i = 0; i < AvroField.MAGIC_ENCODE_PREFIX.length(); i++) {
				char c = AvroField.MAGIC_ENCODE_PREFIX.charAt(i);
				String encodedChar = encodeChar(c);
				encodedPrefix.append(encodedChar);
			}
			
			int idx = name.indexOf(AvroField.MAGIC_ENCODE_PREFIX);
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (i == idx) {
					// The magic prefix is not allowed in an ESCAPED name, replace it with the encoded magic escape seq
					sb.append(encodedPrefix);
					idx = name.indexOf(AvroField.MAGIC_ENCODE_PREFIX, idx + 1);
					// Skips the rest of the prefix; the loop's own increment then steps past its
					// last character.
					i += AvroField.MAGIC_ENCODE_PREFIX.length() - 1;
				} else
					conditionalEncodeAppend(i, c, sb);
			}
			return sb.toString();
		} else {
			StringBuffer ename = new StringBuffer();	// encoded name
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				conditionalEncodeAppend(i, c, ename);
			}
			return ename.toString();
		}
	}
	private static void conditionalEncodeAppend(int i, char c, StringBuffer sb) {
		// Letters, underscores and non-leading digits are kept; everything else is encoded
		if (c == '_' || (i > 0 && c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			sb.append(c);
		else {
			String encodedChar = encodeChar(c);
			sb.append(encodedChar);
		}
	}
	/**
	 * Inverse of encodeName. Every occurrence of the prefix is read as the start of an escape, so
	 * a name that holds it literally and was never encoded either throws or decodes to something
	 * else.
	 */
	public static String decodeName(String ename) throws Exception {
		boolean nameNeedsDecoding = ename.contains(AvroField.MAGIC_ENCODE_PREFIX);
		if (!nameNeedsDecoding)
			return ename;			// nothing to decode
		
		// Look for portions of the ename that hold encoded stuff
		int idx = ename.indexOf(AvroField.MAGIC_ENCODE_PREFIX);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ename.length(); i++) {
			char c = ename.charAt(i);
			if (i == idx) { 
				// We have found something that we encoded
				int nextUnderscore = ename.indexOf("_", idx + 1);
				if (nextUnderscore < idx)
					throw new Exception("Encoded name " + ename + " is invalid");
				String encodedChar = ename.substring(idx, nextUnderscore + 1);
				char decodedC = decodeChar(encodedChar);
				sb.append(decodedC);
				i = nextUnderscore;
				idx = ename.indexOf(AvroField.MAGIC_ENCODE_PREFIX, nextUnderscore + 1);
			} else
				// Something that is unencoded and needs original names
				sb.append(c);
		}
		return sb.toString();
	}
	/**
	 * Works on single UTF-16 units, so a character outside the Basic Multilingual Plane becomes
	 * two escapes, one for each surrogate.
	 */
	public static String encodeChar(char c) {
		// Find the hex string of this character	
		String hexString = Integer.toHexString(c);
		
		return (AvroField.MAGIC_ENCODE_PREFIX + hexString + "_");
	}
	public static char decodeChar(String s) throws Exception {
		// Check that we have been given an encoded character
		if (!s.startsWith(AvroField.MAGIC_ENCODE_PREFIX))
			throw new Exception("String " + s + " is not in encoded form");
		if (!s.endsWith("_"))
			throw new Exception("Encoded string " + s + " does not end in underscore");
		
		// Remove prefix and trailing underscore
		int len = AvroField.MAGIC_ENCODE_PREFIX.length();
		String hexDigits = s.substring(len, s.length() - 1);
		// parseInt accepts either hex case. A hex part that is empty or holds a non-hex character
		// throws NumberFormatException.
		int codePoint = Integer.parseInt(hexDigits, 16);
		return (char)codePoint;
	}
	public PrimitiveType getType() { return type; }
	/**
	 * Choosing DECIMAL also sets logicalType. Choosing another type later does not clear it.
	 */
	public void setType(PrimitiveType type) { 
		this.type = type;
		if (type == PrimitiveType.DECIMAL)
			logicalType = DECIMAL; 
	}
	public boolean isRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }
	public String getLogicalType() { return logicalType; }
	public int getPrecision() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }
	public int getScale() { return scale; }
	public void setScale(int scale) { this.scale = scale; }
			
	public void parseDecimalDetails(JSONObject obj) {
		if (obj == null)
			return;		// nothing to do unless there are decimal details
		
		// JSONObject.getInt throws when the key is missing or not numeric and never returns null,
		// so both keys must be present.
		Integer precisionValue = obj.getInt("precision");
		if (precisionValue != null)
			this.setPrecision(precisionValue);
		
		Integer scaleValue = obj.getInt("scale");
		if (scaleValue != null)
			this.setScale(scaleValue);
	}
	
	/**
	 * fieldTypeString must not be null. "fixed" always becomes DECIMAL, while "bytes" becomes
	 * DECIMAL only with the "decimal" logical type.
	 */
	public void setType(String fieldTypeString, String logicalTypeString) throws Exception {
		if (fieldTypeString.equals("null"))
			setType(AvroField.PrimitiveType.NULL);
		else if (fieldTypeString.equals("boolean"))
			setType(AvroField.PrimitiveType.BOOLEAN);
		else if (fieldTypeString.equals("int"))
			setType(AvroField.PrimitiveType.INT);
		else if (fieldTypeString.equals("long"))
			setType(AvroField.PrimitiveType.LONG);
		else if (fieldTypeString.equals("float"))
			setType(AvroField.PrimitiveType.FLOAT);
		else if (fieldTypeString.equals("double"))
			setType(AvroField.PrimitiveType.DOUBLE);
		else if (fieldTypeString.equals("bytes"))
			if (logicalTypeString != null && logicalTypeString.equals(AvroField.DECIMAL))
				setType(AvroField.PrimitiveType.DECIMAL);
			else
				setType(AvroField.PrimitiveType.BYTES);
		else if (fieldTypeString.equals("string"))
			setType(AvroField.PrimitiveType.STRING);
		else if (fieldTypeString.equals("fixed"))
			// If logical type != decimal, we will not know what this means
			setType(AvroField.PrimitiveType.DECIMAL);
		else
			throw new Exception("Found unsupported type " + fieldTypeString);
	}

	private String name = null;
	private AvroField.PrimitiveType type = AvroField.PrimitiveType.NULL;
	private boolean required = true;
	private String logicalType = null;
	private int precision = 38;
	private int scale = 0;
	
	private Map<String, Object> annotations = new TreeMap<String, Object>();
	public Map<String, Object> getAnnotations() { return annotations; }
	
	public static final String LOGICAL_TYPE = "logicalType";

	public static int getDecimalSize(AvroField field) {
		int digits = field.getPrecision();
		return getDecimalSize(digits);
	}
	
	/**
	 * Returns the bytes needed for a two's-complement fixed decimal with this many digits: the
	 * bits needed to reach 10^digits, plus a sign bit, rounded up to whole bytes. For 1 digit, 10
	 * needs 4 bits, plus sign makes 5, so 1 byte. For 9 digits, 30 + 1 bits gives 4 bytes. For 38
	 * digits, 127 + 1 bits gives 16 bytes.
	 */
	public static int getDecimalSize(int digits) {
		if (digits <= 0)
			// Without a precision, use just enough space for one digit, which also covers
			// the edge condition of zero precision
			digits = 1;
		
		// The maximum number of digits in this number determine the place where the highest bit may
		// be in a binary representation.  The number of bits we need is one more than that.  Round up
		// and divide by 8 for bytes required
		BigDecimal ten = new BigDecimal(10);
		BigDecimal powerOfTen = ten;	// 10
		for (int i = 1; i < digits; i++) {
			powerOfTen = powerOfTen.multiply(ten);	// 10 - > 100 -> 1000, etc.
		}
		
		// The result of the above is the magnitude of the number.  The 2's exponent
		// necessary to represent this number is a similar computation
		BigDecimal two = new BigDecimal(2);
		BigDecimal currentPower = two;
		int numBits = 1;		// bits needed for values below currentPower
		// Stops at the first power of two not below 10^digits, so numBits is that power's
		// exponent.
		while (powerOfTen.compareTo(currentPower) > 0) {
			currentPower = currentPower.multiply(two);	// 2 -> 4 -> 8, etc.
			numBits++;
		}
		
		// Add the sign bit, then divide by 8 and round up.  We do this by adding 0.99
		double doubleBytes = ((double)numBits + 1)/8;
		return (int)(doubleBytes + 0.99);
	}
	
	private void setupAnnotations(JSONStringer json) {
		for (Map.Entry<String, Object> annotation : getAnnotations().entrySet())
			json.key(annotation.getKey()).value(annotation.getValue());
	}
	
	// Put some byte data into the field as a buffer sized exactly to the data
	public static void putBinary(GenericRecord rec, String name, byte[] data) {
		// Return buffers, not arrays--this ensures we not mix up length with the array length
		ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
		byteBuffer.put(data);
		byteBuffer.rewind();
		rec.put(name, byteBuffer);
		
	}
	
	// Put some fixed-length data into the field
	public static void putFixed(AvroField field, GenericRecord rec, String name, 
			byte[] data, int size, byte fill) throws Exception {
		MyFixed fixed = new MyFixed(field, data, size, fill);
		rec.put(name, fixed);
	}
	
	/**
	 * When limit equals capacity this returns the backing array itself, not a copy, so changes to
	 * the result show in the buffer. Assumes the data starts at array index 0 and ignores
	 * position. array() throws for read-only buffers and for buffers with no accessible array.
	 */
	public static byte[] toArray(ByteBuffer buf) throws ReadOnlyBufferException, UnsupportedOperationException {
		byte[] array = buf.array();
		if (buf.limit() != buf.capacity()) {
			// There are fewer bytes in this buffer than are available in the allocated
			// array.  Shrink the array to prevent ourselves from adding a bunch of garbage
			byte[] copy = Arrays.copyOf(array, buf.limit());
			array = copy;
		}
		
		return array;
	}
	public void addAnnotation(String key, Object value) { annotations.put(key, value); }
	public void addCVAnnotation(String key, Object value) { addAnnotation(CV_PREFIX + key, value); }
	public static final String CV_PREFIX = "cv_";
	public Object getCVAnnotation(String name) { return getAnnotations().get(AvroSchema.ANNOTATION(name)); }
	private boolean primaryKeyOverride = false;
	public boolean isPrimaryKeyOverride() { return primaryKeyOverride; }
	public void setPrimaryKeyOverride(boolean primaryKeyOverride) {
		this.primaryKeyOverride = primaryKeyOverride;
	}
	private boolean nonPrimaryKeyOverride = false;
	public boolean isNonPrimaryKeyOverride() { return nonPrimaryKeyOverride; }
	public void setNonPrimaryKeyOverride(boolean nonPrimaryKeyOverride) {
		this.nonPrimaryKeyOverride = nonPrimaryKeyOverride;
	}
	/**
	 * Either override beats the annotation, and the primary override is checked first. A missing
	 * or non-Boolean annotation counts as not a key.
	 */
	public boolean isPrimaryKey() {
		if (primaryKeyOverride)
			return true;
		if (nonPrimaryKeyOverride)
			return false;

		Object obj = getCVAnnotation("primary_key");
		if (obj != null && obj instanceof Boolean) {
			return (Boolean)obj;
		}
		return false;
	}
	
	private boolean toUpdate = false;	// bookkeeping during restore
	public boolean isToUpdate() { return toUpdate; }
	public void setToUpdate(boolean toUpdate) { this.toUpdate = toUpdate; }
	/**
	 * Throws instead of returning null, so callers can rely on a typename.
	 */
	public String getTypename() throws Exception {
		String typename = (String)getCVAnnotation("typename");
		if (typename == null)
			throw new Exception("Field " + getName() + " has typename missing");
		else
			return typename; 
	}
	
	private boolean lobCanceled = false;
	private boolean lobForced = false;
	/**
	 * Sentinel meaning no replacement type has been chosen.
	 */
	private static final int BAD_SQL_TYPE = -100000;
	private int replacementSqlType = BAD_SQL_TYPE;
	/**
	 * Must run before setupColumnRestoreSetter, which reads lobCanceled, lobForced and
	 * replacementSqlType as this call leaves them. lobForced is not cleared here, so once
	 * getVarchar2Typename sets it, it stays set for later calls.
	 */
	public String getModifiedTypename() throws Exception {
		// Reset the lob settings at the start of each call so they reflect only this call
		lobCanceled = false;
		replacementSqlType = BAD_SQL_TYPE;
		
		// If restoring to SQL Server, Oracle or PostgreSQL from any other DBMS, use that DBMS's types
		if (AvroSchema.isSqlServer(restoreDBMS) && !AvroSchema.isSqlServer(originalDBMS))
			return getCrossDBMSSQLServerTypename();
		
		if (AvroSchema.isOracle(restoreDBMS) && !AvroSchema.isOracle(originalDBMS))
			return getCrossDBMSOracleTypename();
		
		if (AvroSchema.isPostgreSQL(restoreDBMS) && !AvroSchema.isPostgreSQL(originalDBMS))
			return getCrossDBMSPostgreSQLTypename();
		
		// Every cross-DBMS restore into SQL Server, Oracle or PostgreSQL has returned above. Only
		// same-DBMS restores and other targets reach this point.
		String typename = getTypename();
		Integer sqlType = getSQLType();
		
		// BFILE columns are restored as BLOB
		if (typename.equalsIgnoreCase("bfile"))
			return "BLOB";
		
		Integer scale = (Integer)getCVAnnotation("scale");
		Integer precision = (Integer)getCVAnnotation("precision");
		// Both annotations must be present for every type that reaches here, even when the final
		// name carries no size.
		if (scale == null || precision == null)
			throw new Exception("Field " + getName() + " has scale or precision missing");
		
		// Specific types known to apply to SQL Server
		if (AvroSchema.isSqlServer(restoreDBMS)) {
			// SQL Server types that do not use precision/scale
			if (typename.equalsIgnoreCase("uniqueidentifier") ||
					typename.equalsIgnoreCase("money") ||
					typename.equalsIgnoreCase("geography") ||
					typename.equalsIgnoreCase("xml") ||
					typename.equalsIgnoreCase("smallmoney"))
				return typename;
			// Oracle-style type names that need other names when restored to SQL Server
			if (typename.equalsIgnoreCase("VARCHAR2"))
				typename = "VARCHAR";
			if (typename.equalsIgnoreCase("NUMBER"))
				typename = "NUMERIC";
		}
		
		if (AvroSchema.isPostgreSQL(restoreDBMS) && sqlType == Types.ARRAY)
			// typename will be something like '_int2'
			return typename.substring(1) + "[]";	// return int2[]
		
		return getModifiedTypenameInternal(typename);
	}
	
	/**
	 * The SQL type annotation must be present, because a null fails the unboxing below. BFILE,
	 * BLOB, NCLOB and CLOB map to non-LOB types here, setting lobCanceled and the replacement type
	 * that the restore setter then binds with.
	 */
	public String getCrossDBMSSQLServerTypename() throws Exception {
		Integer typeObj = getSQLType();
		int sqlType = typeObj;
		switch (sqlType) {
      	case Types.LONGNVARCHAR:
      		return "nvarchar(max)";	// unlimited unicode
		case Types.NCHAR:
			return getModifiedTypenameInternal("nchar");
		case Types.NVARCHAR:
			return getMSSQLModifiedTypename("nvarchar");
		case OracleTypes.BFILE:
    		lobCanceled = true;
    		replacementSqlType = Types.VARBINARY;
    		return "varbinary(max)";	// unlimited binary
    	case Types.BLOB:
    		lobCanceled = true;
    		replacementSqlType = Types.VARBINARY;
    		return "varbinary(max)";	// unlimited binary
		case Types.NCLOB:
    		lobCanceled = true;
    		replacementSqlType = Types.NVARCHAR;
    		return "nvarchar(max)";	// unlimited unicode

		case Types.ROWID:
	    	throw new Exception("ROWID type is not supported");
		case Types.BIT:
			return "bit";
		case Types.BOOLEAN:
			// SQL Server has no boolean type, so use bit
			return "bit";
		case Types.TINYINT:
			return "tinyint";
		case Types.BIGINT:
			return "bigint";
		case Types.BINARY:
			return getModifiedTypenameInternal("binary");
      	case Types.VARBINARY:
      	case Types.LONGVARBINARY:
      		return getMSSQLModifiedTypename("varbinary");
		case Types.CHAR:
			return getModifiedTypenameInternal("char");
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getModifiedTypenameInternal("numeric");
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
      		return getMSSQLModifiedTypename("varchar");
    	case Types.CLOB:
    		lobCanceled = true;
    		replacementSqlType = Types.VARCHAR;
    		return "varchar(max)";	// unlimited text
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "datetime2";
		case Types.INTEGER:
			return "int";
		case Types.REAL:
			return "float(24)";		// 24-bit precision == 4 byte == 32 bit float 
		case Types.FLOAT:
		case Types.DOUBLE:
			return "float(53)";		// max
		case Types.SMALLINT:
			return "smallint";
		case Types.SQLXML:
			return "xml";

			/*
		 * Types we do not yet support
		 */
		case Types.NULL:
	    	throw new Exception("NULL type is not supported");
		case Types.DATALINK:
	    	throw new Exception("DATALINK type is not supported");
		case Types.DISTINCT:
	    	throw new Exception("DISTINCT type is not supported");
		case Types.JAVA_OBJECT:
	    	throw new Exception("JAVA_OBJECT type is not supported");
		case Types.REF:
	    	throw new Exception("REF type is not supported");
		case Types.STRUCT:
	    	throw new Exception("STRUCT type is not supported");
		case Types.ARRAY:
	    	throw new Exception("ARRAY type is not supported");
		case Types.OTHER:
	    	throw new Exception("OTHER type is not supported");
		}
		
		throw new Exception("Unsupported JDBC type " + sqlType);
	}

	public String getCrossDBMSOracleTypename() throws Exception {
		Integer typeObj = getSQLType();
		int sqlType = typeObj;
		switch (sqlType) {
		// NVARCHAR2 and VARCHAR2 can become NCLOB or CLOB in getVarchar2Typename when the
		// precision is too large.
		case Types.NVARCHAR:
      	case Types.LONGNVARCHAR:
      		// Better be not-too-long nvarchar2
      		return getVarchar2Typename("NVARCHAR2");
		case Types.NCHAR:
			return getModifiedTypenameInternal("NCHAR");

		case Types.NCLOB:
    		return "NCLOB";	// huge unlimited unicode
		case Types.ROWID:
	    	throw new Exception("ROWID type is not supported");
		case Types.BIT:
		case Types.BOOLEAN:
			// Oracle does not have a boolean type, so use a number
			return "NUMBER(1)";
		case Types.TINYINT:
			return "NUMBER(3)";
		case Types.BIGINT:
			return "NUMBER(20)";
		case Types.BINARY:
      	case Types.VARBINARY:
      	case Types.LONGVARBINARY:
    		return "LONG RAW";	// Huge binary
		case Types.CHAR:
			return getModifiedTypenameInternal("CHAR");
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getModifiedTypenameInternal("NUMBER");
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
      		return getVarchar2Typename("VARCHAR2");
    	case Types.CLOB:
    		return "CLOB";	// large text
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIMESTAMP";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.INTEGER:
			return "NUMBER(10)";
		case Types.REAL:
			return "BINARY_FLOAT";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "BINARY_DOUBLE";
		case Types.SMALLINT:
			return "NUMBER(5)";
    	case Types.SQLXML:
    		throw new Exception("XML restore to Oracle is not supported");
    		
			/*
		 * Types we do not yet support
		 */
		case Types.NULL:
	    	throw new Exception("NULL type is not supported");
		case Types.DATALINK:
	    	throw new Exception("DATALINK type is not supported");
		case Types.DISTINCT:
	    	throw new Exception("DISTINCT type is not supported");
		case Types.JAVA_OBJECT:
	    	throw new Exception("JAVA_OBJECT type is not supported");
		case Types.REF:
	    	throw new Exception("REF type is not supported");
		case Types.BLOB:
			return "BLOB";
		case Types.STRUCT:
	    	throw new Exception("STRUCT type is not supported");
		case Types.ARRAY:
	    	throw new Exception("ARRAY type is not supported");
		case Types.OTHER:
	    	throw new Exception("OTHER type is not supported");
		}
		
		throw new Exception("Unsupported JDBC type " + sqlType);
	}

	/**
	 * Unicode types map to plain character types here, and replacementSqlType records the matching
	 * non-Unicode JDBC type for the restore setter.
	 */
	public String getCrossDBMSPostgreSQLTypename() throws Exception {
		Integer typeObj = getSQLType();
		int sqlType = typeObj;
		switch (sqlType) {
		case Types.LONGNVARCHAR:
			replacementSqlType = Types.LONGVARCHAR;
			return "text";
		case Types.NCHAR:
			replacementSqlType = Types.CHAR;
			return getModifiedTypenameInternal("char");
		case Types.NVARCHAR:
    		replacementSqlType = Types.VARCHAR;
      		return "text";

		case OracleTypes.BFILE:
    		lobCanceled = true;
    		replacementSqlType = Types.VARBINARY;
    		return "bytea";	// fairly large limit
		case Types.NCLOB:
    		lobCanceled = true;
    		replacementSqlType = Types.VARCHAR;
    		return "text";	// no inherent limit to text length
    	case Types.BLOB:
    		lobCanceled = true;
    		replacementSqlType = Types.VARBINARY;
    		return "bytea";	// fairly large limit
		case Types.ROWID:
	    	throw new Exception("ROWID type is not supported");
		case Types.BIT:
		case Types.BOOLEAN:
			return "boolean";
		case Types.TINYINT:
			// Postgres has no single-byte type, so use smallint for a 2-byte value to hold this 1 byte
			return "smallint";
		case Types.BIGINT:
			// Allows up to 8 bytes
			return "bigint";
		case Types.BINARY:
	      	return getModifiedTypenameInternal("varbit");
      	case Types.VARBINARY:
      	case Types.LONGVARBINARY:
    		return "bytea";	// fairly large limit
		case Types.LONGVARCHAR:
			return "text";
		case Types.CHAR:
			return getModifiedTypenameInternal("char");
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getModifiedTypenameInternal("numeric");
		case Types.VARCHAR:
      		return getModifiedTypenameInternal("varchar");
    	case Types.CLOB:
    		lobCanceled = true;
    		replacementSqlType = Types.VARCHAR;
    		return "text";	// no inherent limit to text length
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "timestamp";
		case Types.INTEGER:
			return "integer";		// signed four-byte type
		case Types.REAL:
			return "float4";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "float8";		// Postgres doesn't allow float(53)
		case Types.SMALLINT:
			return "smallint";
		case Types.SQLXML:
			return "xml";
    	
			/*
		 * Types we do not yet support
		 */
		case Types.NULL:
	    	throw new Exception("NULL type is not supported");
		case Types.DATALINK:
	    	throw new Exception("DATALINK type is not supported");
		case Types.DISTINCT:
	    	throw new Exception("DISTINCT type is not supported");
		case Types.JAVA_OBJECT:
	    	throw new Exception("JAVA_OBJECT type is not supported");
		case Types.REF:
	    	throw new Exception("REF type is not supported");
		case Types.STRUCT:
	    	throw new Exception("STRUCT type is not supported");
		case Types.ARRAY:
	    	throw new Exception("ARRAY type is not supported");
		case Types.OTHER:
	    	throw new Exception("OTHER type is not supported");
		}
		
		throw new Exception("Unsupported JDBC type " + sqlType);
	}
	
	final int ORACLE_VARCHAR_SIZE = 4000;
	final int ORACLE_NVARCHAR_SIZE = 2000;
	
	/**
	 * With precision 0 this yields VARCHAR2(4000) and a warning. With precision 5000 it yields
	 * CLOB, sets lobForced and uses CLOB as the replacement type. NVARCHAR2 behaves the same way
	 * with a limit of 2000 and NCLOB.
	 */
	private String getVarchar2Typename(String typename) throws Exception {
		String s = getModifiedTypenameInternal(typename);
		// If there is no precision on the string, we will get back something like
		// NVARCHAR (no length)
		if (s.equals(typename)) {
			// catch this case and give it a larger size that is still less than CLOB
			int safeSize = typename.equals("NVARCHAR2")? ORACLE_NVARCHAR_SIZE : ORACLE_VARCHAR_SIZE;
			s = typename + "(" + safeSize+ ")";
			SystemOut.println("Field " + getName() + " is missing a precision, defaulting to " + 
					safeSize);
		}
		
		// VARCHAR2 can't hold more than 4000 characters, so anything
		// larger defaults to a CLOB
		if (s.startsWith("VARCHAR2(")) {
			int safeSize = ORACLE_VARCHAR_SIZE;
			Integer precision = (Integer)getCVAnnotation("precision");
			// precision cannot be null here: getModifiedTypenameInternal has already thrown for a
			// missing precision on these types.
			if (precision > safeSize) {
				// warn of this case and override with a CLOB
				SystemOut.println("Field " + getName() + " has excessive precision " +
						precision + ", defaulting to CLOB");
				s = "CLOB";
				lobForced = true;
				replacementSqlType = Types.CLOB;
			}
		}
		// Same thing for NVARCHAR2, but with 2000 characters as the allowed max
		if (s.startsWith("NVARCHAR2(")) {
			int safeSize = ORACLE_NVARCHAR_SIZE;
			Integer precision = (Integer)getCVAnnotation("precision");
			if (precision > safeSize) {
				// warn of this case and override with an NCLOB
				SystemOut.println("Field " + getName() + " has excessive precision " +
						precision + ", defaulting to NCLOB");
				s = "NCLOB";
				lobForced = true;
				replacementSqlType = Types.NCLOB;
			}
		}
		return s;
	}
	
	/**
	 * A result with no size means precision was zero or less, so SQL Server gets "(max)", for
	 * example "varchar(max)".
	 */
	private String getMSSQLModifiedTypename(String typename) throws Exception {
		String s = getModifiedTypenameInternal(typename);
		if (s.equals(typename)) {
			s = typename + "(max)";		// current maxima
			SystemOut.println("Field " + getName() + " is missing a precision, defaulting to maximum");
		}
		return s;
	}
	
	public static int DEFAULT_DECIMAL_PRECISION = 38;
	private String originalDBMS = null;
	private String restoreDBMS = null;
	public void setRestoreInfo(String originalConnection, String restoreConnection) { 
		originalDBMS = originalConnection;
		restoreDBMS = restoreConnection;
	}
	protected boolean isSqlServer() { return AvroSchema.isSqlServer(originalDBMS) && AvroSchema.isSqlServer(restoreDBMS); }
	protected boolean isOracle() { return AvroSchema.isOracle(originalDBMS) && AvroSchema.isOracle(restoreDBMS); }
	// True when restoring from a non-Oracle DBMS into Oracle
	protected boolean isCrossToOracle() { return !AvroSchema.isOracle(originalDBMS) && AvroSchema.isOracle(restoreDBMS); }
	protected boolean isPostgreSQL() { return AvroSchema.isPostgreSQL(originalDBMS) && AvroSchema.isPostgreSQL(restoreDBMS); }

	/**
	 * Picks the size suffix from the column's JDBC type annotation, not from the typename passed
	 * in, so the same call serves every target's spelling of the type. A missing type annotation
	 * fails the unboxing in the switch.
	 */
	private String getModifiedTypenameInternal(String typename) throws Exception {
		Integer sqlType = getSQLType();
		String typenameAnnot = (String)getCVAnnotation("typename");
		
		switch (sqlType) {
		case OracleTypes.INTERVALYM: {
			// We need a precision, reject this type if it doesn't have it
			Integer precision = (Integer)getCVAnnotation("precision");
			if (precision == null)
				throw new Exception("INTERVALYM field " + getName() + " has precision missing");
			
	    	return "INTERVAL YEAR(" + precision + ") TO MONTH";
		}
	
		// 1) SQL types that need length, precision, and scale, handled after the switch
		case Types.NCHAR:
		case Types.CHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.NVARCHAR:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
      	case Types.LONGNVARCHAR:
		case Types.BINARY:
		case Types.SQLXML:
			break;
			
		// 2) Types that take no size attributes
		case OracleTypes.BFILE:
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.OTHER:
		case Types.STRUCT:
		case Types.ARRAY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.NCLOB:
			return typename;
		
		// 3) Special types that require outside knowledge of whether
		//    they need size limits
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			if (isSqlServer() && typenameAnnot.equalsIgnoreCase("hierarchyid"))
				return typename;		// no constraints
			// Uses this field's own precision, which defaults to 38, not the "precision"
			// annotation. Zero or less gives a size of 2000.
			if (isOracle() && typenameAnnot.equalsIgnoreCase("raw")) {
				// not mentioned in JDBC, but need to keep limits on this raw type
				if (this.precision > 0)
					return typename  + "(" + this.precision + ")";
				else
					return typename + "(2000)";					// binary-max is 2000 bytes
			}
			// Nothing special
			break;			
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			if (isPostgreSQL() &&
					(typenameAnnot.equalsIgnoreCase("text") || typenameAnnot.equalsIgnoreCase("mpaa_rating")))
				return typename;
			break;
			
			// These are errors
		case Types.NULL:
	    	throw new Exception("NULL type is not supported");
		case Types.DATALINK:
	    	throw new Exception("DATALINK type is not supported");
		case Types.DISTINCT:
	    	throw new Exception("DISTINCT type is not supported");
		case Types.JAVA_OBJECT:
	    	throw new Exception("JAVA_OBJECT type is not supported");
		case Types.REF:
	    	throw new Exception("REF type is not supported");
		case Types.ROWID:
	    	throw new Exception("ROWID type is not supported");
		default:
			throw new Exception("Unsupported JDBC type " + sqlType);
		}
		
		// Need to know the length even if not storing it, so get it out of the schema
		Integer scale = (Integer)getCVAnnotation("scale");
		Integer precision = (Integer)getCVAnnotation("precision");
		if (scale == null || precision == null)
			throw new Exception("Field " + getName() + " has scale or precision missing");

		// There are restore-time limits we can reach that we will just call a maximum of the following form
		if (isSqlServer() && precision >= 1000000000)
			return typename + "(max)";
		
		// Worked examples: scale 2 with precision 0 gives NUMERIC(38,2); scale 0 with precision 10
		// gives NUMERIC(10); both zero gives NUMERIC. Non-decimal Avro types only ever get a
		// precision, such as CHAR(10), or no suffix when it is zero or less.
		if (getType() == PrimitiveType.DECIMAL) {
			// If no scale is set, show no scale or precision.  If a scale is set, also set a precision.
			if (scale > 0) {
				int precisionToUse = precision > 0 ? precision : DEFAULT_DECIMAL_PRECISION;
				return typename + "(" + precisionToUse + "," + scale + ")";		// add scale parameter
			} 
			else if (precision > 0) 
				return typename + "(" + precision + ")";
			else
				return typename;
		} else
			return typename + (precision <= 0? "" : "(" + precision + ")");
	}
}
