/*
 * Builds a description of one table's columns, either from JDBC result-set metadata or from a
 * stored Avro JSON schema, and turns it into Avro, Parquet and SQL forms. The metadata path runs
 * initialize, which calls checkType for each column to pick an Avro type and a backup setter
 * (using the controller's masking configuration) and records driver metadata as annotations on
 * each AvroField. The JSON path, fromJSON, rebuilds the fields from schema text and keeps that
 * text so toJSON returns it unchanged. The shared ordered field list feeds toJSON and getSchema,
 * generateSchema, and the CREATE TABLE, INSERT and UPDATE builders, while setRestoreConnection
 * passes each field the source and target product names.
 */
package telnerex.parquet;

import archive.Config;
import archive.Controller;

import telnerex.datamasking.DecimalBackupSetter;
import telnerex.datamasking.Dictionary;
import telnerex.datamasking.ShufflingMasker;

import databasemodel.Column;

import graphtraversal.ExtendedTable;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.jdbc.OracleTypes;

import org.apache.avro.Schema;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.PrimitiveType;
import org.apache.parquet.schema.Type;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

import utilities.SystemOut;

public class AvroSchema {
    /**
     * Whether decimals use variable-length bytes; initialize and fromJSON hand it to every
     * AvroField they create, and handleNumeric passes it to each DecimalBackupSetter. Constructors
     * without the flag use DEFAULT_DECIMAL_VARLEN_SETTING, which is true.
     */
    private boolean variableBytesDecimalMode = false;
    /**
     * Supplies the Config consulted for masking choices, the sub-client id and the GUID, and
     * receives progressToParent messages; checkType and toJSON both call getConfig on it.
     */
    protected Controller controller;
    /**
     * Source connection, used here only when checkType builds a StructBackupSetter for a STRUCT
     * column.
     */
    protected Connection conn;

    public boolean isVariableBytesDecimalMode() {
        return variableBytesDecimalMode;
    }

    /**
     * Builds the schema for a query result named schemaName; table stays null, so no column gets
     * the primary-key annotation.
     */
    public AvroSchema(Controller controller, String schemaName, String dbms, ResultSetMetaData rsmd,
                      Connection conn, boolean variableBytesDecimalMode) throws Exception {
        initialize(controller, schemaName, dbms, rsmd, conn, variableBytesDecimalMode);
    }

    /**
     * Normalizes names so key columns and result-set columns are matched without regard to case,
     * e.g. "id" and "ID" both become "ID"; both sides of every key comparison pass through here.
     */
    protected String transformCase(String name) {
        // Could transform to lower case if desired...
        return name.toUpperCase();
    }

    /**
     * Collects the normalized result-set column names into a set, then checks each key column
     * against it; the first missing key is printed and yields false. A table without key columns
     * yields true because the loop has nothing to check.
     */
    protected boolean allPrimaryKeysAreRepresented(ExtendedTable table, ResultSetMetaData rsmd) throws SQLException {
        int count = rsmd.getColumnCount();
        Set<String> columnsSet = new TreeSet<>();
        for (int i = 1; i <= count; i++) {
            String columnName = rsmd.getColumnName(i);
            columnsSet.add(transformCase(columnName));
        }

        for (Column pkColumn : table.getKeyColumns()) {
            String columnName = transformCase(pkColumn.getColumnName());
            if (!columnsSet.contains(columnName)) {
                SystemOut.println("Primary key column " + columnName + " is not in the result set from the SQL select");
                return false;
            }
        }

        return true;
    }

    /**
     * Order matters: controller, the decimal mode and the name are stored before the column loop
     * because checkType reads the controller's config and handleNumeric passes name and
     * variableBytesDecimalMode into each DecimalBackupSetter. Columns are handled in result-set
     * order with 1-based subscripts, and each becomes one AvroField appended in that order.
     */
    protected void initialize(Controller controller, String schemaName, String dbms, ResultSetMetaData rsmd,
                              Connection conn, boolean variableBytesDecimalMode) throws Exception {
        SystemOut.println("Determining schema for " + schemaName + " from ResultSet meta-data");
        this.controller = controller;
        this.variableBytesDecimalMode = variableBytesDecimalMode;
        setName(schemaName);
        setDBMS(dbms);
        this.conn = conn;

        // Keys are all or nothing: if even one key column is absent from the result set, no field
        // is annotated as primary key, so updateStatementToPrepare later finds no keys and throws.
        Set<String> pkColumns = new TreeSet<>();
        if (table != null) {
            if (allPrimaryKeysAreRepresented(table, rsmd)) {
                for (Column pkColumn : table.getKeyColumns()) {
                    pkColumns.add(transformCase(pkColumn.getColumnName()));
                }
            } else {
                SystemOut.println("Primary keys are ignored because at least one of them is absent in the result set");
            }
        }

        int count = rsmd.getColumnCount();
        SystemOut.println("Column count: " + count);
        for (int i = 1; i <= count; i++) {
            AvroField field = new AvroField(controller, variableBytesDecimalMode);
            String columnName = rsmd.getColumnName(i);
            field.setName(columnName);
            // checkType throws for unsupported JDBC types, which aborts building the whole schema
            // rather than skipping the column.
            TypeDesc d = checkType(schemaName, rsmd, i, field);

            // Only columns that handleNumeric maps to Avro DECIMAL set these flags; a
            // negative-scale column mapped to FLOAT, DOUBLE or STRING carries neither on the field
            // itself.
            if (d.hasPrecision) {
                field.setPrecision(rsmd.getPrecision(i));
            }

            if (d.hasScale) {
                field.setScale(rsmd.getScale(i));
            }

            boolean primaryKey = false;
            if (pkColumns.contains(transformCase(columnName))) {
                field.addCVAnnotation(PRIMARY_KEY, true);
                primaryKey = true;
            }

            field.setType(d.avroType);
            field.setColumnBackupSetter(d.columnSetter);
            // A masked setter puts the column in the SET list that updateStatementToPrepare
            // builds, since that list holds only fields marked to update.
            if (d.columnSetter.isMasked()) {
                field.setToUpdate(true);
            }
            // Required only when the driver reports columnNoNulls; columnNullableUnknown also
            // makes the field optional, so toJSON writes its type as a union with null.
            field.setRequired(rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls);
            field.addCVAnnotation(COLUMN_CLASS, rsmd.getColumnClassName(i));
            field.addCVAnnotation(SUBSCRIPT, new Integer(i));
            field.addCVAnnotation(TYPE, rsmd.getColumnType(i));
            field.addCVAnnotation(TYPENAME, rsmd.getColumnTypeName(i));
            // Precision and scale are recorded as annotations for every column, even where the
            // field does not carry them as decimal details.
            field.addCVAnnotation(PRECISION, rsmd.getPrecision(i));
            field.addCVAnnotation(SCALE, rsmd.getScale(i));
            int nullableValue = rsmd.isNullable(i);
            // The annotation is forced to columnNoNulls for key columns, but setRequired above
            // still used the driver's raw value, so a key field can be optional in its Avro type
            // while annotated as not nullable; createTableStatement prints a message for key
            // fields that are not required.
            if (nullableValue != ResultSetMetaData.columnNoNulls &&
                    primaryKey) {
                SystemOut.println("Primary key " + schemaName + "." + columnName + " must not be recorded as nullable");
                nullableValue = ResultSetMetaData.columnNoNulls;
            }
            field.addCVAnnotation(NULLABLE, nullableValue);
            field.addCVAnnotation(AUTO_INCR, rsmd.isAutoIncrement(i));
            field.addCVAnnotation(CURRENCY, rsmd.isCurrency(i));
            field.addCVAnnotation(DEF_WRITABLE, rsmd.isDefinitelyWritable(i));
            field.addCVAnnotation(READ_ONLY, rsmd.isReadOnly(i));
            field.addCVAnnotation(SEARCHABLE, rsmd.isSearchable(i));
            field.addCVAnnotation(SIGNED, rsmd.isSigned(i));
            field.addCVAnnotation(WRITABLE, rsmd.isWritable(i));
            field.addCVAnnotation(CASE_SENSITIVE, rsmd.isCaseSensitive(i));
            // Schema-wide facts (DBMS, version, time zone, sub-client id, GUID) are stored on the
            // first field only; getOriginalDBMS, getOriginalVersion, getSubclientId and
            // getCommCellGUID read them back from that field.
            if (i == 1) {
                field.addCVAnnotation(DBMS, dbms);
                field.addCVAnnotation(VERSION, CUR_VERSION);

                // SystemOut must already hold the initial time zone before any schema is built; if
                // it does not, building stops with an exception.
                TimeZone tz = SystemOut.getInitialTimeZone();
                if (tz == null)
                    throw new Exception("TimeZone was never forced to GMT");
                String tzString = tz.getDisplayName();
                // getOffset returns milliseconds at the current instant and is reduced to seconds,
                // so a zone at UTC+5:30 gives 19800000 / 1000 = 19800 and the annotation reads
                // "<display name> (19800)". Any daylight-saving shift in force when the schema is
                // built is included.
                int offset = tz.getOffset(System.currentTimeMillis());
                offset /= 1000;
                tzString = tzString + " (" + offset + ")";

                field.addCVAnnotation(TIMEZONE, tzString);

                Config config = controller.getConfig();
                int subclientId = config.getSubClientId();
                field.addCVAnnotation(SUBCLIENT_ID, new Integer(subclientId));

                String guid = config.getCommCellGuid();
                field.addCVAnnotation(GUID, guid);
            }

            addField(field);
        }
    }

    /**
     * Same as the six-argument constructor with variable-length decimals switched on.
     */
    public AvroSchema(Controller controller, String schemaName, String dbms, ResultSetMetaData rsmd,
                      Connection conn)
            throws Exception {
        this(controller, schemaName, dbms, rsmd, conn, DEFAULT_DECIMAL_VARLEN_SETTING);
    }

    public static final boolean DEFAULT_DECIMAL_VARLEN_SETTING = true;
    /**
     * Set only by the ExtendedTable constructors, before initialize runs, so key columns can be
     * annotated; null for schemas built from a plain name, from JSON or through the
     * controller-only constructor.
     */
    protected ExtendedTable table = null;
    /**
     * Keys for the per-field annotations that initialize writes and that this class reads back
     * through getCVAnnotation.
     */
    public static final String COLUMN_CLASS = "column_class";
    public static final String SUBSCRIPT = "subscript";
    public static final String TYPE = "type";
    public static final String TYPENAME = "typename";
    public static final String PRECISION = "precision";
    public static final String SCALE = "scale";
    public static final String NULLABLE = "nullable";
    public static final String AUTO_INCR = "auto_incr";
    public static final String CURRENCY = "currency";
    public static final String DEF_WRITABLE = "def_writable";
    public static final String READ_ONLY = "read_only";
    public static final String SEARCHABLE = "searchable";
    public static final String SIGNED = "signed";
    public static final String WRITABLE = "writable";
    public static final String CASE_SENSITIVE = "case_sensitive";
    public static final String PRIMARY_KEY = "primary_key";
    public static final String DBMS = "dbms";
    public static final String VERSION = "version";
    public static final String TIMEZONE = "timezone";
    /**
     * Written into the VERSION annotation of the first field and returned by getOriginalVersion.
     */
    public static final String CUR_VERSION = "1.0";
    public static final String SUBCLIENT_ID = "scid";
    public static final String GUID = "guid";

    /**
     * Uses the table's full name as the schema name and stores the table first so initialize can
     * annotate its key columns; table must be non-null because getFullName is called on it.
     */
    public AvroSchema(Controller controller, ExtendedTable table, String dbms, ResultSetMetaData rsmd,
                      Connection conn, boolean variableBytesDecimalMode)
            throws Exception {
        this.table = table;
        initialize(controller, table.getFullName(), dbms, rsmd, conn, variableBytesDecimalMode);
    }

    public AvroSchema(Controller controller, ExtendedTable table, String dbms, ResultSetMetaData rsmd,
                      Connection conn)
            throws Exception {
        this(controller, table, dbms, rsmd, conn, DEFAULT_DECIMAL_VARLEN_SETTING);
    }

    /**
     * Prefixes an annotation key, e.g. ANNOTATION("dbms") gives "cv_dbms".
     */
    public static String ANNOTATION(String s) {
        return "cv_" + s;
    }

    /**
     * Returns during the first iteration in every case, so only the first field is consulted; an
     * empty schema, or a first field without the annotation, yields null. The three getters below
     * follow the same pattern.
     */
    public String getOriginalDBMS() {
        for (AvroField field : fields) {
            Object obj = field.getCVAnnotation(DBMS);
            if ( obj == null )
                return null;
            return (String) obj;
        }
        return null;
    }

    public String getOriginalVersion() {
        for (AvroField field : fields) {
            Object obj = field.getCVAnnotation(VERSION);
            if ( obj == null )
                return null;
            return (String) obj;
        }
        return null;
    }

    /**
     * The cast expects an Integer, which is what initialize stores under SUBCLIENT_ID.
     */
    public Integer getSubclientId() {
        for (AvroField field : fields) {
            Object obj = field.getCVAnnotation(SUBCLIENT_ID);
            if ( obj == null )
                return null;
            return (Integer) obj;
        }
        return null;
    }

    public String getCommCellGUID() {
        for (AvroField field : fields) {
            Object obj = field.getCVAnnotation(GUID);
            if ( obj == null )
                return null;
            return (String) obj;
        }
        return null;
    }

    /**
     * Case-insensitive substring test on a product name such as computeDBMS returns; null yields
     * false, so a schema with no recorded DBMS matches none of these checks.
     */
    public static boolean isOracle(String dbms) {
        if (dbms == null)
            return false;
        return dbms.toUpperCase().contains("ORACLE");
    }

    /**
     * Both spellings are accepted after upper-casing, so "Sql Server" and "sqlserver" each return
     * true.
     */
    public static boolean isSqlServer(String dbms) {
        if (dbms == null)
            return false;
        String s = dbms.toUpperCase();
        return s.contains("SQL SERVER") || s.contains("SQLSERVER");
    }

    public static boolean isPostgreSQL(String dbms) {
        if (dbms == null)
            return false;
        return dbms.toUpperCase().contains("POSTGRESQL");
    }

    // Negative scale without data masking maps to floating point or string; otherwise decimal
    private void handleNumeric(ResultSetMetaData rsmd, int sub, TypeDesc d, List<String> ninfo,
                               boolean scrambled)
            throws SQLException, Exception {
        // Scale is read first because it alone decides between the floating or string path and the
        // decimal path.
        int scale = rsmd.getScale(sub);

        // With data masking on, negative-scale columns stay DECIMAL so the DecimalBackupSetter
        // receives the numeric masking info and the scrambled flag; the float, double and string
        // setters built here are given neither.
        if (scale < 0 && !controller.getConfig().isDataMasking()) {
            int precision = rsmd.getPrecision(sub);
            // Worked thresholds: precision 10 is within MAX_FLOAT_PRECISION (24) and gives FLOAT;
            // precision 38 fails that but is within MAX_DOUBLE_PRECISION (53) and gives DOUBLE;
            // precision 60 falls through to STRING. Precision 0 fails the first test only, so it
            // becomes DOUBLE.
            if (precision > 0 && precision <= MAX_FLOAT_PRECISION) {
                d.avroType = AvroField.PrimitiveType.FLOAT;
                d.columnSetter = new FloatBackupSetter(rsmd.getColumnName(sub));
            } else if (precision <= MAX_DOUBLE_PRECISION) {
                d.avroType = AvroField.PrimitiveType.DOUBLE;
                d.columnSetter = new DoubleBackupSetter(rsmd.getColumnName(sub));
            } else {
                d.avroType = AvroField.PrimitiveType.STRING;
                SystemOut.println("Column " + rsmd.getColumnName(sub) + " sub " + sub +
                        " has precision " + precision + " and scale " + scale + ", will be stored as non-numeric strings");
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub));
            }
        } else {
            // Setting both flags makes initialize copy the driver's precision and scale onto the
            // field; the setter gets the schema name, column, precision, scale, scrambled flag and
            // decimal mode, and numeric masking info only when some was configured.
            d.avroType = AvroField.PrimitiveType.DECIMAL;
            d.hasScale = true;
            d.hasPrecision = true;
            DecimalBackupSetter dsetter = new DecimalBackupSetter(controller, name,
                    rsmd.getColumnName(sub), rsmd.getPrecision(sub), rsmd.getScale(sub), scrambled,
                    variableBytesDecimalMode);
            d.columnSetter = dsetter;
            if (ninfo != null)
                dsetter.setNInfo(ninfo);
        }
    }

    /**
     * Joins the non-empty parts with dots for log lines: ("HR", "EMP", "ID") gives "HR.EMP.ID", an
     * empty schema gives "EMP.ID", and a null or empty column ends in "***NO COLUMN***".
     */
    private String displayNameForColumn(String schema, String table, String column) {
        StringBuffer sb = new StringBuffer();
        if (schema != null && !schema.isEmpty())
            sb.append(schema + ".");
        if (table != null && !table.isEmpty())
            sb.append(table + ".");
        if (column != null && !column.isEmpty())
            sb.append(column);
        else
            sb.append("***NO COLUMN***");
        return sb.toString();
    }

    /**
     * Steps run in a fixed order: masking settings are looked up and reported, the switch builds
     * the type and setter, dictionary info is attached, encryption support is checked, and
     * shuffling is added last on top of whichever setter was built.
     */
    private TypeDesc checkType(String tableName, ResultSetMetaData rsmd, int sub, AvroField field)
            throws Exception {
        int type = rsmd.getColumnType(sub);
        String columnName = rsmd.getColumnName(sub);
        String schema = rsmd.getSchemaName(sub);
        String table = rsmd.getTableName(sub);
        SystemOut.println("For " + displayNameForColumn(schema, table, columnName) + " checking type " + type);
        TypeDesc d = new TypeDesc();
        Config config = controller.getConfig();

        // Encryption masking is passed to the setters only for NUMERIC, DECIMAL, CHAR, VARCHAR,
        // LONGVARCHAR, NVARCHAR and LONGNVARCHAR; selecting it for any other type, such as INTEGER
        // or NCHAR, makes the check after the switch throw.
        boolean scrambled = config.isFPEAlphanumericColumnSelected(tableName, columnName);
        boolean scramblingImplemented = false;

        Dictionary dinfo = config.getDictionaryDataMaskingColumnInfo(tableName, columnName);
        List<String> ninfo = config.getNumericDataMaskingColumnInfo(tableName, columnName);

        if (dinfo != null) {
            String fixedValue = dinfo.getFixedValue();
            String name = tableName + "." + columnName;
            if (fixedValue == null)
                controller.progressToParent(name + " is masked using dictionary " + dinfo.getName());
            else
                controller.progressToParent(name + " is masked to fixed value " + fixedValue);
        }

        if (ninfo != null) {
            String name = tableName + "." + columnName;
            // Two or more values describe a range from the first to the second, with equal ends
            // meaning a fixed value; a single value is a variance percentage. For example
            // ["5","5"] reports fixed value 5, ["1","100"] a range from 1 to 100, and ["10"] a 10
            // percent variance.
            if (ninfo.size() > 1) {
                String v1 = ninfo.get(0);
                String v2 = ninfo.get(1);
                if (v1.equals(v2))
                    controller.progressToParent(name + " is masked to fixed numeric value " + v1);
                else
                    controller.progressToParent(name + " is masked to numeric range from " + v1 +
                            " to " + v2);
            } else
                controller.progressToParent(name + " is masked with numeric variance " +
                        ninfo.get(0) + " percent");
        }

        if (scrambled) {
            String name = tableName + "." + columnName;
            controller.progressToParent(name + " is masked using format-preserving encryption");
        }

        switch (type) {
            // BIT maps to INT like the integer types below but is the only one given no numeric
            // masking info.
            case Types.BIT:
                d.name = "BIT";
                d.avroType = AvroField.PrimitiveType.INT;
                d.columnSetter = new IntBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.TINYINT:
                d.name = "TINYINT";
                d.avroType = AvroField.PrimitiveType.INT;
                d.columnSetter = new IntBackupSetter(rsmd.getColumnName(sub));
                d.columnSetter.setNInfo(ninfo);
                break;
            case Types.SMALLINT:
                d.name = "SMALLINT";
                d.avroType = AvroField.PrimitiveType.INT;
                d.columnSetter = new IntBackupSetter(rsmd.getColumnName(sub));
                d.columnSetter.setNInfo(ninfo);
                break;
            case Types.INTEGER:
                d.name = "INTEGER";
                d.avroType = AvroField.PrimitiveType.INT;
                d.columnSetter = new IntBackupSetter(rsmd.getColumnName(sub));
                d.columnSetter.setNInfo(ninfo);
                break;
            // BIGINT needs Avro LONG; the smaller integer types above fit in Avro INT.
            case Types.BIGINT:
                d.name = "BIGINT";
                d.avroType = AvroField.PrimitiveType.LONG;
                d.columnSetter = new LongBackupSetter(rsmd.getColumnName(sub));
                d.columnSetter.setNInfo(ninfo);
                break;
            // JDBC REAL maps to Avro float, while FLOAT and DOUBLE map to Avro double.
            case Types.FLOAT:
                d.name = "FLOAT";
                d.avroType = AvroField.PrimitiveType.DOUBLE;
                // The setter is told which Java class the value should have: Double here and for
                // DOUBLE, Float for REAL, Boolean for BOOLEAN.
                d.columnSetter = new TypeCheckingBackupSetter(rsmd.getColumnName(sub), Double.class);
                d.columnSetter.setNInfo(ninfo);
                break;
            case Types.REAL:
                d.name = "REAL";
                d.avroType = AvroField.PrimitiveType.FLOAT;
                d.columnSetter = new TypeCheckingBackupSetter(rsmd.getColumnName(sub), Float.class);
                d.columnSetter.setNInfo(ninfo);
                break;
            case Types.DOUBLE:
                d.name = "DOUBLE";
                d.avroType = AvroField.PrimitiveType.DOUBLE;
                d.columnSetter = new TypeCheckingBackupSetter(rsmd.getColumnName(sub), Double.class);
                d.columnSetter.setNInfo(ninfo);
                break;
            // NUMERIC and DECIMAL share handleNumeric, which chooses DECIMAL, FLOAT, DOUBLE or
            // STRING from scale, precision and the masking setting.
            case Types.NUMERIC:
                d.name = "NUMERIC";
                handleNumeric(rsmd, sub, d, ninfo, scrambled);
                scramblingImplemented = true;
                break;
            case Types.DECIMAL:
                d.name = "DECIMAL";
                handleNumeric(rsmd, sub, d, ninfo, scrambled);
                scramblingImplemented = true;
                break;
            case Types.CHAR:
                d.name = "CHAR";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub), scrambled);
                scramblingImplemented = true;
                break;
            case Types.VARCHAR:
                d.name = "VARCHAR";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub), scrambled);
                scramblingImplemented = true;
                break;
            case Types.LONGVARCHAR:
                d.name = "LONGVARCHAR";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub), scrambled);
                scramblingImplemented = true;
                break;
            // Dates, times and timestamps are kept as strings and get neither numeric masking info
            // nor encryption.
            case Types.DATE:
                d.name = "DATE";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.TIME:
                d.name = "TIME";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.TIMESTAMP:
                d.name = "TIMESTAMP";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.BINARY:
                d.name = "BINARY";
                d.avroType = AvroField.PrimitiveType.BYTES;
                d.columnSetter = new BytesBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.VARBINARY:
                d.name = "VARBINARY";
                d.avroType = AvroField.PrimitiveType.BYTES;
                d.columnSetter = new BytesBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.LONGVARBINARY:
                d.name = "LONGVARBINARY";
                d.avroType = AvroField.PrimitiveType.BYTES;
                d.columnSetter = new BytesBackupSetter(rsmd.getColumnName(sub));
                break;
            // Unsupported types throw, stopping schema building for the whole result set rather
            // than skipping the column.
            case Types.NULL:
                throw new Exception("NULL type is not supported for " + columnName);
            case Types.OTHER:
                d.name = "OTHER";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new OtherBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.JAVA_OBJECT:
                throw new Exception("JAVA_OBJECT type is not supported for " + columnName);
            case Types.DISTINCT:
                throw new Exception("DISTINCT type is not supported for " + columnName);
            case Types.STRUCT:
                // No type name is set for STRUCT
                d.avroType = AvroField.PrimitiveType.BYTES;
                // Unlike the other setters, this one receives the metadata, the source connection
                // and the subscript rather than just the column name.
                d.columnSetter = new StructBackupSetter(rsmd, conn, sub);
                break;
            case Types.ARRAY:
                d.name = "ARRAY";
                d.avroType = AvroField.PrimitiveType.BYTES;
                d.columnSetter = new ArrayBackupSetter(rsmd, sub);
                break;
            // The lob flag is set only for BLOB, CLOB and NCLOB.
            case Types.BLOB:
                d.name = "BLOB";
                d.avroType = AvroField.PrimitiveType.BYTES;
                d.lob = true;
                d.columnSetter = new BlobBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.CLOB:
                d.name = "CLOB";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.lob = true;
                d.columnSetter = new ClobBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.REF:
                throw new Exception("REF type is not supported for " + columnName);
            case Types.DATALINK:
                throw new Exception("DATALINK type is not supported for " + columnName);
            case Types.BOOLEAN:
                d.name = "BOOLEAN";
                d.avroType = AvroField.PrimitiveType.BOOLEAN;
                d.columnSetter = new TypeCheckingBackupSetter(rsmd.getColumnName(sub), Boolean.class);
                break;
            case Types.ROWID:
                d.name = "ROWID";
                d.avroType = AvroField.PrimitiveType.STRING;
                // ROWID gets a StubBackupSetter given the literal type name "ROWID".
                d.columnSetter = new StubBackupSetter(rsmd.getColumnName(sub), "ROWID");
                break;
            case Types.NCHAR:
                d.name = "NCHAR";
                d.avroType = AvroField.PrimitiveType.STRING;
                // NCHAR uses the setter without the scrambled flag, unlike NVARCHAR, so encryption
                // selected for an NCHAR column throws below.
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.NVARCHAR:
                d.name = "NVARCHAR";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub), scrambled);
                scramblingImplemented = true;
                break;
            case Types.LONGNVARCHAR:
                d.name = "LONGNVARCHAR";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub), scrambled);
                scramblingImplemented = true;
                break;
            case Types.NCLOB:
                d.name = "NCLOB";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.lob = true;
                d.columnSetter = new NClobBackupSetter(rsmd.getColumnName(sub));
                break;
            case Types.SQLXML:
                d.name = "SQLXML";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new XMLBackupSetter(rsmd.getColumnName(sub));
                break;
            case OracleTypes.BFILE:
                // Vendor-specific type code for BFILE
                d.name = "BFILE";
                d.avroType = AvroField.PrimitiveType.BYTES;
                d.columnSetter = new BfileBackupSetter(rsmd.getColumnName(sub));
                break;
            case OracleTypes.INTERVALYM:
                // Vendor-specific type code for INTERVALYM
                d.name = "INTERVALYM";
                d.avroType = AvroField.PrimitiveType.STRING;
                d.columnSetter = new StringBackupSetter(rsmd.getColumnName(sub));
                break;
            // Any other code throws, including vendor type codes other than BFILE and INTERVALYM
            // above.
            default:
                throw new Exception("Unsupported JDBC type " + type + " for " + columnName);
        }

        // Dictionary info, which may be null, is attached for every type, including those that
        // take no other masking settings.
        field.setDInfo(dinfo, d.columnSetter);
        // Reached only when encryption was selected for a type whose case did not pass the
        // scrambled flag to its setter.
        if (scrambled && !scramblingImplemented) {
            throw new Exception("Data masking via encryption could not be implemented for column " + columnName);
        }

        // Shuffling has been implemented for all columns
        if (config.isShufflingColumnSelected(tableName, columnName)) {
            controller.progressToParent(tableName + "." + columnName + " is shuffled");
            // The masker is added to the setter already built by the switch, so shuffling combines
            // with any other masking chosen above.
            d.columnSetter.setMasker(new ShufflingMasker());
        }

        return d;
    }

    /**
     * Builds a Parquet message named after the schema with one primitive per field in list order;
     * each field's parquetConversion decides its Parquet type.
     */
    public MessageType generateSchema() throws Exception {
        List<Type> types = new ArrayList<>();
        for (AvroField field : getFields()) {
            PrimitiveType pt = field.parquetConversion();
            types.add(pt);
        }
        return new MessageType(getName(), types);
    }

    private Schema avroSchema = null;

    /**
     * Parsed once and cached; fields added or changed afterwards do not alter the returned Schema.
     * Parsing the toJSON text with the Avro parser also rejects a malformed schema with an
     * exception.
     */
    public Schema getSchema() throws Exception {
        if (avroSchema != null)
            return avroSchema;

        String schemaString = toJSON();
        SystemOut.println("JSON schema: " + schemaString);
        avroSchema = new Schema.Parser().parse(schemaString);
        return avroSchema;
    }

    /**
     * Written into the JSON by toJSON and used by getLongName; fromJSON replaces it with the
     * namespace found in the stored schema.
     */
    public static final String DEFAULT_NAMESPACE = "com.telnerex";
    private String namespace = DEFAULT_NAMESPACE;

    public String getNamespace() {
        return namespace;
    }

    private String dbms = null;

    public String getDBMS() {
        return dbms;
    }

    public void setDBMS(String dbms) {
        this.dbms = dbms;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Placeholder until setName runs; initialize and fromJSON both replace it.
     */
    private String name = "NAME_IS_MISSING";

    public String getName() {
        return name;
    }

    /**
     * With the default namespace and name "EMP" this gives "com.telnerex.EMP".
     */
    public String getLongName() {
        return getNamespace() + "." + getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Clearing the index forces lookupField to rebuild it, so the new field can be found.
     */
    public void addField(AvroField field) {
        fieldsMap = null;
        fields.add(field);
    }

    /**
     * Drops the fields and name and restores the default namespace; fromJSON calls this first so a
     * reused object does not mix old and new fields.
     */
    public void clear() {
        name = null;
        namespace = DEFAULT_NAMESPACE;
        fields.clear();
    }

    /**
     * Creates an empty schema; fields arrive later through addField or fromJSON.
     */
    public AvroSchema(Controller controller) {
        this.controller = controller;
    }

    public Controller getController() {
        return controller;
    }

    private ArrayList<AvroField> fields = new ArrayList<>();

    /**
     * Returns the live list rather than a copy; fields added through it are missed by lookupField
     * once its index exists, since only addField clears that index.
     */
    public ArrayList<AvroField> getFields() {
        return fields;
    }

    /**
     * Name-to-field index built lazily by lookupField and cleared by addField.
     */
    private Map<String, AvroField> fieldsMap = null;
    /**
     * Text last given to fromJSON; while set, toJSON returns it unchanged instead of regenerating
     * from the fields.
     */
    private String fromJSONString;

    /**
     * The index is keyed by getName with exact, case-sensitive matching; with duplicate names the
     * later field wins. A missing name throws rather than returning null.
     */
    public AvroField lookupField(String name) throws Exception {
        if (fieldsMap == null) {
            fieldsMap = new TreeMap<>();
            for (AvroField field : fields) {
                fieldsMap.put(field.getName(), field);
            }
        }
        AvroField field = fieldsMap.get(name);
        if (field == null)
            throw new Exception("Field " + name + " not found");
        return field;
    }

    /**
     * Upper precision limits handleNumeric applies when a negative-scale column is mapped to FLOAT
     * or DOUBLE.
     */
    public static final int MAX_FLOAT_PRECISION = 24;
    public static final int MAX_DOUBLE_PRECISION = 53;

    /**
     * Emits a record with namespace, name and fields in list order. An optional field's type
     * becomes the union ["null", <type>] with null first, the layout fromJSON requires; a required
     * field's type is written directly by setupType. The JSON is printed only when data masking is
     * off.
     */
    public String toJSON() throws Exception {
        if (fromJSONString != null) {
            return fromJSONString;
        }

        JSONStringer json = new JSONStringer();
        json.object().key("namespace").value(namespace);
        json.key("type").value("record");
        json.key("name").value(name);
        json.key("fields").array();
        for (AvroField field : fields) {
            json.object().key("name").value(field.getEncodedName()).key("type");
            if (!field.isRequired()) {
                json.array().value("null");
            }
            // A field whose type is Avro NULL aborts generation before setupType runs.
            if (field.getType() == AvroField.PrimitiveType.NULL) {
                throw new Exception("Null type is not allowed");
            }
            field.setupType(json, false);
            if (!field.isRequired()) {
                json.endArray();
            }
            json.endObject();
        }
        json.endArray().endObject();
        String ret = json.toString();
        if (!controller.getConfig().isDataMasking())
            SystemOut.println(ret);
        return json.toString();
    }

    /**
     * Reads "type" and an optional "logicalType" (a missing key raises JSONException, which is
     * caught to leave it null), sets the field's type, and copies every other key onto the field
     * as an annotation. For a decimal on bytes, scale and precision are not copied, because
     * fromJSON hands the same object to parseDecimalDetails. Returns the type and logical type in
     * a Tuple.
     */
    private Tuple parseCompoundType(AvroField field, JSONObject obj, int sub, int tot, String json) throws Exception {
        String fieldType = obj.getString("type");
        String logicalType = null;
        try {
            Object logicalTypeObj = obj.get("logicalType");
            logicalType = (String) logicalTypeObj;
        } catch (JSONException ex) {
        }

        field.setType(fieldType, logicalType);

        Tuple ret = new Tuple();
        ret.obj1 = fieldType;
        ret.obj2 = logicalType;

        if (fieldType == null) {
            throw new Exception("No type for compound type field, " + (sub + 1) + " of " + tot + " in json " + json);
        }

        for (String key : obj.keySet()) {
            if (key.equals("type") || key.equals("logicalType") ||
                    (logicalType != null && logicalType.equals("decimal") &&
                            fieldType.equals("bytes") &&
                            (key.equals("scale") || key.equals("precision")))) {
                continue;
            }
            Object value = obj.get(key);
            field.addAnnotation(key, value);
        }

        return ret;
    }

    /**
     * Resets the schema, remembers the text for toJSON, then reads type, name, namespace and
     * fields; each field is rebuilt in array order and added through addField. Any field in an
     * unexpected shape throws with its 1-based position and the full JSON.
     */
    public void fromJSON(String json) throws Exception {
        clear();
        fromJSONString = json;
        JSONObject jsobj = new JSONObject(new JSONTokener(json));
        String jsType = (String) jsobj.get("type");
        // Only a top-level record is accepted; e.g. {"type":"enum",...} throws here.
        if (!jsType.equals("record")) {
            throw new Exception("Invalid schema type " + jsType + " in json " + json);
        }

        String jsName = (String) jsobj.get("name");
        if (jsName == null) {
            throw new Exception("Schema missing name in json " + json);
        }
        setName(jsName);

        String jsNamespace = (String) jsobj.get("namespace");
        if (jsNamespace != null) {
            setNamespace(jsNamespace);
        }

        JSONArray fields = (JSONArray) jsobj.get("fields");
        if (fields == null) {
            throw new Exception("Schema is missing fields in json " + json);
        }

        for (int i = 0; i < fields.length(); i++) {
            JSONObject obj = (JSONObject) fields.get(i);
            String fieldName = obj.getString("name");
            Object fieldType = obj.get("type");
            String fieldTypeString = null;
            String logicalTypeString = null;
            JSONObject logicalTypeObj = null;

            AvroField field = new AvroField(controller, variableBytesDecimalMode);

            boolean required = true;
            // Three type shapes are accepted: a string such as "int" (required), an object such as
            // {"type":"bytes","logicalType":"decimal",...} (required), or a two-element array
            // ["null", X] (optional) where X is a string or an object.
            if (fieldType instanceof String) {
                SystemOut.println("Field " + fieldName + " of required type " + fieldType);
                fieldTypeString = (String) fieldType;
            } else if (fieldType instanceof JSONObject) {
                Tuple tuple = parseCompoundType(field, (JSONObject) fieldType, i, fields.length(), json);
                fieldTypeString = (String) tuple.obj1;
                logicalTypeString = (String) tuple.obj2;
                if (logicalTypeString != null) {
                    logicalTypeObj = (JSONObject) fieldType;
                }
            } else if (fieldType instanceof JSONArray) {
                JSONArray ar = (JSONArray) fieldType;
                // Unions must have exactly two members; ["null","int","string"] throws here.
                if (ar.length() != 2) {
                    throw new Exception("Invalid optional field type specifier, " + ar.length() +
                            " types in field " + (i + 1) +
                            " of " + (fields.length()) + " in json " + json);
                }
                for (int j = 0; j < ar.length(); j++) {
                    Object obj3 = ar.get(j);
                    // The second member carries the real type; the first must be the string
                    // "null", so ["int","null"] throws.
                    if (j == 1) {
                        if (obj3 instanceof JSONObject) {
                            Tuple tuple = parseCompoundType(field, (JSONObject) obj3, i, fields.length(), json);
                            fieldTypeString = (String) tuple.obj1;
                            logicalTypeString = (String) tuple.obj2;
                            if (logicalTypeString != null) {
                                logicalTypeObj = (JSONObject) obj3;
                            }
                        } else {
                            fieldTypeString = obj3.toString();
                        }
                    } else {
                        String s = obj3.toString();
                        if (!s.equals("null")) {
                            throw new Exception("Expecting null, found " + s + " in types array, field " + (i + 1) +
                                    " of " + (fields.length()) + " in json " + json);
                        }
                        required = false;
                    }
                }
            } else {
                throw new Exception("Invalid field " + (i + 1) +
                        " of " + (fields.length()) + " in json " + json);
            }

            // setType runs again with the resolved strings; for object types this repeats what
            // parseCompoundType already set.
            field.setEncodedName(fieldName);
            field.setRequired(required);
            field.setType(fieldTypeString, logicalTypeString);

            if (field.getType() == AvroField.PrimitiveType.NULL) {
                throw new Exception("Found null for type where not expected, field " + (i + 1) +
                        " of " + (fields.length()) + " in json " + json);
            }

            // A decimal logical type on bytes turns the field into DECIMAL with details read from
            // the original JSON object; any other logical type on bytes throws. Logical types on
            // other base types are left as setType handled them.
            if ((field.getType() == AvroField.PrimitiveType.BYTES || field.getType() == AvroField.PrimitiveType.DECIMAL) &&
                    logicalTypeString != null) {
                if (!logicalTypeString.equals("decimal")) {
                    throw new Exception("Found bad logical type " + logicalTypeString + ", field " + (i + 1) +
                            " of " + (fields.length()) + " in json " + json);
                }
                field.setType(AvroField.PrimitiveType.DECIMAL);
                field.parseDecimalDetails(logicalTypeObj);
            }

            // The DBMS is read from the first field, matching where initialize stores schema-wide
            // annotations.
            if (i == 0) {
                String dbms = (String) field.getCVAnnotation(DBMS);
                if (dbms != null) {
                    setDBMS(dbms);
                }
            }

            addField(field);
        }
    }

    /**
     * The source DBMS is taken from the first field that carries the annotation and then reused
     * for all later fields; fields before that one receive null. Every field gets the target's
     * product name, read from the connection's metadata once per field.
     */
    public void setRestoreConnection(Connection connection) throws SQLException {
        String originalDBMS = null;
        for (AvroField field : fields) {
            if (originalDBMS == null)
                originalDBMS = (String) field.getCVAnnotation(DBMS);
            field.setRestoreInfo(originalDBMS, connection.getMetaData().getDatabaseProductName());
        }
    }

    /**
     * Returns the driver's product name, the string that isOracle, isSqlServer and isPostgreSQL
     * test.
     */
    public static String computeDBMS(Connection conn) throws SQLException {
        return conn.getMetaData().getDatabaseProductName();
    }

    /**
     * When false, createTableStatement leaves out the PRIMARY KEY clause; required key fields
     * still get NOT NULL.
     */
    protected boolean enforcePrimaryKeys = true;
    /**
     * Last statement built by createTableStatement, kept for getCachedCreateTableStatement.
     */
    protected String cachedCreateTableStatement;

    public boolean isEnforcePrimaryKeys() {
        return enforcePrimaryKeys;
    }

    public void setEnforcePrimaryKeys(boolean enforcePrimaryKeys) {
        this.enforcePrimaryKeys = enforcePrimaryKeys;
    }

    /**
     * Builds one column line per field in list order and then an optional key clause. For required
     * key field K and optional field V in table T the result is "CREATE TABLE T\n(\nK <type> NOT
     * NULL,\nV <type>,\nPRIMARY KEY(K)\n)". A null tableName falls back to the schema name; the
     * result is also cached.
     */
    public String createTableStatement(String tableName) throws Exception {
        if (getFields().isEmpty()) {
            throw new Exception("Cannot create table without fields");
        }

        String nameToUse = (tableName == null) ? getName() : tableName;
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE " + nameToUse + "\n(");
        int fieldNumber = 1;
        int numFields = getFields().size();
        ArrayList<AvroField> pkFields = new ArrayList<>();
        for (AvroField field : getFields()) {
            String type = field.getModifiedTypename();
            String notNullOption = field.isRequired() ? " NOT NULL" : "";

            // Required VARCHAR fields flagged as crossing to Oracle lose NOT NULL; the printed
            // reason is that some strings may be empty.
            if (!notNullOption.isEmpty() && field.isCrossToOracle() &&
                    field.getSQLType() == Types.VARCHAR) {
                SystemOut.println("Forcing required string field " + field.getName() +
                        " to not required, as some strings may be empty");
                notNullOption = "";
            }

            // The last column gets no comma, so the key clause below opens with its own ",\n".
            String ending = fieldNumber == numFields ? "" : ",";
            sb.append("\n" + field.getEffectiveName() + " " + type + notNullOption + ending);
            fieldNumber++;
            // A key field that is not required is still added to the key list, after the message
            // is printed.
            if (field.isPrimaryKey()) {
                if (!field.isRequired()) {
                    SystemOut.println("" + nameToUse + "." + field.getName() + " is both primary key, and not required");
                    SystemOut.println("Despite this inconsistency, it wil be created as a primary key column");
                }
                pkFields.add(field);
            }
        }
        if (isEnforcePrimaryKeys() && !pkFields.isEmpty()) {
            sb.append(",\nPRIMARY KEY(");
            int keyNumber = 1;
            for (AvroField pkField : pkFields) {
                if (keyNumber++ != 1)
                    sb.append(",");
                sb.append(pkField.getEffectiveName());
            }
            sb.append(")");
        }
        sb.append("\n)");
        cachedCreateTableStatement = sb.toString();
        return cachedCreateTableStatement;
    }

    /**
     * With stripName, everything before the first "(" is removed, e.g. "CREATE TABLE T\n(\nK
     * INT\n)" becomes "(\nK INT\n)". A "(" at index 0 or no "(" at all (-1) both count as corrupt
     * and throw.
     */
    public String getCachedCreateTableStatement(boolean stripName) throws Exception {
        if (cachedCreateTableStatement == null)
            throw new Exception("No CREATE TABLE has been computed for the schema");

        if (stripName) {
            int idx = cachedCreateTableStatement.indexOf('(');
            if (idx <= 0) {
                SystemOut.println("Corrupt or invalid CREATE TABLE: " + cachedCreateTableStatement);
                throw new Exception("The cached CREATE TABLE is corrupted");
            }
            return cachedCreateTableStatement.substring(idx);
        }

        return cachedCreateTableStatement;
    }

    /**
     * Lists every field in order with one placeholder each, e.g. fields A and B in table T give
     * "INSERT INTO T (A,B) VALUES (?,?)"; parameters must be bound in field order. A null name
     * falls back to the schema name.
     */
    public String insertStatementToPrepare(String name) throws Exception {
        if (getFields().isEmpty()) {
            throw new Exception("Cannot insert into table without fields");
        }

        String nameToUse = (name == null) ? getName() : name;
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO " + nameToUse + " (");
        int fieldNumber = 1;
        int numFields = getFields().size();
        for (AvroField field : getFields()) {
            String ending = fieldNumber == numFields ? "" : ",";
            sb.append(field.getEffectiveName() + ending);
            fieldNumber++;
        }
        sb.append(") VALUES (");
        for (fieldNumber = 1; fieldNumber <= numFields; fieldNumber++) {
            String ending = fieldNumber == numFields ? "" : ",";
            sb.append("?" + ending);
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Targets modifiedFullName. Fields marked to update form the SET list and key fields the WHERE
     * list, both in field order; e.g. X and Y to update with key K give "UPDATE S.T SET X = ?, Y =
     * ? WHERE K = ?", so values are bound first for the SET columns and then for the keys. Throws
     * when either list would be empty.
     */
    public String updateStatementToPrepare(String name, String modifiedFullName) throws Exception {
        if (getFields().isEmpty()) {
            throw new Exception("Cannot update table without fields");
        }

        String nameToUse = (name == null) ? getName() : name;

        int numToUpdate = countToUpdate();
        int numPK = countPrimaryKeys();
        if (numToUpdate <= 0) {
            throw new Exception("There are no columns to be updated");
        }
        if (numPK <= 0) {
            throw new Exception("There are no primary key columns to be used for updating rows");
        }

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + modifiedFullName + " SET ");
        int fieldNumber = 0;
        for (AvroField field : getFields()) {
            if (!field.isToUpdate()) {
                continue;
            }

            // The pre-increment counts only included fields, so the last SET column ends with a
            // space before WHERE instead of a comma.
            String ending = ++fieldNumber == numToUpdate ? " " : ", ";
            sb.append(field.getEffectiveName() + " = ?" + ending);
        }

        sb.append("WHERE ");
        fieldNumber = 0;
        for (AvroField field : getFields()) {
            if (!field.isPrimaryKey()) {
                continue;
            }

            // Key conditions are joined with AND, the last one getting no separator.
            String ending = ++fieldNumber == numPK ? "" : " AND ";
            sb.append(field.getEffectiveName() + " = ?" + ending);
        }

        return sb.toString();
    }

    /**
     * Counts fields marked to update; updateStatementToPrepare uses it to place the final
     * separator and to reject an empty SET list.
     */
    public int countToUpdate() {
        int toUpdateCount = 0;
        for (AvroField field : getFields()) {
            if (field.isToUpdate()) {
                ++toUpdateCount;
            }
        }

        return toUpdateCount;
    }

    /**
     * Counts key fields; updateStatementToPrepare uses it to end the WHERE list and to refuse an
     * update with no keys.
     */
    public int countPrimaryKeys() {
        int primaryKeyCount = 0;
        for (AvroField field : getFields()) {
            if (field.isPrimaryKey()) {
                ++primaryKeyCount;
            }
        }

        return primaryKeyCount;
    }

}
